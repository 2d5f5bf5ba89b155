/*
 * Exercises the retrieval pattern screens end to end through Gui. Each test opens a fresh main
 * window, adds a pattern, selects a node under the environment settings tree and presses buttons,
 * then checks the shared CommonVO model objects the panels edit. Buttons whose action asks for
 * confirmation are pressed with click() and answered with answer(), and model changes made after
 * the dialog closes are awaited with waitFor(). The last test also builds a database and connects,
 * so that the execution settings table lists real objects.
 */
package tools.diffdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ConditionVO;
import tools.diffdb.model.vo.ParameterVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableExecPlanVO;
import tools.diffdb.view.dialog.PatternDialog;
import tools.diffdb.view.panel.ConditionPanel;
import tools.diffdb.view.panel.FreeSqlPanel;
import tools.diffdb.view.panel.MainTreePanel;
import tools.diffdb.view.panel.ParameterPanel;
import tools.diffdb.view.panel.PatternExecPanel;
import tools.diffdb.view.panel.PatternPanel;

/**
 * 取得パターン：追加、変更、削除、パラメータ、条件、任意SQL、実行設定
 */
public class PatternTest {

	/**
	 * Gives each test a new folder, used here only for database files.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DiffDataBase frame;

	@After
	public void tearDown() throws Exception {
		Gui.stop();
	}

	/**
	 * Filtering on isShowing returns the panel for the currently selected tree node; the result is
	 * null when none is showing.
	 */
	private <T> T shown(Class<T> type) {
		return type.cast(Gui.find(frame, java.awt.Component.class, c -> type.isInstance(c) && c.isShowing()));
	}

	/**
	 * Reads the panel's private text component by reflection and sets its text on the event
	 * dispatch thread, where the panel's button actions later read it.
	 */
	private void setText(java.awt.Container panel, String fieldName, String text) throws Exception {
		JTextComponent field = Gui.field(panel, fieldName);
		Gui.edt(() -> field.setText(text));
	}

