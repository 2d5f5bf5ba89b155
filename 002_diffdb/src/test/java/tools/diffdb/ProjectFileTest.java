/*
 * Checks that a project saved with "別名で保存" is read back by "開く" with its pattern, parameter,
 * condition and execution plan. It also checks that cancelling the save prompts of "閉じる" or of
 * closing the window leaves the project open. The model is built directly in CommonVO, the file is
 * written to a temporary folder through the chooser driven by Gui.choose(), and CommonVO is
 * replaced by an empty instance before opening, so every asserted value must come from the file.
 */
package tools.diffdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ConditionVO;
import tools.diffdb.model.vo.ParameterVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableExecPlanVO;

/**
 * 「別名で保存」で書いたプロジェクトを「開く」で読み戻し、「閉じる」とウィンドウを閉じる操作をキャンセルする
 */
public class ProjectFileTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private DiffDataBase frame;

	@After
	public void tearDown() throws Exception {
		Gui.stop();
	}

	@Test
	public void savedProjectOpensWithItsPatternParameterAndCondition() throws Exception {
		frame = Gui.start();
		ConditionVO condition = new ConditionVO();
		condition.setConditionName("C1");
		condition.setCondition("ID = :ID");
		condition.setSort("ID DESC");
		ParameterVO parameter = new ParameterVO();
		parameter.setParameterName(":ID");
		parameter.setValueList(new ArrayList<String>(Arrays.asList("1", "2")));
		TableExecPlanVO plan = new TableExecPlanVO();
		plan.setTableName("EMP");
		plan.setTargetFlag(true);
		plan.setConditionVO(condition);
		PatternVO pattern = new PatternVO();
		pattern.setPatternName("P1");
		pattern.getParameterList().add(parameter);
		pattern.getConditionList().add(condition);
		pattern.getTableExecPlanMap().put("EMP", plan);
		CommonVO.getInstance().getPatternList().add(pattern);

		File file = new File(tmp.getRoot(), "project.xml");
		Gui.click(frame.getJMenuBar(), "別名で保存");
		Gui.choose(file);
		// Saving is finished once the file exists and the edited flag has been cleared.
		Gui.waitFor(() -> file.isFile() && !CommonVO.getInstance().isDataEdit());

		CommonVO.changeInstance(new CommonVO());
		Gui.click(frame.getJMenuBar(), "開く");
		Gui.choose(file);
		Gui.waitFor(() -> CommonVO.getInstance().getPatternList().size() == 1);

		PatternVO read = CommonVO.getInstance().getPatternList().get(0);
		assertEquals("P1", read.getPatternName());
		assertEquals(":ID", read.getParameterList().get(0).getParameterName());
		assertEquals(Arrays.asList("1", "2"), read.getParameterList().get(0).getValueList());
		ConditionVO readCondition = read.getConditionList().get(0);
		assertEquals("C1", readCondition.getConditionName());
		assertEquals("ID = :ID", readCondition.getCondition());
		assertEquals("ID DESC", readCondition.getSort());
		// The plan read back refers to the very ConditionVO held in the pattern's condition list,
		// so the link between them is restored as a shared object.
		assertSame(readCondition, read.getTableExecPlanMap().get("EMP").getConditionVO());
		assertTrue(Gui.call(() -> frame.getTitle()).endsWith("[project.xml]"));

		// 「閉じる」の保存の確認でキャンセルすると、プロジェクトは開いたまま
		CommonVO.getInstance().setDataEdit(true);
		Gui.click(frame.getJMenuBar(), "閉じる");
		// Cancelling leaves both the project file path and the pattern object exactly as they
		// were.
		assertEquals("ファイルは変更されていますが、保存しますか？", Gui.answer(JOptionPane.CANCEL_OPTION));
		assertEquals(file.getCanonicalFile(), new File(Gui.call(() -> CommonVO.getInstance().getConfigFilePath())).getCanonicalFile());
		assertSame(read, CommonVO.getInstance().getPatternList().get(0));

		// ウィンドウを閉じるときも、保存先の選択をキャンセルするとプロジェクトは開いたまま
		CommonVO.getInstance().setConfigFilePath(null);
		SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		Gui.answer(JOptionPane.YES_OPTION);
		JDialog chooser = Gui.waitWindow(JDialog.class, d -> Gui.find(d, JFileChooser.class, x -> true) != null);
		Gui.edt(() -> Gui.find(chooser, JFileChooser.class, x -> true).cancelSelection());
		// An empty task on the event dispatch thread lets the events queued by the cancel finish
		// before the frame is checked.
		Gui.edt(() -> {});
		assertTrue(frame.isDisplayable());
		assertSame(read, CommonVO.getInstance().getPatternList().get(0));
	}
}
