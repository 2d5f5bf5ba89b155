package tools.diffdb.model.vo;

/**
 * Holds the user settings shared by the whole process. getInstance creates it on first use and
 * changeInstance swaps it out; both fill in defaults through init.
 */
public class ApplicationConfigVO {

	private static ApplicationConfigVO instance = null;
	
	// 最後に読み込んだファイルパス
	private String lastReadFilePath;
	
	// 起動時ロードフラグ
	private Boolean startFileReadFlag;
	
	// Zip証跡出力フラグ
	private Boolean evidenceZipFlag;
	
	// フォント名
	private String fontName;
	
	// フォントサイズ
	private int fontSize;
	
	// デフォルト表示件数
	private int pageNum;
	
	// フェッチサイズ
	private int fetchSize;
	
	// ユーザID
	private String userId;
	
	// ライセンスコード
	private String licenseCode;
	
	/**
	 * The first call creates the instance and runs init. Later calls return that same object.
	 */
	public static ApplicationConfigVO getInstance() {
		if (instance == null) {
			instance = new ApplicationConfigVO();
			instance.init();
		}
		return instance;
	}
	
	/**
	 * instance is assigned before init runs because init reads the static field, not this. A null
	 * argument throws NullPointerException only after instance has already been set to null.
	 */
	public static void changeInstance(ApplicationConfigVO argInstance) {
		instance = argInstance;
		argInstance.init();
	}
	
	/**
	 * This works on the static instance, not on this, so it only affects an object that is already
	 * installed as instance. A null Boolean or String, or an int of 0, counts as unset. A stored
	 * font size, page count or fetch size of 0 is therefore replaced by 12, 500 or 5.
	 */
	public void init() {
		if (instance.getEvidenceZipFlag() == null) {
			instance.setEvidenceZipFlag(true);
		}
		if (instance.getFontName() == null) {
			instance.setFontName("ＭＳ ゴシック");
		}
		if (instance.getFontSize() == 0) {
			instance.setFontSize(12);
		}
		if (instance.getStartFileReadFlag() == null) {
			instance.setStartFileReadFlag(true);
		}
		if (instance.getPageNum() == 0) {
			instance.setPageNum(500);
		}
		if (instance.getFetchSize() == 0) {
			instance.setFetchSize(5);
		}
	}

	/**
	 * @return lastReadFilePath
	 */
	public String getLastReadFilePath() {
		return lastReadFilePath;
	}

	/**
	 * @param argLastReadFilePath セットする lastReadFilePath
	 */
	public void setLastReadFilePath(String argLastReadFilePath) {
		lastReadFilePath = argLastReadFilePath;
	}

	/**
	 * @return startFileReadFlag
	 */
	public Boolean getStartFileReadFlag() {
		return startFileReadFlag;
	}

	/**
	 * @param argStartFileReadFlag セットする startFileReadFlag
	 */
	public void setStartFileReadFlag(Boolean argStartFileReadFlag) {
		startFileReadFlag = argStartFileReadFlag;
	}

	/**
	 * @return evidenceZipFlag
	 */
	public Boolean getEvidenceZipFlag() {
		return evidenceZipFlag;
	}

	/**
	 * @param argEvidenceZipFlag セットする evidenceZipFlag
	 */
	public void setEvidenceZipFlag(Boolean argEvidenceZipFlag) {
		evidenceZipFlag = argEvidenceZipFlag;
	}
	
	/**
	 * zip有無フラグの値から証跡データの拡張子を取得
	 * @return 拡張子
	 */
	public String getEvidencePostfix(){
		// evidenceZipFlag is unboxed here, so a null value throws NullPointerException. init sets
		// it to true when null, which gives ".data".
		if (evidenceZipFlag) {
			return ".data";
		} else {
			return ".xml";
		}
	}

	/**
	 * @return fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @param argFontName セットする fontName
	 */
	public void setFontName(String argFontName) {
		fontName = argFontName;
	}

	/**
	 * @return fontSize
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * @param argFontSize セットする fontSize
	 */
	public void setFontSize(int argFontSize) {
		fontSize = argFontSize;
	}

	/**
	 * @return pageNum
	 */
	public int getPageNum() {
		return pageNum;
	}

	/**
	 * @param pageNum セットする pageNum
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * @return fetchSize
	 */
	public int getFetchSize() {
		return fetchSize;
	}

	/**
	 * @param fetchSize セットする fetchSize
	 */
	public void setFetchSize(int fetchSize) {
		this.fetchSize = fetchSize;
	}

	/**
	 * @return userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId セットする userId
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * @return licenseCode
	 */
	public String getLicenseCode() {
		return licenseCode;
	}

	/**
	 * @param licenseCode セットする licenseCode
	 */
	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
	}

	
	
	
}
