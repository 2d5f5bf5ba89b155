package tools.diffdb.model.vo;

import java.util.List;
import java.util.Map;

/**
 * Holds the result of one query run: rows as maps from column name to value, a start position, a
 * maximum record count and the elapsed milliseconds. recordList stays null until it is set.
 */
public class DbResultInfoVO {

	// 開始位置
	private int startPos = 0;
	
	// 最大件数
	private int maxRecordCount = 0;
	
	// レコードリスト
	private List<Map<String, String>> recordList;
	
	// 実行秒数
	private double execSec = 0;
	

	/**
	 * @return startPos
	 */
	public int getStartPos() {
		return startPos;
	}

	/**
	 * @param argStartPos セットする startPos
	 */
	public void setStartPos(int argStartPos) {
		startPos = argStartPos;
	}

	/**
	 * @return maxRecordCount
	 */
	public int getMaxRecordCount() {
		return maxRecordCount;
	}

	/**
	 * @param argMaxRecordCount セットする maxRecordCount
	 */
	public void setMaxRecordCount(int argMaxRecordCount) {
		maxRecordCount = argMaxRecordCount;
	}

	/**
	 * @return recordList
	 */
	public List<Map<String, String>> getRecordList() {
		return recordList;
	}

	/**
	 * @param argRecordList セットする recordList
	 */
	public void setRecordList(List<Map<String, String>> argRecordList) {
		recordList = argRecordList;
	}

	/**
	 * @return execSec
	 */
	public double getExecSec() {
		return execSec;
	}

	/**
	 * @param argExecSec セットする execSec
	 */
	public void setExecSec(double argExecSec) {
		execSec = argExecSec;
	}
	
	
}
