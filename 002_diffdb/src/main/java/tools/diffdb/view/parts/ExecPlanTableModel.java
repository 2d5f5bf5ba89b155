/*
 * Swing table model for execution-plan rows: each column's class comes from its row 0 value, and
 * editability depends on the column, with value columns unlocked by the pattern named in column 1.
 */
package tools.diffdb.view.parts;

import javax.swing.table.DefaultTableModel;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ParameterVO;
import tools.diffdb.model.vo.PatternVO;

/**
 * TableModelの拡張クラス
 */
public class ExecPlanTableModel extends DefaultTableModel {
	/** SerializeID */
	private static final long serialVersionUID = 1L;

	/**
	 * 初期化を行う
	 * 
	 * @param columnNames
	 *            カラム名
	 * @param rowNum
	 *            行数
	 */
	public ExecPlanTableModel(String[] columnNames, int rowNum) {
		super(columnNames, rowNum);
	}

	@Override
	public Class getColumnClass(int col) {
		if (getValueAt(0, col) == null) {
			return String.class;
		} else {
			return getValueAt(0, col).getClass();
		}
	}

	@Override
	public boolean isCellEditable(int row, int column) {

		switch (column) {
		case 0:
			return true;

		case 1:
		case 2:
			return false;

		default:
			// Column 1 holds the pattern name as a String; a name with no registered pattern makes
			// the cell read-only.
			String patternName = (String) getValueAt(row, 1);
			PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(patternName);
			if (patternVO == null) {
				return false;
			}

			// Starts at 1, so column 3 is editable for any known pattern, even one without
			// parameters.
			int maxParamSize = 1;
			for (ParameterVO parameterVO : patternVO.getParameterList()) {
				int num = parameterVO.getValueList().size();
				if (num > maxParamSize) {
					maxParamSize = num;
				}
			}

			// For example, column 5 needs some parameter with at least 3 values (5 - 2 = 3).
			if (maxParamSize >= column - 2) {
				return true;
			} else {
				return false;
			}
		}
	}
}
