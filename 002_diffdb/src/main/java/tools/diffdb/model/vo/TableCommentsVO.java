package tools.diffdb.model.vo;

/**
  * テーブルコメント情報VO
  */
public class TableCommentsVO {

	/**
	 * テーブルの所有者
	 */
	private String tableOwner;

	/**
	 * テーブル名
	 */
	private String tableName;

	/**
	 * テーブル種別
	 */
	private String tableType;

	/**
	 * コメント
	 */
	private String comments;

	/**
	 * @return tableOwner
	 */
	public String getTableOwner() {
		return tableOwner;
	}

	/**
	 * @param tableOwner セットする tableOwner
	 */
	public void setTableOwner(String tableOwner) {
		this.tableOwner = tableOwner;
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
	public String getTableType() {
		return tableType;
	}

	/**
	 * @param tableType セットする tableType
	 */
	public void setTableType(String tableType) {
		this.tableType = tableType;
	}

	/**
	 * @return comments
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments セットする comments
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
}
