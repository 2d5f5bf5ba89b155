/*
 * GUI tests that start the application frame, drive it through the Gui helper against databases
 * built in a temporary folder, and then check the shared CommonVO state. They cover connecting and
 * disconnecting, the prompt shown when no JDBC jar is set, and loading, filtering and applying a
 * connection list followed by a bulk search over its rows. tearDown stops the GUI after every
 * test.
 */
package tools.diffdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.WorkVO;
import tools.diffdb.view.dialog.BulkSearchDialog;
import tools.diffdb.view.panel.EnvPanel;

/**
 * 環境設定：接続、切断、接続先一覧、一括検索
 */
public class ConnectionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DiffDataBase frame;

	@After
	public void tearDown() throws Exception {
		Gui.stop();
	}

	@Test
	public void connectReadsTablesSynonymsAndViewsAndDisconnectCloses() throws Exception {
		// Builds a table with a comment, a view over it and a synonym for it, so each of the three
		// object lists gets one entry.
		String url = Gui.createDatabase(tmp.getRoot(),
				"CREATE TABLE EMP (ID NUMBER(5) PRIMARY KEY, NAME VARCHAR2(20))",
				"COMMENT ON TABLE EMP IS '社員'",
				"CREATE VIEW V_EMP AS SELECT NAME FROM EMP",
				"CREATE SYNONYM S_EMP FOR EMP");
		frame = Gui.start();
		Gui.connect(frame, url);

		WorkVO work = CommonVO.getInstance().getWorkVO();
		// The table comment is appended to the name in brackets; the synonym carries the comment
		// of the table it points to, while the view has none.
		assertEquals("EMP [社員]", work.getTableList().get(0).getDetailTableName());
		assertEquals(2, work.getTableList().get(0).getCommentList().size());
		assertEquals("S_EMP [社員]", work.getSynomymList().get(0).getDetailTableName());
		assertEquals("V_EMP", work.getViewList().get(0).getDetailTableName());
		// The title ends with the user and the URL in parentheses.
		assertTrue(frame.getTitle().endsWith("(scott " + url + ")"));

		// Disconnecting drops the connection and empties the loaded table list.
		Gui.clickAndWait(frame, "切断");
		assertNull(CommonVO.getInstance().getJdbcInfoVO().getConnection());
		assertTrue(CommonVO.getInstance().getWorkVO().getTableList().isEmpty());
	}

	@Test
	public void connectWithoutJarAsksForIt() throws Exception {
		frame = Gui.start();
		Gui.click(frame, "接続");
		// With no jar configured, connecting only shows this prompt and leaves the connection
		// unset.
		assertEquals("JDBCのjarファイルを指定してください。", Gui.answer(JOptionPane.OK_OPTION));
		assertNull(CommonVO.getInstance().getJdbcInfoVO().getConnection());
	}

	@Test
	public void connectionListFiltersAppliesAndBulkSearchesEachRow() throws Exception {
		// The two databases hold different values in T1, so the bulk search results show which
		// database each came from.
		String dev = Gui.createDatabase(tmp.newFolder("dev"), "CREATE TABLE T1 (A VARCHAR2(5))", "INSERT INTO T1 VALUES ('dev')");
		String stg = Gui.createDatabase(tmp.newFolder("stg"), "CREATE TABLE T1 (A VARCHAR2(5))", "INSERT INTO T1 VALUES ('stg')");
		File csv = tmp.newFile("list.csv");
		// Each CSV line holds a connection name, URL, user, password, driver class and jar path.
		Files.write(csv.toPath(), ("開発," + dev + ",scott,tiger," + Gui.STAND_IN_DRIVER + "," + Gui.STAND_IN_JAR + "\n"
				+ "検証," + stg + ",scott,tiger," + Gui.STAND_IN_DRIVER + "," + Gui.STAND_IN_JAR + "\n").getBytes(StandardCharsets.UTF_8));
		File evidenceDir = tmp.newFolder("evidence");
		frame = Gui.start();
		CommonVO.getInstance().setEvidenceOutDir(evidenceDir.getPath());

		EnvPanel env = Gui.find(frame, EnvPanel.class, p -> true);
		JTextField filter = Gui.field(env, "conNameFiltText");
		// 一覧を読み込む前のフィルタ入力は何もしない
		Gui.edt(() -> filter.setText("検"));
		Gui.edt(() -> filter.setText(""));

		List<AbstractButton> choose = Gui.findAll(frame, AbstractButton.class, b -> "選択".equals(b.getText()));
		// The second 選択 button opens a modal file chooser, so the click is queued with invokeLater
		// and Gui.choose picks the file.
		SwingUtilities.invokeLater(choose.get(1)::doClick);
		Gui.choose(csv);
		JTable list = Gui.find(env, JTable.class, t -> true);
		// The list loads asynchronously, so the test waits until both rows are in.
		Gui.waitFor(() -> list.getRowCount() == 2);

		// Filtering on 検 leaves only the 検証 row, so view row 0 is the stg database and applying it
		// must set stg's URL.
		Gui.edt(() -> filter.setText("検"));
		assertEquals(1, list.getRowCount());
		Gui.edt(() -> list.setRowSelectionInterval(0, 0));
		Gui.clickAndWait(frame, "接続先適用");
		assertEquals(stg, CommonVO.getInstance().getJdbcInfoVO().getJdbcUrl());

		Gui.edt(() -> filter.setText(""));
		// With the filter cleared, both rows are selected, so the bulk search runs once per
		// connection.
		Gui.edt(() -> list.setRowSelectionInterval(0, 1));
		Gui.click(frame, "一括検索");
		BulkSearchDialog dialog = Gui.waitWindow(BulkSearchDialog.class, d -> true);
		Gui.edt(() -> Gui.find(dialog, JTextArea.class, a -> true).setText("SELECT * FROM T1"));
		Gui.click(dialog, "実行");
		assertEquals("SQLの実行が完了しました。\r\nエビデンスをご確認ください。", Gui.answer(JOptionPane.OK_OPTION));
		JTable status = Gui.find(dialog, JTable.class, t -> true);
		// Each row reports one success, from the single SELECT run against its database.
		assertEquals("成功：1件　失敗：0件", status.getValueAt(0, 1));
		assertEquals("成功：1件　失敗：0件", status.getValueAt(1, 1));
		Gui.clickAndWait(dialog, "終了");

		// One evidence file is written per connection.
		assertEquals(2, evidenceDir.list().length);
		// The names and first values are sorted so that the assertion does not depend on the map's
		// iteration order; each evidence is named after its connection.
		List<String> values = CommonVO.getInstance().getWorkVO().getEvidenceMap().values().stream()
				.map(r -> r.get(0).getEvidenceName() + "=" + r.get(0).getRecordList().get(0).get("A")).sorted().collect(Collectors.toList());
		assertEquals("[一括出力（検証）=stg, 一括出力（開発）=dev]", values.toString());
	}
}
