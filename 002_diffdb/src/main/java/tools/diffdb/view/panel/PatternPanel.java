/*
 * Builds a form for registering, editing or viewing one named pattern held in the shared CommonVO
 * pattern list, with a name field, a remarks area and buttons chosen by the type argument. The
 * constructor looks the pattern up by its original name to prefill the fields. It wires the
 * execute button to RegistPattern for TYPE_REGIST, or to ChangePattern for TYPE_CHANGE together
 * with a delete button running DeletePattern. Each handler checks the input, edits the shared list
 * in place, sets the data-edit and evidence-refresh flags, then notifies every
 * PatternPanelListener added through addPatternListener.
 */
package tools.diffdb.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ParameterVO;
import tools.diffdb.model.vo.PatternVO;

public class PatternPanel extends JPanel {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/** パターンテキストフィールド */
	private JTextField patternText;

	/** 元のパターン名 */
	private String originalPatternName;

	/** 備考テキストエリア */
	private JTextArea etcText;

	/** 実行ボタン */
	private JButton execBtn;

	/** 実行種別:登録 */
	public static final int TYPE_REGIST = 0;

	/** 実行種別:変更 */
	public static final int TYPE_CHANGE = 1;

	/** キャンセルボタン */
	private JButton cancelBtn;

	/** 削除ボタン */
	private JButton deleteBtn;

	/** リスナリスト */
	private List<PatternPanelListener> listenerList = new ArrayList<PatternPanelListener>();

	/**
	 * type selects the mode, originalPatternName names the pattern to prefill and later edit or
	 * delete (if nothing matches, the fields stay blank), and cancelFlag adds a cancel button that
	 * calls execCancel on each listener.
	 */
	public PatternPanel(int type, String originalPatternName, boolean cancelFlag) {
		super();

		// Kept in a field because ChangePattern and DeletePattern look the pattern up again by
		// this name at click time instead of holding the object found here.
		this.originalPatternName = originalPatternName;

		// パターン情報取得
		PatternVO targetPatternVO = getPatternVO(originalPatternName);

		//レイアウト設定
		setLayout(null);

		//ラベル表示(取得パターン)
		JLabel patternLabel = new JLabel("取得パターン");
		// With the null layout every child needs explicit bounds; labels sit at x=10 and inputs
		// start at x=100.
		patternLabel.setBounds(10, 10, 90, 20);
		add(patternLabel);

		//テキスト(取得パターン)テキストフィールド
		patternText = new JTextField();
		patternText.setBounds(100, 10, 250, 20);
		add(patternText);

		//ラベル表示(備考)
		JLabel etcLabel = new JLabel("備考");
		etcLabel.setBounds(10, 40, 90, 20);
		add(etcLabel);

		//テキスト(備考)エリア
		etcText = new JTextArea(10, 30);
		JScrollPane jscrollPanel = new JScrollPane(etcText);
		jscrollPanel.setBounds(100, 40, 350, 90);
		add(jscrollPanel);

		// パターン情報が取得できた場合
		if (targetPatternVO != null) {
			// 登録以外の場合
			if (type != TYPE_REGIST) {
				//パターン
				patternText.setText(targetPatternVO.getPatternName());

				// Name and remarks are copied only when type is not TYPE_REGIST, so register mode
				// always starts blank even if a pattern with that name exists.
				etcText.setText(targetPatternVO.getEtc());
			}
		}

		// For any type other than 0 or 1 the label becomes the view label and listener stays null.
		String execLabel = "";
		ActionListener listener = null;
		switch(type) {
		//登録
		case TYPE_REGIST:
			execLabel = "登録";
			listener = new RegistPattern();
			break;
		//変更
		case TYPE_CHANGE:
			execLabel = "変更";
			listener = new ChangePattern();

			//削除ボタン
			deleteBtn = new JButton("削除");
			// deleteBtn is created only in change mode; its being non-null later moves the cancel
			// button from x=120 to x=230 so the two do not overlap.
			deleteBtn.setBounds(120, 140, 100, 20);
			deleteBtn.addActionListener(new DeletePattern());
			add(deleteBtn);
			break;

		//参照
		default:
			execLabel = "参照";
			break;
		}

		// 実行ボタン
		execBtn = new JButton(execLabel);
		execBtn.setBounds(10, 140, 100, 20);
		// In view mode listener is null, so the button is added with no action.
		if (listener != null) {
			execBtn.addActionListener(listener);
		}
		add(execBtn);

		if (cancelFlag) {
			// キャンセルボタン
			cancelBtn = new JButton("キャンセル");
			// 削除ボタンがある場合はその右に置く
			cancelBtn.setBounds(deleteBtn == null ? 120 : 230, 140, 100, 20);
			cancelBtn.addActionListener(new ActionListener() {
				// キャンセル押下時処理
				@Override
				public void actionPerformed(ActionEvent e) {
					for (PatternPanelListener patternListener : listenerList) {
						patternListener.execCancel();
					}
				}
			});
			add(cancelBtn);
		}
	}

	/**
	 * パターン情報取得
	 *
	 * @param patternName パターン名
	 * @return {@link PatternVO} パターン情報
	 */
	private PatternVO getPatternVO(String patternName) {
		// Linear search by exact, case-sensitive name, returning the first match or null; a null
		// patternName also yields null because equals(null) is false.
		List<PatternVO> list = CommonVO.getInstance().getPatternList();

		for (PatternVO vo : list) {
			if (vo.getPatternName().equals(patternName)) {
				return vo;
			}
		}

		return null;
	}

