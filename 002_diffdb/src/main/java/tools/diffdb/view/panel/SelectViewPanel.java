/*
 * A Swing panel that lets the user pick a table, synonym, view or saved free SQL from a combo,
 * writes a SELECT for it into a text area, runs that text on a worker thread and shows one page of
 * the result in a table. Right-clicking the result table opens a popup that turns the selected
 * rows into INSERT, UPDATE, DELETE or WHERE text on the clipboard, or exports large-object columns
 * to a folder; right-clicking the text area pastes clipboard lines as an IN list. execQuery clears
 * the old result, disables the controls and starts SqlExecThread, which fetches a page and hands
 * dbResultInfoVO and resultColumnList to dataListRefresh on the event dispatch thread before
 * re-enabling the controls. The popup actions read those two fields together with the table's
 * current selection, so they work on the last completed query. Combo entries have the form
 * "kind：name", and both setSqlString and writeSQL split them on the full-width colon.
 */
package tools.diffdb.view.panel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import jp.gr.java_conf.warabi.commons.util.StringUtil;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.dao.TableDao;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.ApplicationConfigVO;
import tools.diffdb.model.vo.ColumnCommentVO;
import tools.diffdb.model.vo.ColumnInfoVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.DbResultInfoVO;
import tools.diffdb.model.vo.FreeSqlVO;
import tools.diffdb.model.vo.JdbcInfoVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.SynomymInfoVO;
import tools.diffdb.model.vo.TableCommentsVO;
import tools.diffdb.model.vo.TableInfoVO;
import tools.diffdb.model.vo.ViewInfoVO;
import tools.diffdb.view.frame.SelectViewFrame;

public class SelectViewPanel extends JPanel {

	/**
	 * 文字列を分割して連結する際の1ブロックの最大文字数
	 */
	final static int CLOB_MAX_LINE_SIZE = 500;

	private static final long serialVersionUID = 1L;

	private JSplitPane splitpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private JPanel sqlExecPanel = new JPanel();
	private JButton sqlExecBtn = new JButton();
	private JButton sqlWriteBtn = new JButton();
	/**
	 * Entries are "kind：name" strings built in createSqlPanel; the selected entry decides which
	 * object SQL is generated for and which column metadata the popup actions load.
	 */
	private JComboBox setSqlCmbo;
	private JLabel recordInfoLabel = new JLabel("取得件数：");

	private JTextArea sqlText;
	private JScrollPane sqlScPanel;

	private JScrollPane resultScPanel;
	private DefaultTableModel resultModel;
	private JTable dataList;

	private PatternVO patternVO; // 定型SQL情報

	/**
	 * Null from the start of execQuery until a run completes; setSqlString checks every primary
	 * key column against it, and dataListRefresh builds the table columns from it in this order.
	 */
	private List<String> resultColumnList; // 取得したテーブルの項目一覧

	/**
	 * One-based; SqlExecThread turns it into a row offset of (showPage - 1) * pageNum, and
	 * dataListRefresh uses it for the row-number column.
	 */
	private int showPage = 1; // 現在表示中のページ

	/**
	 * At least 1, so the page combo always has one entry after a refresh, even for an empty
	 * result.
	 */
	private int maxPage = 1;

	private JComboBox setPageCmbo;

	private JPopupMenu tablePopup = new JPopupMenu();
	private JPopupMenu textPopup = new JPopupMenu();

	/**
	 * True only while dataListRefresh rebuilds the page combo, so the action events fired by
	 * removeAllItems, addItem and setSelectedItem do not start another query.
	 */
	private boolean stopCmbFunctionFlag = false;

	/**
	 * Replaced as a whole on the event dispatch thread by SqlExecThread; its record list is
	 * indexed by the result table's row index, which getSqlValue relies on.
	 */
	private DbResultInfoVO dbResultInfoVO = new DbResultInfoVO(); // SQL実行結果