	@Test
	public void patternIsAddedRenamedAndDeleted() throws Exception {
		frame = Gui.start();
		Gui.selectNode(frame, "環境設定");
		Gui.click(Gui.field(Gui.find(frame, MainTreePanel.class, p -> true), "envPopup"), "取得パターンの追加");
		PatternDialog dialog = Gui.waitWindow(PatternDialog.class, d -> true);
		// Registering with an empty name raises a modal message, so the button is pressed without
		// waiting.
		Gui.click(dialog, "登録");
		assertEquals("取得パターン名を入力してください", Gui.answer(JOptionPane.OK_OPTION));
		Gui.edt(() -> Gui.find(dialog, JTextField.class, t -> true).setText("P1"));
		Gui.clickAndWait(dialog, "登録");

		JTree tree = Gui.selectNode(frame, "環境設定", "P1");
		TreeNode node = (TreeNode) tree.getSelectionPath().getLastPathComponent();
		// A new pattern gets these four child nodes in this fixed order.
		assertEquals("実行設定,任意SQLマスタ,条件マスタ,パラメータマスタ", node.getChildAt(0) + "," + node.getChildAt(1) + ","
				+ node.getChildAt(2) + "," + node.getChildAt(3));

		setText(shown(PatternPanel.class), "patternText", "P2");
		Gui.clickAndWait(frame, "変更");
		assertEquals("P2", CommonVO.getInstance().getPatternList().get(0).getPatternName());
		// Selecting the new label also proves the tree node was renamed, since selectNode fails on
		// a missing label.
		Gui.selectNode(frame, "環境設定", "P2");

		Gui.click(frame, "削除");
		assertEquals("削除して宜しいですか？", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor(() -> CommonVO.getInstance().getPatternList().isEmpty());
		// After deletion, the environment settings node, the root's first child, has no pattern
		// children left.
		assertEquals(0, ((TreeNode) tree.getModel().getChild(tree.getModel().getRoot(), 0)).getChildCount());
	}

	@Test
	public void parameterRowsColumnsAndValuesAreEdited() throws Exception {
		frame = Gui.start();
		Gui.addPattern(frame, "P1");
		Gui.selectNode(frame, "環境設定", "P1", "パラメータマスタ");
		JTable table = Gui.find(shown(ParameterPanel.class), JTable.class, t -> true);
		List<ParameterVO> parameters = CommonVO.getInstance().getPatternList().get(0).getParameterList();

		// After a column is added, row 0 has two value cells. Setting column 2 gives the value
		// list ["", "20"], so table column 1 maps to list index 0 and column 2 to index 1.
		Gui.clickAndWait(frame, "列の追加");
		Gui.edt(() -> {
			table.changeSelection(0, 0, false, false);
			table.setValueAt(":ID", 0, 0);
			table.changeSelection(0, 2, false, false);
			table.setValueAt("20", 0, 2);
		});
		assertEquals(":ID", parameters.get(0).getParameterName());
		assertEquals("[, 20]", parameters.get(0).getValueList().toString());

		Gui.clickAndWait(frame, "行の追加");
		assertEquals(2, parameters.size());
		// A newly added row has a null parameter name, so the delete confirmation names it by row
		// number, "(2行目)".
		assertNull(parameters.get(1).getParameterName());
		Gui.edt(() -> table.changeSelection(1, 0, false, false));
		Gui.click(frame, "行の削除");
		assertEquals("[(2行目)]を削除して宜しいですか？", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor(() -> parameters.size() == 1);

		// Column 0 holds the parameter name and cannot be deleted; deleting column 1, "値1", drops
		// list index 0, leaving ["20"].
		Gui.edt(() -> table.changeSelection(0, 0, false, false));
		Gui.click(frame, "列の削除");
		assertEquals("パラメータ名は削除できません", Gui.answer(JOptionPane.OK_OPTION));
		Gui.edt(() -> table.changeSelection(0, 1, false, false));
		Gui.click(frame, "列の削除");
		assertEquals("値1を削除して宜しいですか？", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor(() -> parameters.get(0).getValueList().size() == 1);
		assertEquals("[20]", parameters.get(0).getValueList().toString());
	}

	@Test
	public void conditionIsAddedChangedInPlaceAndDetachedOnDelete() throws Exception {
		frame = Gui.start();
		Gui.addPattern(frame, "P1");
		PatternVO pattern = CommonVO.getInstance().getPatternList().get(0);
		Gui.selectNode(frame, "環境設定", "P1", "条件マスタ");
		ConditionPanel panel = shown(ConditionPanel.class);

		Gui.click(frame, "新規追加");
		// Adding with an empty condition name is refused before anything is stored.
		assertEquals("条件名を入力してください", Gui.answer(JOptionPane.OK_OPTION));
		setText(panel, "tfConditionName", "C1");
		setText(panel, "taCondition", "ID = :ID");
		setText(panel, "taSort", "ID");
		Gui.clickAndWait(frame, "新規追加");
		ConditionVO condition = pattern.getConditionList().get(0);
		// A plan referring to the condition is put straight into the model, so the test can check
		// how changing and deleting the condition affect plans.
		TableExecPlanVO plan = new TableExecPlanVO();
		plan.setConditionVO(condition);
		pattern.getTableExecPlanMap().put("EMP", plan);

		JTable table = Gui.find(panel, JTable.class, t -> true);
		Gui.edt(() -> table.changeSelection(0, 0, false, false));
		setText(panel, "taSort", "NAME DESC");
		Gui.clickAndWait(frame, "変更");
		// Changing updates the existing ConditionVO in place, so the plan sees the new sort
		// without being touched.
		assertSame(condition, pattern.getConditionList().get(0));
		assertEquals("NAME DESC", plan.getConditionVO().getSort());

		Gui.edt(() -> table.changeSelection(0, 0, false, false));
		Gui.click(frame, "削除");
		assertEquals("削除して宜しいですか？", Gui.answer(JOptionPane.YES_OPTION));
		Gui.waitFor(() -> pattern.getConditionList().isEmpty());
		// Deleting the condition clears references to it from the plans instead of leaving them
		// pointing at the removed object.
		assertNull(plan.getConditionVO());
	}

	@Test
	public void renamedFreeSqlKeepsItsPlanAndPanelFollowsPatternRename() throws Exception {
		frame = Gui.start();
		Gui.addPattern(frame, "P1");
		PatternVO pattern = CommonVO.getInstance().getPatternList().get(0);
		Gui.selectNode(frame, "環境設定", "P1", "任意SQLマスタ");
		FreeSqlPanel panel = shown(FreeSqlPanel.class);
		setText(panel, "tfFreeSqlName", "FS1");
		setText(panel, "taFreeSql", "SELECT 1 FROM DUAL");
		Gui.clickAndWait(frame, "新規追加");

		Gui.selectNode(frame, "環境設定", "P1", "実行設定");
		JTable exec = Gui.find(shown(PatternExecPanel.class), JTable.class, t -> true);
		Gui.edt(() -> {
			// The test relies on row 0 being FS1, since no database is connected. Ticking column 0
			// sets the target flag of the plan keyed by the free SQL name.
			exec.setValueAt(Boolean.TRUE, 0, 0);
			exec.changeSelection(0, 0, false, false);
		});
		assertTrue(pattern.getTableExecPlanMap().get("FS1").getTargetFlag());

		Gui.selectNode(frame, "環境設定", "P1", "任意SQLマスタ");
		JTable table = Gui.find(panel, JTable.class, t -> true);
		Gui.edt(() -> table.changeSelection(0, 0, false, false));
		setText(panel, "tfFreeSqlName", "FS2");
		Gui.clickAndWait(frame, "変更");
		// Renaming the free SQL moves its plan from key FS1 to FS2, updating the table name and
		// keeping the target flag.
		assertFalse(pattern.getTableExecPlanMap().containsKey("FS1"));
		TableExecPlanVO plan = pattern.getTableExecPlanMap().get("FS2");
		assertEquals("FS2", plan.getTableName());
		assertTrue(plan.getTargetFlag());

		Gui.selectNode(frame, "環境設定", "P1");
		setText(shown(PatternPanel.class), "patternText", "P2");
		Gui.clickAndWait(frame, "変更");
		Gui.selectNode(frame, "環境設定", "P2", "任意SQLマスタ");
		// The panel captured before the rename is reused, which shows the same FreeSqlPanel now
		// displays the pattern's new name.
		assertEquals("P2", ((JTextField) Gui.field(panel, "patternText")).getText());
	}

	@Test
	public void execSettingsListDatabaseObjectsFilterTickAndChooseConditions() throws Exception {
		// Creates a table with a comment, a view and a synonym, so every object type appears in
		// the execution settings list.
		String url = Gui.createDatabase(tmp.getRoot(),
				"CREATE TABLE EMP (ID NUMBER(5) PRIMARY KEY)",
				"COMMENT ON TABLE EMP IS '社員'",
				"CREATE VIEW V_EMP AS SELECT ID FROM EMP",
				"CREATE SYNONYM S_EMP FOR EMP");
		frame = Gui.start();
		Gui.addPattern(frame, "P1");
		PatternVO pattern = CommonVO.getInstance().getPatternList().get(0);
		// The condition is added to the model before connecting, so it is offered in the condition
		// column of the table.
		ConditionVO condition = new ConditionVO();
		condition.setConditionName("C1");
		pattern.getConditionList().add(condition);
		Gui.connect(frame, url);

		Gui.selectNode(frame, "環境設定", "P1", "実行設定");
		PatternExecPanel panel = shown(PatternExecPanel.class);
		JTable table = Gui.find(panel, JTable.class, t -> true);
		// Columns 1 to 3 are type, name and comment: the synonym shows its table's comment, the
		// view has none, and rows come in TABLE, SYNONYM, VIEW order.
		assertEquals("[TABLE EMP 社員, SYNONYM S_EMP 社員, VIEW V_EMP null]", rows(table).toString());

		// The TABLE toggle hides table rows and a second press restores them. The keyword "v_"
		// then matches V_EMP whatever the case.
		Gui.clickAndWait(panel, "TABLE");
		assertEquals("[SYNONYM S_EMP 社員, VIEW V_EMP null]", rows(table).toString());
		Gui.clickAndWait(panel, "TABLE");
		setText(panel, "filterKeyword", "v_");
		assertEquals("[VIEW V_EMP null]", rows(table).toString());
		setText(panel, "filterKeyword", "");

		// 選択済みの行のチェックも実行設定に戻る
		Gui.edt(() -> {
			table.changeSelection(0, 0, false, false);
			table.editCellAt(0, 0);
			((JCheckBox) table.getEditorComponent()).doClick();
			table.editCellAt(0, 4);
			((JComboBox<?>) table.getEditorComponent()).setSelectedItem("C1");
		});
		// The checkbox edit in column 0 and the combo choice in column 4 both reach the EMP plan
		// in the model.
		assertTrue(pattern.getTableExecPlanMap().get("EMP").getTargetFlag());
		assertSame(condition, pattern.getTableExecPlanMap().get("EMP").getConditionVO());
		Gui.clickAndWait(panel, "未選択");
		// After "未選択" is pressed, only the ticked EMP row remains.
		assertEquals("[TABLE EMP 社員]", rows(table).toString());
	}

	/**
	 * Joins columns 1 to 3 with spaces; an empty cell prints as "null".
	 */
	private List<String> rows(JTable table) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getRowCount(); i++) {
			rows.add(table.getValueAt(i, 1) + " " + table.getValueAt(i, 2) + " " + table.getValueAt(i, 3));
		}
		return rows;
	}
}
