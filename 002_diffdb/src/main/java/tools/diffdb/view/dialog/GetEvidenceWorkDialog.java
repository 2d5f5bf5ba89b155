/*
 * Runs evidence capture on a background SwingWorker. For each target pattern, every table plan
 * with its target flag set is queried once per selected value position, and each query becomes one
 * TableEvidenceVO. doInBackground first counts these queries to size the progress bar, then hands
 * each pattern to createTableEvidenceList, which calls createTableEvidenceVO, which in turn uses
 * createSQL or the pattern's free SQL and runs it through TableDao. The records are tallied into
 * normalEndCnt and errorEndCnt, cached in the shared work data and written to a file as ZIP or
 * XML. The setters must be called before the worker starts, because the worker reads
 * targetPatternList, targetValueMap and evidenceName directly.
 */
package tools.diffdb.view.dialog;

import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingWorker;

import tools.diffdb.model.dao.TableDao;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.ApplicationConfigVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.DbResultInfoVO;
import tools.diffdb.model.vo.ParameterVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableEvidenceVO;
import tools.diffdb.model.vo.TableExecPlanVO;

/**
 * エビデンス取得のワークダイアログです。
 *
 */
public class GetEvidenceWorkDialog extends AbstractWorkDialog {

    /**
     * ワーカー
     */
    @SuppressWarnings("hiding")
    class Worker extends SwingWorker<String, String> {

        /* (非 Javadoc)
         * @see javax.swing.SwingWorker#doInBackground()
         */
        @Override
        protected String doInBackground() throws Exception {
            // An exception raised while counting, querying or saving is reported as a message
            // instead of being thrown, and done then closes the dialog.
            try {
                // 対象テーブル×対象値の件数算出
                int totalQueryNum = 0;
                for (PatternVO patternVO : GetEvidenceWorkDialog.this.targetPatternList) {
                    // Queries per pattern are flagged tables times value positions. For example, 3
                    // flagged tables and 2 positions give 6 queries.
                    int patternQueryNum = 0;
                    for (String key : patternVO.getTableExecPlanMap().keySet()) {
                        TableExecPlanVO tableExecPlanVO = patternVO.getTableExecPlanMap().get(key);
                        if (!tableExecPlanVO.getTargetFlag()) {
                            continue;
                        }
                        patternQueryNum++;
                    }
                    // targetValueMap needs an entry for every pattern in targetPatternList. A
                    // missing entry makes get return null, and the resulting exception lands in
                    // the catch below.
                    patternQueryNum = patternQueryNum * GetEvidenceWorkDialog.this.targetValueMap.get(patternVO).size();
                    totalQueryNum = totalQueryNum + patternQueryNum;
                }

                // 件数0件の場合は処理を中断します。
                if (totalQueryNum == 0) {
                    GetEvidenceWorkDialog.this.addMessage("出力対象が存在しません。");
                    return null;
                }
                // プログレスバーの設定
                int maxCnt = totalQueryNum + 1;
                GetEvidenceWorkDialog.this.setProgressValueInit(0, maxCnt);
                // queryedCnt carries across patterns so the bar keeps rising.
                // createTableEvidenceList returns the updated count.
                int queryedCnt = 0;

                // The timestamp is taken once, so every record of this run shares the same
                // execution time.
                Date execDateTime = new Date();
                List<TableEvidenceVO> evidenceRecordList = new ArrayList<TableEvidenceVO>();
                TableDao tableDao = new TableDao();
                for (PatternVO patternVO : GetEvidenceWorkDialog.this.targetPatternList) {
                    GetEvidenceWorkDialog.this.addMessage("■取得パターン：" + patternVO.getPatternName());
                    queryedCnt = this.createTableEvidenceList(queryedCnt, execDateTime, evidenceRecordList, tableDao, patternVO);
                }
                // 結果件数の集計
                GetEvidenceWorkDialog.this.normalEndCnt = 0;
                GetEvidenceWorkDialog.this.errorEndCnt = 0;
                for (TableEvidenceVO tableEvidenceVO : evidenceRecordList) {
                    if (tableEvidenceVO.isExecResult()) {
                        GetEvidenceWorkDialog.this.normalEndCnt++;
                    } else {
                        GetEvidenceWorkDialog.this.errorEndCnt++;
                    }
                }

                // 出力対象があれば結果を出力
                if (evidenceRecordList.size() > 0) {
                    // 作業データをキャッシュに入れる
                    CommonVO.getInstance().getWorkVO().getEvidenceMap().put(evidenceRecordList.get(0).getKeyValue(), evidenceRecordList);

                    // ファイルに結果を保存
                    if (ApplicationConfigVO.getInstance().getEvidenceZipFlag()) {
                        // ZIPで圧縮して保存
                        ComUtil.write(ComUtil.toZipByte(evidenceRecordList), evidenceRecordList.get(0).getEvidenceFileName());
                    } else {
                        // XMLで保存
                        XMLEncoder xmlEncoder = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(evidenceRecordList.get(0)
                                .getEvidenceFileName())));
                        // The whole list is encoded as one object, and the stream is closed
                        // afterwards.
                        xmlEncoder.writeObject(evidenceRecordList);
                        xmlEncoder.close();
                    }
                }

