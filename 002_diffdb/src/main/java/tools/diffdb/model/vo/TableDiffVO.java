package tools.diffdb.model.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 比較結果
 *
 */
public class TableDiffVO {
	
	/**
	 * 操作前の証跡
	 */
	private TableEvidenceVO before;

	/**
	 * 操作後の証跡
	 */
	private TableEvidenceVO after;
	
	/**
	 * 比較対象カラム
	 */
	private List<String> columnList = new ArrayList<String>();

	/**
	 * 比較対象カラム以外
	 */
	private List<String> beforeOnlyColumnList = new ArrayList<String>();

	/**
	 * 変更前レコードMap<BeforeのKey, Map<Column,変更前の値>>
	 */
	private Map<String,Map<String,String>> beforeMap = new HashMap<String,Map<String,String>>();

	/**
	 * 比較結果
	 */
	private List<RecordDiffVO> recordList = new ArrayList<RecordDiffVO>();
	
	// 編集種別：0=変更なし、1=追加、2=変更、3=削除
	public boolean isAllSame() {
		// Returns true only when every record has edit type EDIT_TYPE_SAME. An empty record list
		// also counts as all same.
		for(RecordDiffVO r : recordList) {
			if(r.getEditType() != RecordDiffVO.EDIT_TYPE_SAME) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true as soon as one record has edit type 2. An empty list gives false.
	 */
	public boolean isChangeRecord() {
		for(RecordDiffVO r : recordList) {
			if(r.getEditType() == RecordDiffVO.EDIT_TYPE_CHANGE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as one record has edit type 1. An empty list gives false.
	 */
	public boolean isAppendRecord() {
		for(RecordDiffVO r : recordList) {
			if(r.getEditType() == RecordDiffVO.EDIT_TYPE_APPEND) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true as soon as one record has edit type 3. An empty list gives false.
	 */
	public boolean isDeleteRecord() {
		for(RecordDiffVO r : recordList) {
			if(r.getEditType() == RecordDiffVO.EDIT_TYPE_DELETE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @return before、after 両方の証跡が有効な場合（未設定の証跡は有効扱い）、true
	 */
	public boolean evidenceStatus() {
		boolean befCheck = true;
		if(before != null) {
			befCheck = before.isExecResult();
		}
		boolean aftCheck = true;
		if(after != null) {
			aftCheck = after.isExecResult();
		}
		// Both flags are plain booleans, so & and && give the same result here. A failed SQL on
		// either side makes the whole comparison invalid.
		return befCheck & aftCheck;
	}

	/**
	 * @return before
	 */
	public TableEvidenceVO getBefore() {
		return before;
	}

	/**
	 * @param before セットする before
	 */
	public void setBefore(TableEvidenceVO before) {
		this.before = before;
	}

	/**
	 * @return after
	 */
	public TableEvidenceVO getAfter() {
		return after;
	}

	/**
	 * @param after セットする after
	 */
	public void setAfter(TableEvidenceVO after) {
		this.after = after;
	}

	/**
	 * @return columnList
	 */
	public List<String> getColumnList() {
		return columnList;
	}

	/**
	 * @param columnList セットする columnList
	 */
	public void setColumnList(List<String> columnList) {
		this.columnList = columnList;
	}

	/**
	 * @return beforeOnlyColumnList
	 */
	public List<String> getBeforeOnlyColumnList() {
		return beforeOnlyColumnList;
	}

	/**
	 * @param beforeOnlyColumnList セットする beforeOnlyColumnList
	 */
	public void setBeforeOnlyColumnList(List<String> beforeOnlyColumnList) {
		this.beforeOnlyColumnList = beforeOnlyColumnList;
	}

	/**
	 * Compares the comparison keys (forced keys when set) on both sides, ignoring order. Both
	 * before and after must be set, or this throws NullPointerException.
	 */
	public boolean isSamePrimaryKey() {
		if(before.getCmpPrimaryKeyList().size() != after.getCmpPrimaryKeyList().size()) {
			return false;
		}
		for(String str : before.getCmpPrimaryKeyList()) {
			if(!after.getCmpPrimaryKeyList().contains(str)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * @return beforeMap
	 */
	public Map<String, Map<String, String>> getBeforeMap() {
		return beforeMap;
	}

	/**
	 * @param beforeMap セットする beforeMap
	 */
	public void setBeforeMap(Map<String, Map<String, String>> beforeMap) {
		this.beforeMap = beforeMap;
	}

	/**
	 * @return recordList
	 */
	public List<RecordDiffVO> getRecordList() {
		return recordList;
	}

	/**
	 * @param recordList セットする recordList
	 */
	public void setRecordList(List<RecordDiffVO> recordList) {
		this.recordList = recordList;
	}


}
