/*
 * A single JCheckBox instance renders every Boolean cell of a table: each call recolors it for
 * selection, enables it only when the cell is editable and sets its check state, then returns
 * itself, so every property must be set again on each call.
 */
package tools.diffdb.view.parts;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Boolean型のセルをチェックボックスで表示するレンダラー
 */
public class EvidenceCheckBox extends JCheckBox implements TableCellRenderer {
	/** SerializeID */
	private static final long serialVersionUID = 1L;

	/**
	 * 初期化を行う
	 */
	public EvidenceCheckBox() {
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		if (isSelected) {
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else {
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}
		// 編集できないセル（パターンに存在しない値）は無効表示
		setEnabled(table.isCellEditable(row, column));
		// Null or non-Boolean values show as unchecked.
		setSelected(Boolean.TRUE.equals(value));
		return this;
	}
}
