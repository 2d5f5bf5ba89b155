/*
 * Shows one captured evidence set, looked up by name in the WorkVO evidence map. The upper table
 * lists one row per TableEvidenceVO, with pattern, table, value position, SQL outcome and
 * exception text. Selecting a row rebuilds the lower table from that entry's column list and
 * records. Both tables are read-only, and the resize listener stretches them to the panel's width
 * while the upper table keeps a fixed height.
 */
package tools.diffdb.view.panel;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.TableEvidenceVO;

/**
 * エビデンスのPanelを表すクラス
 *
 */
public class EvidenceViewPanel extends JPanel {

	private static final long serialVersionUID = 139932063092761665L;

	/**
	 * エビデンスの一覧
	 */
	private JTable evidenceList;

	private DefaultTableModel evidenceModel;

	/**
	 * エビデンスのデータ一覧
	 */
	private JTable dataList;

	private DefaultTableModel tableDataModel;

	/**
	 * エビデンス名
	 */
	private String evidenceName;

	private JScrollPane eviTableSp;

	private JScrollPane tblTableSp;

	/**
	 * コンストラクタ
	 *
	 * @param evidenceName
	 */
	public EvidenceViewPanel(String evidenceName) {
		setLayout(null);
		this.evidenceName = evidenceName;
		// 上側のエビデンス一覧の作成
		evidenceModel = new DefaultTableModel();
		evidenceList = new JTable(evidenceModel);
		// 1行だけ選択できるようにする。
		evidenceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		evidenceList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		evidenceList.getTableHeader().setReorderingAllowed(false);
		// テーブル編集不可
		evidenceList.setDefaultEditor(Object.class, null);
		// テーブルエリア選択時
		ListSelectionModel rowSM = evidenceList.getSelectionModel();
		rowSM.addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				int nowRow = evidenceList.getSelectedRow();
				// Selection events also fire when the selection is cleared; a negative row means
				// nothing is selected, and the lower table is left as it is.
				if (nowRow < 0) {
					return;
				}
				dataListRefresh(nowRow);
			}
		});
		eviTableSp = new JScrollPane(evidenceList);
		eviTableSp.setBounds(10, 10, 500, 180);
		this.add(eviTableSp);

		// テーブルの中身をセットする。
		evidenceViewListRefresh();

		tableDataModel = new DefaultTableModel();
		dataList = new JTable(tableDataModel);
		dataList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// テーブル編集不可
		dataList.setDefaultEditor(Object.class, null);
		dataList.getTableHeader().setReorderingAllowed(false);
		tblTableSp = new JScrollPane(dataList);
		// These are starting bounds only; the first resize moves the lower table to x 10, y 200.
		tblTableSp.setBounds(0, 190, 500, 350);
		this.add(tblTableSp);

		this.addComponentListener(new ComponentListenerImpl());

	}

	/**
	 * ComponentListener実装クラス
	 */
	private class ComponentListenerImpl implements ComponentListener {

		@Override
		public void componentResized(ComponentEvent e) {
			// ウィンドウ幅、高さに応じて再配置
			int width = ((JPanel) e.getSource()).getWidth() - 15;
			// The upper table is fixed at 180 high, so the lower one gets the rest. For example, a
			// 700 by 600 panel gives two 685-wide tables, with the lower one starting at y 200 and
			// 390 high.
			int height = ((JPanel) e.getSource()).getHeight() - 210;

			eviTableSp.setBounds(10, 10, width, 180);
			tblTableSp.setBounds(10, 200, width, height);

			EvidenceViewPanel.this.invalidate();
			EvidenceViewPanel.this.validate();
		}

		@Override
		public void componentMoved(ComponentEvent e) {
			// なにもしない
		}

		@Override
		public void componentShown(ComponentEvent e) {
			// なにもしない
		}

		@Override
		public void componentHidden(ComponentEvent e) {
			// なにもしない
		}
	}

	private void evidenceViewListRefresh() {
		Vector<String> columnIdentifiers = new Vector<String>();
		columnIdentifiers.add("取得パターン名");
		columnIdentifiers.add("テーブル名");
		columnIdentifiers.add("値");
		columnIdentifiers.add("SQL実施結果");
		columnIdentifiers.add("Exception情報");

		// エビデンスの全データを取得して、エビデンスの数だけループする。
		List<TableEvidenceVO> tableEvidenceList = CommonVO.getInstance().getWorkVO().getEvidenceMap().get(evidenceName);
		// The name must be a key in the evidence map. The list order fixes the row order, which
		// dataListRefresh relies on to map a selected row back to its entry.
		Object[][] dataVector = new Object[tableEvidenceList.size()][5];
		int i = 0;
		for (TableEvidenceVO tableEvidenceVO : tableEvidenceList) {
			dataVector[i][0] = tableEvidenceVO.getPatternName();
			dataVector[i][1] = tableEvidenceVO.getTableName();
			dataVector[i][2] = tableEvidenceVO.getValuePos();
			// The boolean result is shown as 成功 or 失敗 text rather than as a checkbox.
			if (tableEvidenceVO.isExecResult()) {
				dataVector[i][3] = "成功";
			} else {
				dataVector[i][3] = "失敗";
			}
			dataVector[i][4] = tableEvidenceVO.getSqlExceptionInfo();

			i++;
		}

		// Setting the data recreates the columns, so the preferred widths below are applied after
		// it.
		evidenceModel.setDataVector(dataVector, columnIdentifiers.toArray());

		// 列の幅調整
		evidenceList.getColumnModel().getColumn(0).setPreferredWidth(150);
		evidenceList.getColumnModel().getColumn(1).setPreferredWidth(150);
		evidenceList.getColumnModel().getColumn(2).setPreferredWidth(150);
		evidenceList.getColumnModel().getColumn(3).setPreferredWidth(75);
		evidenceList.getColumnModel().getColumn(4).setPreferredWidth(400);
	}

	private void dataListRefresh(int row) {
		// 選択行のエビデンスを取得
		List<TableEvidenceVO> tableEvidenceList = CommonVO.getInstance().getWorkVO().getEvidenceMap().get(evidenceName);

		// The selected view row is used directly as the list index. This holds because the table
		// has no row sorter and the rows were added in list order.
		TableEvidenceVO tableEvidenceVO = tableEvidenceList.get(row);

		Vector<String> columnIdentifiers = new Vector<String>();
		// Header order follows getColumnList, and each record map is read in that same order, so
		// the cells line up with their headers.
		for (String column : tableEvidenceVO.getColumnList()) {
			columnIdentifiers.add(column);
		}

		Object[][] dataVector = new Object[tableEvidenceVO.getRecordList().size()][tableEvidenceVO.getColumnList()
				.size()];
		int i = 0;
		for (Map<String, String> recordData : tableEvidenceVO.getRecordList()) {
			int j = 0;
			for (String key : tableEvidenceVO.getColumnList()) {
				// A column missing from a record's map gives null, which shows as an empty cell.
				String value = recordData.get(key);
				dataVector[i][j] = value;
				j++;
			}
			i++;
		}

		tableDataModel.setDataVector(dataVector, columnIdentifiers.toArray());

		// 列の幅の調整
		for (int cnt = 0; cnt < tableEvidenceVO.getColumnList().size(); cnt++) {
			// Every data column gets a preferred width of 100; since auto-resize is off, wide
			// tables scroll horizontally.
			dataList.getColumnModel().getColumn(cnt).setPreferredWidth(100);
		}
	}
}
