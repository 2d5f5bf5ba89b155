package tools.diffdb.model.vo;

/**
 * 条件VO
 */
public class ConditionVO {

	// 条件名
	private String conditionName;

	// WHERE句
	private String condition;

	// ORDER BY句
	private String sort;

	/**
	 * @return conditionName
	 */
	public String getConditionName() {
		return conditionName;
	}

	/**
	 * @param argConditionName セットする conditionName
	 */
	public void setConditionName(String argConditionName) {
		conditionName = argConditionName;
	}

	/**
	 * @return condition
	 */
	public String getCondition() {
		return condition;
	}

	/**
	 * @param argCondition セットする condition
	 */
	public void setCondition(String argCondition) {
		condition = argCondition;
	}

	/**
	 * @return sort
	 */
	public String getSort() {
		return sort;
	}

	/**
	 * @param argSort セットする sort
	 */
	public void setSort(String argSort) {
		sort = argSort;
	}
}