                // This fills the reserved last step, and it runs even when no records were
                // produced.
                GetEvidenceWorkDialog.this.setProgressValue(maxCnt);
                GetEvidenceWorkDialog.this.addMessage("\r\n【処理が完了しました】\r\n正常終了[" + GetEvidenceWorkDialog.this.normalEndCnt
                        + "]件　異常終了[" + GetEvidenceWorkDialog.this.errorEndCnt + "]件");
            } catch (Exception e) {
                GetEvidenceWorkDialog.this.addMessage(ComUtil.writeException(e));
            }

            return null;
        }

        /**
         * Appends one record per flagged table and value position to the caller's list. It returns
         * the incoming count plus the number of queries run. For example, entering with 6 and
         * running 4 queries moves the bar through 7 to 10 and returns 10.
         */
        private int createTableEvidenceList(int queryedCnt, Date execDateTime, List<TableEvidenceVO> evidenceRecordList, TableDao tableDao,
                PatternVO patternVO) throws Exception {
            int execCnt = 0;
            Set<String> keySet = patternVO.getTableExecPlanMap().keySet();
            // 表単位に処理を実施
            for (String key : keySet) {
                TableExecPlanVO tableExecPlanVO = patternVO.getTableExecPlanMap().get(key);
                // This is the same filter as the counting loop, so the progress total matches the
                // queries actually run.
                if (!tableExecPlanVO.getTargetFlag()) {
                    continue;
                }
                GetEvidenceWorkDialog.this.addMessage("テーブル：" + tableExecPlanVO.getTableName());
                // 値単位に処理
                for (Integer paramPos : GetEvidenceWorkDialog.this.targetValueMap.get(patternVO)) {
                    // Value positions are zero-based indices, while messages and valuePos show
                    // them one-based.
                    GetEvidenceWorkDialog.this.addMessage("値：" + (paramPos + 1));
                    TableEvidenceVO recordVO = this.createTableEvidenceVO(execDateTime, tableDao, patternVO, tableExecPlanVO, paramPos);
                    evidenceRecordList.add(recordVO);
                    execCnt++;
                    GetEvidenceWorkDialog.this.setProgressValue(queryedCnt + execCnt);
                }
            }
            queryedCnt = queryedCnt + execCnt;
            return queryedCnt;
        }

        /**
         * Builds and runs one query. The shared work data decides the object kind: tables and
         * synonyms fetch primary keys for sorting, views get none, and any other name is treated
         * as a free SQL key. Failures in building or running the SQL are stored in the record with
         * execResult false, so the remaining queries still run. Primary key lookups sit outside
         * the try and propagate to doInBackground.
         */
        private TableEvidenceVO createTableEvidenceVO(Date execDateTime, TableDao tableDao, PatternVO patternVO, TableExecPlanVO tableExecPlanVO,
                Integer paramPos) throws Exception {
            TableEvidenceVO recordVO = new TableEvidenceVO();
            recordVO.setEvidenceName(GetEvidenceWorkDialog.this.evidenceName);
            recordVO.setExecDateTime(execDateTime);
            recordVO.setPatternName(patternVO.getPatternName());
            recordVO.setTableName(tableExecPlanVO.getTableName());
            recordVO.setValuePos(paramPos + 1);

            // 主キーリストの取得
            List<String> primaryKeyList = new ArrayList<String>();
            if (CommonVO.getInstance().getWorkVO().isTable(tableExecPlanVO.getTableName())) {
                // テーブル
                recordVO.setTableType(TableEvidenceVO.TABLE_TYPE_TABLE);
                primaryKeyList = tableDao.getPrimaryKeys(tableExecPlanVO.getTableName());
            } else if (CommonVO.getInstance().getWorkVO().isSynomym(tableExecPlanVO.getTableName())) {
                // シノニム
                recordVO.setTableType(TableEvidenceVO.TABLE_TYPE_SYNOMYM);
                primaryKeyList = tableDao.getPrimaryKeysBySynonym(tableExecPlanVO.getTableName());
            } else if (CommonVO.getInstance().getWorkVO().isView(tableExecPlanVO.getTableName())) {
                // ビュー
                recordVO.setTableType(TableEvidenceVO.TABLE_TYPE_VIEW);
            } else {
                // その他（フリーSQL）
                recordVO.setTableType(TableEvidenceVO.TABLE_TYPE_FREE);
            }
            recordVO.setPrimaryKeyList(primaryKeyList);

            // SQLの生成
            String sql = null;
            try {
                if (recordVO.getTableType() == TableEvidenceVO.TABLE_TYPE_FREE) {
                    // Free SQL is looked up in the pattern by the plan's table name and run as
                    // stored, without parameter substitution.
                    sql = patternVO.getFreeSqlVOByKey(tableExecPlanVO.getTableName()).getFreeSql();
                } else {
                    sql = this.createSQL(primaryKeyList, tableExecPlanVO, patternVO.getParameterList(), paramPos);
                }
                recordVO.setSql(sql);

                // SQLの実行
                DbResultInfoVO dbResultInfoVO = tableDao.selectSQL(sql, 0, -1);
                recordVO.setRecordList(dbResultInfoVO.getRecordList());
                // The column list is read from the same DAO right after the query.
                recordVO.setColumnList(tableDao.getTableColumnsList());
                recordVO.setExecResult(true);
                GetEvidenceWorkDialog.this.addMessage("⇒正常終了");
            } catch (Exception e) {
                recordVO.setSqlExceptionInfo(e.toString());
                recordVO.setExecResult(false);
                GetEvidenceWorkDialog.this.addMessage("⇒取得失敗");
                GetEvidenceWorkDialog.this.addMessage(ComUtil.writeException(e));
                if (sql != null) {
                    GetEvidenceWorkDialog.this.addMessage(sql);
                }
            } catch (Error e) {
                recordVO.setSqlExceptionInfo(e.toString());
                recordVO.setExecResult(false);
                GetEvidenceWorkDialog.this.addMessage("⇒取得失敗（致命的なエラーが発生しました）");
                GetEvidenceWorkDialog.this.addMessage(ComUtil.writeException(e));
                if (sql != null) {
                    GetEvidenceWorkDialog.this.addMessage(sql);
                }
            }
            return recordVO;
        }

        /**
         * Builds SELECT * FROM the table plus an optional WHERE and ORDER BY. For example,
         * condition "ID = :id", parameter ":id" whose value at targetPos is "5", no sort, and keys
         * PK1 and PK2 give "SELECT * FROM T WHERE ID = 5 ORDER BY PK1,PK2".
         */
        private String createSQL(List<String> primaryKeyList, TableExecPlanVO tableExecPlanVO, List<ParameterVO> parameterList, int targetPos) {
            StringBuffer sql = new StringBuffer("SELECT * FROM ");
            sql.append(tableExecPlanVO.getTableName());

            String condition = null;
            String sort = null;
            if (tableExecPlanVO.getConditionVO() != null) {
                condition = tableExecPlanVO.getConditionVO().getCondition();
                sort = tableExecPlanVO.getConditionVO().getSort();
            }

            // 条件生成
            if (condition != null && condition.length() > 0) {
                for (ParameterVO parameterVO : parameterList) {
                    String key = parameterVO.getParameterName();
                    // Each parameter's value list must have an element at targetPos.
                    String value = parameterVO.getValueList().get(targetPos);
                    if (key == null) {
                        continue;
                    }
                    // 値はそのままの文字列として置換する
                    condition = condition.replaceAll(Pattern.quote(key), value == null ? "" : Matcher.quoteReplacement(value));
                }
                sql.append(" WHERE ").append(condition);
            }

            // ソート順設定
            if (sort != null && sort.length() > 0) {
                sql.append(" ORDER BY ").append(sort);
            } else {
                // 主キーが存在する場合は主キーでソート
                if (primaryKeyList != null && !primaryKeyList.isEmpty()) {
                    boolean first = true;
                    for (String primarykey : primaryKeyList) {
                        if (first) {
                            sql.append(" ORDER BY ");
                        } else {
                            sql.append(",");
                        }
                        sql.append(primarykey);
                        first = false;
                    }
                }
            }

            return sql.toString();
        }

        /*
         * (非 Javadoc)
         *
         * @see javax.swing.SwingWorker#done()
         */
        @Override
        protected void done() {
            // The dialog closes however the worker ended, passing the auto-close setting.
            GetEvidenceWorkDialog.this.dialogClose(GetEvidenceWorkDialog.this.autoCloseFlag);
        }

    }

    private static final long serialVersionUID = 1L;
    /**
     * Patterns are processed in list order.
     */
    private List<PatternVO> targetPatternList = new ArrayList<PatternVO>();
    /**
     * Holds, per pattern, the zero-based positions into each ParameterVO value list.
     */
    private Map<PatternVO, List<Integer>> targetValueMap = new HashMap<PatternVO, List<Integer>>();
    /**
     * Copied into every record this run produces.
     */
    private String evidenceName;
    private boolean autoCloseFlag = false;
    /**
     * Written by the worker only after all queries have finished.
     */
    private int normalEndCnt;
    private int errorEndCnt;

    /**
     * コンストラクタ
     *
     * @param owner
     *            ダイアログのオーナー
     */
    public GetEvidenceWorkDialog(JFrame owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * ワーカーの生成
     *
     * @return ワーカー
     */
    @Override
    protected SwingWorker createWorker() {
        // A new Worker is returned on each call.
        return new Worker();
    }

    public List<PatternVO> getTargetPatternList() {
        return this.targetPatternList;
    }

    public void setTargetPatternList(List<PatternVO> targetPatternList) {
        this.targetPatternList = targetPatternList;
    }

    public Map<PatternVO, List<Integer>> getTargetValueMap() {
        return this.targetValueMap;
    }

    public void setTargetValueMap(Map<PatternVO, List<Integer>> targetValueMap) {
        this.targetValueMap = targetValueMap;
    }

    public String getEvidenceName() {
        return this.evidenceName;
    }

    public void setEvidenceName(String evidenceName) {
        this.evidenceName = evidenceName;
    }

    public boolean isAutoCloseFlag() {
        return this.autoCloseFlag;
    }

    public void setAutoCloseFlag(boolean autoCloseFlag) {
        this.autoCloseFlag = autoCloseFlag;
    }

    public int getNormalEndCnt() {
        return this.normalEndCnt;
    }

    public int getErrorEndCnt() {
        return this.errorEndCnt;
    }

}
