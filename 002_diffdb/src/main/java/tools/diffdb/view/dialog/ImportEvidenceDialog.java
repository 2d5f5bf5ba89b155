/*
 * Modal dialog that loads CSV files as evidence records, lets the user point each record at a
 * pattern and a table, then writes the whole list to one file and stores it in the shared work
 * data. The Add button parses a CSV into a TableEvidenceVO and appends it to evidenceList while
 * adding a matching row to tableModel. Set and Delete act on the selected row index in both.
 * Import checks that the keys are unique, writes the list as a zip or as XML, and puts it into the
 * work's evidence map. It then sets importResult and disposes, so the caller reads isImportResult
 * once the modal dialog returns.
 */
package tools.diffdb.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.beans.XMLEncoder;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.DefaultTableModel;

import com.orangesignal.csv.Csv;
import com.orangesignal.csv.CsvConfig;
import com.orangesignal.csv.handlers.StringArrayListHandler;

import tools.diffdb.model.dao.TableDao;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.ApplicationConfigVO;
import tools.diffdb.model.vo.ColumnCommentVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.FreeSqlVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.SynomymInfoVO;
import tools.diffdb.model.vo.TableEvidenceVO;
import tools.diffdb.model.vo.TableInfoVO;
import tools.diffdb.model.vo.ViewInfoVO;
import tools.diffdb.model.vo.WorkVO;
import tools.diffdb.view.parts.EvidenceCheckBox;
import tools.diffdb.view.parts.ObjectTableModel;

