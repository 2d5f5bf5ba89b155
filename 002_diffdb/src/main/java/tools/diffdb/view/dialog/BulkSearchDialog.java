/*
 * Runs one or more SQL statements against every connection in a supplied list, one connection at a
 * time, and shows a status string per connection in a table. The run button toggles between
 * starting an EvidenceThread and setting a volatile stop flag. The thread builds a single pattern
 * holding the statements as free SQLs named SQL1, SQL2 and so on. For each connection row it loads
 * the driver, connects, and puts the connection into the shared JdbcInfoVO. It then hands the
 * pattern to a modal GetEvidenceWorkDialog and records that dialog's success and failure counts.
 * At the end it notifies the registered listeners, reports completion or interruption, re-adds the
 * shared driver jar and re-enables input.
 */
package tools.diffdb.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.util.ApplicationClassLoader;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.FreeSqlVO;
import tools.diffdb.model.vo.JdbcInfoVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableExecPlanVO;
import tools.diffdb.view.panel.EvidencePanelListener;

/**
 * 
 * 一括検索（任意のSQLを一括に実行する）を実行するダイアログ
 * 
 */
public class BulkSearchDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    private JTextArea searchSqlText = new JTextArea();

    /** ステータス表 */
    private JTable statusTbl;

    private DefaultTableModel statusTblModel;

    // カラム名
    private static final String[] STATUS_TBL_COLUMNS = { "接続先名", "状態",};

    /** 接続先リスト */
    private List<Object[]> connectionList;

    /** 完了後に呼ばれるメソッドを持つリスナー */
    private List<EvidencePanelListener> listenerList = new ArrayList<EvidencePanelListener>();

    /** 実行開始ボタン */
    private JButton execBtn = new JButton("実行");
    private static final String EXEC_EXEC_LABEL = "実行";
    private static final String EXEC_STOP_LABEL = "中止";

    /** 終了ボタン */
    private JButton closeBtn = new JButton("終了");

    /** 親フレーム */
    private JFrame parent;

    /** 実行中止を促すフラグ */
    private volatile boolean stopFlag = false;

    /**
     * Each connection row is read by index in EvidenceThread: 0 name, 1 URL, 2 user, 3 password, 4
     * driver class name, 5 driver jar path, so every row needs at least six elements.
     */
    public BulkSearchDialog(JFrame parent, List<Object[]> connectionList) {
        super(parent, true);
        this.parent = parent;

        setTitle("一括検索");
        setSize(550, 550);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        this.connectionList = connectionList;

        JPanel panel = new JPanel();
        panel.setLayout(null);

        // SQL設定テキスト
        JLabel searchLabel = new JLabel("検索するSQL（\";\"区切りで複数行を指定できます）");
        searchLabel.setBounds(10, 10, 300, 20);
        panel.add(searchLabel);

        JScrollPane textAreaSp = new JScrollPane(searchSqlText);
        textAreaSp.setBounds(10, 30, 500, 220);
        panel.add(textAreaSp);

        // 接続先表
        statusTblModel = new DefaultTableModel();
        statusTbl = new JTable(statusTblModel);

        // Rows are filled in connectionList order, so the row counter in EvidenceThread points at
        // the matching status cell.
        Object[][] tblVectorView = new Object[connectionList.size()][2];
        for (int row = 0; row < connectionList.size(); row++) {
            tblVectorView[row][0] = connectionList.get(row)[0];
            tblVectorView[row][1] = "未取得";
        }
        statusTblModel.setDataVector(tblVectorView, STATUS_TBL_COLUMNS);
        JScrollPane tblSp = new JScrollPane(statusTbl);
        tblSp.setBounds(10, 260, 500, 200);

        panel.add(tblSp);

        execBtn.setBounds(10, 470, 100, 20);
        execBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getEvidence();
            }
        });
        panel.add(execBtn);

        closeBtn.setBounds(120, 470, 100, 20);
        closeBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        panel.add(closeBtn);

        add(panel);
    }

    /**
     * エビデンス取得を実行する。
     */
    private void getEvidence() {

        // The button label doubles as the run state: the run label means idle. A press during a
        // run only sets stopFlag, which is checked before each connection, so the connection in
        // progress still finishes.
        if (EXEC_EXEC_LABEL.equals(execBtn.getText())) {
            stopFlag = false;

            execBtn.setText(EXEC_STOP_LABEL);
            closeBtn.setEnabled(false);
            searchSqlText.setEnabled(false);

            EvidenceThread thread = new EvidenceThread();
            thread.start();
        } else {
            stopFlag = true;
        }

    }

    /**
     * エビデンス取得スレッド
     * 
     * 
     */
    class EvidenceThread extends Thread {
        @Override
        public void run() {

            // 状態を「未取得」にリセット（再取得の可能性があるため）
            for (int i = 0; i < connectionList.size(); i++) {
                statusTblModel.setValueAt("未取得", i, 1);
            }

            String[] sqlList = ComUtil.splitEncircleStr(searchSqlText.getText().trim(), "'", ";", false);
            // One empty element after splitting the trimmed text is treated as no SQL entered;
            // whitespace-only input therefore also lands here.
            if (sqlList.length == 1 && StringUtils.isEmpty(sqlList[0])) {
                JOptionPane.showMessageDialog(parent, "SQLが未入力です。", "注意", JOptionPane.WARNING_MESSAGE);
                // 入力待ちの状態に戻す
                execBtn.setText(EXEC_EXEC_LABEL);
                closeBtn.setEnabled(true);
                searchSqlText.setEnabled(true);
                return;
            }

            // One pattern is shared by all connections, and the value map points it at the single
            // value index 0.
            List<PatternVO> targetPatternList = new ArrayList<PatternVO>();

            PatternVO patternVO = new PatternVO();
            patternVO.setPatternName("一括出力");

            List<FreeSqlVO> freeSqlList = new ArrayList<FreeSqlVO>();
            patternVO.setFreeSqlList(freeSqlList);

            Map<String, TableExecPlanVO> tableExecPlanMap = new HashMap<String, TableExecPlanVO>();
            patternVO.setTableExecPlanMap(tableExecPlanMap);

            targetPatternList.add(patternVO);

            Map<PatternVO, List<Integer>> targetValueMap = new HashMap<PatternVO, List<Integer>>();

            List<Integer> valueList = new ArrayList<Integer>();
            valueList.add(0);

            targetValueMap.put(patternVO, valueList);

            // For input "select a from t; select b from u" the loop creates SQL1 and SQL2. Each
            // gets a FreeSqlVO and a TableExecPlanVO of the same name marked as a target, and the
            // counter keeps the map keys distinct.
            int sqlNum = 1;
            for (String sql : sqlList) {
                String sqlName = "SQL" + sqlNum;

                // 自由SQLVO
                FreeSqlVO freeSqlVO = new FreeSqlVO();
                freeSqlVO.setFreeSqlName(sqlName);
                freeSqlVO.setFreeSql(sql);

                freeSqlList.add(freeSqlVO);

                // テーブル実行計画VO
                TableExecPlanVO tableExecPlanVO = new TableExecPlanVO();
                tableExecPlanVO.setTableName(sqlName);
                tableExecPlanVO.setTargetFlag(true);
                tableExecPlanMap.put(sqlName, tableExecPlanVO);

                sqlNum++;

            }

            // The shared singleton VO carries the current connection to the work dialog, which is
            // why it is set per row and cleared afterwards.
            JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();

            int row = 0;
            for (Object[] connection : connectionList) {

                if (stopFlag) {
                    break;
                }

                Connection con = null;
                String funcMessage = "";

                // The work dialog is modal, so setVisible(true) below returns only after it
                // closes. The counts read next are therefore final for this connection.
                GetEvidenceWorkDialog workDlg = new GetEvidenceWorkDialog(null, true);
                try {

                    // ドライバ読み込み
                    ApplicationClassLoader.addClassPath(connection[5].toString());
                    Class.forName(connection[4].toString());

                    // データベースに接続
                    con = DriverManager.getConnection(connection[1].toString(), connection[2].toString(),
                            connection[3].toString());

                    jdbcInfoVO.setConnection(con);

                    workDlg.setTargetPatternList(targetPatternList);
                    workDlg.setTargetValueMap(targetValueMap);
                    workDlg.setEvidenceName("一括出力（" + connection[0] + "）");
                    workDlg.setLocationRelativeTo(parent);
                    workDlg.setAutoCloseFlag(true);
                    workDlg.setVisible(true);

                    funcMessage = "成功：" + workDlg.getNormalEndCnt() + "件　失敗：" + workDlg.getErrorEndCnt() + "件";

                } catch (Exception e) {

                    // The exception's message becomes the status text; it is written to the cell
                    // in finally.
                    funcMessage = e.getMessage();
                    ComUtil.writeException(e);

                } finally {
                    // The finally block closes the connection, clears it from the shared VO and
                    // writes the status, whether this connection succeeded or failed.
                    connectionCloseQuiet(con);
                    jdbcInfoVO.setConnection(null);

                    statusTblModel.setValueAt(funcMessage, row, 1);

                }

                // The row counter moves in step with connectionList so each status goes to its own
                // row; a stop leaves later rows at the not-fetched label.
                row++;

            }

            finishSearch(jdbcInfoVO.getJarPath());

        }

        /**
         * finishSearch notifies the listeners first, then reports stopped or completed, re-adds
         * the jar and resets the controls. It clears stopFlag last so the next run starts clear.
         */
        private void finishSearch(String jarPath) {

            for (EvidencePanelListener listener : listenerList) {
                listener.getEvidence();
            }

            if (stopFlag) {
                JOptionPane.showMessageDialog(parent, "SQLの実行を中断しました。\r\n取得済みの結果はエビデンスをご確認ください。", "情報",
                        JOptionPane.INFORMATION_MESSAGE);
            } else {
                JOptionPane.showMessageDialog(parent, "SQLの実行が完了しました。\r\nエビデンスをご確認ください。", "情報",
                        JOptionPane.INFORMATION_MESSAGE);
            }

            try {

                // ドライバ再読み込み
                if (!StringUtils.isEmpty(jarPath)) {
                    ApplicationClassLoader.addClassPath(jarPath);
                }

            } catch (Exception e) {
                JOptionPane.showMessageDialog(parent, "JDBCドライバの再読み込みに失敗しました。\r\n" + e.getMessage(), "エラー",
                        JOptionPane.ERROR_MESSAGE);
            }

            execBtn.setText(EXEC_EXEC_LABEL);
            closeBtn.setEnabled(true);
            searchSqlText.setEnabled(true);
            stopFlag = false;
        }

        /**
         * Errors while closing are swallowed so that they neither replace the status message nor
         * stop the loop over connections.
         */
        private void connectionCloseQuiet(Connection con) {

            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {

                }
            }

        }

    }

    /**
     * The listeners in this list are called in finishSearch after every run that gets past the SQL
     * check, including stopped runs.
     */
    public List<EvidencePanelListener> getListenerList() {
        return listenerList;
    }

    /**
     * Replaces the whole list, so listeners added earlier through getListenerList are dropped.
     */
    public void setListenerList(List<EvidencePanelListener> listenerList) {
        this.listenerList = listenerList;
    }
}
