package tools.diffdb.model.vo;

/**
 * Holds one table's plan entry: the table name, whether it is a target, and its condition.
 */
public class TableExecPlanVO {

	/**
	 * テーブル名 
	 */
	private String tableName;
	
	/**
	 * 対象テーブルフラグ<br>
	 * true：該当テーブルの対象あり、false：なし
	 */
	private Boolean targetFlag = Boolean.FALSE;
	
	/**
	 * 条件内容
	 */
	private ConditionVO conditionVO; 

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
	 * @return targetFlag
	 */
	public Boolean getTargetFlag() {
		// This is a Boolean rather than a boolean. It returns null after setTargetFlag(null), so
		// callers that unbox it need a null check.
		return targetFlag;
	}

	/**
	 * @param targetFlag セットする targetFlag
	 */
	public void setTargetFlag(Boolean targetFlag) {
		this.targetFlag = targetFlag;
	}

	/**
	 * @return conditionVO
	 */
	public ConditionVO getConditionVO() {
		return conditionVO;
	}

	/**
	 * @param conditionVO セットする conditionVO
	 */
	public void setConditionVO(ConditionVO conditionVO) {
		this.conditionVO = conditionVO;
	}

}
