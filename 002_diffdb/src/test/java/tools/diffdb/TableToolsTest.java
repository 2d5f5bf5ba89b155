/*
 * Drives the table information dialog, the search window and the SQL execution panel against a
 * database built afresh for each test. setUp creates ITEM, with a two-column key and date,
 * timestamp, CLOB and BLOB columns, and BIG, with 1000 rows, plus a view and a synonym. It then
 * adds pattern P1 with a free SQL FS1, connects, and opens the execution settings table. popup()
 * selects a row by name and presses an item of that table's context menu, search() opens the
 * search window and optionally runs SQL through run(), and generate() selects result cells and
 * returns what a generator copied to the clipboard.
 */
package tools.diffdb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import jp.gr.java_conf.warabi.commons.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.diffdb.model.vo.ApplicationConfigVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.FreeSqlVO;
import tools.diffdb.view.dialog.TableInfoDialog;
import tools.diffdb.view.frame.SelectViewFrame;
import tools.diffdb.view.panel.ExecSqlPanel;
import tools.diffdb.view.panel.PatternExecPanel;
import tools.diffdb.view.panel.SelectViewPanel;

/**
 * テーブル情報の表示と検索ビュー（SQLの実行、ページ、SQLの生成、IN句、ラージオブジェクト）
 */
