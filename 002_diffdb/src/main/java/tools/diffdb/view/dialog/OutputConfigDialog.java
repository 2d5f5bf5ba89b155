/*
 * Edits the shared output configuration held by CommonVO in a modal form with absolute-positioned
 * controls. The constructor fills every control from the current OutConfigVO, and changeControl
 * keeps each text field enabled only while its checkbox is checked. OK runs dialogClose, which
 * checks the master and template settings, copies every control back into the same OutConfigVO,
 * stores a MasterVO in the work data and flags the data as edited if the config changed. Cancel
 * closes without writing anything, and isReturnStatus tells the caller which button was used.
 */
package tools.diffdb.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import tools.diffdb.DiffDataBase;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.MasterVO;
import tools.diffdb.model.vo.OutConfigVO;

/**
* 出力の種類を指定するダイアログ
*/
public class OutputConfigDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	/** OKで閉じたかどうか */
	private boolean returnStatus = true;

	private JCheckBox afterCheck = new JCheckBox("処理後のエビデンスを出力する");
	private JCheckBox beforeCheck = new JCheckBox("処理前のエビデンスを出力する");
	private JCheckBox diffCheck = new JCheckBox("差分のエビデンスを出力する");
	private JCheckBox diffTableOutCheck = new JCheckBox("差分があったテーブルのエビデンスだけを出力する");
	private JCheckBox beforeValueCheck = new JCheckBox("差分エビデンスに変更前の値を出力する");
	private JCheckBox beforeValueTypeCheck = new JCheckBox("変更前の値はコメントで出力する");
	private JCheckBox masterCheck = new JCheckBox("マスタファイルを使用する");

	private JTextField masterFile = new JTextField();
	private JButton openBtn = new JButton("ファイルを開く");

	private JCheckBox tempCheck = new JCheckBox("テンプレートファイルを使用する");
	private JTextField tempFile = new JTextField();
	private JButton tempOpenBtn = new JButton("ファイルを開く");

	private JLabel nullStringLabel = new JLabel("NULLを表す文字列");
	private JTextField nullString = new JTextField();
 
	private JCheckBox outFileCheck = new JCheckBox("出力ファイル名を指定する");
	private JLabel excelFileNameLabel = new JLabel("出力ファイル名");
	private JTextField excelFileName = new JTextField();

	private JCheckBox excludeColumnsCheck = new JCheckBox("差分比較で処理前後の値に差分があっても無視するカラム");
	private JTextField excludeColumns = new JTextField();

	private JCheckBox forcePrimaryKeysCheck = new JCheckBox("強制的にプライマリーキーを変更する");
	private JTextField forcePrimaryKeys = new JTextField();

	/**
	 * コンストラクタ
	 * @param frame 親フレーム
	 * @param diffDialog 差分エビデンス出力設定かどうか
	 */
	public OutputConfigDialog(JFrame frame,boolean diffDialog) {
		super(frame,true);
		setSize(420, 580);
		this.setResizable(false);
		// The window close box does nothing, so the dialog closes only through OK (when validation
		// passes) or Cancel.
		this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

		JPanel jp = new JPanel();
		// With no layout manager every control needs explicit bounds; the 420x580 size leaves room
		// for the buttons placed at y=520.
		jp.setLayout(null);

		okButton.setBounds(10,520,170,20);
		// OK sets the status before validating, so a failed check in dialogClose leaves the dialog
		// open with the status still true.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnStatus = true;
				dialogClose();
			}
		});
		jp.add(okButton,null);

		cancelButton.setBounds(190,520,170,20);
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				returnStatus = false;
				// Cancel writes none of the fields back, including file paths picked through the
				// open buttons.
				dispose();
			}
		});
		jp.add(cancelButton,null);

		// The controls are filled from the shared config instance, the same object dialogClose
		// later writes back to.
		OutConfigVO outConfigVO = CommonVO.getInstance().getOutConfigVO();

		//エビデンスの指定
		createOutEviCheck(outConfigVO, jp);

		//マスタファイルを使用
		masterCheck.setSelected(outConfigVO.isMasterUse());
		masterCheck.setBounds(10,190,300,20);
		masterCheck.addActionListener(new CommonCheckAction());
		jp.add(masterCheck);

		//マスタファイルを指定
		masterFile.setBounds(20,220,200,20);
		masterFile.setText(outConfigVO.getMasterFilePath());
		masterFile.setEditable(false);
		jp.add(masterFile);

		//マスタファイルのオープンダイアログ
		openBtn.setBounds(230,220,140,20);
		openBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chosen path is only shown in the field; OK stores it in the shared config.
				openFile(masterFile);
			}
		});
		jp.add(openBtn,null);


		//テンプレートファイルを使用
		tempCheck.setSelected(outConfigVO.isTempUse());
		tempCheck.setBounds(10,250,300,20);
		tempCheck.addActionListener(new CommonCheckAction());
		jp.add(tempCheck);

		//テンプレートファイルを指定
		tempFile.setBounds(20, 280, 200, 20);
		tempFile.setText(outConfigVO.getTempFilePath());
		tempFile.setEditable(false);
		jp.add(tempFile);

		//テンプレートファイルのオープンダイアログ
		tempOpenBtn.setBounds(230, 280, 140, 20);
		tempOpenBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				openFile(tempFile);
			}
		});
		jp.add(tempOpenBtn,null);

		//NULLを表す文字列
		nullStringLabel.setBounds(10,310,150,20);
		jp.add(nullStringLabel);
		nullString.setText(outConfigVO.getNullValue());
		nullString.setBounds(160,310,200,20);
		jp.add(nullString);

		//出力ファイル名指定
		outFileCheck.setSelected(outConfigVO.isOutFileUse());
		outFileCheck.setBounds(10, 340, 300, 20);
		outFileCheck.addActionListener(new CommonCheckAction());
		jp.add(outFileCheck);

		//出力ファイル名
		excelFileNameLabel.setBounds(30,370,150,20);
		jp.add(excelFileNameLabel);
		excelFileName.setText(outConfigVO.getExcelFileName());
		excelFileName.setBounds(160, 370, 200, 20);
		jp.add(excelFileName);

		//除外カラム指定
		excludeColumnsCheck.setSelected(outConfigVO.isDoExcludeColumns());
		excludeColumnsCheck.setBounds(10, 400, 390, 20);
		excludeColumnsCheck.addActionListener(new CommonCheckAction());
		jp.add(excludeColumnsCheck);

		excludeColumns.setBounds(30, 430, 300, 20);
		excludeColumns.setToolTipText(getExcludeColumnsTip());
		excludeColumns.setText(outConfigVO.getExcludeColumns());
		jp.add(excludeColumns);
		
		//強制的にプライマリーキーを変更する
		forcePrimaryKeysCheck.setSelected(outConfigVO.isDoForcePrimaryKeys());
		forcePrimaryKeysCheck.setBounds(10, 460, 390, 20);
		forcePrimaryKeysCheck.addActionListener(new CommonCheckAction());
		jp.add(forcePrimaryKeysCheck);

		forcePrimaryKeys.setBounds(30, 490, 300, 20);
		forcePrimaryKeys.setToolTipText(getForcePrimaryKeysTip());
		forcePrimaryKeys.setText(outConfigVO.getForcePrimaryKeys());
		jp.add(forcePrimaryKeys);
		
		//差分エビデンス設定でない場合は差分関連の設定を利用不可
		if (!diffDialog) {
			beforeCheck.setEnabled(false);
			afterCheck.setEnabled(false);
			diffCheck.setEnabled(false);
			diffTableOutCheck.setEnabled(false);
			beforeValueCheck.setEnabled(false);
			beforeValueTypeCheck.setEnabled(false);
			excludeColumnsCheck.setEnabled(false);
			excludeColumns.setEnabled(false);
			forcePrimaryKeysCheck.setEnabled(false);
		}

		this.add(jp);

		// Must run after the diffDialog block: forcePrimaryKeys is only disabled here, because its
		// checkbox is disabled by then.
		changeControl();
	}

	/**
	 * 除外カラムのヒントテキストを取得する
	 * @return ヒントテキスト
	 */
	private String getExcludeColumnsTip() {
		// The html wrapper lets the Swing tooltip render the br tags as line breaks.
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("「更新日時」など処理前後の値を比較すると必ず差分があるカラムを<br/>");
		sb.append("変更有無の比較対象から除外することができます。<br/>");
		sb.append("「テーブル名.カラム名」で指定し、半角カンマ(,)で複数指定できます。<br/>");
		sb.append("テーブル名を省略した場合は全てのテーブルを対象とします。<br/>");
		sb.append("EX)<br/>");
		sb.append("tableA.columnA,tableB.columnB,columnC");

		// The red note is added only for a free license; this method does not itself check how
		// many entries are typed.
		if (DiffDataBase.getLicense().isFree()) {
			sb.append("<br/>");
			sb.append("<font color='red'>※フリー版では複数指定は行えません</font>");
		}

		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * 強制プライマリーキーのヒントテキストを取得する
	 * @return ヒントテキスト
	 */
	private String getForcePrimaryKeysTip() {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("通常、VIEWと任意SQLはプライマリーキーが不明な為、差分比較を行えませんが<br/>");
		sb.append("本指定を行うことでプライマリーキーを強制的に指定して比較することができます。<br/>");
		sb.append("また、テーブルとシノニムのプライマリーキーも強制的に変更することができます。<br/>");
		sb.append("なお、指定されたプライマリーキーでエビデンスデータのレコードがユニークとならない場合、<br/>");
		sb.append("該当テーブルの比較は強制プライマリーキーを使用せずに差分比較を行います。<br/>");
		sb.append("「取得パターン名.テーブル名:カラム１/カラム２」で指定し、半角カンマ(,)で複数指定できます。<br/>");
		sb.append("取得パターン名を省略した場合は全ての取得パターンを対象とします。<br/>");
		sb.append("EX)<br/>");
		sb.append("パターンA.TableA:col1/col2,TableB:col1");

		if (DiffDataBase.getLicense().isFree()) {
			sb.append("<br/>");
			sb.append("<font color='red'>※フリー版では複数指定は行えません</font>");
		}

		sb.append("</html>");
		return sb.toString();
	}

	/**
	 * 共通のチェック動作
	 */
	private class CommonCheckAction implements ActionListener {
		/**
		 * Shared by all four toggling checkboxes; each click recomputes every dependent field
		 * instead of only the one clicked.
		 */
		public void actionPerformed(ActionEvent e) {
			changeControl();
		}
	}

	/**
	 * エビデンスの指定
	 * @param outConfigVO コンフィグVO
	 * @param jp パネル
	 */
	private void createOutEviCheck(OutConfigVO outConfigVO,JPanel jp) {
		//処理前を作成
		beforeCheck.setSelected(outConfigVO.isBeforeSheet());
		beforeCheck.setBounds(10,10,300,20);
		jp.add(beforeCheck);

		//処理後を作成
		afterCheck.setSelected(outConfigVO.isAfterSheet());
		afterCheck.setBounds(10,40,300,20);
		jp.add(afterCheck);

		//差分を作成
		diffCheck.setSelected(outConfigVO.isDiffSheet());
		diffCheck.setBounds(10,70,300,20);
		jp.add(diffCheck);
		
		//差分があったテーブルのエビデンスだけを出力する
		diffTableOutCheck.setSelected(outConfigVO.isDiffOnlySheet());
		diffTableOutCheck.setBounds(10, 100, 350, 20);
		jp.add(diffTableOutCheck);

		//差分エビデンスに変更前の値を出力する
		beforeValueCheck.setSelected(outConfigVO.isShowBeforeValue());
		beforeValueCheck.setBounds(10, 130, 300, 20);
		jp.add(beforeValueCheck);

		//コメントで表示
		beforeValueTypeCheck.setSelected(outConfigVO.isShowBeforeValueType());
		beforeValueTypeCheck.setBounds(30, 160, 300, 20);
		jp.add(beforeValueTypeCheck);
	}

	/**
	 * 自動制御
	 */
	private void changeControl() {
		masterFile.setEnabled(masterCheck.isSelected());
		openBtn.setEnabled(masterCheck.isSelected());

		tempFile.setEnabled(tempCheck.isSelected());
		tempOpenBtn.setEnabled(tempCheck.isSelected());

		excelFileName.setEnabled(outFileCheck.isSelected());

		// A disabled checkbox forces its field off even if it is checked, e.g. a loaded exclude
		// setting of true in a non-diff dialog still leaves the field greyed out.
		if (excludeColumnsCheck.isEnabled()) {
			excludeColumns.setEnabled(excludeColumnsCheck.isSelected());
		} else {
			excludeColumns.setEnabled(false);
		}

		if (forcePrimaryKeysCheck.isEnabled()) {
			forcePrimaryKeys.setEnabled(forcePrimaryKeysCheck.isSelected());
		} else {
			forcePrimaryKeys.setEnabled(false);
		}
	}

	/**
	 * ファイルのオープンダイアログを作成
	 * @param field パスを設定するフィールド
	 * @return パス
	 */
	private String openFile(JTextField field) {
		// The chooser opens at the path already in the field, and only single files can be
		// selected.
		final JFileChooser filechooser = new JFileChooser(field.getText());
		filechooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		int selected = filechooser.showOpenDialog(null);
		if (selected == JFileChooser.APPROVE_OPTION) {
			File file = filechooser.getSelectedFile();
			// The field shows the result of ComUtil.getRelativePath, while the return value is the
			// absolute path; dialogClose stores the field text.
			String filePath = ComUtil.getRelativePath(null, file.getAbsolutePath());
			field.setText(filePath);
			return file.getAbsolutePath();
		}
		// Cancelling the chooser leaves the field text unchanged.
		return null;
	}

	/**
	 * 登録作業
	 */
	protected void dialogClose() {
		// Checks run in this order and stop at the first failure with a message, leaving the
		// dialog open and the config untouched.
		if (masterCheck.isSelected() && masterFile.getText().length() == 0) {
			JOptionPane.showMessageDialog(null, "マスタファイルが未選択です");
			return;
		}
		MasterVO masterVO = new MasterVO();
		// Reading the master file happens here, so a parse failure is reported before anything is
		// saved; when the checkbox is off, no file is read.
		if (masterCheck.isSelected() && !masterVO.readMaster(masterFile.getText())) {
			JOptionPane.showMessageDialog(null, "指定されたマスタファイルのフォーマットは不正です。\r\n"
					+ masterVO.getReadErrorMsg());
			return;
		}
		if (tempCheck.isSelected() && (tempFile.getText().length() == 0)) {
			JOptionPane.showMessageDialog(null, "テンプレートファイルが未選択です");
			return;
		}
		// The template is only tested for existence; its contents are not read here.
		if (tempCheck.isSelected() && !(new File(tempFile.getText()).exists())) {
			JOptionPane.showMessageDialog(null, "テンプレート存在しません");
			return;
		}

		OutConfigVO outConfigVO = CommonVO.getInstance().getOutConfigVO();
		// Taken before the setters run so that the later comparison detects whether any value
		// really changed.
		String oldAllValue = outConfigVO.getAllValues();
		outConfigVO.setAfterSheet(afterCheck.isSelected());
		outConfigVO.setBeforeSheet(beforeCheck.isSelected());
		outConfigVO.setDiffOnlySheet(diffTableOutCheck.isSelected());
		outConfigVO.setDiffSheet(diffCheck.isSelected());
		outConfigVO.setShowBeforeValue(beforeValueCheck.isSelected());
		outConfigVO.setShowBeforeValueType(beforeValueTypeCheck.isSelected());
		outConfigVO.setMasterUse(masterCheck.isSelected());
		// Both paths are stored as the field text.
		outConfigVO.setMasterFilePath(masterFile.getText());
		outConfigVO.setTempUse(tempCheck.isSelected());
		outConfigVO.setTempFilePath(tempFile.getText());
		outConfigVO.setNullValue(nullString.getText());
		outConfigVO.setOutFileUse(outFileCheck.isSelected());
		outConfigVO.setExcelFileName(excelFileName.getText());
		outConfigVO.setDoExcludeColumns(excludeColumnsCheck.isSelected());
		outConfigVO.setExcludeColumns(excludeColumns.getText());
		outConfigVO.setDoForcePrimaryKeys(forcePrimaryKeysCheck.isSelected());
		outConfigVO.setForcePrimaryKeys(forcePrimaryKeys.getText());
		// The MasterVO replaces the one in the work data even when the master checkbox is off, in
		// which case it is a fresh object that never read a file.
		CommonVO.getInstance().getWorkVO().setMasterVO(masterVO);

		String newAllValue = outConfigVO.getAllValues();
		// Unchanged values leave the edited flag as it was, so reopening the dialog and pressing
		// OK without changes does not mark the data as edited.
		if (!oldAllValue.equals(newAllValue)) {
			CommonVO.getInstance().setDataEdit(true);
		}

		this.dispose();
	}

	/**
	 * True after OK and false after Cancel; the dialog is modal, so the caller can read this right
	 * after it closes.
	 */
	public boolean isReturnStatus() {

		return returnStatus;
	}
}
