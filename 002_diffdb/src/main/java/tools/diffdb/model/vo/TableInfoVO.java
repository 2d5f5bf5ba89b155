/*
 * Holds one table's name with its table comment and its column comment list. It also builds a
 * display label from the name and the table comment. Every field stays null until its setter runs.
 */
package tools.diffdb.model.vo;

import java.util.List;

/**
  * テーブル情報VO
  */
public class TableInfoVO {

	/**
	 * テーブル名
	 */
	private String tableName;

	/**
	 * テーブルコメント情報
	 */
	private TableCommentsVO tableCommentsVO; 

	/**
	 * カラムコメント情報リスト
	 */
	private List<ColumnCommentVO> commentList; 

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
	 * Adds the bracketed comment only when both the comment object and its text are non-null. For
	 * example, name EMP with comment Employees gives "EMP [Employees]", and with no comment it
	 * gives "EMP".
	 */
	public String getDetailTableName() {
		if(tableCommentsVO != null
		&& tableCommentsVO.getComments() != null) {
			return tableName + " [" + tableCommentsVO.getComments() + "]";
		} else {
			return tableName;
		}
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
}
