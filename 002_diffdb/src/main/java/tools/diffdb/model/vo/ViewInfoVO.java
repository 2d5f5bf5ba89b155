/*
 * Holds one view's name with its table comment and its column comment list. It builds a display
 * label the same way the table and synonym holders do. Every field is null until set.
 */
package tools.diffdb.model.vo;

import java.util.List;

public class ViewInfoVO {
	/**
	 * ビュー名
	 */
	private String viewName;
	
	/**
	 * テーブルコメント情報
	 */
	private TableCommentsVO tableCommentsVO; 

	/**
	 * カラムコメント情報リスト
	 */
	private List<ColumnCommentVO> commentList; 

	/**
	 * @return viewName
	 */
	public String getViewName() {
		return viewName;
	}

	/**
	 * @param viewName セットする viewName
	 */
	public void setViewName(String viewName) {
		this.viewName = viewName;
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
	 * Uses the view name as the base of the label, so a null view name yields "null" or "null
	 * [comment]". A comment object whose text is null is treated the same as having no comment.
	 */
	public String getDetailTableName() {
		if(tableCommentsVO != null
		&& tableCommentsVO.getComments() != null) {
			return viewName + " [" + tableCommentsVO.getComments() + "]";
		} else {
			return viewName;
		}
	}
}
