/*
 * Wraps a PatternPanel in registration mode in a dialog and closes it on either the panel's
 * register or cancel event. Afterwards the caller reads changePatternFlag to see which event
 * occurred and gets the name from the panel.
 */
package tools.diffdb.view.dialog;

import javax.swing.JDialog;
import javax.swing.JFrame;

import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.view.panel.PatternPanel;
import tools.diffdb.view.panel.PatternPanelListener;

/**
 * 取得パターン登録Dialogクラス
 */
public class PatternDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** 変更フラグ */
	private boolean changePatternFlag = false;
	private PatternPanel patternPanel;

	/**
	 * コンストラクタ
	 * @param frame 親フレーム
	 * @param modal モーダル表示するかどうか
	 */
	public PatternDialog(JFrame frame,boolean modal) {
		super(frame,modal);
		setSize(480,200);
		this.setResizable(false);

		// The panel is built in registration mode; the constructor gets null and true as its other
		// arguments.
		patternPanel = new PatternPanel(PatternPanel.TYPE_REGIST,null,true);
		patternPanel.setLayout(null);

		setTitle("取得パターンの登録");
		patternPanel.addPatternListener(new PatternPanelListener() {
			public void execRegist() {
				changePatternFlag = true;
				dialogClose();
			}
			public void execCancel() {
				changePatternFlag = false;
				dialogClose();
			}
			// Change and remove events are ignored because only register and cancel close this
			// dialog.
			public void execChange() {}
			public void execRemove(PatternVO patternVO) {}
		});

		this.add(patternPanel,null);
		// Because the close box does nothing, the flag stays false unless register is pressed.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Dialogを閉じる
	 *
	 */
	private void dialogClose() {
		this.dispose();
	}

	public boolean isChangePatternFlag() {
		return changePatternFlag;
	}

	/**
	 * Reads straight from the panel, so it still works after the dialog has been disposed.
	 */
	public String getPatternName() {
		return patternPanel.getPatternName();
	}

}