	/**
	 * 登録実行処理
	 *
	 */
	class RegistPattern implements ActionListener {
		/**
		 * Both inputs are trimmed first, so a name made only of spaces counts as empty and is
		 * rejected.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			//取得パターン取得
			String patternValue = patternText.getText().trim();

			//備考取得
			String etcValue = etcText.getText().trim();

			// 取得パターン名のチェック
			if (patternValue.length() < 1) {
				JOptionPane.showMessageDialog(null,"取得パターン名を入力してください");
				return;
			}

			List<PatternVO> list = CommonVO.getInstance().getPatternList();

			for (PatternVO vo : list) {
				if (vo.getPatternName().equals(patternValue)) {
					JOptionPane.showMessageDialog(null,"入力された取得パターン名は既に存在します");
					return;
				}
			}

			//パターン情報設定
			PatternVO patternVO = new PatternVO();
			patternVO.setPatternName(patternValue);
			patternVO.setEtc(etcValue);

			//条件情報設定
			ParameterVO parameterVO = new ParameterVO();
			// A new pattern starts with one condition whose value list holds a single empty
			// string.
			List<String> valueList = new ArrayList<String>();
			valueList.add("");
			parameterVO.setValueList(valueList);

			//条件群に追加
			patternVO.getParameterList().add(parameterVO);

			// 共通情報に追加
			CommonVO.getInstance().getPatternList().add(patternVO);

			// データ編集フラグオン
			CommonVO.getInstance().setDataEdit(true);

			// 証跡取得条件画面の再検索フラグオン
			CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(true);

			// Listeners run only after the list and flags are updated, so they already see the new
			// pattern.
			for (PatternPanelListener patternListener : listenerList) {
				patternListener.execRegist();
			}
		}
	}

	/**
	 * パネルリスナ追加処理
	 *
	 * @param patternListener パネルリスナ
	 */
	public void addPatternListener(PatternPanelListener patternListener) {

		listenerList.add(patternListener);
	}

	/**
	 * パネルリスナ削除処理
	 *
	 * @param patternListener パネルリスナ
	 */
	public void removePatternListener(PatternPanelListener patternListener) {

		listenerList.remove(patternListener);
	}

	/**
	 * 更新実行処理
	 *
	 */
	class ChangePattern implements ActionListener {
		/**
		 * Updates the existing PatternVO object in place, so every holder of that reference sees
		 * the new name and remarks.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			//取得パターン取得
			String patternValue = patternText.getText().trim();

			//備考取得
			String etcValue = etcText.getText().trim();

			// 取得パターン名のチェック
			if (patternValue.length() < 1) {
				JOptionPane.showMessageDialog(null,"取得パターン名を入力してください");
				return;
			}

			//パターン情報取得
			PatternVO patternVO = getPatternVO(originalPatternName);

			//パターン情報無し
			if (patternVO == null) {
				JOptionPane.showMessageDialog(null,"指定された取得パターン名が存在しません");
				return;
			}

			// The duplicate check is skipped when the name is unchanged, since the pattern would
			// otherwise match itself; renaming A to A passes, while renaming A to B fails if B
			// exists.
			if (!patternValue.equals(originalPatternName)) {
				//入力されたパターン名の重複確認
				PatternVO paramPatternVO = getPatternVO(patternValue);

				if (paramPatternVO != null) {
					JOptionPane.showMessageDialog(null,"入力された取得パターン名は既に存在します");
					return;
				}
			}

			//パターン設定
			patternVO.setPatternName(patternValue);

			//備考設定
			patternVO.setEtc(etcValue);

			// 元のパターン名も変更
			originalPatternName = patternValue;

			// データ編集フラグオン
			CommonVO.getInstance().setDataEdit(true);

			// 証跡取得条件画面の再検索フラグオン
			CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(true);

			// originalPatternName was set to the new name just above, so a later change or delete
			// from this same panel still finds the renamed pattern.
			for (PatternPanelListener patternListener : listenerList) {
				patternListener.execChange();
			}
		}
	}

	/**
	 * 削除実行処理
	 *
	 */
	class DeletePattern implements ActionListener {
		/**
		 * Nothing is removed unless the user picks Yes in the confirm dialog, whose value equals
		 * OK_OPTION; No, Cancel or closing the dialog returns with no change.
		 */
		@Override
		public void actionPerformed(ActionEvent e) {
			//パターン情報取得
			PatternVO patternVO = getPatternVO(originalPatternName);

			//パターン情報無し
			if (patternVO == null) {
				JOptionPane.showMessageDialog(null,"指定された取得パターン名が存在しません");
				return;
			}

			// 確認ダイアログ
			if (JOptionPane.showConfirmDialog
					(null,"削除して宜しいですか？") != JOptionPane.OK_OPTION) {
				return;
			}

			// パターン情報削除
			CommonVO.getInstance().getPatternList().remove(patternVO);

			// データ編集フラグオン
			CommonVO.getInstance().setDataEdit(true);

			// 証跡取得条件画面の再検索フラグオン
			CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(true);

			for (PatternPanelListener patternListener : listenerList) {
				// The removed object is passed on so listeners can tell which pattern went away.
				patternListener.execRemove(patternVO);
			}
		}
	}

	/**
	 * 取得パターン名取得
	 *
	 * @return {@link String} 取得パターン名
	 */
	public String getPatternName() {

		if (patternText == null) {
			return null;
		}

		// Returns the field's current trimmed text, which may include edits not yet saved through
		// the execute button.
		return patternText.getText().trim();
	}
}
