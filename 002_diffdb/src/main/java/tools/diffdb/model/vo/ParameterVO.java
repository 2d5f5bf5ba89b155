package tools.diffdb.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 置換パラメータVO
 */
public class ParameterVO {

	// パラメータ名
	private String parameterName;

	// 値リスト
	private List<String> valueList = new ArrayList<String>();

	/**
	 * @return parameterName
	 */
	public String getParameterName() {
		return parameterName;
	}

	/**
	 * @param argParameterName セットする parameterName
	 */
	public void setParameterName(String argParameterName) {
		parameterName = argParameterName;
	}

	/**
	 * @return valueList
	 */
	public List<String> getValueList() {
		return valueList;
	}

	/**
	 * @param argValueList セットする valueList
	 */
	public void setValueList(List<String> argValueList) {
		valueList = argValueList;
	}
}
