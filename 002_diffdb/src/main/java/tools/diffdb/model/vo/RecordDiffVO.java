/*
 * Holds one compared record, its counterpart from the earlier data and the edit type assigned to
 * it. Callers set editType from the constants, which start at EDIT_TYPE_UNKNOWN, and isChange
 * compares a single column between the two maps.
 */
package tools.diffdb.model.vo;

import java.util.Map;

public class RecordDiffVO {
	public static final int EDIT_TYPE_UNKNOWN = -1;

	public static final int EDIT_TYPE_SAME = 0;

	public static final int EDIT_TYPE_APPEND = 1;

	public static final int EDIT_TYPE_CHANGE = 2;

	public static final int EDIT_TYPE_DELETE = 3;

	// レコード種別(判断する)
	private int editType = EDIT_TYPE_UNKNOWN;
	
	// レコード情報
	private Map<String, String> recordMap;
	
	// 前レコード情報
	private Map<String, String> beforeRecordMap;

	/**
	 * @return editType
	 */
	public int getEditType() {
		return editType;
	}

	/**
	 * @param argEditType セットする editType
	 */
	public void setEditType(int argEditType) {
		editType = argEditType;
	}
	
	/**
	 * SAME, UNKNOWN and any other value all give an empty label.
	 */
	public String getEditTypeStr() {
		if (editType == EDIT_TYPE_APPEND) {
			return "追加";
		} else if (editType == EDIT_TYPE_CHANGE) {
			return "変更";
		} else if (editType == EDIT_TYPE_DELETE) {
			return "削除";
		} else {
			return "";
		}
	}
	
	public boolean isChange(String argColumnName) {
		// recordMap must be set, because it is read before the check; with no before map, every
		// column reports as unchanged. Two nulls count as equal and a single null counts as a
		// change, so "A" against null gives true.
		String value = recordMap.get(argColumnName);
		if (beforeRecordMap == null) {
			return false;
		}
		String beforeValue = beforeRecordMap.get(argColumnName);
		if (value == null && beforeValue == null) {
			return false;
		} else if (value != null && beforeValue == null) {
			return true;
		} else if (value == null && beforeValue != null) {
			return true;
		} else {
			if (value.equals(beforeValue)) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * @return recordMap
	 */
	public Map<String, String> getRecordMap() {
		return recordMap;
	}

	/**
	 * @param argRecordMap セットする recordMap
	 */
	public void setRecordMap(Map<String, String> argRecordMap) {
		recordMap = argRecordMap;
	}

	/**
	 * @return beforeRecordMap
	 */
	public Map<String, String> getBeforeRecordMap() {
		return beforeRecordMap;
	}

	/**
	 * @param argBeforeRecordMap セットする beforeRecordMap
	 */
	public void setBeforeRecordMap(Map<String, String> argBeforeRecordMap) {
		beforeRecordMap = argBeforeRecordMap;
	}
	
	
	
	
}
