package tools.diffdb.model.vo;

/**
  * カラムコメント情報VO
  */
public class ColumnCommentVO {

	/**
	 * 所有者
	 */
	private String owner;

	/**
	 * テーブル名
	 */
	private String tableName;

	/**
	 * カラム名
	 */
	private String columnName;

	/**
	 * コメント
	 */
	private String comments;

	/**
	 * @return owner
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * @param owner セットする owner
	 */
	public void setOwner(String owner) {
		this.owner = owner;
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
	 * @return columnName
	 */
	public String getColumnName() {
		return columnName;
	}

	/**
	 * @param columnName セットする columnName
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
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
