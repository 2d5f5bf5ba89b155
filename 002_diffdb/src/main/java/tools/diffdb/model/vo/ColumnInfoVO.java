package tools.diffdb.model.vo;

/**
  * カラム情報VO
  */
public class ColumnInfoVO {

	/**
	 * テーブル名
	 */
	private String tableName;

	/**
	 * 所有者
	 */
	private String owner;

	/**
	 * カラム名
	 */
	private String columnName;

	/**
	 * データタイプ
	 */
	private String dataType;

	/**
	 * デフォルト値
	 */
	private String dataDefault;

	/**
	 * NULL許可
	 */
	private String nullable;

	/**
	 * カラムID
	 */
	private String columnId;

	/**
	 * データ長
	 */
	private String dataLength;

	/**
	 * 小数点桁数
	 */
	private String dataScale;

	/**
	 * 全体桁数
	 */
	private String dataPrecision;

	/**
	 * 制約種別
	 */
	private String constraintType;

	/**
	 * 制約内の位置
	 */
	private String position;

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
	 * @return dataType
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType セットする dataType
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return dataDefault
	 */
	public String getDataDefault() {
		return dataDefault;
	}

	/**
	 * @param dataDefault セットする dataDefault
	 */
	public void setDataDefault(String dataDefault) {
		this.dataDefault = dataDefault;
	}

	/**
	 * @return nullable
	 */
	public String getNullable() {
		return nullable;
	}

	/**
	 * @param nullable セットする nullable
	 */
	public void setNullable(String nullable) {
		this.nullable = nullable;
	}

	/**
	 * @return columnId
	 */
	public String getColumnId() {
		return columnId;
	}

	/**
	 * @param columnId セットする columnId
	 */
	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	/**
	 * @return dataLength
	 */
	public String getDataLength() {
		return dataLength;
	}

	/**
	 * @param dataLength セットする dataLength
	 */
	public void setDataLength(String dataLength) {
		this.dataLength = dataLength;
	}

	/**
	 * @return dataScale
	 */
	public String getDataScale() {
		return dataScale;
	}

	/**
	 * @param dataScale セットする dataScale
	 */
	public void setDataScale(String dataScale) {
		this.dataScale = dataScale;
	}

	/**
	 * @return dataPrecision
	 */
	public String getDataPrecision() {
		return dataPrecision;
	}

	/**
	 * @param dataPrecision セットする dataPrecision
	 */
	public void setDataPrecision(String dataPrecision) {
		this.dataPrecision = dataPrecision;
	}

	/**
	 * @return constraintType
	 */
	public String getConstraintType() {
		return constraintType;
	}

	/**
	 * @param constraintType セットする constraintType
	 */
	public void setConstraintType(String constraintType) {
		this.constraintType = constraintType;
	}

	/**
	 * @return position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param position セットする position
	 */
	public void setPosition(String position) {
		this.position = position;
	}
}
