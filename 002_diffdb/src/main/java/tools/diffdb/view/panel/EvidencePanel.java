/*
 * Builds a panel for choosing which patterns to capture evidence from, which of their value
 * positions to use, and where to write the output. refresh rebuilds the table from the shared
 * CommonVO pattern list, but only while the WorkVO refresh flag is set, and it clears that flag
 * afterwards. The output button checks the connection, the directory and the checked cells, then
 * passes the chosen patterns and a map of zero-based value indexes to GetEvidenceWorkDialog.
 * Registered EvidencePanelListener objects are told when evidence has been obtained or imported,
 * and when the output directory changes.
 */
package tools.diffdb.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import tools.diffdb.DiffDataBase;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ParameterVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.view.dialog.GetEvidenceWorkDialog;
import tools.diffdb.view.dialog.ImportEvidenceDialog;
import tools.diffdb.view.parts.EvidenceCheckBox;
import tools.diffdb.view.parts.ExecPlanTableModel;

public class EvidencePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private JTable jtable;

	private DefaultTableModel tableModel;

	/**
	 * Headers for the first four-column table only; refresh replaces them with one value column
	 * per value position.
	 */
	private String[] columnNames = { "　", "取得パターン", "備考", "値1" };

	/**
	 * Listeners are notified in registration order, and addListener skips null, so the
	 * notification loops never meet one.
	 */
	private List<EvidencePanelListener> listenerList = new ArrayList<EvidencePanelListener>();

	private JTextField jtOutput;

	private JTextField jtEvidenceName;

	private JScrollPane tableSp;

	private JLabel outLabel;

	private JButton jbOutput;

	private JLabel titleLabel;

	private JButton jbEvidenceOut;

	private JButton jbImport;

	/**
	 * コンストラクタ
	 */
	public EvidencePanel() {
		setLayout(null);

		this.tableModel = new ExecPlanTableModel(this.columnNames, 0);
		this.jtable = new JTable(this.tableModel);
		this.jtable.setDefaultRenderer(Boolean.class, new EvidenceCheckBox());
		// Removing the Object editor means only cells whose column class has its own registered
		// editor stay editable.
		this.jtable.setDefaultEditor(Object.class, null);
		this.jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// テーブルの幅を自動調整しない（スクロールバーを表示する）
		this.jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// カラムの移動を禁止
		this.jtable.getTableHeader().setReorderingAllowed(false);
		tableSp = new JScrollPane(this.jtable);
		// Fixed bounds give the starting layout; ComponentListenerImpl recomputes every position
		// on each resize.
		tableSp.setBounds(10, 10, 500, 400);
		this.add(tableSp);

		// カラムの幅をセット
		jtable.getColumnModel().getColumn(0).setPreferredWidth(20);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(130);
		jtable.getColumnModel().getColumn(2).setPreferredWidth(180);
		jtable.getColumnModel().getColumn(3).setPreferredWidth(40);

		this.outLabel = new JLabel("出力先");
		outLabel.setBounds(10, 410, 50, 20);
		this.add(outLabel);

		jtOutput = new JTextField("");
		jtOutput.setBounds(120, 410, 300, 20);
		jtOutput.setEditable(false);
		this.add(jtOutput);

		jbOutput = new JButton("選択");
		jbOutput.setBounds(430, 410, 60, 20);
		jbOutput.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser filechooser = new JFileChooser(CommonVO.getInstance().getEvidenceOutDir());
				// ディレクトリのみ選択可。
				filechooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				int selected = filechooser.showOpenDialog(null);
				if (selected == JFileChooser.APPROVE_OPTION) {
					File file = filechooser.getSelectedFile();
					// The path is stored as ComUtil.getRelativePath returns it and later turned
					// back into a File in EvidenceOutput, so a relative result resolves against
					// the process working directory.
					String filePath = ComUtil.getRelativePath(null, file.getAbsolutePath());
					jtOutput.setText(filePath);
					// The directory is written to CommonVO and marked as an edit before listeners
					// are called, so changeOutPath handlers can read the new value.
					CommonVO.getInstance().setEvidenceOutDir(filePath);
					CommonVO.getInstance().setDataEdit(true);
					for (EvidencePanelListener listener : listenerList) {
						listener.changeOutPath();
					}
				}
			}
		});
		this.add(jbOutput);

		titleLabel = new JLabel("エビデンス名");
		titleLabel.setBounds(10, 440, 100, 20);
		this.add(titleLabel);

		jtEvidenceName = new JTextField();
		jtEvidenceName.setBounds(120, 440, 300, 20);
		this.add(jtEvidenceName);

		jbEvidenceOut = new JButton("エビデンス出力");
		jbEvidenceOut.setBounds(10, 470, 150, 20);
		jbEvidenceOut.addActionListener(new EvidenceOutput());
		this.add(jbEvidenceOut);

		jbImport = new JButton("エビデンス取り込み");
		jbImport.setBounds(170, 470, 180, 20);
		jbImport.addActionListener(new EvidenceImport());
		// Free licences keep the import button visible but disabled, and the tooltip built below
		// adds a red notice to match.
		if (DiffDataBase.getLicense().isFree()) {
			jbImport.setEnabled(false);
		}
		StringBuffer sb = new StringBuffer();
		sb.append("<html>エビデンスを外部ファイルから取り込む場合は、");
		sb.append("<br/>");
		sb.append("本ボタンをクリックして、ファイル取り込みを行ってください。");
		sb.append("<br/>");
		sb.append("なお、取り込み可能なファイルは、CSV形式となります。");
		if (DiffDataBase.getLicense().isFree()) {
			sb.append("<br/><font color='red'>※フリー版ではファイル取り込みはご利用頂けません。</font>");
		}
		sb.append("</html>");
		jbImport.setToolTipText(sb.toString());
		this.add(jbImport);

		addComponentListener(new ComponentListenerImpl());
	}

	/**
	 * ComponentListener実装クラス
	 */
	private class ComponentListenerImpl implements ComponentListener {

		@Override
		public void componentResized(ComponentEvent e) {
			// ウィンドウ幅、高さに応じて再配置
			int width = ((JPanel) e.getSource()).getWidth() - 15;
			// This is the space left for the table after reserving three control rows. For
			// example, a 600 by 500 panel gives a 585 by 390 table, with rows at y 410, 440 and
			// 470, the same rows the constructor places.
			int height = ((JPanel) e.getSource()).getHeight() - 110;

			tableSp.setBounds(10, 10, width, height);
			outLabel.setBounds(10, height + 20, 50, 20);
			jtOutput.setBounds(120, height + 20, 300, 20);
			jbOutput.setBounds(430, height + 20, 60, 20);
			titleLabel.setBounds(10, height + 50, 100, 20);
			jtEvidenceName.setBounds(120, height + 50, 300, 20);
			jbEvidenceOut.setBounds(10, height + 80, 150, 20);
			jbImport.setBounds(170, height + 80, 150, 20);

			// invalidate followed by validate makes the container re-lay out with the new manual
			// bounds.
			EvidencePanel.this.invalidate();
			EvidencePanel.this.validate();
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

	/**
	 * エビデンス出力ボタンのListenerクラス
	 */
	class EvidenceOutput implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// Each check stops the action with a message, in this order; the transaction check
			// further down only warns and lets capture continue.
			if (CommonVO.getInstance().getJdbcInfoVO().getConnection() == null) {
				JOptionPane.showMessageDialog(null, "データベースに接続されていません");
				return;
			}
			if (jtOutput.getText().length() < 1) {
				JOptionPane.showMessageDialog(null, "エビデンスの出力先を指定して下さい");
				return;
			}
			// A relative path in the field resolves against the working directory here, and an
			// existing plain file is rejected just like a missing path.
			File file = new File(jtOutput.getText());
			if (!file.exists() || !file.isDirectory()) {
				JOptionPane.showMessageDialog(null, "エビデンスの出力先フォルダが存在しません");
				return;
			}
			if (CommonVO.getInstance().getWorkVO().isDbTransactionFlag()) {
				JOptionPane.showMessageDialog(null,
						"現在、トランザクションは処理中です。\r\nトランザクション処理中のエビデンスを取得しますのでご注意下さい。");
			}

			List<PatternVO> targetPatternList = new ArrayList<PatternVO>();
			Map<PatternVO, List<Integer>> targetValueMap = new HashMap<>();
			// Column 0 of each row is the pattern checkbox and the columns from 3 onward are value
			// checkboxes; the Boolean casts rely on refresh having filled those cells with Boolean
			// values.
			for (int row = 0; row < tableModel.getRowCount(); row++) {
				if (((Boolean) tableModel.getValueAt(row, 0)).booleanValue()) {
					// Rows are matched to patterns by the name shown in column 1; a name with no
					// PatternVO is skipped without a message.
					PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(
							(String) tableModel.getValueAt(row, 1));
					if (patternVO != null) {
						targetPatternList.add(patternVO);
						List<Integer> targetValueList = new ArrayList<>();
						targetValueMap.put(patternVO, targetValueList);

						boolean checkValue = false;
						// valCnt is the zero-based value position, so a row with 値1 and 値3 checked
						// yields the list [0, 2].
						for (int valCnt = 0; valCnt < tableModel.getColumnCount() - 3; valCnt++) {
							if (((Boolean) tableModel.getValueAt(row, valCnt + 3)).booleanValue()) {
								checkValue = true;
								targetValueList.add(valCnt);
							}
						}
						// One checked pattern with no checked value aborts the whole capture, even
						// when the other patterns are complete.
						if (!checkValue) {
							JOptionPane.showMessageDialog(null, patternVO.getPatternName() + "で使用する値を選択して下さい");
							return;
						}
					}
				}
			}
			// An empty list reaches this point when no row is checked or when no checked name
			// matched a pattern.
			if (targetPatternList.size() < 1) {
				JOptionPane.showMessageDialog(null, "取得パターンを選択して下さい");
				return;
			}
			// エビデンス取得ダイアログを表示する。
			JFrame f = (JFrame) SwingUtilities.getWindowAncestor((JButton) e.getSource());
			GetEvidenceWorkDialog workDlg = new GetEvidenceWorkDialog(f, true);
			workDlg.setTargetPatternList(targetPatternList);
			workDlg.setTargetValueMap(targetValueMap);
			workDlg.setEvidenceName(jtEvidenceName.getText());
			workDlg.setLocationRelativeTo(f);
			workDlg.setVisible(true);

			// Listeners are called once setVisible returns, with no check of the dialog's outcome,
			// unlike EvidenceImport.
			for (EvidencePanelListener listener : listenerList) {
				listener.getEvidence();
			}

		}
	}

	/**
	 * エビデンス取り込みボタン
	 */
	class EvidenceImport implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			JFrame f = (JFrame) SwingUtilities.getWindowAncestor((JButton) e.getSource());
			ImportEvidenceDialog dlg = new ImportEvidenceDialog(f);
			dlg.setLocationRelativeTo(f);
			dlg.setVisible(true);

			// Listeners hear about an import only when isImportResult is true; otherwise nothing
			// is notified.
			if (dlg.isImportResult()) {
				for (EvidencePanelListener listener : listenerList) {
					listener.getEvidence();
				}
				return;
			}

		}
	}

	/**
	 * エビデンスパネルのテーブルの再表示
	 */
	public void refresh() {
		// テーブルのリフレッシュが要求されていなければ何もしない
		if (!CommonVO.getInstance().getWorkVO().isEvidencePanelTableRefreshFlag()) {
			return;
		}

		// The output field is reloaded from CommonVO so it matches the stored directory.
		jtOutput.setText(CommonVO.getInstance().getEvidenceOutDir());

		Vector<String> columnIdentifiers = new Vector<String>();
		columnIdentifiers.add("　");
		columnIdentifiers.add("取得パターン");
		columnIdentifiers.add("備考");
		// パターンVOの中から最も値の数が多いものを取得
		int maxParamSize = 1;
		// maxParamSize starts at 1, so there is always at least one value column. It grows to the
		// largest value-list size of any parameter in any pattern; for example, parameters with 2
		// and 3 values give columns 値1 to 値3.
		List<PatternVO> patternList = CommonVO.getInstance().getPatternList();
		for (PatternVO patternVO : patternList) {
			for (ParameterVO parameterVO : patternVO.getParameterList()) {
				int num = parameterVO.getValueList().size();
				if (num > maxParamSize) {
					maxParamSize = num;
				}
			}
		}
		for (int i = 0; i < maxParamSize; i++) {
			columnIdentifiers.add("値" + (i + 1));
		}

		Object[][] dataVector;
		if (patternList.size() > 0) {
			dataVector = new Object[patternList.size()][3 + maxParamSize];

			int n = dataVector.length;
			for (int i = 0; i < n; i++) {
				PatternVO patternVO = patternList.get(i);
				dataVector[i][0] = false;
				dataVector[i][1] = patternVO.getPatternName();
				dataVector[i][2] = patternVO.getEtc();

				for (int valueCnt = 0; valueCnt < maxParamSize; valueCnt++) {
					boolean checkStatus = false;
					// Every row starts with only its first value position checked, so capture
					// works without further clicks once the pattern itself is checked.
					if (valueCnt == 0) {
						checkStatus = true;
					}
					dataVector[i][3 + valueCnt] = checkStatus;
				}
			}
		} else {
			// With no patterns the table has no rows, but it still keeps the three fixed headers
			// and 値1, so the width loop below finds its columns.
			dataVector = new Object[0][0];
		}

		tableModel.setDataVector(dataVector, columnIdentifiers.toArray());

		// setDataVector rebuilds the column model, so the widths must be set again after it.
		jtable.getColumnModel().getColumn(0).setPreferredWidth(20);
		jtable.getColumnModel().getColumn(1).setPreferredWidth(130);
		jtable.getColumnModel().getColumn(2).setPreferredWidth(180);
		for (int i = 0; i < maxParamSize; i++) {
			jtable.getColumnModel().getColumn(3 + i).setPreferredWidth(40);
		}

		// Clearing the flag makes later calls return early until other code sets it again.
		CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(false);
	}

	/**
	 * @param listener
	 */
	public void addListener(EvidencePanelListener listener) {
		if (listener != null) {
			listenerList.add(listener);
		}
	}
}
