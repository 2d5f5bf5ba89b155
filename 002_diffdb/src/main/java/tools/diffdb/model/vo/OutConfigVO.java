package tools.diffdb.model.vo;

/**
 * Output options. By default the before, after and diff sheets are on, diff-only, master,
 * template, column exclusion and forced keys are off, and null is shown as "<NULL>". Each flag and
 * its matching path or list are held independently; turning a flag off does not clear the value.
 */
public class OutConfigVO {

	// DB取得結果シート出力有無
	private boolean afterSheet = true;
	
	// 前DB取得結果シート出力有無
	private boolean beforeSheet = true;
	
	// 差分シート出力有無
	private boolean diffSheet = true;
	
	// 差分行のみ出力有無
	private boolean diffOnlySheet = false;
	
	// 前データの値を表示する
	private boolean showBeforeValue = true;
	
	// 前データの種別を表示する
	private boolean showBeforeValueType = true;
	
	// マスター使用有無
	private boolean masterUse = false;
	
	// マスターファイルパス
	private String masterFilePath;
	
	// テンプレートシート使用有無
	private boolean tempUse = false;
	
	// テンプレートシートパス
	private String tempFilePath;
	
	// nullの場合表示する文字
	private String nullValue = "<NULL>";
	
	// excel出力使用有無
	private boolean outFileUse = false;
	
	// excelファイル名
	private String excelFileName;
	
	// カラム除外を行う有無
	private boolean doExcludeColumns = false;
	
	// 除外カラムリスト
	private String excludeColumns;
	// 特定のカラムをキーとして使用有無
	private boolean doForcePrimaryKeys = false;
	
	// ユーザー指定PKカラムリスト
	private String forcePrimaryKeys;
	
	/**
	 * @return afterSheet
	 */
	public boolean isAfterSheet() {
		return afterSheet;
	}

	/**
	 * @param argAfterSheet セットする afterSheet
	 */
	public void setAfterSheet(boolean argAfterSheet) {
		afterSheet = argAfterSheet;
	}

	/**
	 * @return beforeSheet
	 */
	public boolean isBeforeSheet() {
		return beforeSheet;
	}

	/**
	 * @param argBeforeSheet セットする beforeSheet
	 */
	public void setBeforeSheet(boolean argBeforeSheet) {
		beforeSheet = argBeforeSheet;
	}

	/**
	 * @return diffSheet
	 */
	public boolean isDiffSheet() {
		return diffSheet;
	}

	/**
	 * @param argDiffSheet セットする diffSheet
	 */
	public void setDiffSheet(boolean argDiffSheet) {
		diffSheet = argDiffSheet;
	}

	/**
	 * @return diffOnlySheet
	 */
	public boolean isDiffOnlySheet() {
		return diffOnlySheet;
	}

	/**
	 * @param argDiffOnlySheet セットする diffOnlySheet
	 */
	public void setDiffOnlySheet(boolean argDiffOnlySheet) {
		diffOnlySheet = argDiffOnlySheet;
	}

	/**
	 * @return showBeforeValue
	 */
	public boolean isShowBeforeValue() {
		return showBeforeValue;
	}

	/**
	 * @param argShowBeforeValue セットする showBeforeValue
	 */
	public void setShowBeforeValue(boolean argShowBeforeValue) {
		showBeforeValue = argShowBeforeValue;
	}

	/**
	 * @return showBeforeValueType
	 */
	public boolean isShowBeforeValueType() {
		return showBeforeValueType;
	}

	/**
	 * @param argShowBeforeValueType セットする showBeforeValueType
	 */
	public void setShowBeforeValueType(boolean argShowBeforeValueType) {
		showBeforeValueType = argShowBeforeValueType;
	}
	
	/**
	 * @return masterUse
	 */
	public boolean isMasterUse() {
		return masterUse;
	}

	/**
	 * @param argMasterUse セットする masterUse
	 */
	public void setMasterUse(boolean argMasterUse) {
		masterUse = argMasterUse;
	}

	/**
	 * @return masterFilePath
	 */
	public String getMasterFilePath() {
		return masterFilePath;
	}

	/**
	 * @param argMasterFilePath セットする masterFilePath
	 */
	public void setMasterFilePath(String argMasterFilePath) {
		masterFilePath = argMasterFilePath;
	}

	/**
	 * @return tempUse
	 */
	public boolean isTempUse() {
		return tempUse;
	}

