/*
 * GUI tests of evidence capture, import, viewing and deletion against a database with an ORDERS
 * table and a view over it. setUp adds pattern P1, whose :SHOP parameter has the values 'A' and
 * 'B', connects, and then targets ORDERS with a WHERE clause using :SHOP and V_ORDERS with only a
 * sort. The helpers capture through the evidence panel, pick the newest entry of the shared
 * evidence map and render a record's NOTE column as text. tearDown turns the zip flag back on
 * because ApplicationConfigVO is a singleton that one test changes.
 */
package tools.diffdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.diffdb.model.vo.ApplicationConfigVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ConditionVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableEvidenceVO;
import tools.diffdb.model.vo.TableExecPlanVO;
import tools.diffdb.view.dialog.GetEvidenceWorkDialog;
import tools.diffdb.view.dialog.ImportEvidenceDialog;
import tools.diffdb.view.panel.EvidencePanel;
import tools.diffdb.view.panel.EvidenceViewPanel;
import tools.diffdb.view.panel.MainTreePanel;

/**
 * エビデンス：出力先、出力、取り込み、表示、削除
 */
public class EvidenceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DiffDataBase frame;

	private File evidenceDir;

	private PatternVO pattern;

	@Before
	public void setUp() throws Exception {
		// The primary key is declared as (NO, SHOP), not in column order, and the rows are
		// inserted out of key order so that the ORDER BY in the generated SQL shows in the
		// results.
		String url = Gui.createDatabase(tmp.newFolder("db"),
				"CREATE TABLE ORDERS (SHOP VARCHAR2(4), NO NUMBER(8), NOTE VARCHAR2(10), PRIMARY KEY (NO, SHOP))",
				"INSERT INTO ORDERS VALUES ('A', 2, 'a2')",
				"INSERT INTO ORDERS VALUES ('B', 1, 'b1')",
				"INSERT INTO ORDERS VALUES ('A', 1, 'a1')",
				"CREATE VIEW V_ORDERS AS SELECT NO, NOTE FROM ORDERS");
		evidenceDir = tmp.newFolder("evidence");
		frame = Gui.start();
		Gui.addPattern(frame, "P1");
		pattern = CommonVO.getInstance().getPatternList().get(0);
		pattern.getParameterList().get(0).setParameterName(":SHOP");
		pattern.getParameterList().get(0).setValueList(new ArrayList<String>(Arrays.asList("'A'", "'B'")));
		// The connection is made before plan, which looks up each table's exec plan entry in the
		// pattern.
		Gui.connect(frame, url);
		plan("ORDERS", "SHOP = :SHOP", "");
		plan("V_ORDERS", "", "NOTE DESC");
	}

	@After
	public void tearDown() throws Exception {
		ApplicationConfigVO.getInstance().setEvidenceZipFlag(true);
		Gui.stop();
	}

	/**
	 * Adds a condition named after the table to the pattern, attaches it to that table's exec plan
	 * and marks the table as a target.
	 */
	private void plan(String table, String where, String sort) {
		ConditionVO condition = new ConditionVO();
		condition.setConditionName(table);
		condition.setCondition(where);
		condition.setSort(sort);
		pattern.getConditionList().add(condition);
		TableExecPlanVO plan = pattern.getTableExecPlanMap().get(table);
		plan.setTargetFlag(true);
		plan.setConditionVO(condition);
	}

	/** エビデンスの出力先を選ぶ */
	private void chooseFolder() throws Exception {
		Gui.selectNode(frame, "エビデンス");
		Gui.click(frame, "選択");
		Gui.choose(evidenceDir);
		// Running an empty task on the event thread waits until the folder choice, and the
		// evidence loading it starts, have been processed.
		Gui.edt(() -> {});
	}

	/** 「エビデンス出力」を押し、作業ダイアログを閉じる */
	private List<TableEvidenceVO> capture(boolean bothValues) throws Exception {
		Gui.selectNode(frame, "エビデンス");
		JTable table = Gui.find(Gui.find(frame, EvidencePanel.class, p -> true), JTable.class, t -> true);
		Gui.edt(() -> {
			// Column 0 marks the first row for output; column 4 decides whether both :SHOP values
			// are used, which gives four records instead of two.
			table.setValueAt(Boolean.TRUE, 0, 0);
			table.setValueAt(bothValues, 0, 4);
		});
		// The map is updated after the work dialog closes, so the test waits for its size to grow
		// by one instead of reading it at once.
		int before = CommonVO.getInstance().getWorkVO().getEvidenceMap().size();
		Gui.click(frame, "エビデンス出力");
		GetEvidenceWorkDialog work = Gui.waitWindow(GetEvidenceWorkDialog.class, d -> true);
		Gui.waitFor(() -> Gui.find(work, AbstractButton.class, b -> "閉じる".equals(b.getText())) != null);
		Gui.clickAndWait(work, "閉じる");
		// ダイアログが閉じた後のツリーの更新を待つ
		Gui.edt(() -> {});
		Gui.waitFor(() -> CommonVO.getInstance().getWorkVO().getEvidenceMap().size() == before + 1);
		return newest();
	}

	private List<TableEvidenceVO> newest() {
		Map<String, List<TableEvidenceVO>> map = CommonVO.getInstance().getWorkVO().getEvidenceMap();
		// Takes the greatest key in string order, which the tests rely on being the latest
		// capture.
		return map.get(map.keySet().stream().sorted().reduce((a, b) -> b).get());
	}

	private TableEvidenceVO record(List<TableEvidenceVO> evidence, String table, int valuePos) {
		// findFirst().get() throws if no record matches, which fails the test.
		return evidence.stream().filter(r -> r.getTableName().equals(table) && r.getValuePos() == valuePos).findFirst().get();
	}

	private String rows(TableEvidenceVO record) {
		StringBuilder sb = new StringBuilder();
		for (Map<String, String> row : record.getRecordList()) {
			// For example, ORDERS with 'A' gives "a1 a2".
			sb.append(row.get("NOTE")).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void captureSubstitutesParametersOrdersByKeyOrSortAndReloadsInBothFormats() throws Exception {
		chooseFolder();
		List<TableEvidenceVO> evidence = capture(true);
		// Four records are expected: two target tables times two :SHOP values.
		assertEquals(4, evidence.size());
		TableEvidenceVO orders = record(evidence, "ORDERS", 1);
		// ORDERS has no sort, so it is ordered by its primary key in declared order, NO then SHOP,
		// which puts a1 before a2; valuePos 1 replaces :SHOP with the first value 'A'.
		assertEquals("SELECT * FROM ORDERS WHERE SHOP = 'A' ORDER BY NO,SHOP", orders.getSql());
		assertEquals("a1 a2", rows(orders));
		assertEquals("[NO, SHOP]", orders.getPrimaryKeyList().toString());
		assertEquals("b1", rows(record(evidence, "ORDERS", 2)));
		TableEvidenceVO view = record(evidence, "V_ORDERS", 2);
		assertEquals("SELECT * FROM V_ORDERS ORDER BY NOTE DESC", view.getSql());
		// The view has no WHERE clause, so all three rows come back, sorted by NOTE descending.
		assertEquals("b1 a2 a1", rows(view));
		String[] files = evidenceDir.list();
		assertEquals(1, files.length);
		// With the zip flag on, one capture is one file named evidence_ followed by 17 digits.
		assertTrue(files[0].matches("evidence_[0-9]{17}\\.data"));
		JTree tree = Gui.find(frame, JTree.class, t -> true);
		// The evidence node is the root's third child, and its first child is labeled with the
		// record's key.
		TreeNode evidenceNode = (TreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 2);
		assertEquals(evidence.get(0).getKeyValue(), evidenceNode.getChildAt(0).toString());

		ApplicationConfigVO.getInstance().setEvidenceZipFlag(false);
		// With zip off and only one :SHOP value, the second capture has two records, each pointing
		// to an existing file.
		List<TableEvidenceVO> xml = capture(false);
		assertEquals(2, xml.size());
		assertTrue(new File(xml.get(0).getEvidenceFileName()).isFile());

		// After the map is cleared, choosing the folder again reloads only the format the zip flag
		// selects: with it off only the second capture comes back, and with it on only the first,
		// which alone has a valuePos 2 record.
		CommonVO.getInstance().getWorkVO().getEvidenceMap().clear();
		chooseFolder();
		assertEquals(1, CommonVO.getInstance().getWorkVO().getEvidenceMap().size());
		assertEquals("a1 a2", rows(record(newest(), "ORDERS", 1)));
		ApplicationConfigVO.getInstance().setEvidenceZipFlag(true);
		chooseFolder();
		assertEquals(1, CommonVO.getInstance().getWorkVO().getEvidenceMap().size());
		assertEquals("b1", rows(record(newest(), "ORDERS", 2)));
	}

	@Test
	public void captureWithoutConnectionSaysSo() throws Exception {
		Gui.selectNode(frame, "環境設定");
		// Disconnects from the environment settings node before trying to capture.
		Gui.clickAndWait(frame, "切断");
		Gui.selectNode(frame, "エビデンス");
		Gui.click(frame, "エビデンス出力");
		assertEquals("データベースに接続されていません", Gui.answer(JOptionPane.OK_OPTION));
	}

	@Test
	public void csvImportsAsEvidenceOfAChosenTable() throws Exception {
		chooseFolder();
		File csv = tmp.newFile("orders.csv");
		// A header row, two data rows, a blank line that is skipped, and a quoted value containing
		// a comma that stays one value.
		Files.write(csv.toPath(), "SHOP,NO,NOTE\nC,9,c9\n\nD,8,\"d,8\"\n".getBytes(StandardCharsets.UTF_8));
		Gui.selectNode(frame, "エビデンス");
		Gui.click(frame, "エビデンス取り込み");
		ImportEvidenceDialog dialog = Gui.waitWindow(ImportEvidenceDialog.class, d -> true);
		Gui.click(dialog, "追加");
		Gui.choose(csv);
		JTable table = Gui.find(dialog, JTable.class, t -> true);
		Gui.waitFor(() -> table.getRowCount() == 1);
		Gui.edt(() -> {
			table.changeSelection(0, 0, false, false);
			List<JComboBox> combos = Gui.findAll(dialog, JComboBox.class, c -> true);
			combos.get(0).setSelectedItem("P1");
			// Picks pattern P1 and ORDERS as the target for the selected file row.
			combos.get(1).setSelectedItem("TABLE:ORDERS");
		});
		Gui.clickAndWait(dialog, "設定");
		Gui.clickAndWait(dialog, "エビデンス取込");

		TableEvidenceVO record = newest().get(0);
		assertEquals("P1", record.getPatternName());
		assertEquals("ORDERS", record.getTableName());
		// The table type and primary key come from the connected table, not from the CSV.
		assertEquals(1, record.getTableType());
		assertEquals("[NO, SHOP]", record.getPrimaryKeyList().toString());
		assertEquals("c9 d,8", rows(record));
		assertEquals(1, evidenceDir.list().length);
	}

	@Test
	public void evidenceNodeShowsRowsAndDeleteRemovesFileAndNode() throws Exception {
		chooseFolder();
		String key = capture(false).get(0).getKeyValue();
		Gui.selectNode(frame, "エビデンス", key);
		EvidenceViewPanel view = Gui.find(frame, EvidenceViewPanel.class, p -> p.isShowing());
		JTable list = Gui.field(view, "evidenceList");
		JTable data = Gui.field(view, "dataList");
		// Two rows, one for each target table of the single-value capture.
		assertEquals(2, list.getRowCount());
		Gui.edt(() -> list.changeSelection(0, 0, false, false));
		assertTrue(data.getRowCount() > 0);

		// Deletes through the evidence node's popup menu and confirms.
		Gui.click(Gui.field(Gui.find(frame, MainTreePanel.class, p -> true), "evidencePopup"), "エビデンスの削除");
		assertEquals("エビデンス結果を削除しますが宜しいですか？", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor(() -> evidenceDir.list().length == 0);
		// ファイルの削除の後、同じ処理の中でエビデンスの一覧から外れる
		Gui.edt(() -> {});
		assertFalse(CommonVO.getInstance().getWorkVO().getEvidenceMap().containsKey(key));
	}
}