	/**
	 * コンストラクタ
	 *
	 * @param defaultKey
	 *            : 初期状態で表示するテーブル
	 * @param width
	 * @param height
	 */
	public SelectViewPanel(final PatternVO patternVO, final String defaultKey, final int width,
			final int height, final boolean firstExecFlag) {
		super();


		// The SQL panel must be built before writeSQL, because writeSQL writes into sqlText and
		// reads setSqlCmbo, both created in createSqlPanel.
		setPreferredSize(new Dimension(width, height));

		this.patternVO = patternVO;

		// SQL実行パネルの作成
		createSqlPanel(defaultKey, width, height);

		resultModel = new DefaultTableModel();
		dataList = new JTable(resultModel);

		dataList.setColumnSelectionAllowed(true);
		dataList.setRowSelectionAllowed(true);

		// Column widths stay as set and the table scrolls horizontally instead of squeezing wide
		// results into the view.
		dataList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// With reordering off, view column indices equal model indices, so setSqlString can use
		// getSelectedColumns and getColumnName directly and treat index 0 as the row-number
		// column.
		dataList.getTableHeader().setReorderingAllowed(false);
		// With no default editor for Object, JTable finds no cell editor for any column, so the
		// result cells cannot be edited.
		dataList.setDefaultEditor(Object.class, null);
		dataList.addMouseListener(new TableEvent());

		// SQLの作成、設定
		writeSQL(defaultKey);

		resultScPanel = new JScrollPane(dataList);

		resultScPanel.setBounds(5, 0, width - 10, height / 2 - 30);
		splitpane.setBottomComponent(resultScPanel);
		splitpane.setOneTouchExpandable(true);
		add(splitpane);

		// The SQL panel has a null layout, so the text area's scroll pane is resized by hand: a
		// 35-pixel strip stays on top for the buttons and combos, with 5-pixel margins. For an
		// 800x300 panel the scroll pane becomes 790x255 at (5, 35).
		sqlExecPanel.addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(final ComponentEvent e) {
			}

			@Override
			public void componentResized(final ComponentEvent e) {

				final Dimension execSize = sqlExecPanel.getSize();
				sqlScPanel.setBounds(5, 35, execSize.width - 10, execSize.height - 45);

				final Dimension resultSize = resultScPanel.getSize();
				resultScPanel.setBounds(5, 0, resultSize.width - 10, resultSize.height - 30);

				validate();
			}

			@Override
			public void componentMoved(final ComponentEvent e) {
			}

			@Override
			public void componentHidden(final ComponentEvent e) {
			}
		});

		// Splits this panel's height between the two halves: the result pane gets the remainder
		// after the SQL panel and 20 pixels. For a 800x600 panel with a 300-pixel SQL panel, the
		// result pane's preferred size becomes 800x280.
		addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(final ComponentEvent e) {
			}

			@Override
			public void componentResized(final ComponentEvent e) {
				final Dimension topSize = getSize();
				final Dimension execSize = sqlExecPanel.getSize();

				// panel自体もサイズを修正
				resultScPanel.setPreferredSize(new Dimension(topSize.width, topSize.height - execSize.height - 20));
				sqlExecPanel.setPreferredSize(new Dimension(topSize.width, execSize.height));

				invalidate();
				validate();
			}

			@Override
			public void componentMoved(final ComponentEvent e) {
			}

			@Override
			public void componentHidden(final ComponentEvent e) {
			}
		});

		createTablePopup();

		// When set, the generated SELECT is run immediately, so the panel opens with data already
		// loading.
		if (firstExecFlag) {
			execQuery();
		}
	}

	/**
	 * SQL実行パネルの作成
	 *
	 * @param defaultKey
	 *            : 初期状態で表示するテーブル
	 * @param width
	 * @param height
	 */
	private void createSqlPanel(final String defaultKey, final int width, final int height) {
		// Every child below is placed with setBounds, which is why the text area needs the resize
		// listener in the constructor.
		sqlExecPanel.setLayout(null);
		sqlExecPanel.setPreferredSize(new Dimension(width, height / 2));

		// If the icon cannot be read, the failure is only logged and the plain button created with
		// the field stays, so the panel is still built and the button still works.
		try {
			final BufferedImage img = ImageIO.read(new File("./img/SelectViewPanel_Btn_Search.png"));
			sqlExecBtn = new JButton(new ImageIcon(img));
		} catch (final Exception e) {
			ComUtil.writeException(e);
		}
		sqlExecBtn.setBounds(5, 5, 25, 25);
		sqlExecBtn.setToolTipText("SQL実行");
		sqlExecBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// A fresh run always starts on the first page, so a new SQL is not read at the
				// offset of an earlier one.
				showPage = 1;
				execQuery();
			}
		});
		sqlExecPanel.add(sqlExecBtn);

		try {
			final BufferedImage img = ImageIO.read(new File("./img/SelectViewPanel_Btn_Write.png"));
			sqlWriteBtn = new JButton(new ImageIcon(img));
		} catch (final Exception e) {
			ComUtil.writeException(e);
		}
		sqlWriteBtn.setBounds(35, 5, 25, 25);
		sqlWriteBtn.setToolTipText("SQLを出力");
		sqlWriteBtn.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Passing null makes writeSQL take the combo's current entry, replacing whatever
				// the user typed in the text area.
				writeSQL(null);
			}
		});
		sqlExecPanel.add(sqlWriteBtn);

		// Entries go in a fixed order: tables, synonyms, views, then free SQL of the pattern.
		// defaultKey must match one of these strings exactly to become the initial selection.
		final Vector<String> combodata = new Vector<String>();

		for (final TableInfoVO tableInfoVO : CommonVO.getInstance().getWorkVO().getTableList()) {
			combodata.add(SelectViewFrame.TableType.TABLE.getName() + "：" + tableInfoVO.getTableName());
		}
		for (final SynomymInfoVO synomymInfoVO : CommonVO.getInstance().getWorkVO().getSynomymList()) {
			combodata.add(SelectViewFrame.TableType.SYNMYM.getName() + "：" + synomymInfoVO.getSynonymName());
		}
		for (final ViewInfoVO viewInfoVO : CommonVO.getInstance().getWorkVO().getViewList()) {
			combodata.add(SelectViewFrame.TableType.VIEW.getName() + "：" + viewInfoVO.getViewName());
		}
		for (final FreeSqlVO freeSqlVO : patternVO.getFreeSqlList()) {
			combodata.add(SelectViewFrame.TableType.FREE.getName() + "：" + freeSqlVO.getFreeSqlName());
		}
		setSqlCmbo = new JComboBox(combodata);
		setSqlCmbo.setSelectedItem(defaultKey);

		setSqlCmbo.setBounds(65, 5, 305, 25);
		sqlExecPanel.add(setSqlCmbo);

		recordInfoLabel.setBounds(380, 5, 190, 25);
		sqlExecPanel.add(recordInfoLabel);

		setPageCmbo = new JComboBox();
		setPageCmbo.setBounds(640, 5, 150, 25);
		setPageCmbo.setEditable(false);
		setPageCmbo.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				// Items look like "3 / 7"; the part before the slash, trimmed, is the page number,
				// here 3.
				final String value = (String) setPageCmbo.getSelectedItem();

				// Empty while removeAllItems clears the combo; the flag covers the rebuild in
				// dataListRefresh.
				if (StringUtils.isEmpty(value) || stopCmbFunctionFlag) {
					return;
				}

				final String[] pageList = value.split("/");

				final int page = Integer.parseInt(pageList[0].trim());
				// Re-selecting the page already shown does nothing, so only a real page change
				// re-runs the query at the new offset.
				if (page != showPage) {
					showPage = page;
					execQuery();
				}
			}
		});
		sqlExecPanel.add(setPageCmbo);

		sqlText = new JTextArea();
		sqlText.setTabSize(4);
		sqlText.addMouseListener(new SqlTextEvent());
		sqlScPanel = new JScrollPane(sqlText);

		// Sits below the 35-pixel control strip and fills the rest of the upper half, matching the
		// bounds kept by the resize listener.
		sqlScPanel.setBounds(5, 35, width - 10, height / 2 - 45);
		sqlExecPanel.add(sqlScPanel);

		splitpane.setTopComponent(sqlExecPanel);
	}

	/**
	 * テーブルのPOPPUPの作成
	 */
	private void createTablePopup() {
		// Menu order is fixed: the three statement generators, a separator, the two WHERE
		// generators, a separator, then the large-object export. The text area's popup gets only
		// the IN-list item.
		tablePopup.add(getInsertSQLItem());

		tablePopup.add(getUpdateSQLItem());

		tablePopup.add(getDeleteSQLItem());

		tablePopup.addSeparator();

		tablePopup.add(getWhereSQLItem());

		tablePopup.add(getSelectWhereSQLItem());

		tablePopup.addSeparator();

		tablePopup.add(outputDataFileItem());

		textPopup.add(this.getInItem());
	}

	/**
	 * クリップボードの各行をIN句形式にして貼り付ける
	 */
	private JMenuItem getInItem() {
		final JMenuItem item = new JMenuItem("IN句形式で貼り付け");
		item.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(final ActionEvent e) {
				try {
					final String clipText = StringUtil.getClipboad();
					// Lines are split on CRLF, CR or LF. Duplicates are skipped, keeping the first
					// occurrence's order: clipboard "A\nB\nA\n" inserts IN ('A','B') at the caret,
					// because split drops the trailing empty piece. An empty clipboard still
					// yields one empty value and inserts IN ('').
					final String[] valueList = clipText.split("\r\n|\r|\n");

					final StringBuffer sb = new StringBuffer();
					final List<String> duplicatList = new ArrayList<String>();
					for (final String value : valueList) {
						if (duplicatList.contains(value)) {
							continue;
						}

						duplicatList.add(value);

						if (sb.length() == 0) {
							sb.append("IN (");
						} else {
							sb.append(",");
						}
						sb.append("'" + value + "'");
					}
					if (sb.length() > 0) {
						sb.append(")");
					}

					sqlText.insert(sb.toString(), sqlText.getCaretPosition());
				} catch (final Exception ex) {
					// Any failure, including reading the clipboard, is reported in a dialog and
					// logged; the text area is left unchanged.
					JOptionPane.showMessageDialog(null, "クリップボードの取得に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);

					ComUtil.writeException(ex);
				}
			}
		});

		return item;
	}

	/**
	 * INSERT文生成
	 *
	 * @return
	 */
	private JMenuItem getInsertSQLItem() {
		// Each generator item passes true, so the generated text goes to the clipboard rather than
		// into the text area.
		final JMenuItem item = new JMenuItem("Insert文の生成");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setSqlString("INSERT", true);
			}
		});

		return item;
	}

	/**
	 * UPDATE文生成
	 */
	private JMenuItem getUpdateSQLItem() {
		final JMenuItem item = new JMenuItem("Update文の生成");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setSqlString("UPDATE", true);
			}
		});

		return item;
	}

	/**
	 * DELETE文生成
	 */
	private JMenuItem getDeleteSQLItem() {
		final JMenuItem item = new JMenuItem("Delete文の生成");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setSqlString("DELETE", true);
			}
		});

		return item;
	}

	/**
	 * プライマリーキーのみのwhere句生成
	 */
	private JMenuItem getWhereSQLItem() {
		final JMenuItem item = new JMenuItem("Where句の生成（プライマリーキー指定）");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setSqlString("WHERE", true);
			}
		});

		return item;
	}

	/**
	 * 選択しただけのキーのwhere句生成
	 */
	private JMenuItem getSelectWhereSQLItem() {
		final JMenuItem item = new JMenuItem("Where句の生成（選択したキー指定）");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				setSqlString("SELECT_WHERE", true);
			}
		});

		return item;
	}

	/**
	 * 選択したラージオブジェクト(CLOB/BLOB)を取得するSQLを生成し、指定フォルダへ出力する
	 *
	 * @return
	 */
	private JMenuItem outputDataFileItem() {
		final JMenuItem item = new JMenuItem("ラージオブジェクトの出力");
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// カラム・プライマリーキー情報が存在しない場合には処理しない
				final String sql = setSqlString("OUTPUT", true);
				// Covers both stops: null when column info or a primary key column is missing, and
				// an empty string when no CLOB or BLOB column is among the selected columns.
				if (StringUtils.isBlank(sql)) {
					JOptionPane.showMessageDialog(null, "ラージオブジェクトが指定されていません", "警告", JOptionPane.WARNING_MESSAGE);
					return;
				}

				final JFileChooser filechooser = new JFileChooser();
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				final int selected = filechooser.showOpenDialog(null);
				if (selected == JFileChooser.APPROVE_OPTION) {
					final File file = filechooser.getSelectedFile();

					final TableDao tableDao = new TableDao();
					try {
						// Hands the generated SELECT and the chosen folder's absolute path to
						// TableDao.selectSQL; the success dialog is shown only if that call
						// returns normally.
						tableDao.selectSQL(sql, file.getAbsolutePath(), 0, -1);
					} catch (final Exception ex) {
						JOptionPane.showMessageDialog(null, "ラージオブジェクトの出力に失敗しました",
								"エラー", JOptionPane.ERROR_MESSAGE);

						ComUtil.writeException(ex);
						return;
					}

					JOptionPane.showMessageDialog(null, "ラージオブジェクトの出力が完了しました",
							"情報", JOptionPane.INFORMATION_MESSAGE);
				}

			}
		});

		return item;
	}

	/**
	 * テーブル情報の取得
	 *
	 * @param tableName
	 * @param type
	 * @return
	 */
	private List<ColumnInfoVO> getColumnInfoList(final String tableName, final String type) {
		final TableDao dao = new TableDao();
		List<ColumnInfoVO> columnInfoList = new ArrayList<ColumnInfoVO>();

		try {
			String realTableName = tableName;

			TableCommentsVO commentVO = new TableCommentsVO();
			// For a synonym the comment lookup yields the underlying table's name, and columns are
			// read from that table under the owner found by the lookup; a table keeps its own
			// name. Views and free SQL get a warning and null.
			if (SelectViewFrame.TableType.SYNMYM.getName().equals(type)) {
				commentVO = dao.getSynonymComment(tableName);
				realTableName = commentVO.getTableName();
			} else if (SelectViewFrame.TableType.TABLE.getName().equals(type)) {
				commentVO = dao.getTableComment(tableName);
			} else {
				JOptionPane.showMessageDialog(null, "テーブルかシノニムを指定して下さい", "警告", JOptionPane.WARNING_MESSAGE);
				return null;
			}
			columnInfoList = dao.getColumnInfo(realTableName, commentVO.getTableOwner());

		} catch (final Exception e) {
			JOptionPane.showMessageDialog(null, "テーブル情報の取得に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);

			ComUtil.writeException(e);

			// Null is the stop signal for every caller; the user has already seen a dialog by
			// then.
			return null;
		}

		return columnInfoList;
	}

	/**
	 * 区切りつきで文字列の後部に追加する。
	 *
	 * @param sb
	 * @param prefix
	 * @param value
	 */
	private void setPrefixStr(final StringBuffer sb, final String prefix, final String value) {
		// The separator goes in only after the first value: an empty buffer plus "A" gives "A",
		// then ",B" gives "A,B".
		if (sb.length() > 0) {
			sb.append(prefix);
		}
		sb.append(value);
	}

	/**
	 * 選択したテーブル名と選択行から指定種別のSQLを生成する
	 * @return
	 */
	private String setSqlString(final String sqlType, final boolean isClipboad) {
		// 選択したテーブルの項目を取得
		final String target = setSqlCmbo.getSelectedItem().toString();
		// A limit of 2 keeps a name that itself contains the full-width colon whole.
		final String[] splitList = target.split("：", 2);
		final String type = splitList[0];
		final String tableName = splitList[1];
		final List<ColumnInfoVO> columnInfoList = getColumnInfoList(tableName, type);
		if (columnInfoList == null) {
			return null;
		}

		final StringBuffer columnsStr = new StringBuffer();
		final List<String> largeObjectColumnList = new ArrayList<String>();
		// Collects every column name in the metadata's order for INSERT, notes CLOB and BLOB
		// columns for export, and requires each primary key column ("P") to be present in the last
		// query's result, since the WHERE conditions take key values from those records.
		for (final ColumnInfoVO columnVO : columnInfoList) {
			setPrefixStr(columnsStr, ",", columnVO.getColumnName());

			if ("CLOB".equals(columnVO.getDataType())
					|| "BLOB".equals(columnVO.getDataType())) {
				largeObjectColumnList.add(columnVO.getColumnName());
			}

			if (!"P".equals(columnVO.getConstraintType())) {
				continue;
			}
			// プライマリーキーが検索結果に存在しない場合
			if (!resultColumnList.contains(columnVO.getColumnName())) {
				JOptionPane.showMessageDialog(null, "検索結果にプライマリーキーが足りません", "警告",
						JOptionPane.WARNING_MESSAGE);
				return null;
			}
		}

		// 選択したカラムのみ取得する
		final int[] columnIndexs = dataList.getSelectedColumns();
		final List<String> selectedColumnList = new ArrayList<String>();
		// Selected columns keep the table's left-to-right order. Index 0 is the row-number column
		// built in dataListRefresh and is never used; in OUTPUT mode non-large-object columns are
		// dropped too.
		for (final int columnIndex : columnIndexs) {
			final String columnName = dataList.getColumnName(columnIndex);

			// 出力モードの場合には、ラージオブジェクトのみ対象
			if ("OUTPUT".equals(sqlType)) {
				if (!largeObjectColumnList.contains(columnName)) {
					continue;
				}
			}

			// 先頭カラム（行番号）は処理しない
			if (columnIndex <= 0) {
				continue;
			}

			selectedColumnList.add(columnName);
		}

		// Passing false for isClipboad only builds the text, which is returned either way.
		final StringBuffer sb = getSqlValue(sqlType, tableName, columnInfoList, columnsStr, selectedColumnList);
		if (isClipboad) {
			StringUtil.copyToClipboad(sb.toString());
		}

		return sb.toString();
	}

	/**
	 * @param sqlType
	 * @param tableName
	 * @param columnInfoList
	 * @param columnsStr
	 * @param selectedColumnList
	 * @return
	 */
	private StringBuffer getSqlValue(final String sqlType, final String tableName,
			final List<ColumnInfoVO> columnInfoList, final StringBuffer columnsStr,
			final List<String> selectedColumnList) {
		final StringBuffer sb = new StringBuffer();

		// SELECT_WHERE joins the selected columns' conditions with AND; UPDATE uses the same
		// buffer as its comma-separated SET list.
		String valueSetSep = ",";
		if ("SELECT_WHERE".equals(sqlType)) {
			valueSetSep = " AND ";
		}

		// 選択した行を取得
		final int[] rowIndexs = dataList.getSelectedRows();
		final StringBuffer largeWhere = new StringBuffer();
		final StringBuffer selectedStr = new StringBuffer();
		for (int i = 0; i < rowIndexs.length; i++) {
			// The table's rows are built from the record list in order, so a selected row index
			// picks the matching record of the current page.
			final Map<String, String> record = dbResultInfoVO.getRecordList().get(rowIndexs[i]);

			// 選択したテーブルの項目に値をセットして、SQLを生成
			final StringBuffer valuesStr = new StringBuffer();
			final StringBuffer whereStr = new StringBuffer();
			final StringBuffer valueSetStr = new StringBuffer();

			// Reset per row, so after the loop it holds the selected column names once; they
			// depend only on selectedColumnList.
			selectedStr.setLength(0);

			for (final ColumnInfoVO columnVO : columnInfoList) {
				// Every column of the table is converted, not only the result's columns; a column
				// missing from the record gives null, which becomes NULL. With ID NUMBER key and
				// NAME VARCHAR2, a row (1, O'K) gives INSERT INTO T (ID,NAME) values (1,'O''K');
				// and, with NAME selected, UPDATE T SET NAME = 'O''K' WHERE ID = 1;
				final String value = convertSqlValue(record.get(columnVO.getColumnName()), columnVO);

				setPrefixStr(valuesStr, ",", value);
				if (selectedColumnList.contains(columnVO.getColumnName())) {
					setPrefixStr(valueSetStr, valueSetSep, columnVO.getColumnName() + " = " + value);

					setPrefixStr(selectedStr, ",", columnVO.getColumnName());
				}
				if ("P".equals(columnVO.getConstraintType())) {
					setPrefixStr(whereStr, " AND ",
							columnVO.getColumnName() + " = " + value);
				}
			}

			if ("INSERT".equals(sqlType)) {
				sb.append("INSERT INTO " + tableName + " (" + columnsStr + ") values (" + valuesStr
						+ ");" + "\r\n");
			} else if ("UPDATE".equals(sqlType)) {
				sb.append("UPDATE " + tableName + " SET " + valueSetStr + " WHERE " + whereStr + ";"
						+ "\r\n");
			} else if ("DELETE".equals(sqlType)) {
				sb.append("DELETE FROM " + tableName + " WHERE " + whereStr + ";" + "\r\n");
			} else if ("WHERE".equals(sqlType)) {
				sb.append("WHERE " + whereStr + "\r\n");
			} else if ("SELECT_WHERE".equals(sqlType)) {
				sb.append("WHERE " + valueSetStr + "\r\n");
			} else if ("OUTPUT".equals(sqlType)) {
				// One bracketed key condition per row is collected, joined with OR; after the loop
				// a single SELECT follows, e.g. rows with ID 1 and 2 and column DOC selected give
				// SELECT DOC FROM T WHERE (ID = 1) OR (ID = 2).
				if (!selectedColumnList.isEmpty()) {
					setPrefixStr(largeWhere, " OR ", "(" + whereStr.toString() + ")");
				}
			}
		}

		if ("OUTPUT".equals(sqlType)) {
			if (!selectedColumnList.isEmpty()) {
				sb.append("SELECT " + selectedStr + " FROM " + tableName + " WHERE " + largeWhere);
			}
		}

		return sb;
	}

	/**
	 * テーブル項目の値をSQLに数値用に変換する。 現時点では、シングルクォーテーションの出力対応、
	 * CLOB型の変更対応を行う
	 *
	 * @param value
	 * @param columnVO
	 * @return
	 */
	private String convertSqlValue(final String value, final ColumnInfoVO columnVO) {
		// Null and empty strings both become the SQL literal NULL, so escapeSql never receives an
		// empty value.
		if (StringUtils.isEmpty(value)) {
			return "NULL";
		}

		// NUMBER values are written unquoted. Types containing DATE or TIMESTAMP are wrapped in
		// Oracle conversion functions whose masks must match how the result strings are formatted;
		// all other types become quoted strings.
		if ("NUMBER".equals(columnVO.getDataType())) {
			return value;
		} else if (columnVO.getDataType().contains("DATE")) {
			return "TO_DATE('" + value + "', 'YYYY-MM-DD HH24:MI:SS')";
		} else if (columnVO.getDataType().contains("TIMESTAMP")) {
			return "TO_TIMESTAMP('" + value + "', 'YYYY-MM-DD HH24:MI:SS.FF3')";
		} else {
			return escapeSql(value, "CLOB".equals(columnVO.getDataType()));
		}
	}

	/**
	 * SQL文字列をOracle用に変換する。文字列が最大サイズ以上の場合には、||にて連結するようにする。
	 *
	 * @param value
	 * @return
	 */
	private String escapeSql(final String value, final boolean isClob) {
		final StringBuffer resultVal = new StringBuffer();

		// 文字列を最大文字列サイズごとに区切って出力する
		final double low = value.length() / (double) CLOB_MAX_LINE_SIZE;
		final int maxCnt = (int) Math.ceil(low); // the smallest whole number
													// that is greater than or
													// equal to the argument

		for (int i = 0; i < maxCnt; i++) {
			// 末尾まで達した場合は残りをすべて取得する
			String partsVal = "";
			final int endPos = (i + 1) * CLOB_MAX_LINE_SIZE;
			if (value.length() < endPos) {
				partsVal = value.substring(i * CLOB_MAX_LINE_SIZE);
			} else {
				partsVal = value.substring(i * CLOB_MAX_LINE_SIZE, endPos);
			}

			// シングルクォーテーションはエスケープ
			partsVal = partsVal.replace("'", "''");

			if (resultVal.length() > 0) {
				resultVal.append(" || ");
			}
			// CRLF is replaced first so one pair becomes a single CHR(13) || CHR(10) splice;
			// "a\nb" ends as 'a' || CHR(10) || 'b'.
			partsVal = partsVal.replaceAll("\r\n", "' || CHR(13) || CHR(10) || '");
			partsVal = partsVal.replaceAll("\r", "' || CHR(13) || '");
			partsVal = partsVal.replaceAll("\n", "' || CHR(10) || '");

			// For CLOB each chunk is wrapped in to_clob on its own line, so the concatenation is
			// done on CLOB values.
			if (isClob) {
				resultVal.append("\r\n" + "to_clob( '" + partsVal + "')");
			} else {
				resultVal.append("'" + partsVal + "'");
			}
		}

		return resultVal.toString();
	}

	/**
	 * テーブル名からSQL文を生成してテキストエリアに出力する
	 *
	 * @param defaultKey
	 */
	private void writeSQL(final String defaultKey) {
		// Null means the combo's current entry; the constructor passes its defaultKey because the
		// combo may not have selected it.
		String target = defaultKey;
		if (target == null) {
			target = setSqlCmbo.getSelectedItem().toString();
		}
		final String[] splitList = target.split("：", 2);
		final String type = splitList[0];
		final String tableName = splitList[1];

		List<ColumnCommentVO> colList;

		// Column names come from the cached work data; free SQL is copied from the pattern and
		// returned at once, so it never gets an ORDER BY.
		if (SelectViewFrame.TableType.TABLE.getName().equals(type)) {
			colList = CommonVO.getInstance().getWorkVO().getTableInfoVO(tableName).getCommentList();
		} else if (SelectViewFrame.TableType.SYNMYM.getName().equals(type)) {
			colList = CommonVO.getInstance().getWorkVO().getSynomym(tableName).getCommentList();
		} else if (SelectViewFrame.TableType.VIEW.getName().equals(type)) {
			colList = CommonVO.getInstance().getWorkVO().getView(tableName).getCommentList();
		} else {
			sqlText.setText(patternVO.getFreeSqlVOByKey(tableName).getFreeSql() + "\n");

			return;
		}

		final StringBuffer sb = new StringBuffer();
		sb.append("SELECT" + "\n");

		String sep = "";
		for (final ColumnCommentVO columnVO : colList) {
			// The comma leads every column after the first, giving "SELECT\n\tA\n\t,B\nFROM T\n".
			sb.append("\t" + sep + columnVO.getColumnName() + "\n");
			sep = ",";
		}
		sb.append("FROM " + tableName + "\n");

		// Only tables and synonyms get an ORDER BY, built from the primary key columns in metadata
		// order; this reads column metadata through TableDao, and on failure the SELECT is written
		// without it.
		if (SelectViewFrame.TableType.TABLE.getName().equals(type)
				|| SelectViewFrame.TableType.SYNMYM.getName().equals(type)) {
			// 取得したテーブル情報からOrderByを設定
			final List<ColumnInfoVO> columnInfoList = getColumnInfoList(tableName, type);
			final StringBuffer orderBy = new StringBuffer();
			if (columnInfoList != null) {
				for (final ColumnInfoVO colInfo : columnInfoList) {
					if (!"P".equals(colInfo.getConstraintType())) {
						continue;
					}

					if (orderBy.length() == 0) {
						orderBy.append("ORDER BY ");
					} else {
						orderBy.append(",");
					}
					orderBy.append(colInfo.getColumnName());
				}
			}
			if (orderBy.length() > 0) {
				sb.append(orderBy.toString() + "\r\n");
			}
		}

		sqlText.setText(sb.toString());
	}

	/**
	 * 選択したテーブルのデータを取得し一覧表示する
	 */
	private void execQuery() {
		// Old results and the rows shown from them are cleared first, so a failed or skipped run
		// leaves nothing for the popup actions to read.
		dbResultInfoVO.setRecordList(null);
		resultColumnList = null;
		resultModel.setRowCount(0);

		// Every semicolon in the text is removed, so a trailing statement terminator never reaches
		// the driver.
		final String sql = sqlText.getText().replace(";", "");

		// SQLが未入力の場合は何もしない
		if (StringUtils.isBlank(sql)) {
			return;
		}

		try {
			// Controls stay disabled until SqlExecThread's finally block re-enables them, so the
			// page cannot change while the worker reads showPage.
			changeEnabled(false);

			recordInfoLabel.setText("SQL実行中");

			final SqlExecThread thread = new SqlExecThread(sql, this);
			thread.start();

			// Returns at once; the result is shown later by the worker. The catch only covers
			// failures before the thread starts.
			return;
		} catch (final Exception e) {
			JOptionPane.showMessageDialog(null, "SQLの実行に失敗しました。\n" + e.getMessage(),
					"エラー", JOptionPane.ERROR_MESSAGE);

			ComUtil.writeException(e);

			return;
		}
	}

	// テーブルにデータを表示する処理
	private void dataListRefresh() {
		// Null means no completed result, as after a cleared or failed run.
		if (dbResultInfoVO.getRecordList() == null) {
			return;
		}

		recordInfoLabel.setText("取得件数：" + dbResultInfoVO.getMaxRecordCount() + "件("
				+ dbResultInfoVO.getExecSec() + "秒)");

		// ページ番号設定
		int pageNum = ApplicationConfigVO.getInstance().getPageNum();
		// Ceiling division: 45 rows with 20 per page gives (45 + 19) / 20 = 3 pages; 0 rows gives
		// 0, raised to 1.
		maxPage = Math.max(1, (dbResultInfoVO.getMaxRecordCount() + pageNum - 1) / pageNum);
		stopCmbFunctionFlag = true;

		setPageCmbo.removeAllItems();
		for (int i = 0; i < maxPage; i++) {
			final String value = (i + 1) + " / " + maxPage;
			setPageCmbo.addItem(value);
		}
		// Uses the same "n / m" text as the items above, so the current page is selected while the
		// flag is still set.
		setPageCmbo.setSelectedItem(showPage + " / " + maxPage);

		stopCmbFunctionFlag = false;

		// 項目の設定
		final Vector<String> columnIdentifiers = new Vector<String>();
		// Column 0 is a header of one full-width space and holds row numbers; setSqlString skips
		// it.
		columnIdentifiers.add("　");
		for (final String column : resultColumnList) {
			columnIdentifiers.add(column);
		}

		// data設定
		final Object[][] dataVector = new Object[dbResultInfoVO.getRecordList().size()][resultColumnList
				.size() + 1];
		int rowPos = 0;
		// Row numbers continue across pages: on page 3 with 20 rows per page the first row shows
		// 41.
		for (final Map<String, String> dataMap : dbResultInfoVO.getRecordList()) {
			// NO列
			dataVector[rowPos][0] = (rowPos + 1)
					+ (showPage - 1) * ApplicationConfigVO.getInstance().getPageNum();

			// データ列
			int colPos = 1;
			for (final String column : resultColumnList) {
				dataVector[rowPos][colPos] = dataMap.get(column);

				colPos = colPos + 1;
			}
			rowPos = rowPos + 1;
		}

		resultModel.setDataVector(dataVector, columnIdentifiers.toArray());
	}

	/**
	 * テーブルのイベント
	 */
	private class TableEvent implements MouseListener {
		@Override
		public void mouseClicked(final MouseEvent e) {
		}

		@Override
		public void mousePressed(final MouseEvent e) {
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			// Only a right-button release opens the popup; the generators then read whatever rows
			// and columns are already selected.
			if (MouseEvent.BUTTON3 != e.getButton()) {
				return;
			}

			// ポップアップの表示
			tablePopup.show(e.getComponent(), e.getX(), e.getY());
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
		}

		@Override
		public void mouseExited(final MouseEvent e) {
		}
	}

	/**
	 * SQLテキストエリアのイベント
	 */
	private class SqlTextEvent implements MouseListener {
		@Override
		public void mouseClicked(final MouseEvent e) {
		}

		@Override
		public void mousePressed(final MouseEvent e) {
		}

		@Override
		public void mouseReleased(final MouseEvent e) {
			// Same right-button rule as the result table, opening the IN-list popup at the
			// pointer.
			if (MouseEvent.BUTTON3 != e.getButton()) {
				return;
			}

			textPopup.show(e.getComponent(), e.getX(), e.getY());
		}

		@Override
		public void mouseEntered(final MouseEvent e) {
		}

		@Override
		public void mouseExited(final MouseEvent e) {
		}
	}

	/**
	 * 操作させない場合のボタン活性処理
	 * @param enabled
	 */
	private void changeEnabled(final boolean enabled) {
		// Disables the controls that can start or re-target a query while a worker runs.
		sqlExecBtn.setEnabled(enabled);
		sqlWriteBtn.setEnabled(enabled);
		sqlText.setEnabled(enabled);
		setPageCmbo.setEnabled(enabled);
	}

	/**
	 * 実行したSQLでテーブルを更新するスレッド
	 */
	class SqlExecThread extends Thread {
		/**
		 * The SQL is fixed when the thread is created; parent is the owner of the dialogs shown
		 * from this thread.
		 */
		private String execSql;
		private JPanel parent;

		/**
		 * コンストラクタ
		 *
		 * @param execSql
		 *            : 実行するSQL文
		 * @param parent
		 *            : 親コンポーネント
		 */
		public SqlExecThread(final String execSql, final JPanel parent) {
			this.execSql = execSql;
			this.parent = parent;
		}

		@Override
		public void run() {
			boolean isUse = false;
			Connection con = null;

			try {
				// ページ数から取得するRowNoのスタート位置を設定
				final int startPos = (showPage - 1)
						* ApplicationConfigVO.getInstance().getPageNum();

				final JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();
				// When the shared connection is marked busy, a separate connection is opened and
				// closed afterwards. Otherwise the shared one is claimed by setting the flag and
				// is released, not closed. The check and the claim are made under one lock, so two
				// panels cannot both claim it.
				synchronized (CommonVO.class) {
					if (!CommonVO.getInstance().isConnectionUseing()) {
						CommonVO.getInstance().setConnectionUseing(true);
						isUse = true;
					}
				}
				if (!isUse) {
					con = DriverManager.getConnection(jdbcInfoVO.getJdbcUrl(),
							jdbcInfoVO.getJdbcUser(), jdbcInfoVO.getJdbcPassword());

					// Shown through showMessage, so the worker waits until the user closes the
					// warning before the query runs.
					showMessage("別スレッドでコネクションが利用中のため、新しいコネクションでSQLを実行します。"
							+ "\nSQL実行パネルにて更新した内容は反映されないのでご注意ください。", "注意", JOptionPane.WARNING_MESSAGE);
				} else {
					con = jdbcInfoVO.getConnection();
				}

				final TableDao tableDao = new TableDao();
				final DbResultInfoVO result = tableDao.selectSQL(con, execSql, null, startPos,
						ApplicationConfigVO.getInstance().getPageNum());

				// The page offset is taken from showPage when the thread starts. The page combo is
				// disabled during the run, so it cannot change mid-query. The results are handed
				// to the panel and shown on the event dispatch thread.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						// invokeAndWait makes the fields and the table current before the finally
						// block queues the re-enable, so the controls come back only after the new
						// rows are shown.
						dbResultInfoVO = result;
						// Read from the same TableDao that ran the query, which the column list
						// comes from.
						resultColumnList = tableDao.getTableColumnsList();
						dataListRefresh();
					}
				});
			} catch (final Throwable e) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						recordInfoLabel.setText("SQL失敗");
					}
				});

				try {
					showMessage("SQLの実行に失敗しました。\n" + e.getMessage(), "エラー", JOptionPane.ERROR_MESSAGE);
				} catch (final Exception ex) {
					ComUtil.writeException(ex);
				}

				ComUtil.writeException(e);

				return;
			} finally {
				// Only a claimed shared connection is released, by clearing the flag; a private
				// connection is closed instead, and errors on close are ignored.
				if (isUse) {
					CommonVO.getInstance().setConnectionUseing(false);
				} else {
					if (con != null) {
						try {
							con.close();
						} catch (final Exception e) {
						}
					}
				}

				// Queued with invokeLater, so it runs after the refresh or failure label already
				// queued on the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						changeEnabled(true);
					}
				});
			}
		}

		/**
		 * メッセージをイベントディスパッチスレッドで表示し、閉じられるまで待つ
		 */
		private void showMessage(final String message, final String title, final int messageType)
				throws Exception {
			// Blocks the worker until the dialog is closed; called only from the worker's run,
			// since invokeAndWait cannot be used from the event dispatch thread itself, and its
			// failures propagate to the caller.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(parent, message, title, messageType);
				}
			});
		}
	}

}
