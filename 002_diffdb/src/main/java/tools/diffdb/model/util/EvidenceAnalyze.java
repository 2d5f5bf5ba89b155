/*
 * Compares two lists of table snapshots, before and after, and builds one TableDiffVO for each
 * table found on both sides. Each row is classed as unchanged, appended, changed or deleted by
 * matching rows on their primary-key value. createMap pairs tables by unique key and sets aside
 * tables present on only one side. analyze then gets per-table key overrides from the
 * ForcePrimaryKeysChecker and asks the ExcludeColumnsChecker which columns to compare. The
 * single-list analyze wraps each snapshot with every row unchanged. Results collect in instance
 * lists that are never cleared, so repeated calls on one instance add to earlier results.
 */
package tools.diffdb.model.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.diffdb.model.vo.RecordDiffVO;
import tools.diffdb.model.vo.TableDiffVO;
import tools.diffdb.model.vo.TableEvidenceVO;

public class EvidenceAnalyze {

	/** 比較対象証憑キー一覧 */
	private List<String> targetEvidenceKeyList = new ArrayList<String>();

	/** 比較前　表証憑情報】【表証憑キー・表証憑 */
	private Map<String, TableEvidenceVO> beforeTableEvidenceMap = new HashMap<String, TableEvidenceVO>();

	/** 比較後　表証憑情報】】【表証憑キー・表証憑 */
	private Map<String, TableEvidenceVO> afterTableEvidenceMap = new HashMap<String, TableEvidenceVO>();

	/** 比較結果一覧 */
	private List<TableDiffVO> tableDiffList = new ArrayList<TableDiffVO>();

	/** 比較前のみ表証憑　 */
	private List<TableEvidenceVO> beforeOnlyEvidenceList = new ArrayList<TableEvidenceVO>();
	/** 比較後のみ表証憑 */
	private List<TableEvidenceVO> afterOnlyEvidenceList = new ArrayList<TableEvidenceVO>();

	/**
	 * <p>データ差分を解析</p>
	 * @param beforeList 比較前情報リスト
	 * @param afterList 比較後情報リスト
	 * @param checker 除外カラムチェックオブジェクト
	 * @param pkChecker 強制キー項目チェックオブジェクト
	 */
	public void analyze(List<TableEvidenceVO> beforeList, List<TableEvidenceVO> afterList, ExcludeColumnsChecker checker, ForcePrimaryKeysChecker pkChecker){
		// Must run first: it fills the maps and targetEvidenceKeyList that the loop reads, and
		// every listed key is in both maps, so neither lookup returns null.
		createMap(beforeList, afterList);

		for(String key:this.targetEvidenceKeyList){
			TableEvidenceVO beforeEvidence = beforeTableEvidenceMap.get(key);
			TableEvidenceVO afterEvidence = afterTableEvidenceMap.get(key);

			// 強制プライマリーキー取得
			List<String> forcePkList = pkChecker.getForcePrimaryKeys(beforeEvidence, afterEvidence);
			// The same list, or null when no override applies or the checker rejected it, is
			// stored on both snapshots before comparing, because isCmpTarget reads it from each
			// side.
			beforeEvidence.setForcePrimaryKeyList(forcePkList);
			afterEvidence.setForcePrimaryKeyList(forcePkList);

			tableDiffList.add(analyzeTableEvidence(beforeEvidence, afterEvidence, checker));
		}
	}

	/**
	 * <p>データを解析</p>
	 * @param targetList 対象情報リスト
	 */
	public void analyze(List<TableEvidenceVO> targetList){

		for(TableEvidenceVO tableEvidence:targetList){
			// No pairing or key matching happens here; each snapshot becomes a diff whose rows are
			// all unchanged.
			tableDiffList.add(analyzeTableEvidence(tableEvidence));
		}
	}

