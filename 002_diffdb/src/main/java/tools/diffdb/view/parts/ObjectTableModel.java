/*
 * Swing table model that reports each column's class from its row 0 value, so cells render as the
 * stored type; editability stays as DefaultTableModel defines it.
 */
package tools.diffdb.view.parts;

import javax.swing.table.DefaultTableModel;

/**
 * DefaultTableModelの拡張クラス
 */
public class ObjectTableModel extends DefaultTableModel {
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
	public ObjectTableModel(String[] columnNames, int rowNum) {
		super(columnNames, rowNum);
	}

	@Override
	public Class getColumnClass(int col) {
		// A null in row 0 makes the whole column a String column.
		if (getValueAt(0, col) == null) {
			return String.class;
		} else {
			return getValueAt(0, col).getClass();
		}

	}
}
