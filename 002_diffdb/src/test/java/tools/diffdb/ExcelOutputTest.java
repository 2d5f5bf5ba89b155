/*
 * GUI tests of Excel output that build evidence records in memory instead of querying a database,
 * put them into the shared evidence map and refresh the tree. excel selects the matching evidence
 * nodes and triggers the popup's Excel output; each test then adjusts the OutputConfigDialog, and
 * output presses OK, waits for the work dialog and opens the single .xls written, which row and
 * sheets turn into strings for comparison. The tests cover one evidence, a diff of two, master and
 * template files with a chosen file name, cancel, excluded columns with forced keys, and the
 * allowed selection counts.
 */
package tools.diffdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.TableEvidenceVO;
import tools.diffdb.view.dialog.DiffEvidenceWorkDialog;
import tools.diffdb.view.dialog.OutputConfigDialog;
import tools.diffdb.view.panel.MainTreePanel;

/**
 * Excel出力：1つのエビデンスの出力と2つのエビデンスの比較
 */
public class ExcelOutputTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DiffDataBase frame;

	private File evidenceDir;

	@Before
	public void setUp() throws Exception {
		evidenceDir = tmp.newFolder("evidence");
		frame = Gui.start();
		// Workbooks are written under this folder, either in its temp subfolder or directly in it,
		// depending on the options.
		CommonVO.getInstance().setEvidenceOutDir(evidenceDir.getPath());
	}

	@After
	public void tearDown() throws Exception {
		Gui.stop();
	}

	/** エビデンスを1つ作り、ツリーに載せる */
	private String evidence(long time, String... rows) throws Exception {
		// Builds one ORDERS record of pattern P1 with key column ID; callers pass distinct times
		// so that each call gets its own key.
		TableEvidenceVO record = new TableEvidenceVO();
		record.setPatternName("P1");
		record.setTableName("ORDERS");
		record.setTableType(TableEvidenceVO.TABLE_TYPE_TABLE);
		record.setValuePos(1);
		record.setExecDateTime(new Date(time));
		record.setPrimaryKeyList(Arrays.asList("ID"));
		record.setForcePrimaryKeyList(new ArrayList<String>());
		record.setColumnList(Arrays.asList("ID", "NAME", "STATUS"));
		record.setExecResult(true);
		record.setSql("SELECT * FROM ORDERS ORDER BY ID");
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (String row : rows) {
			// The -1 limit keeps trailing empty fields, and each empty field becomes null, so
			// "2,,2" gives a null NAME.
			String[] values = row.split(",", -1);
			Map<String, String> map = new HashMap<String, String>();
			String[] columns = { "ID", "NAME", "STATUS" };
			for (int i = 0; i < columns.length; i++) {
				map.put(columns[i], values[i].isEmpty() ? null : values[i]);
			}
			records.add(map);
		}
		record.setRecordList(records);
		List<TableEvidenceVO> list = new ArrayList<TableEvidenceVO>();
		list.add(record);
		// Registered directly in the map; the tree's evidence node is then rebuilt on the event
		// thread so that the new key shows as a node.
		CommonVO.getInstance().getWorkVO().getEvidenceMap().put(record.getKeyValue(), list);
		Gui.edt(() -> Gui.find(frame, MainTreePanel.class, p -> true).refreshEvidenceNode());
		return record.getKeyValue();
	}

	/** エビデンスのノードを選び、右クリックメニューの「Excel出力」を押す */
	private void excel(String... keys) throws Exception {
		JTree tree = Gui.find(frame, JTree.class, t -> true);
		Gui.edt(() -> {
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			// The evidence node is the root's third child.
			TreeNode evidence = root.getChildAt(2);
			List<TreePath> paths = new ArrayList<TreePath>();
			for (int i = 0; i < evidence.getChildCount(); i++) {
				if (Arrays.asList(keys).contains(evidence.getChildAt(i).toString())) {
					paths.add(new TreePath(new Object[] { root, evidence, evidence.getChildAt(i) }));
				}
			}
			// Paths are added in tree order, not in the order in which the keys were passed.
			tree.setSelectionPaths(paths.toArray(new TreePath[0]));
		});
		Gui.click(Gui.field(Gui.find(frame, MainTreePanel.class, p -> true), "evidencePopup"), "Excel出力");
	}

	/** 出力設定のダイアログを設定してOKを押し、作業の終わりを待って出力されたブックを開く */
	private HSSFWorkbook output(OutputConfigDialog config, File dir) throws Exception {
		Gui.click(config, "OK");
		DiffEvidenceWorkDialog work = Gui.waitWindow(DiffEvidenceWorkDialog.class, d -> true);
		// Polls until the work dialog shows its close button, answering the failure message if one
		// appears in the meantime.
		while (Gui.call(() -> Gui.find(work, AbstractButton.class, b -> "閉じる".equals(b.getText()))) == null) {
			// 表計算ソフトを開けない環境では、ブックを書いた後でそのことが表示される
			if (Gui.call(() -> Gui.find(work, AbstractButton.class, b -> "閉じる".equals(b.getText()))) == null && messageShown()) {
				assertEquals("EXCELファイルの出力に失敗しました", Gui.answer(JOptionPane.OK_OPTION));
			}
			// A short pause between polls.
			Thread.sleep(50);
		}
		Gui.clickAndWait(work, "閉じる");
		File[] files = dir.listFiles((d, name) -> name.endsWith(".xls"));
		// Exactly one workbook must have been written in the folder.
		assertEquals(1, files.length);
		// The workbook reads the whole stream in its constructor, so it stays usable after the
		// stream is closed.
		try (FileInputStream in = new FileInputStream(files[0])) {
			return new HSSFWorkbook(in);
		}
	}

	private boolean messageShown() {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			// True when a visible dialog holds a JOptionPane.
			if (w.isShowing() && w instanceof JDialog && Gui.find(w, JOptionPane.class, p -> true) != null) {
				return true;
			}
		}
		return false;
	}

	private OutputConfigDialog config() throws Exception {
		return Gui.waitWindow(OutputConfigDialog.class, d -> true);
	}

	private void check(OutputConfigDialog config, String label, boolean on) throws Exception {
		JCheckBox box = Gui.find(config, JCheckBox.class, c -> label.equals(c.getText()));
		Gui.edt(() -> {
			// Clicking only on a change fires the same listeners a user click would, and leaves a
			// box that already matches alone.
			if (box.isSelected() != on) {
				box.doClick();
			}
		});
	}

	/** マスタファイルとテンプレートファイルを使う設定にし、「ファイルを開く」で選ぶ */
	private void pickFiles(OutputConfigDialog config, File master, File template) throws Exception {
		// The first open button is for the master file and the second for the template; each
		// checkbox is ticked before its button is pressed.
		List<AbstractButton> open = Gui.findAll(config, AbstractButton.class, b -> "ファイルを開く".equals(b.getText()));
		check(config, "マスタファイルを使用する", true);
		// The chooser is modal, so the click is queued and Gui.choose answers it.
		SwingUtilities.invokeLater(open.get(0)::doClick);
		Gui.choose(master);
		check(config, "テンプレートファイルを使用する", true);
		SwingUtilities.invokeLater(open.get(1)::doClick);
		Gui.choose(template);
	}

	private void type(OutputConfigDialog config, String field, String text) throws Exception {
		JTextField f = Gui.field(config, field);
		Gui.edt(() -> f.setText(text));
	}

	/** シートの行を「列=値」の並びで返す（コメントは{}で、太字は*で示す） */
	private String row(Sheet sheet, int index) {
		StringBuilder sb = new StringBuilder();
		for (Cell c : sheet.getRow(index)) {
			// Only existing cells are listed, each with its column index, so a row reads like
			// "3=2:完了{1:新規}*".
			sb.append(c.getColumnIndex()).append('=').append(new DataFormatter().formatCellValue(c));
			if (c.getCellComment() != null) {
				sb.append('{').append(c.getCellComment().getString().getString()).append('}');
			}
			if (sheet.getWorkbook().getFontAt(c.getCellStyle().getFontIndex()).getBold()) {
				sb.append('*');
			}
			sb.append(' ');
		}
		return sb.toString().trim();
	}

	private List<String> sheets(HSSFWorkbook wb) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < wb.getNumberOfSheets(); i++) {
			names.add(wb.getSheetName(i));
		}
		return names;
	}

	@Test
	public void singleEvidenceGivesSummaryAndItsOwnSheet() throws Exception {
		// Rows "1,a,1" and "2,,2"; with a single evidence selected, the diff option is disabled.
		excel(evidence(1000000000000L, "1,a,1", "2,,2"));
		OutputConfigDialog config = config();
		assertTrue(!Gui.find(config, JCheckBox.class, c -> "差分のエビデンスを出力する".equals(c.getText())).isEnabled());
		// The configured null text replaces the null NAME in the output.
		type(config, "nullString", "(null)");
		HSSFWorkbook wb = output(config, new File(evidenceDir, "temp"));
		// With no file name given, the name is Evidence followed by eight digits, an underscore
		// and six digits in parentheses.
		assertTrue(new File(evidenceDir, "temp").listFiles()[0].getName().matches("Evidence\\(\\d{8}_\\d{6}\\)\\.xls"));
		assertEquals("[summary, T1_ORDERS]", sheets(wb).toString());
		assertEquals("0=P1 1=ORDERS 2=1", row(wb.getSheet("summary"), 1));
		Sheet sheet = wb.getSheet("T1_ORDERS");
		// Row 7 holds the column headers from column 1 on, and row 9 holds the second data row.
		assertEquals("1=ID 2=NAME 3=STATUS", row(sheet, 7));
		assertEquals("1=2 2=(null) 3=2", row(sheet, 9));
	}

	@Test
	public void diffMarksChangedAddedAndDeletedRowsMatchedByKey() throws Exception {
		// A 30000-character NAME that the output cannot put into one cell.
		String longValue = new String(new char[30000]).replace('\0', 'x');
		// Rows are matched by ID: 4 exists only after (added), 2 and 1 changed, and 3 exists only
		// before (deleted).
		String before = evidence(1000000000000L, "1,a,1", "2,b,1", "3,c,2");
		String after = evidence(1000000001000L, "4,d,1", "2,B,2", "1," + longValue + ",1");
		excel(after, before);
		OutputConfigDialog config = config();
		// With before values kept out of comments, a changed cell holds [before] and [after] lines
		// joined by CRLF.
		check(config, "変更前の値はコメントで出力する", false);
		File dir = new File(evidenceDir, "temp");
		HSSFWorkbook wb = output(config, dir);
		// The B, A and D sheets hold the before, after and diff rows.
		assertEquals("[summary, B1_ORDERS, A1_ORDERS, D1_ORDERS]", sheets(wb).toString());
		assertEquals("0=P1 1=ORDERS 2=1 3=比較成功 4=○ 5=○ 6=○", row(wb.getSheet("summary"), 1));
		Sheet diff = wb.getSheet("D1_ORDERS");
		// Diff rows follow the order of the after evidence, with deleted rows appended at the end.
		assertEquals("0=追加 1=4 2=d 3=1", row(diff, 11));
		assertEquals("0=変更 1=2 2=[before]\r\nb\r\n[after]\r\nB 3=[before]\r\n1\r\n[after]\r\n2", row(diff, 12));
		// In the cell, the long value is replaced by a notice, and its full text is written to a
		// file under the workbook's _data folder.
		assertTrue(row(diff, 13).startsWith("0=変更 1=1 2=[before]\r\na\r\n[after]\r\nセルに出力可能な文字列の上限を超えました。"));
		assertEquals("0=削除 1=3 2=c 3=2", row(diff, 14));
		File data = new File(dir.listFiles((d, n) -> n.endsWith(".xls"))[0].getPath() + "_data/A/1_ORDERS/14_3");
		assertEquals(longValue, new String(Files.readAllBytes(data.toPath())));
	}

	@Test
	public void masterTemplateAndFileNameOptionsTakeEffect() throws Exception {
		File master = tmp.newFile("master.txt");
		// The master line gives table, column and code list, written in MS932.
		Files.write(master.toPath(), "ORDERS,STATUS,1:新規/2:完了\n".getBytes(Charset.forName("MS932")));
		File template = tmp.newFile("template.xls");
		// A template workbook with the single sheet 表紙, which ends up first in the output.
		try (HSSFWorkbook wb = new HSSFWorkbook(); java.io.FileOutputStream out = new java.io.FileOutputStream(template)) {
			wb.createSheet("表紙");
			wb.write(out);
		}
		String before = evidence(1000000000000L, "1,a,1");
		String after = evidence(1000000001000L, "1,a,2");
		excel(before, after);
		OutputConfigDialog config = config();
		pickFiles(config, master, template);
		check(config, "出力ファイル名を指定する", true);
		type(config, "excelFileName", "受注");
		HSSFWorkbook wb = output(config, evidenceDir);
		assertTrue(evidenceDir.listFiles((d, n) -> n.endsWith(".xls"))[0].getName().startsWith("受注("));
		assertEquals("[表紙, summary, B1_ORDERS, A1_ORDERS, D1_ORDERS]", sheets(wb).toString());
		// STATUS 1 is shown with its master text and in bold.
		assertEquals("1=1 2=a 3=1:新規*", row(wb.getSheet("B1_ORDERS"), 8));
		// Comments for before values are on by default, so the old 1:新規 appears as a comment.
		assertEquals("0=変更 1=1 2=a 3=2:完了{1:新規}*", row(wb.getSheet("D1_ORDERS"), 11));
	}

	@Test
	public void cancelKeepsTheFilesPickedWithTheOpenButtonsOutOfTheSettings() throws Exception {
		File master = tmp.newFile("master.txt");
		File template = tmp.newFile("template.xls");
		excel(evidence(1000000000000L, "1,a,1"));
		OutputConfigDialog config = config();
		pickFiles(config, master, template);
		// Waits until the template path reaches the field, so that the chooser has finished before
		// Cancel is pressed.
		Gui.waitFor(() -> Gui.call(() -> ((JTextField) Gui.field(config, "tempFile")).getText()).endsWith("template.xls"));
		Gui.clickAndWait(config, "Cancel");
		// Cancel leaves the saved output settings without the picked paths.
		assertNull(CommonVO.getInstance().getOutConfigVO().getMasterFilePath());
		assertNull(CommonVO.getInstance().getOutConfigVO().getTempFilePath());
	}

	@Test
	public void excludedColumnsAreIgnoredAndForcedKeysMatchRows() throws Exception {
		String before = evidence(1000000000000L, "1,a,1", "2,b,1");
		String after = evidence(1000000001000L, "2,b,2", "1,A,1");
		for (String key : new String[] { before, after }) {
			TableEvidenceVO record = CommonVO.getInstance().getWorkVO().getEvidenceMap().get(key).get(0);
			// Made into views without primary keys, so that rows can only be matched through the
			// forced key.
			record.setTableType(TableEvidenceVO.TABLE_TYPE_VIEW);
			record.setPrimaryKeyList(new ArrayList<String>());
		}
		excel(before, after);
		OutputConfigDialog config = config();
		check(config, "差分比較で処理前後の値に差分があっても無視するカラム", true);
		// Lower-case names still match ORDERS and STATUS.
		type(config, "excludeColumns", "orders.status");
		check(config, "強制的にプライマリーキーを変更する", true);
		// Given as pattern, table and column, here P1, ORDERS and ID in lower case.
		type(config, "forcePrimaryKeys", "p1.orders:id");
		Sheet diff = output(config, new File(evidenceDir, "temp")).getSheet("D1_ORDERS");
		assertEquals("0=比較対象外カラム 1=STATUS", row(diff, 6));
		assertEquals("0=強制プライマリーキー 1=ID", row(diff, 8));
		// ID 2 changed only STATUS, which is excluded, so the row is not marked as changed.
		assertEquals("0= 1=2 2=b 3=2", row(diff, 11));
		// ID 1 changed NAME from a to A, which is shown with the old value as a comment.
		assertEquals("0=変更 1=1 2=A{a} 3=1", row(diff, 12));
	}

	@Test
	public void outputNeedsOneOrTwoEvidences() throws Exception {
		// Three selected evidences are refused with a message.
		excel(evidence(1000000000000L), evidence(1000000001000L), evidence(1000000002000L));
		assertEquals("エビデンスの比較は２つまで選択可能です", Gui.answer(JOptionPane.OK_OPTION));
		// With a non-evidence node selected, no evidence counts as selected.
		Gui.selectNode(frame, "環境設定");
		Gui.click(Gui.field(Gui.find(frame, MainTreePanel.class, p -> true), "evidencePopup"), "Excel出力");
		assertEquals("出力対象のエビデンスを選択して下さい", Gui.answer(JOptionPane.OK_OPTION));
	}
}