	/**
	 * @param argTempUse セットする tempUse
	 */
	public void setTempUse(boolean argTempUse) {
		tempUse = argTempUse;
	}

	/**
	 * @return tempFilePath
	 */
	public String getTempFilePath() {
		return tempFilePath;
	}

	/**
	 * @param argTempFilePath セットする tempFilePath
	 */
	public void setTempFilePath(String argTempFilePath) {
		tempFilePath = argTempFilePath;
	}

	/**
	 * @return nullValue
	 */
	public String getNullValue() {
		// This text replaces null cell values. The setter accepts null as well.
		return nullValue;
	}

	/**
	 * @param argNullValue セットする nullValue
	 */
	public void setNullValue(String argNullValue) {
		nullValue = argNullValue;
	}
	
	/**
	 * Lists every option as name=value joined by commas, in field order. A new option appears here
	 * only if it is added by hand.
	 */
	public String getAllValues() {
		StringBuilder sb = new StringBuilder();
		sb.append("afterSheet=").append(afterSheet).append(",");
		sb.append("beforeSheet=").append(beforeSheet).append(",");
		sb.append("diffSheet=").append(diffSheet).append(",");
		sb.append("diffOnlySheet=").append(diffOnlySheet).append(",");
		sb.append("showBeforeValue=").append(showBeforeValue).append(",");
		sb.append("showBeforeValueType=").append(showBeforeValueType).append(",");
		sb.append("masterUse=").append(masterUse).append(",");
		sb.append("masterFilePath=").append(masterFilePath).append(",");
		sb.append("tempUse=").append(tempUse).append(",");
		sb.append("tempFilePath=").append(tempFilePath).append(",");
		sb.append("nullValue=").append(nullValue).append(",");
		sb.append("outFileUse=").append(outFileUse).append(",");
		sb.append("excelFileName=").append(excelFileName).append(",");
		sb.append("doExcludeColumns=").append(doExcludeColumns).append(",");
		sb.append("excludeColumns=").append(excludeColumns).append(",");
		sb.append("doForcePrimaryKeys=").append(doForcePrimaryKeys).append(",");
		sb.append("forcePrimaryKeys=").append(forcePrimaryKeys);
		return sb.toString();
	}

	/**
	 * @return outFileUse
	 */
	public boolean isOutFileUse() {
		return outFileUse;
	}

	/**
	 * @param argOutFileUse セットする outFileUse
	 */
	public void setOutFileUse(boolean argOutFileUse) {
		outFileUse = argOutFileUse;
	}

	/**
	 * @return excelFileName
	 */
	public String getExcelFileName() {
		return excelFileName;
	}

	/**
	 * @param argExcelFileName セットする excelFileName
	 */
	public void setExcelFileName(String argExcelFileName) {
		excelFileName = argExcelFileName;
	}

	/**
	 * @return doExcludeColumns
	 */
	public boolean isDoExcludeColumns() {
		return doExcludeColumns;
	}

	/**
	 * @param argDoExcludeColumns セットする doExcludeColumns
	 */
	public void setDoExcludeColumns(boolean argDoExcludeColumns) {
		doExcludeColumns = argDoExcludeColumns;
	}

	/**
	 * @return excludeColumns
	 */
	public String getExcludeColumns() {
		// Held as one unparsed string. It is kept even while doExcludeColumns is false.
		return excludeColumns;
	}

	/**
	 * @param argExcludeColumns セットする excludeColumns
	 */
	public void setExcludeColumns(String argExcludeColumns) {
		excludeColumns = argExcludeColumns;
	}

	/**
	 * @return doForcePrimaryKeys
	 */
	public boolean isDoForcePrimaryKeys() {
		return doForcePrimaryKeys;
	}

	/**
	 * @param argDoForcePrimaryKeys セットする doForcePrimaryKeys
	 */
	public void setDoForcePrimaryKeys(boolean argDoForcePrimaryKeys) {
		doForcePrimaryKeys = argDoForcePrimaryKeys;
	}

	/**
	 * @return forcePrimaryKeys
	 */
	public String getForcePrimaryKeys() {
		// Held as one unparsed string. It is kept even while doForcePrimaryKeys is false.
		return forcePrimaryKeys;
	}

	/**
	 * @param argForcePrimaryKeys セットする forcePrimaryKeys
	 */
	public void setForcePrimaryKeys(String argForcePrimaryKeys) {
		forcePrimaryKeys = argForcePrimaryKeys;
	}
	
}
