package tools.diffdb.model.vo;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 対象のテーブルの検索結果を証跡として保持するクラス
 *
 */
public class TableEvidenceVO implements Serializable {
	/**
	 * Objects serialized under this value can be read back only while it stays unchanged. Changing
	 * it breaks deserialization of them.
	 */
	private static final long serialVersionUID = -6949400537972707337L;

	/**
	 * パターン名(比較元とも言う)
	 */
	private String patternName;

	/**
	 * テーブル名
	 */
	private String tableName;
	
	/** テーブル種別 */
	private int tableType = TABLE_TYPE_UNKNOWN;
	/** テーブル種別：不明 */
	public static final int TABLE_TYPE_UNKNOWN = 0;
	/** テーブル種別：テーブル */
	public static final int TABLE_TYPE_TABLE = 1;
	/** テーブル種別：テーブル */
	public static final String TABLE_TYPE_TABLE_NM = "TABLE";
	/** テーブル種別：シノニム */
	public static final int TABLE_TYPE_SYNOMYM = 2;
	/** テーブル種別：シノニム */
	public static final String TABLE_TYPE_SYNOMYM_NM = "SYNOMYM";
	/** テーブル種別：VIEW */
	public static final int TABLE_TYPE_VIEW = 3;
	/** テーブル種別：VIEW */
	public static final String TABLE_TYPE_VIEW_NM = "VIEW";
	/** テーブル種別：FREE_SQL */
	public static final int TABLE_TYPE_FREE = 4;
	/** テーブル種別：FREE_SQL */
	public static final String TABLE_TYPE_FREE_NM = "FREE";
	/** テーブル種別：FREE_FILE */
	public static final int TABLE_TYPE_FILE = 5;
	/** テーブル種別：FREE_FILE */
	public static final String TABLE_TYPE_FILE_NM = "FILE";
	
	/**
	 * 値ID<br>
	 * patternName、tableNameと合わせて識別キー値（{@link #getUniqKey()}）を構成する
	 */
	private int valuePos;
	
	/**
	 * 実行日時
	 */
	private Date execDateTime;
	
	/**
	 * 証跡説明名
	 */
	private String evidenceName;
	
	/**
	 * プライマリキー（表示用）
	 * ・比較時は、比較対象プライマリキー(cmpPrimaryKeyList)を使うようにする
	 */
	private List<String> primaryKeyList = new ArrayList<>();

	/**
	 * プライマリキー（比較用）
	 * 「比較対象PrimaryKey」設定時はこちらに設定する。<br>
	 * <ul>
	 *   <li>比較時には本項目の値を使用する
	 *   <li>本項目が空の場合のみ、primaryKeyListを使用するようにする。
	 *   <li>比較処理からはprimaryKeyListには直接アクセスしないようにし、
	 *       このgetter( {@link #getCmpPrimaryKeyList()} )を使用する
	 * </ul>
	 */
	private List<String> forcePrimaryKeyList = new ArrayList<>();

	/**
	 * カラム
	 * レコード取得時点のカラム
	 */
	private List<String> columnList = new ArrayList<>();

	/**
	 * 実行結果
	 * true：正常終了（データ有無の有無不問）、false：SQL異常発生
	 */
	private boolean execResult;
	
	/**
	 * 実行SQL
	 */
	private String sql;
	
	/**
	 * SQL実行例外情報
	 * SQL実行例外発生時、例外情報をこちらに格納する
	 */
	private String sqlExceptionInfo;

	/**
	 * データリスト<br>
	 * 要素：Map&lt;カラム名,値（文字列）&gt;
	 */
	private List<Map<String,String>> recordList = new ArrayList<Map<String,String>>();

	/**
	 * 証跡のレコードに紐づく、
	 * primaryKey取得処理
	 * @param index 対象のレコード位置
	 * @return index位置のレコードのPrimaryKeyをつなぎ文字にしてかえす。
	 */
	public String getPrimaryKeyValue(int index) {
		// An index past the end returns null instead of throwing. A negative index still throws
		// from the list.
		if(recordList.size() <= index) {
			return null;
		}
		
		StringBuffer sb = new StringBuffer();
		// This uses the comparison key so the value matches what the diff compares. Values are
		// joined with "_" in key order, e.g. keys ID, SEQ with values 10 and 2 give "10_2". A
		// column missing from the record adds "null". No keys at all gives an empty string.
		for(String col : getCmpPrimaryKeyList()) {
			if(sb.length() > 0) {
				sb.append("_");
			}
			sb.append(recordList.get(index).get(col));
		}
		return sb.toString();
	}

	/**
	 * 実行日時（表示用）文字列＋証跡エントリ名を返す
	 * @return
	 */
	public String getKeyValue() {
		// A fresh formatter is created per call, since SimpleDateFormat is not thread-safe and
		// must not be shared.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");

		String suffix = "";
		// A null or blank evidence name adds nothing. Otherwise "_" plus the name follows the
		// timestamp. execDateTime must be set before calling.
		if(!StringUtils.isBlank(evidenceName)) {
			suffix = "_" + evidenceName;
		}
		
		return sdf.format(execDateTime) + suffix;
	}
	/**
	 * 証跡ファイル名を返す
	 * @return
	 */
	public String getEvidenceFileName() {
		// The file name is unique only to the millisecond of execDateTime. The directory and
		// suffix come from the CommonVO and ApplicationConfigVO singletons.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");

		return CommonVO.getInstance().getEvidenceOutDir() + File.separator
			+ "evidence_" + sdf.format(execDateTime) + ApplicationConfigVO.getInstance().getEvidencePostfix();
	}