	/**
	 * <p>キー、Mapを生成</p>
	 * @param beforeList 比較前情報リスト
	 * @param afterList 比較後情報リスト
	 */
	private void createMap(List<TableEvidenceVO> beforeList, List<TableEvidenceVO> afterList){

		List<String> beforeEvidenceKeyList = new ArrayList<String>();
		List<String> afterEvidenceKeyList = new ArrayList<String>();

		for(TableEvidenceVO tableEvidenceVO : beforeList){
			beforeEvidenceKeyList.add(tableEvidenceVO.getUniqKey());
			// A duplicate unique key overwrites the earlier map entry but is still listed twice,
			// so that table would be compared twice.
			beforeTableEvidenceMap.put(tableEvidenceVO.getUniqKey(), tableEvidenceVO);
		}
		for(TableEvidenceVO tableEvidenceVO : afterList){
			afterEvidenceKeyList.add(tableEvidenceVO.getUniqKey());
			afterTableEvidenceMap.put(tableEvidenceVO.getUniqKey(), tableEvidenceVO);
		}

		// Sorting puts targetEvidenceKeyList and both one-sided lists in key order.
		Collections.sort(beforeEvidenceKeyList);
		Collections.sort(afterEvidenceKeyList);

		String key;

		for(int i=0; i<beforeEvidenceKeyList.size(); i++){
			key = beforeEvidenceKeyList.get(i);
			// Keys present in both maps become comparison targets. The after-side pass below adds
			// nothing to targetEvidenceKeyList, so each shared key appears once.
			if(afterTableEvidenceMap.get(key)==null){
				// 比較前のみ表証憑
				beforeOnlyEvidenceList.add(beforeTableEvidenceMap.get(key));
			}else{
				// 比較対象証憑
				targetEvidenceKeyList.add(key);
			}
		}

		for(int i=0; i<afterEvidenceKeyList.size(); i++){
			key = afterEvidenceKeyList.get(i);
			if(beforeTableEvidenceMap.get(key)==null){
				// 比較後のみ表証憑
				afterOnlyEvidenceList.add(afterTableEvidenceMap.get(key));
			}
		}
	}

	/**
	 * <p>表証憑分析(比較前・後)</p>
	 * @param before 比較前表証憑情報
	 * @param after 比較後表証憑情報
	 * @param checker 除外カラムチェックオブジェクト
	 * @return 分析後表証憑情報
	 */
	private TableDiffVO analyzeTableEvidence(TableEvidenceVO before, TableEvidenceVO after, ExcludeColumnsChecker checker){

		TableDiffVO tableDiffVO = new TableDiffVO();
		tableDiffVO.setBefore(before);
		tableDiffVO.setAfter(after);

		// カラムリスト
		tableDiffVO.setColumnList(after.getColumnList());

		// 比較前のみのColumn
		List<String> beforeOnlyColumnKeyList = new ArrayList<String>();
		// Columns that exist only before are kept separately, because the diff's column list comes
		// from the after snapshot.
		for(String key:before.getColumnList()){
			if(!after.getColumnList().contains(key)){
				beforeOnlyColumnKeyList.add(key);
			}
		}
		tableDiffVO.setBeforeOnlyColumnList(beforeOnlyColumnKeyList);

		String pkValue;
		List<String> afterPkValueList = new ArrayList<String>();

		/* ▼比較後PrimaryKey情報 ※比較前のみRecordを抽出用 ▼ */
		for(int index=0; index<after.getRecordList().size(); index++){
			// Gathered first so a before row can be flagged as deleted when its key value never
			// appears among the after rows.
			pkValue = after.getPrimaryKeyValue(index);
			afterPkValueList.add(pkValue);
		}
		/* ▲比較後PrimaryKey情報 ※比較前のみRecordを抽出用 ▲ */

		/* ▼比較前Map情報 ▼ */
		// PrimaryKey値をキーにしてMapに格納する。
		Map<String, Map<String, String>> beforeMap = new HashMap<String, Map<String, String>>();
		List<Map<String, String>> beforeOnlyRecord = new ArrayList<Map<String, String>>();
		for(int index=0; index<before.getRecordList().size(); index++){
			pkValue = before.getPrimaryKeyValue(index);
			// If two before rows share a key value, the later one wins in the map.
			beforeMap.put(pkValue, before.getRecordList().get(index));

			// 比較前のみ
			if(!afterPkValueList.contains(pkValue)){
				beforeOnlyRecord.add(before.getRecordList().get(index));
			}
		}
		tableDiffVO.setBeforeMap(beforeMap);
		/* ▲比較前Map情報 ▲ */

		List<RecordDiffVO> recordList = new ArrayList<RecordDiffVO>();
		for(int index=0; index<after.getRecordList().size(); index++){
			Map<String, String> afterRecord = after.getRecordList().get(index);
			pkValue = after.getPrimaryKeyValue(index);
			Map<String, String> beforeRecord = beforeMap.get(pkValue);
			// 0:差分なし 1:追加 2:更新 3:削除
			int type = RecordDiffVO.EDIT_TYPE_SAME;

			// When isCmpTarget is false, every after row is marked unchanged without comparing
			// values, while rows found only before are still listed as deleted below.
			if(!isCmpTarget(before, after)){
				type = RecordDiffVO.EDIT_TYPE_SAME;
			}else if(beforeRecord == null){
				type = RecordDiffVO.EDIT_TYPE_APPEND;
			}else{
				// A different column count is marked changed at once. With equal counts only
				// non-excluded columns are compared, through isSameString so that null matches
				// null; e.g. before {ID=1, NAME=a} and after {ID=1, NAME=b} is changed unless NAME
				// is excluded for this table.
				if(beforeRecord.size()==afterRecord.size()){
					for(String key:beforeRecord.keySet()){
						// 比較対象カラムチェック
						if(!checker.isCompTarget(before.getTableName(), key)){
							continue;
						}
						String beforeValue = beforeRecord.get(key);
						String afterValue = afterRecord.get(key);

						// 値チェック
						if(!ComUtil.isSameString(beforeValue, afterValue)){
							type = RecordDiffVO.EDIT_TYPE_CHANGE;
							break;
						}
					}
				}else{
					type = RecordDiffVO.EDIT_TYPE_CHANGE;
				}
			}

			RecordDiffVO record = new RecordDiffVO();
			record.setRecordMap(afterRecord);
			// beforeRecord is null for appended rows.
			record.setBeforeRecordMap(beforeRecord);
			record.setEditType(type);
			recordList.add(record);
		}

		// 比較前のみ（削除）追加
		for(Map<String, String> beforeRecord:beforeOnlyRecord){
			// Deleted rows carry the before values as their record map and have no before map.
			RecordDiffVO record = new RecordDiffVO();
			record.setRecordMap(beforeRecord);
			record.setEditType(RecordDiffVO.EDIT_TYPE_DELETE);
			recordList.add(record);
		}

		tableDiffVO.setRecordList(recordList);

		return tableDiffVO;
	}

