/*
 * Shows a read-only table of the column definitions of one database table, with one row per column
 * as returned by TableDao for the given table and owner. createModel joins each column to its
 * comment from the supplied list by column name before adding rows. If fetching fails, the error
 * is shown in a dialog and logged through ComUtil, and the panel is still built with a header-only
 * table.
 */
package tools.diffdb.view.panel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import tools.diffdb.model.dao.TableDao;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.ColumnCommentVO;
import tools.diffdb.model.vo.ColumnInfoVO;

public class TableInfoPanel extends JPanel {

	/** serialVersionUID */
	private static final long serialVersionUID = 1L;

	/**
	 * テーブル情報を表示するパネル作成。
	 *
	 * @param tableName テーブル名
	 * @param owner オーナー
	 * @param commentList コメント情報リスト
	 */
	public TableInfoPanel(String tableName, String owner, List<ColumnCommentVO> commentList) {
		super();

		//レイアウト設定
		setLayout(null);

		// テーブル項目設定
		String[] columnNames = {"カラム名","コメント","制約（P:PK U:Uniq）","データタイプ",
				"デフォルト値","NULL許可","データ長","小数点桁数","全体桁数"};

		// テーブルモデル生成
		DefaultTableModel tableModel = new DefaultTableModel(columnNames, 0);

		// テーブル生成
		JTable table = new JTable(tableModel);

		//Objectクラスに対するEditorを解除（編集不可）
		table.setDefaultEditor( Object.class, null);

		//列幅の自動調整をオフ
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		//テーブルヘッダーを取得
		JTableHeader jheader = table.getTableHeader();

		//ヘッダーの移動不可とする
		jheader.setReorderingAllowed(false);

		//テーブルモデル生成
		try {
			// Rows go into the model already attached to the table, so they appear without setting
			// the model again.
			createModel(tableName, owner, commentList, tableModel);
		} catch(Exception e) {
			JOptionPane.showMessageDialog(null,
					"テーブル情報の取得に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
			ComUtil.writeException(e);
		}

		// スクロールペイン設定
		JScrollPane sPanel = new JScrollPane(table);
		// Fixed 400x350 size because of the null layout; with AUTO_RESIZE_OFF, columns wider than
		// this scroll horizontally.
		sPanel.setBounds(10, 10, 400, 350);
		add(sPanel);
	}

	/**
	 * テーブルモデル生成
	 *
	 * @param tableName テーブル名
	 * @param owner オーナー
	 * @param commentList コメント情報リスト
	 * @param model テーブルモデル
	 * @throws Exception システム例外
	 */
	private void createModel
	(String tableName, String owner, List<ColumnCommentVO> commentList, DefaultTableModel model)
									throws Exception {

		// A later entry with the same column name overwrites an earlier one, and a column with no
		// entry gets a null comment cell.
		Map<String,String> commentMap = new HashMap<String,String>();

		for (ColumnCommentVO vo : commentList) {
			commentMap.put(vo.getColumnName(), vo.getComments());
		}

		//カラム情報の取得
		TableDao dao = new TableDao();
		List<ColumnInfoVO> list = dao.getColumnInfo(tableName, owner);

		// Each row holds nine values in the order of columnNames, so scale fills the
		// decimal-digits column and precision the total-digits column.
		for(ColumnInfoVO infoVO : list) {
			//テーブルの表示データ設定
			String[] tabledata = { infoVO.getColumnName(), commentMap.get(infoVO.getColumnName()),
					infoVO.getConstraintType(),	infoVO.getDataType(),
					infoVO.getDataDefault(), infoVO.getNullable(),
					infoVO.getDataLength(),
					infoVO.getDataScale(), infoVO.getDataPrecision()};

			//モデル追加
			model.addRow(tabledata);
		}

	}

}