public class TableToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DiffDataBase frame;

	/**
	 * The execution settings table that popup() selects rows in; it is set by setUp and stays the
	 * same for the whole test.
	 */
	private JTable execTable;

	@Before
	public void setUp() throws Exception {
		// ITEM row 1 has a code containing a quote to exercise quote doubling, and row 2 leaves
		// every non-key column null; BIG is filled with IDs 1 to 1000.
		String url = Gui.createDatabase(tmp.newFolder("db"),
				"CREATE TABLE ITEM (CODE VARCHAR2(10), SEQ NUMBER(4), NAME VARCHAR2(20), MADE DATE, STAMP TIMESTAMP, MEMO CLOB, PIC BLOB, "
						+ "PRIMARY KEY (CODE, SEQ))",
				"COMMENT ON COLUMN ITEM.NAME IS '名称'",
				"INSERT INTO ITEM VALUES ('A''1', 1, 'x', TO_DATE('2020-01-02 03:04:05', 'YYYY-MM-DD HH24:MI:SS'), "
						+ "TO_TIMESTAMP('2020-01-02 03:04:05.123', 'YYYY-MM-DD HH24:MI:SS.FF3'), 'line1' || CHR(10) || 'line2', X'CAFE')",
				"INSERT INTO ITEM VALUES ('B', 2, NULL, NULL, NULL, NULL, NULL)",
				"CREATE TABLE BIG (ID NUMBER(6) PRIMARY KEY)",
				"INSERT INTO BIG SELECT X FROM SYSTEM_RANGE(1, 1000)",
				"CREATE VIEW V_ITEM AS SELECT CODE, NAME FROM ITEM",
				"CREATE SYNONYM S_ITEM FOR ITEM");
		frame = Gui.start();
		Gui.addPattern(frame, "P1");
		FreeSqlVO free = new FreeSqlVO();
		free.setFreeSqlName("FS1");
		free.setFreeSql("SELECT CODE FROM ITEM");
		// The free SQL is added to the model before connecting, so it is listed as FS1 in the
		// execution settings table.
		CommonVO.getInstance().getPatternList().get(0).getFreeSqlList().add(free);
		Gui.connect(frame, url);
		Gui.selectNode(frame, "環境設定", "P1", "実行設定");
		execTable = Gui.find(Gui.find(frame, PatternExecPanel.class, p -> p.isShowing()), JTable.class, t -> true);
	}

	@After
	public void tearDown() throws Exception {
		Gui.stop();
	}

	/** 実行設定の行を選び、右クリックメニューの項目を押す */
	private void popup(String name, String item) throws Exception {
		// Matches on column 2, the object name; if several rows matched, the last one would stay
		// selected.
		Gui.edt(() -> {
			for (int i = 0; i < execTable.getRowCount(); i++) {
				if (name.equals(execTable.getValueAt(i, 2))) {
					execTable.changeSelection(i, 2, false, false);
				}
			}
		});
		JPopupMenu menu = Gui.field(Gui.find(frame, PatternExecPanel.class, p -> p.isShowing()), "tablePopup");
		// The item is pressed without waiting because it may open a window or a modal dialog.
		Gui.click(menu, item);
	}

	private SelectViewPanel search(String name, String sql) throws Exception {
		popup(name, "テーブルの検索");
		SelectViewPanel panel = Gui.find(Gui.waitWindow(SelectViewFrame.class, f -> true), SelectViewPanel.class, p -> true);
		if (sql != null) {
			run(panel, sql);
		}
		return panel;
	}

	private void run(SelectViewPanel panel, String sql) throws Exception {
		JLabel info = Gui.field(panel, "recordInfoLabel");
		JTextArea text = Gui.field(panel, "sqlText");
		AbstractButton exec = Gui.field(panel, "sqlExecBtn");
		// 前の実行（ページ切り替えなど）が終わってボタンが戻るまで待つ
		Gui.waitFor(exec::isEnabled);
		Gui.edt(() -> {
			text.setText(sql);
			// The label is cleared so the wait below cannot pass on the count left by an earlier
			// run.
			info.setText("");
		});
		Gui.clickTooltip(panel, "SQL実行");
		// Both the count text and the re-enabled button are needed, since the button comes back
		// only after the run ends.
		Gui.waitFor(() -> info.getText().startsWith("取得件数") && exec.isEnabled());
	}

	/** 結果の行と列を選び、表の右クリックメニューの項目を押してクリップボードを返す */
	private String generate(SelectViewPanel panel, String item, int[] rows, String... columns) throws Exception {
		JTable data = Gui.field(panel, "dataList");
		Gui.edt(() -> {
			data.clearSelection();
			// With column selection allowed, the chosen rows and columns form the selection the
			// generator reads; for example, rows {0,1} and column CODE.
			data.setColumnSelectionAllowed(true);
			for (int row : rows) {
				data.addRowSelectionInterval(row, row);
			}
			for (String column : columns) {
				int index = data.getColumnModel().getColumnIndex(column);
				data.addColumnSelectionInterval(index, index);
			}
			// The clipboard is emptied first, so a generator that writes nothing returns "" rather
			// than an earlier result.
			StringUtil.copyToClipboad("");
		});
		Gui.clickAndWait(Gui.field(panel, "tablePopup"), item);
		return StringUtil.getClipboad();
	}

	@Test
	public void tableInfoShowsColumnsAndDdlOfTableSynonymAndView() throws Exception {
		popup("ITEM", "テーブル情報の表示");
		TableInfoDialog dialog = Gui.waitWindow(TableInfoDialog.class, d -> d.getTitle().equals("ITEM(テーブル)"));
		JTable columns = Gui.find(dialog, JTable.class, t -> true);
		// Seven columns per row, nulls printed as "null": NAME carries the column comment, is
		// nullable and has length 20, while SEQ is marked P as part of the key and is not
		// nullable.
		assertEquals("NAME 名称 null VARCHAR2 null Y 20", row(columns, 2));
		assertEquals("SEQ null P NUMBER null N null", row(columns, 1));
		assertTrue(Gui.find(dialog, JTextArea.class, t -> true).getText().contains("PRIMARY KEY(\"CODE\", \"SEQ\")"));

		popup("S_ITEM", "テーブル情報の表示");
		dialog = Gui.waitWindow(TableInfoDialog.class, d -> d.getTitle().equals("S_ITEM(シノニム)"));
		// The synonym lists all 7 columns of ITEM, and its DDL names both the synonym and its
		// target.
		assertEquals(7, Gui.find(dialog, JTable.class, t -> true).getRowCount());
		assertEquals("CREATE SYNONYM \"SCOTT\".\"S_ITEM\" FOR \"SCOTT\".\"ITEM\"", Gui.find(dialog, JTextArea.class, t -> true).getText());

		popup("V_ITEM", "テーブル情報の表示");
		dialog = Gui.waitWindow(TableInfoDialog.class, d -> d.getTitle().equals("V_ITEM(View)"));
		assertEquals(2, Gui.find(dialog, JTable.class, t -> true).getRowCount());
		assertTrue(Gui.find(dialog, JTextArea.class, t -> true).getText().startsWith("CREATE FORCE VIEW \"SCOTT\".\"V_ITEM\""));

		popup("FS1", "テーブル情報の表示");
		// Free SQL rows have no table behind them, so the request is refused with a message.
		assertEquals("任意SQLのテーブル情報は表示できません", Gui.answer(JOptionPane.OK_OPTION));
	}

	private String row(JTable table, int row) {
		List<String> cells = new ArrayList<String>();
		for (int i = 0; i < 7; i++) {
			cells.add(String.valueOf(table.getValueAt(row, i)));
		}
		return String.join(" ", cells);
	}

	@Test
	public void searchPagesAnExactMultipleIntoThatManyPages() throws Exception {
		// With 500 rows a page, BIG's 1000 rows divide exactly into 2 pages, so the last combo
		// item is "2 / 2" and no empty third page is offered.
		assertEquals(500, ApplicationConfigVO.getInstance().getPageNum());
		popup("BIG", "テーブルの検索（全件取得）");
		SelectViewPanel panel = Gui.find(Gui.waitWindow(SelectViewFrame.class, f -> true), SelectViewPanel.class, p -> true);
		JComboBox<?> pages = Gui.field(panel, "setPageCmbo");
		JTable data = Gui.field(panel, "dataList");
		Gui.waitFor(() -> pages.getItemCount() > 0 && data.getRowCount() == 500);
		// 結果の表示はイベントディスパッチスレッドで行う
		List<Boolean> onEdt = new CopyOnWriteArrayList<Boolean>();
		// The listener is added after the first page loads and records, for each later model
		// change, whether it arrived on the event dispatch thread.
		Gui.edt(() -> data.getModel().addTableModelListener(e -> onEdt.add(SwingUtilities.isEventDispatchThread())));
		assertEquals("2 / 2", pages.getItemAt(pages.getItemCount() - 1));
		assertEquals("1", String.valueOf(data.getValueAt(0, 1)));

		Gui.edt(() -> pages.setSelectedItem("2 / 2"));
		Gui.waitFor(() -> Gui.call(() -> data.getRowCount() > 0 && "501".equals(String.valueOf(data.getValueAt(0, 1)))));
		// Column 0 is a running row number across pages, so the first row of page 2 is numbered
		// 501, and column 1 holds ID 501.
		assertEquals(501, data.getValueAt(0, 0));
		assertEquals(500, data.getRowCount());

		// No rows still gives one page; IDs 500 to 1000 are 501 rows, which need 2 pages.
		run(panel, "SELECT * FROM BIG WHERE ID > 1000");
		assertEquals(1, pages.getItemCount());
		run(panel, "SELECT * FROM BIG WHERE ID > 499");
		assertEquals("1 / 2", pages.getItemAt(0) + "");
		assertEquals(2, pages.getItemCount());
		// Requires at least one recorded event and that every one came on the event dispatch
		// thread.
		assertTrue(!onEdt.isEmpty() && !onEdt.contains(false));
	}

	@Test
	public void textWithoutSelectIsRefusedAndTheOldRowsAreCleared() throws Exception {
		SelectViewPanel panel = search("BIG", "SELECT * FROM BIG WHERE ID < 3");
		JTextArea text = Gui.field(panel, "sqlText");
		Gui.edt(() -> text.setText("DELETE FROM BIG"));
		Gui.clickTooltip(panel, "SQL実行");
		// Text without a SELECT is refused with this message, and the result table is emptied
		// instead of keeping the previous rows.
		assertEquals("SQLの実行に失敗しました。\nSELECT句が見つかりません。", Gui.answer(JOptionPane.OK_OPTION));
		// 失敗した実行の後に前の結果の行は残らないので、SQLの生成には使えない
		assertEquals(0, ((JTable) Gui.field(panel, "dataList")).getRowCount());
	}

	@Test
	public void writeSqlListsColumnsAndOrdersByTheKey() throws Exception {
		SelectViewPanel panel = search("S_ITEM", null);
		JTextArea text = Gui.field(panel, "sqlText");
		Gui.edt(() -> text.setText(""));
		Gui.clickTooltip(panel, "SQLを出力");
		Gui.edt(() -> {});
		// Lists ITEM's columns in table order under the synonym's name and orders by the key
		// columns CODE, SEQ.
		assertEquals("SELECT\n\tCODE\n\t,SEQ\n\t,NAME\n\t,MADE\n\t,STAMP\n\t,MEMO\n\t,PIC\nFROM S_ITEM\nORDER BY CODE,SEQ\r\n", text.getText());
	}

	@Test
	public void generatorsQuoteValuesAndHandleNullDatesAndLobs() throws Exception {
		SelectViewPanel panel = search("ITEM", "SELECT * FROM ITEM ORDER BY SEQ");
		// Insert writes every column of each selected row even though only CODE is selected. It
		// doubles quotes, writes dates and timestamps through conversion functions, builds the
		// CLOB with CHR(10) for its newline, writes NULL for the BLOB, and writes NULL for empty
		// cells. Update, delete and the key-based WHERE use the primary key, while the last WHERE
		// uses the selected columns.
		assertEquals("INSERT INTO ITEM (CODE,SEQ,NAME,MADE,STAMP,MEMO,PIC) values ('A''1',1,'x',"
				+ "TO_DATE('2020-01-02 03:04:05.000', 'YYYY-MM-DD HH24:MI:SS'),TO_TIMESTAMP('2020-01-02 03:04:05.123', 'YYYY-MM-DD HH24:MI:SS.FF3'),"
				+ "\r\nto_clob( 'line1' || CHR(10) || 'line2'),NULL);\r\n"
				+ "INSERT INTO ITEM (CODE,SEQ,NAME,MADE,STAMP,MEMO,PIC) values ('B',2,NULL,NULL,NULL,NULL,NULL);\r\n",
				generate(panel, "Insert文の生成", new int[] { 0, 1 }, "CODE"));
		assertEquals("UPDATE ITEM SET NAME = 'x' WHERE CODE = 'A''1' AND SEQ = 1;\r\n",
				generate(panel, "Update文の生成", new int[] { 0 }, "NAME"));
		assertEquals("DELETE FROM ITEM WHERE CODE = 'B' AND SEQ = 2;\r\n", generate(panel, "Delete文の生成", new int[] { 1 }, "NAME"));
		assertEquals("WHERE CODE = 'B' AND SEQ = 2\r\n", generate(panel, "Where句の生成（プライマリーキー指定）", new int[] { 1 }, "NAME"));
		assertEquals("WHERE NAME = 'x' AND MADE = TO_DATE('2020-01-02 03:04:05.000', 'YYYY-MM-DD HH24:MI:SS')\r\n",
				generate(panel, "Where句の生成（選択したキー指定）", new int[] { 0 }, "NAME", "MADE"));

		run(panel, "SELECT CODE, NAME FROM ITEM");
		JTable data = Gui.field(panel, "dataList");
		Gui.edt(() -> data.changeSelection(0, 1, false, false));
		Gui.click(Gui.field(panel, "tablePopup"), "Insert文の生成");
		// Without SEQ in the result, the key is incomplete, so insert generation is refused.
		assertEquals("検索結果にプライマリーキーが足りません", Gui.answer(JOptionPane.OK_OPTION));
	}

	@Test
	public void inListPasteTurnsClipboardLinesIntoValues() throws Exception {
		SelectViewPanel panel = search("ITEM", null);
		JTextArea text = Gui.field(panel, "sqlText");
		Gui.edt(() -> {
			text.setText("WHERE CODE ");
			text.setCaretPosition(text.getText().length());
			// Lines may end in CRLF or LF; the repeated A appears once, so "A\r\nB\nA" becomes IN
			// ('A','B').
			StringUtil.copyToClipboad("A\r\nB\nA");
		});
		Gui.clickAndWait(Gui.field(panel, "textPopup"), "IN句形式で貼り付け");
		assertEquals("WHERE CODE IN ('A','B')", text.getText());
	}

	@Test
	public void largeObjectsAreWrittenToRowFolders() throws Exception {
		SelectViewPanel panel = search("ITEM", "SELECT * FROM ITEM ORDER BY SEQ");
		File dir = tmp.newFolder("lob");
		JTable data = Gui.field(panel, "dataList");
		Gui.edt(() -> {
			data.setColumnSelectionAllowed(true);
			// Selects MEMO and PIC in row 0. The output goes into a folder named after the row
			// number, starting at 1, with one file per column: text for the CLOB and raw bytes for
			// the BLOB.
			data.changeSelection(0, data.getColumnModel().getColumnIndex("MEMO"), false, false);
			data.addColumnSelectionInterval(data.getColumnModel().getColumnIndex("PIC"), data.getColumnModel().getColumnIndex("PIC"));
		});
		Gui.click(Gui.field(panel, "tablePopup"), "ラージオブジェクトの出力");
		Gui.choose(dir);
		assertEquals("ラージオブジェクトの出力が完了しました", Gui.answer(JOptionPane.OK_OPTION));
		assertEquals("line1\nline2", new String(Files.readAllBytes(new File(dir, "1/MEMO").toPath()), StandardCharsets.UTF_8));
		assertArrayEquals(new byte[] { (byte) 0xCA, (byte) 0xFE }, Files.readAllBytes(new File(dir, "1/PIC").toPath()));

		// A selection with no LOB column is refused with a message and writes nothing.
		Gui.edt(() -> data.changeSelection(0, data.getColumnModel().getColumnIndex("NAME"), false, false));
		Gui.click(Gui.field(panel, "tablePopup"), "ラージオブジェクトの出力");
		assertEquals("ラージオブジェクトが指定されていません", Gui.answer(JOptionPane.OK_OPTION));
	}

	@Test
	public void execSqlRunsUpdatesSkipsSelectsCommitsRollsBackAndClears() throws Exception {
		Gui.selectNode(frame, "SQL実行");
		ExecSqlPanel panel = Gui.find(frame, ExecSqlPanel.class, p -> true);
		JTextArea sql = Gui.field(panel, "sqlText");
		JTextArea log = Gui.field(panel, "resultText");
		Gui.edt(() -> sql.setText("UPDATE ITEM SET NAME = 'a;b' WHERE SEQ = 1;\nSELECT * FROM ITEM"));
		Gui.clickAndWait(panel, "SQL実行");
		// The split keeps the semicolon inside the quoted literal, runs the UPDATE and logs its
		// count, and skips the SELECT.
		assertEquals("■実行\r\nUPDATE ITEM SET NAME = 'a;b' WHERE SEQ = 1\r\n更新件数：1\r\n■実行\r\n\nSELECT * FROM ITEM\r\n検索SQLはスキップします。\r\n",
				log.getText());
		Gui.clickAndWait(panel, "commit");

		Gui.edt(() -> sql.setText("DELETE FROM ITEM"));
		Gui.clickAndWait(panel, "SQL実行");
		// count() uses the application's own connection, so it sees the uncommitted DELETE;
		// rollback restores both rows and keeps the committed update.
		assertEquals(0, count("SELECT COUNT(*) FROM ITEM"));
		Gui.clickAndWait(panel, "rollback");
		assertEquals(2, count("SELECT COUNT(*) FROM ITEM"));
		assertEquals(1, count("SELECT COUNT(*) FROM ITEM WHERE NAME = 'a;b'"));
		assertTrue(log.getText().endsWith("■rollback\r\n"));

		Gui.clickAndWait(panel, "実行結果のクリア");
		assertEquals("", log.getText());
	}

	private int count(String sql) throws Exception {
		// Shares the application's session, so results include changes it has not committed.
		try (java.sql.Statement st = CommonVO.getInstance().getJdbcInfoVO().getConnection().createStatement()) {
			java.sql.ResultSet rs = st.executeQuery(sql);
			rs.next();
			return rs.getInt(1);
		}
	}
}
