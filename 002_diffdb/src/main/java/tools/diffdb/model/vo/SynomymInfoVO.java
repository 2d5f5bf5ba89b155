package tools.diffdb.model.vo;

import java.util.List;

/**
 * Holds one synonym together with the owner, table, table comment and column comments it refers
 * to.
 */
public class SynomymInfoVO {

	/**
	 * シノニム名
	 */
	private String synonymName;
	
	/**
	 * 参照先オーナー名
	 */
	private String tableOwner;
	
	/**
	 * 参照先テーブル名
	 */
	private String tableName;
	
	/**
	 * 参照先テーブル情報
	 */
	private TableCommentsVO tableCommentsVO;
	
	/**
	 * 参照先カラムコメント
	 */
	private List<ColumnCommentVO> commentList;

	/**
	 * @return synonymName
	 */
	public String getSynonymName() {
		return synonymName;
	}

	/**
	 * @param synonymName セットする synonymName
	 */
	public void setSynonymName(String synonymName) {
		this.synonymName = synonymName;
	}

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
	 * @return tableCommentsVO
	 */
	public TableCommentsVO getTableCommentsVO() {
		return tableCommentsVO;
	}

	/**
	 * @param tableCommentsVO セットする tableCommentsVO
	 */
	public void setTableCommentsVO(TableCommentsVO tableCommentsVO) {
		this.tableCommentsVO = tableCommentsVO;
	}

	/**
	 * @return commentList
	 */
	public List<ColumnCommentVO> getCommentList() {
		return commentList;
	}

	/**
	 * @param commentList セットする commentList
	 */
	public void setCommentList(List<ColumnCommentVO> commentList) {
		this.commentList = commentList;
	}
	
	/**
	 * Builds the display name from the synonym name, not the referenced table name, e.g. "EMP_S
	 * [Employees]". With no comment object or a null comment it returns the bare synonym name. An
	 * empty comment still adds brackets, e.g. "EMP_S []".
	 */
	public String getDetailTableName() {
		if(tableCommentsVO != null
		&& tableCommentsVO.getComments() != null) {
			return synonymName + " [" + tableCommentsVO.getComments() + "]";
		} else {
			return synonymName;
		}
	}
}
