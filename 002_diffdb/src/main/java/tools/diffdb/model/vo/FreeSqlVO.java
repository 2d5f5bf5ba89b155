package tools.diffdb.model.vo;

/**
 * A named free SQL entry within a pattern. PatternVO.getFreeSqlVOByKey matches on freeSqlName, so
 * a null name there throws during lookup.
 */
public class FreeSqlVO {

	// フリーSQL名
	private String freeSqlName;
	
	// 概要
	private String etc;
	
	// フリーSQL
	private String freeSql;

	/**
	 * @return freeSqlName
	 */
	public String getFreeSqlName() {
		return freeSqlName;
	}

	/**
	 * @param argFreeSqlName セットする freeSqlName
	 */
	public void setFreeSqlName(String argFreeSqlName) {
		freeSqlName = argFreeSqlName;
	}

	/**
	 * @return etc
	 */
	public String getEtc() {
		return etc;
	}

	/**
	 * @param argEtc セットする etc
	 */
	public void setEtc(String argEtc) {
		etc = argEtc;
	}

	/**
	 * @return freeSql
	 */
	public String getFreeSql() {
		return freeSql;
	}

	/**
	 * @param argFreeSql セットする freeSql
	 */
	public void setFreeSql(String argFreeSql) {
		freeSql = argFreeSql;
	}
	
	
}
