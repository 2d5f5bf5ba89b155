package tools.diffdb.view.panel;

import tools.diffdb.model.vo.PatternVO;

/**
 * Notified by PatternPanel; register, change and remove fire after the shared list is updated.
 */
public interface PatternPanelListener {

	/**
	 * キャンセル処理
	 *
	 */
	public void execCancel();

	/**
	 * 登録処理
	 *
	 */
	public void execRegist();

	/**
	 * 変更処理
	 *
	 */
	public void execChange();

	/**
	 * 削除処理
	 *
	 * @param patternVO パターン情報
	 */
	public void execRemove(PatternVO patternVO);
}