	/**
	 * 識別キー値を返す<br><br>
	 * 証跡ファイルに、値を保持するためのキーを返す<br>
	 * キーに実行日時は使用しない<br>
	 * <br>
	 * 例： "(patternName) _ (tableName) _ valuePos"
	 * @return 識別キー値
	 */
	public String getUniqKey() {
		// The execution time is left out, so the same pattern, table and position give the same
		// key on every run. A null pattern or table name appears as the text "null".
		return patternName + "_" + tableName + "_" + valuePos;
	}

	/**
	 * @return patternName
	 */
	public String getPatternName() {
		return patternName;
	}

	/**
	 * @param patternName セットする patternName
	 */
	public void setPatternName(String patternName) {
		this.patternName = patternName;
	}

	/**
	 * @return tableName
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * @param tableName セットする tableName
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * @return tableType
	 */
	public int getTableType() {
		return tableType;
	}

	/**
	 * @param tableType セットする tableType
	 */
	public void setTableType(int tableType) {
		this.tableType = tableType;
	}

	/**
	 * tableTypeStr についてのsetterです。<br>
	 * tableTypeStrの値に対応するtableTypeをセットします。
	 * @param tableTypeStr
	 */
	public void setTableTypeByString(String tableTypeStr) {
		// テーブル種別文字（TABLE、SYNOMYM、VIEW、FREE、FILE）⇒TABLE_TYPE_XXX 変換
		if(TABLE_TYPE_TABLE_NM.equals(tableTypeStr)) {
			this.tableType = TABLE_TYPE_TABLE;
		}
		else if(TABLE_TYPE_SYNOMYM_NM.equals(tableTypeStr)) {
			this.tableType = TABLE_TYPE_SYNOMYM;
		}
		else if(TABLE_TYPE_VIEW_NM.equals(tableTypeStr)) {
			this.tableType = TABLE_TYPE_VIEW;
		}
		else if(TABLE_TYPE_FREE_NM.equals(tableTypeStr)) {
			this.tableType = TABLE_TYPE_FREE;
		}
		else if(TABLE_TYPE_FILE_NM.equals(tableTypeStr)) {
			this.tableType = TABLE_TYPE_FILE;
		}
		else {
			// Matching is exact and case-sensitive. Null, lowercase "table" or any other text
			// lands here as TABLE_TYPE_UNKNOWN.
			this.tableType = TABLE_TYPE_UNKNOWN;
		}
	}


	/**
	 * @return valuePos
	 */
	public int getValuePos() {
		return valuePos;
	}

	/**
	 * @param valuePos セットする valuePos
	 */
	public void setValuePos(int valuePos) {
		this.valuePos = valuePos;
	}

	/**
	 * @return execDateTime
	 */
	public Date getExecDateTime() {
		return execDateTime;
	}

	/**
	 * @param execDateTime セットする execDateTime
	 */
	public void setExecDateTime(Date execDateTime) {
		this.execDateTime = execDateTime;
	}

	/**
	 * @return evidenceName
	 */
	public String getEvidenceName() {
		return evidenceName;
	}

	/**
	 * @param evidenceName セットする evidenceName
	 */
	public void setEvidenceName(String evidenceName) {
		this.evidenceName = evidenceName;
	}

	/**
	 * @return primaryKeyList
	 */
	public List<String> getPrimaryKeyList() {
		return primaryKeyList;
	}

	/**
	 * @param primaryKeyList セットする primaryKeyList
	 */
	public void setPrimaryKeyList(List<String> primaryKeyList) {
		this.primaryKeyList = primaryKeyList;
	}
	
	/**
	 * @return forcePrimaryKeyList
	 */
	public List<String> getForcePrimaryKeyList() {
		return forcePrimaryKeyList;
	}


	/**
	 * @param forcePrimaryKeyList セットする forcePrimaryKeyList
	 */
	public void setForcePrimaryKeyList(List<String> forcePrimaryKeyList) {
		this.forcePrimaryKeyList = forcePrimaryKeyList;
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
	 * @return execResult
	 */
	public boolean isExecResult() {
		return execResult;
	}

	/**
	 * @param execResult セットする execResult
	 */
	public void setExecResult(boolean execResult) {
		this.execResult = execResult;
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSqlExceptionInfo() {
		return sqlExceptionInfo;
	}

	public void setSqlExceptionInfo(String sqlExceptionInfo) {
		this.sqlExceptionInfo = sqlExceptionInfo;
	}

	/**
	 * @return recordList
	 */
	public List<Map<String, String>> getRecordList() {
		return recordList;
	}

	/**
	 * @param recordList セットする recordList
	 */
	public void setRecordList(List<Map<String, String>> recordList) {
		this.recordList = recordList;
	}
	
	/**
	 * 比較の際に使用するプライマリキー項目取得
	 * 
	 * 本getter は 比較処理で使用することを推奨
	 * 
	 * forcePrimaryKeyListに値がある場合、該当の値を返し、<br>
	 * 値がなければ、primaryKeyListを返すことに注意する<br>
	 * 
	 * @return forcePrimaryKeyList or primaryKeyList
	 */
	public List<String> getCmpPrimaryKeyList() {
		// A null or empty forced list falls back to primaryKeyList. The field itself is returned,
		// so changing the result changes this evidence.
		if(this.forcePrimaryKeyList != null
		&& this.forcePrimaryKeyList.size() > 0) {
			return this.forcePrimaryKeyList;
		}
		return this.primaryKeyList;
	}
}