public class ImportEvidenceDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Rows of this table must stay index-aligned with evidenceList, since Set and Delete use the
	 * selected row number as the list index.
	 */
	private JTable jtable;
	private DefaultTableModel tableModel;
	/**
	 * Column 0 shows the pattern name, column 1 shows the "TYPE:name" target and column 2 shows
	 * the source path; SetActionImple rewrites columns 0 and 1.
	 */
	private String[] columnNames = { "取得パターン", "種別 ： テーブル名", "インポート元"
	};

	private JScrollPane tableSp;

	private JComboBox patternCmb;
	private JComboBox tableNameCmb;

	private JButton jbEvidenceAdd;
	private JButton jbEvidenceDel;
	private JButton jbEvidenceSet;

	private JButton jbEvidenceOut;
	private JButton jbCancel;

	/**
	 * Starts as null, so the first file chooser opens in its default directory; afterwards it
	 * holds the absolute path of the last chosen file and is also stored as the record's SQL text.
	 */
	private String lastFilePath;

	/**
	 * Element i is the evidence shown in table row i; every add and remove changes both at the
	 * same index.
	 */
	private List<TableEvidenceVO> evidenceList = new ArrayList<TableEvidenceVO>();

	private static final String  IMPORT_FILE = "ファイルのインポート";
	private static final String  USE_FILE_NAME = "ファイル名を使用する";

	/**
	 * Taken once when the dialog is built, so every file imported in this dialog gets the same
	 * execution timestamp.
	 */
	private Date execDate = new Date();

	/**
	 * Becomes true only after the evidence has been written and stored; cancelling or any failure
	 * leaves it false.
	 */
	private boolean importResult = false;

	public ImportEvidenceDialog( JFrame frame) {

		// Modal, so the owner's setVisible call blocks until dispose is called.
		super(frame,true);

		setTitle("エビデンスの取り込み");
		setSize(520,480);

		// The window's close button does nothing; only Cancel or a successful import closes the
		// dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		JPanel jp = new JPanel();
		// With a null layout every component needs explicit bounds; componentResized recomputes
		// them, and it is the only place where the two combo boxes are positioned.
		jp.setLayout(null);
		tableModel = new ObjectTableModel(columnNames,0);

		jtable = new JTable(tableModel);
		jtable.setDefaultRenderer(Boolean.class, new EvidenceCheckBox());
		// Clears the default editor for Object cells; the displayed values are changed through the
		// Set button.
		jtable.setDefaultEditor(Object.class, null);
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		jtable.getTableHeader().setReorderingAllowed(false);

		tableSp = new JScrollPane(jtable);
		tableSp.setBounds(10,10,500,400);
		jp.add(tableSp);

		jtable.getColumnModel().getColumn(0).setPreferredWidth(130);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(180);
		jtable.getColumnModel().getColumn(2).setPreferredWidth(120);

		jbEvidenceAdd = new JButton("追加");
		jbEvidenceAdd.setBounds(10, 410, 60, 20);
		String addToolTipText = "<html>指定されたCSV形式のファイルを取り込みます。";
		addToolTipText += "<br/>※文字コードはUTF-8、空行は読み飛ばします。";
		addToolTipText += "<br/>※改行を含むデータやカンマはダブルクォートで囲んで下さい。";
		addToolTipText += "<br/>※ダブルクォートで囲んだデータ内でダブルクォートを使用する場合は、￥にてエスケープして下さい。";
		addToolTipText += "<br/>CSVファイルは以下のフォーマットを想定します。";
		addToolTipText += "<br/>1行目：タイトル行";
		addToolTipText += "<br/>2行目以降：データ行</html>";

		jbEvidenceAdd.setToolTipText(addToolTipText);
		jbEvidenceAdd.addActionListener(new AddActionImple());
		jp.add(jbEvidenceAdd);

		jbEvidenceDel = new JButton("削除");
		jbEvidenceDel.setBounds(80, 410, 60, 20);
		jbEvidenceDel.addActionListener(new DelActionImple());
		jp.add(jbEvidenceDel);

		patternCmb = new JComboBox();
		//取り込み先は、取得パターン or ファイルのインポートのどちらか
		patternCmb.addItem(IMPORT_FILE);

		// The first choice is always IMPORT_FILE, followed by one entry per pattern name in list
		// order.
		for (PatternVO patternVO : CommonVO.getInstance().getPatternList()) {
			String key = patternVO.getPatternName();
			patternCmb.addItem(key);
		}

		//取り込み先が変更されたときのイベントを追加
		patternCmb.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Refills the target choices whenever the pattern selection changes; tableNameCmb
				// is assigned further down, before any user action can fire this.
				tableNameCmb.removeAllItems();
				List<String> targetList = getTargetCmbList();
				for (String value : targetList) {
					tableNameCmb.addItem(value);
				}
			}
		});
		jp.add(patternCmb);

		tableNameCmb = new JComboBox();

		//取り込み先は、ファイルのインポートのときはファイル名を使用するのみ
		tableNameCmb.addItem(USE_FILE_NAME);

		jp.add(tableNameCmb);

		jbEvidenceSet = new JButton("設定");
		String setToolTipText = "<html>選択したエビデンスの取得パターンとテーブル名を設定します。";
		setToolTipText += "<br/>インポートしたファイルとDBの取得結果を比較する場合は、";
		setToolTipText += "<br/>比較したい取得パターン名とテーブル名を指定してから設定ボタンを押下して下さい。</html>";

		jbEvidenceSet.setToolTipText(setToolTipText);
		jbEvidenceSet.addActionListener(new SetActionImple());
		jp.add(jbEvidenceSet);

		jbEvidenceOut = new JButton("エビデンス取込");
		jbEvidenceOut.addActionListener(new SetEvidenceActionImple());

		jbEvidenceOut.setBounds(10, 440, 150, 20);
		jp.add(jbEvidenceOut);

		jbCancel = new JButton("キャンセル");
		jbCancel.setBounds(170, 440, 180, 20);
		jbCancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		jp.add(jbCancel);

		add(jp);
		
		addComponentListener(new ComponentListenerImpl());
	}

	/**
	 * 取り込み先のセレクトボックスの値を指定された取得パターンに応じて変更する
	 * @return セレクトボックスの選択肢
	 */

	private List<String> getTargetCmbList() {

		// Builds the target choices as "TYPE:name" strings, which SetActionImple splits at the
		// first colon, e.g. a table EMP gives "TABLE:EMP" and a free SQL named Q1 gives "FREE:Q1".
		List<String> valueList = new ArrayList<String>();

		//選択されたプルダウンのアイテムを取得
		String key = patternCmb.getSelectedItem().toString();

		// For file import the only target is the file's own name.
		if (IMPORT_FILE.equals(key)) {

			//プルダウンの内容を変更するだけ
			valueList.add(USE_FILE_NAME);
			return valueList;
		}

		//当該プログラムが保持しているワークから
		//選択肢の内容を作成する

		//まずテーブルリスト
		WorkVO workVO = CommonVO.getInstance().getWorkVO();
		for (TableInfoVO tableInfoVO : workVO.getTableList()) {
			valueList.add("TABLE:" + tableInfoVO.getTableName());
		}

		//次にビューリスト
		for (ViewInfoVO viewInfoVO : workVO.getViewList()) {
			valueList.add("VIEW:" + viewInfoVO.getViewName());
		}

		//次にシノニムリスト
		for (SynomymInfoVO synomymInfoVO : workVO.getSynomymList()) {
			valueList.add("SYNOMYM:" + synomymInfoVO.getSynonymName());
		}

		//最後にフリーSQL
		PatternVO patternVO =  CommonVO.getInstance().getPatternVObyKey(key);

		// Tables, views and synonyms are already in the list here; an unknown pattern adds
		// USE_FILE_NAME instead of free SQL entries.
		if (patternVO == null) {
			valueList.add(USE_FILE_NAME);
			return valueList;
		}

		for (FreeSqlVO freeSql : patternVO.getFreeSqlList()) {
			valueList.add("FREE:"+ freeSql.getFreeSqlName());
		}

		return valueList;
	}

	//エビデンス出力動作の実装
	private class SetEvidenceActionImple implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			// There is nothing to write when no file has been added.
			if (evidenceList.isEmpty()) {
				JOptionPane.showMessageDialog(null, "取り込み対象のデータがありません。", "警告",JOptionPane.WARNING_MESSAGE);
				return;
			}

			//取得パターンとテーブル名の組み合わせがユニークかチェックする
			List<String> checkList = new ArrayList<String>();
			// Compares each record's unique key with those seen before; the first repeat stops the
			// import with a warning naming its pattern and table.
			for (TableEvidenceVO tableEvidenceVO : evidenceList) {
				String key = tableEvidenceVO.getUniqKey();
				if (checkList.contains(key)) {
					String errMsg = "取得パターンとテーブル名の組み合わせが";
					errMsg += "重複しています。（";
					errMsg += tableEvidenceVO.getPatternName();
					errMsg += ",";
					errMsg += tableEvidenceVO.getTableName();
					errMsg += "）";

					JOptionPane.showMessageDialog(null, errMsg, "警告",JOptionPane.WARNING_MESSAGE);
					return;
				}

				checkList.add(key);
			}


			try {

				//エビデンスをZIPまたはXMLデータで出力
				if (ApplicationConfigVO.getInstance().getEvidenceZipFlag()) {

					// Both branches write to the file name taken from the first record, so the
					// whole list ends up in a single file.
					ComUtil.write(ComUtil.toZipByte(evidenceList),evidenceList.get(0).getEvidenceFileName());
				}
				else {
					XMLEncoder xmlEncoder = new XMLEncoder(new BufferedOutputStream(
							new FileOutputStream(evidenceList.get(0).getEvidenceFileName())));
					xmlEncoder.writeObject(evidenceList);
					xmlEncoder.close();
				}

			} catch (Exception ex) {
				JOptionPane.showMessageDialog(null, "エビデンスの出力に失敗しました", "エラー",JOptionPane.ERROR_MESSAGE);
				ComUtil.writeException(ex);
				return;
			}
			//ワークの該当部分に上書き
			CommonVO.getInstance().getWorkVO().getEvidenceMap()
			.put(evidenceList.get(0).getKeyValue(),evidenceList);

			//成功したことをダイアログに通知する
			importResult = true;
			dispose();
		}
	}

	/**
	 * 　インポートしたデータの取得パターンとテーブル名を変更する
	 *
	 */
	private class SetActionImple implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			int rowPos = jtable.getSelectedRow();

			if (rowPos < 0) {
				JOptionPane.showMessageDialog(null, "エビデンスが選択されていません", "警告",JOptionPane.WARNING_MESSAGE);
				return;
			}

			TableEvidenceVO vo = evidenceList.get(rowPos);

			String patternName = patternCmb.getSelectedItem().toString();
			String name = tableNameCmb.getSelectedItem().toString();

			// A file import that keeps the file name builds the name from the path stored in the
			// record, e.g. "/tmp/data.csv" becomes "FILE:data_csv".
			if (IMPORT_FILE.equals(patternName) && USE_FILE_NAME.equals(name)) {

				File file = new File(vo.getSql());
				name = "FILE:" + file.getName().replace(".","_");
			}

			String tableTypeStr = "";
			String tableName = "";

			// The limit of 2 keeps any later colons in the name, e.g. "FREE:a:b" splits into
			// "FREE" and "a:b".
			String[] values = name.split(":",2);
			tableTypeStr = values[0];
			tableName =values[1];

			TableDao tableDao = new TableDao();
			List<String> pkList = new ArrayList<String>();
			try {
				// Primary keys are looked up only for TABLE and SYNOMYM targets; VIEW, FREE and
				// FILE keep an empty key list.
				if ("TABLE".equals(tableTypeStr)) {
					pkList = tableDao.getPrimaryKeys(tableName);
				}
				else if ("SYNOMYM".equals(tableTypeStr)) {
					pkList = tableDao.getPrimaryKeysBySynonym(tableName);
				}

			} catch (Exception ex) {

				JOptionPane.showMessageDialog(null, "エビデンスの取り込みに失敗しました", "エラー",JOptionPane.ERROR_MESSAGE);
				ComUtil.writeException(ex);
				return;
			}

			//指定されたカラムが一致するかチェック
			boolean retCheckColumn = checkColumn(tableName,tableTypeStr,vo);
			if (!retCheckColumn) {
				return;
			}

			//ファイルのインポートの場合は取得パターンはインポート元を設定する
			vo.setPatternName(patternName);

			vo.setTableTypeByString(tableTypeStr);
			vo.setTableName(tableName);
			vo.setPrimaryKeyList(pkList);

			//テーブルの指定値を更新する
			tableModel.setValueAt(vo.getPatternName(),rowPos,0);
			// Column 1 shows the full "TYPE:name" string, while the record holds only the part
			// after the colon.
			tableModel.setValueAt(name,rowPos,1);
		}
	}

	/**
	 * For TABLE and SYNOMYM targets, the CSV must have the same number of columns as the work
	 * definition, and each defined column name must appear in the record's column list. Other
	 * target types leave commentList empty, so the method returns true. Example: a table with ID
	 * and NAME matches a CSV with "id,name", because CSV headers were uppercased when loaded. A
	 * CSV with ID, NAME and AGE fails the count check.
	 */
	private boolean checkColumn(String tableName,String tableTypeStr,TableEvidenceVO vo) {

		List<ColumnCommentVO> commentList = new ArrayList<ColumnCommentVO>();
		boolean columnNumChkFlag = false;

		if ("TABLE".equals(tableTypeStr)) {
			commentList = CommonVO.getInstance().getWorkVO().getTableInfoVO(tableName).getCommentList();
			columnNumChkFlag = true;
		}

		else if ("SYNOMYM".equals(tableTypeStr)) {
			commentList = CommonVO.getInstance().getWorkVO().getSynomym(tableName).getCommentList();
			columnNumChkFlag = true;
		}

		if (columnNumChkFlag && commentList.size() != vo.getColumnList().size()) {
			JOptionPane.showMessageDialog(null, "指定したテーブルとカラムの数が一致しません。", "警告",JOptionPane.WARNING_MESSAGE);
			return false;
		}

		for (ColumnCommentVO columnVO : commentList) {

			// The comparison is exact, so it matches only work column names that are already in
			// upper case.
			if (!vo.getColumnList().contains(columnVO.getColumnName())) {

				String errMsg = "指定したテーブルとカラムが一致しません。（";
				errMsg += columnVO.getColumnName() + "）";

				JOptionPane.showMessageDialog(null, errMsg, "警告",JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}

		return true;

	}

	//削除実行時の動作の実装
	private class DelActionImple implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {

			int rowPos = jtable.getSelectedRow();
			if (rowPos < 0) {
				JOptionPane.showMessageDialog(null, "エビデンスが選択されていません", "警告",JOptionPane.WARNING_MESSAGE);
				return;
			}

			int option = JOptionPane.showConfirmDialog(null,"選択済みのエビデンスを削除しますか？",
					"エビデンスの削除", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

			if (option == JOptionPane.YES_OPTION) {
				// Removes the same index from the list and the model so they stay aligned.
				evidenceList.remove(rowPos);
				tableModel.removeRow(rowPos);
			}
		}
	}

	//追加実行動作の実装
	private class AddActionImple implements ActionListener {

		/**
		 * A file counts as empty when the parser returns nothing or a single row holding one empty
		 * field; a file with only a header row is not empty and yields zero records.
		 */
		private boolean isEmptyFile(List<String[]> list) {

			//データが存在しないかもしれない
			if (list == null || list.isEmpty()) {
				return true;
			}

			//空の1行のみのファイル
			if (list.size() == 1 && list.get(0).length == 1 && list.get(0)[0].equals("")) {
				return true;
			}

			return false;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			JFileChooser filechooser = new JFileChooser(lastFilePath);

			int selected = filechooser.showOpenDialog(null);
			if(selected == JFileChooser.APPROVE_OPTION) {

				File file = filechooser.getSelectedFile();
				lastFilePath = file.getAbsolutePath();

				try {

					//インポート実行処理
					//CSVファイルを読み込んでListに変換する

					CsvConfig cfg = new CsvConfig();
					// Quoting and escaping are enabled, and spaces around each field are trimmed,
					// which matches the format described in the Add tooltip.
					cfg.setQuoteDisabled(false);
					cfg.setIgnoreLeadingWhitespaces(true);
					cfg.setIgnoreTrailingWhitespaces(true);
					cfg.setEscapeDisabled(false);

					List<String[]> list = Csv.load(new File(lastFilePath),"UTF-8",cfg,new StringArrayListHandler());

					if (isEmptyFile(list)) {
						JOptionPane.showMessageDialog(null, "CSVファイルにデータがありません", "警告",JOptionPane.WARNING_MESSAGE);
						return;
					}

					List<String> columnList = new ArrayList<String>();

					// Header names are uppercased before the duplicate check, so "Id" and "ID"
					// count as the same column.
					for (String value : Arrays.asList(list.get(0))) {
						if (columnList.contains(value.toUpperCase())) {

							JOptionPane.showMessageDialog(null, "カラム名が重複しています（" + value + "）", "警告",JOptionPane.WARNING_MESSAGE);
							return;
						}
						columnList.add(value.toUpperCase());
					}

					List<Map<String,String>> recordList = new ArrayList<Map<String,String>>();
					List<String> dataList;

					for (int index = 1;index < list.size(); index++) {

						dataList = Arrays.asList(list.get(index));

						//空行は読み飛ばす
						if (dataList.size() == 1 && dataList.get(0).isEmpty()) {
							continue;
						}

						//データのサイズが一致しない場合は、エラーとする
						//サポート外
						if (columnList.size() != dataList.size()) {
							JOptionPane.showMessageDialog(null, "カラムとデータの数が一致しません。（" + (index + 1) + "行目）", "警告",JOptionPane.WARNING_MESSAGE);
							return;
						}

						Map<String,String> data = new HashMap<String,String>();
						int dataPos = 0;

						// Maps values to columns by position, e.g. header ID,NAME and row 1,ABC
						// give {ID=1, NAME=ABC}; the sizes were checked equal above, so the empty
						// default is not reached here.
						for (String column : columnList) {

							String value = "";
							if (dataList.size() > dataPos) {
								value = dataList.get(dataPos);
							}
							data.put(column, value);
							dataPos++;
						}

						recordList.add(data);
					}

					//実行できたのでインポートをリストに載せる
					TableEvidenceVO evidenceVO = new TableEvidenceVO();

					//エビデンス名はファイルインポートとする
					evidenceVO.setEvidenceName("ファイルインポート");
					evidenceVO.setExecDateTime(execDate);
					evidenceVO.setColumnList(columnList);
					evidenceVO.setRecordList(recordList);
					//インポートは常に１つ
					evidenceVO.setValuePos(1);

					// The file path is stored in the SQL field; SetActionImple reads it back to
					// derive the FILE table name.
					evidenceVO.setSql(lastFilePath);
					evidenceVO.setExecResult(true);

					evidenceVO.setPatternName(IMPORT_FILE);
					evidenceVO.setTableType(TableEvidenceVO.TABLE_TYPE_FILE);

					// Dots become underscores, e.g. "data.csv" becomes "data_csv", while the table
					// row shows the name with its dots.
					evidenceVO.setTableName(file.getName().replace(".","_"));

					//テーブルとして画面に表示する
					evidenceList.add(evidenceVO);

					String dataArray[] = { IMPORT_FILE ,"FILE:" + file.getName(), lastFilePath};
					tableModel.addRow(dataArray);

				} catch (Exception ex) {

					JOptionPane.showMessageDialog(null, "CSVファイルの読み込みに失敗しました", "エラー",JOptionPane.ERROR_MESSAGE);
					ComUtil.writeException(ex);
					return;
				}

			}
		}

	}

	private class ComponentListenerImpl implements ComponentListener {

		@Override
		public void componentMoved(ComponentEvent e) {
		}

		@Override
		public void componentResized(ComponentEvent e) {

			// Keeps the layout relative to the dialog size; at 520x480 the table is 485 by 330,
			// Add and Delete sit at y 350, the combos at 380 and the bottom buttons at 410.
			int width = ((JDialog)e.getSource()).getWidth();
			width -= 35;

			int hight = ((JDialog)e.getSource()).getHeight();
			hight -= 150;

			tableSp.setBounds(10,10,width,hight);
			jbEvidenceAdd.setBounds(10,hight + 20,60,20);
			jbEvidenceDel.setBounds(80,hight + 20,60,20);

			patternCmb.setBounds(10,hight + 50,200,20);
			tableNameCmb.setBounds(220,hight + 50,200,20);
			jbEvidenceSet.setBounds(430,hight + 50,60,20);

			jbEvidenceOut.setBounds(10,hight + 80,150,20);
			jbCancel.setBounds(170,hight + 80,150,20);

			// Re-validating makes the new bounds take effect on the null-layout panel.
			ImportEvidenceDialog.this.invalidate();
			ImportEvidenceDialog.this.validate();
		}

		@Override
		public void componentShown(ComponentEvent e) {
		}


		@Override
		public void componentHidden(ComponentEvent e) {
		}
	}

	/**
	 * Read by the caller after the modal dialog closes; it is true only if the evidence was
	 * written and stored in the work data.
	 */
	public boolean isImportResult() {
		return importResult;
	}

}