	/**
	 * <p>強制プライマリーキー指定による比較対象チェック</p>
	 * @param before 比較前表証憑情報
	 * @param after 比較後表証憑情報
	 * @return 比較対象の場合true
	 */
	private boolean isCmpTarget(TableEvidenceVO before, TableEvidenceVO after){

		// Returns false only when either side lacks a force key list and the table type is view or
		// free; every other case is compared.
		if(before.getForcePrimaryKeyList()==null || after.getForcePrimaryKeyList()==null){

			// マルチプルキー(テーブル種別3・4)は自動的にすべてNONE
			if(before.getTableType()==TableEvidenceVO.TABLE_TYPE_VIEW || before.getTableType()==TableEvidenceVO.TABLE_TYPE_FREE){
				return false;
			}else{
				return true;
			}
		}else{
			return true;
		}
	}

	/**
	 * <p>表証憑分析(1つ)</p>
	 * @param target 表証憑情報
	 * @return 分析後表証憑情報
	 */
	private TableDiffVO analyzeTableEvidence(TableEvidenceVO target){

		TableDiffVO tableDiffVO = new TableDiffVO();
		tableDiffVO.setBefore(target);
		tableDiffVO.setAfter(target);

		// カラムリスト
		List<String> columnKeyList  = new ArrayList<String>();

		// An empty snapshot leaves the column list unset. Otherwise the names come from the first
		// row's key set, in its iteration order.
		if(target.getRecordList().size()>0){
			Map<String, String> map = target.getRecordList().get(0);
			for(String key:map.keySet()){
				columnKeyList.add(key);
			}
			tableDiffVO.setColumnList(columnKeyList);
		}

		List<RecordDiffVO> recordList = new ArrayList<RecordDiffVO>();
		for(int index=0; index<target.getRecordList().size(); index++){
			Map<String, String> targetRecord = target.getRecordList().get(index);

			RecordDiffVO record = new RecordDiffVO();
			record.setRecordMap(targetRecord);
			record.setEditType(RecordDiffVO.EDIT_TYPE_SAME);
			recordList.add(record);
		}
		tableDiffVO.setRecordList(recordList);
		return tableDiffVO;
	}

	public List<TableDiffVO> getTableDiffList() {
		// Returns the live list, not a copy.
		return tableDiffList;
	}

	/**
	 * <p>比較前のみ表証憑情報一覧取得</p>
	 * @return 比較前のみ表証憑情報一覧
	 */
	public List<TableEvidenceVO> getBeforeOnlyEvidenceList() {
		return beforeOnlyEvidenceList;
	}

	public List<TableEvidenceVO> getAfterOnlyEvidenceList() {
		return afterOnlyEvidenceList;
	}
}
