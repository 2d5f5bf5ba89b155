/*
 * Builds and drives the left-hand navigation tree. It has three visible top nodes, for settings,
 * SQL execution and evidence, and turns selections and right-clicks into calls on a
 * MainTreePanelListener. Nodes created through addMainTreeItem are registered in nodeMap under
 * their label, and later refreshes find their parent node by that label. The pattern and evidence
 * branches are rebuilt from CommonVO's shared pattern list and evidence map, then the tree model
 * is reloaded so the JTree repaints. setListener must be called before any selection change,
 * refresh or pattern addition, because those paths call the listener directly.
 */
package tools.diffdb.view.panel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.vo.ColumnCommentVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableEvidenceVO;
import tools.diffdb.view.dialog.DiffEvidenceWorkDialog;
import tools.diffdb.view.dialog.OutputConfigDialog;
import tools.diffdb.view.dialog.PatternDialog;
import tools.diffdb.view.dialog.TableInfoDialog;

/**
 * 左ツリーのパネルを表示します。
 *
 */
public class MainTreePanel extends JScrollPane implements TreeSelectionListener, MouseListener {

	// ツリーの初期サイズ
	private static final int FRAME_MAIN_TREE_INIT_WIDTH = 250;
	/**
	 * Width 250 and height 540 together form the preferred size set in the constructor.
	 */
	private static final int FRAME_MAIN_TREE_INIT_HIGHT = 540;

	/**
	 * 親要素
	 */
	public static final String TOP_NODE_ENV = "環境設定";
	public static final String TOP_NODE_EXEC_SQL = "SQL実行";
	public static final String TOP_NODE_EVIDENCE = "エビデンス";

	/**
	 * 環境設定の子要素
	 */
	public static final String SECOND_NODE_ENV_PATTERN = "取得パターンマスタ";

	/**
	 * 子要素のノード
	 */
	public static final String SECOND_NODE_ENV_PARAMETER = "パラメータマスタ";
	/**
	 * These labels name the four child nodes created under every pattern; valueChanged matches a
	 * selected row against this text, so changing one changes which listener call is made.
	 */
	public static final String SECOND_NODE_ENV_WHERE = "条件マスタ";
	public static final String SECOND_NODE_ENV_SQL = "任意SQLマスタ";
	public static final String SECOND_NODE_ENV_PATTERN_EXEC = "実行設定";

	/**
	 * メインツリー
	 */
	private JTree mainTree;
	
	/**
	 * ツリー情報をKey-Valueで保持します
	 */
	private Map<String, DefaultMutableTreeNode> nodeMap = new HashMap<String, DefaultMutableTreeNode>();
	
	/**
	 * リスナー
	 */
	private MainTreePanelListener listener;
	
	/**
	 * エビデンス選択時ポップアップ
	 */
	private JPopupMenu evidencePopup = new JPopupMenu();

	/**
	 * 環境設定選択時ポップアップ
	 */
	private JPopupMenu envPopup = new JPopupMenu();

	/**
	 * テーブル情報表示用ポップアップ
	 */
	private JPopupMenu tablePopup = new JPopupMenu();

	
	/**
	 * コンストラクタ
	 */
	public MainTreePanel () {
		this.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		this.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.setPreferredSize(new Dimension(FRAME_MAIN_TREE_INIT_WIDTH, FRAME_MAIN_TREE_INIT_HIGHT));
		
		// メイン用ツリー作成
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("root");
		addMainTreeItem(rootNode, TOP_NODE_ENV);
		addMainTreeItem(rootNode, TOP_NODE_EXEC_SQL);
		addMainTreeItem(rootNode, TOP_NODE_EVIDENCE);

		mainTree = new JTree(rootNode);
		mainTree.setRootVisible(false);
		this.getViewport().add(mainTree);
		// Row 0 is selected before the selection listener is attached, so no valueChanged call
		// happens during construction, while listener is still unset.
		mainTree.setSelectionRow(0);
		mainTree.addTreeSelectionListener(this);
		mainTree.addMouseListener(this);
		
		JMenuItem excelItem = new JMenuItem("Excel出力");
		excelItem.addActionListener(new ActionListener() {
			@SuppressWarnings("unused")
			public void actionPerformed(ActionEvent e) {
				outputExcel();
			}
		});
		JMenuItem evidenceDeleteItem = new JMenuItem("エビデンスの削除");
		evidenceDeleteItem.addActionListener(new ActionListener() {
			@SuppressWarnings("unused")
			public void actionPerformed(ActionEvent e) {
				removeEvidence();
			}
		});
		evidencePopup.add(excelItem);
		evidencePopup.add(evidenceDeleteItem);

		JMenuItem patternItem = new JMenuItem("取得パターンの追加");
		patternItem.addActionListener(new ActionListener() {
			@SuppressWarnings("unused")
			public void actionPerformed(ActionEvent e) {
				addPattern();
			}
		});
		envPopup.add(patternItem);

		JMenuItem tableInfoItem = new JMenuItem("テーブル情報の表示");
		tableInfoItem.addActionListener(new ActionListener() {
			@SuppressWarnings("unused")
			public void actionPerformed(ActionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) mainTree.getSelectionPath().getLastPathComponent();
				// The row text is split on spaces and only the first token is used as the name
				// passed to the CommonVO lookup and to the dialog.
				String [] values = node.toString().split(" ");

				TableInfoDialog.TableType tableType;
				List<ColumnCommentVO> commentList;
				// The parent node's label decides whether the row is a table, synonym or view; a
				// parent matching none of the three TableType names ends the action without a
				// dialog.
				if (node.getParent().toString().equals(TableInfoDialog.TableType.TABLE.getName())) {
					tableType = TableInfoDialog.TableType.TABLE;
					commentList = CommonVO.getInstance().getWorkVO().getTableInfoVO(values[0]).getCommentList();
					
				} else if (node.getParent().toString().equals(TableInfoDialog.TableType.SYNMYM.getName())) {
					tableType = TableInfoDialog.TableType.SYNMYM;
					commentList = CommonVO.getInstance().getWorkVO().getSynomym(values[0]).getCommentList();
				} else if (node.getParent().toString().equals(TableInfoDialog.TableType.VIEW.getName())) {
					tableType = TableInfoDialog.TableType.VIEW;
					commentList = CommonVO.getInstance().getWorkVO().getView(values[0]).getCommentList();
				} else {
					return;
				}
				
				TableInfoDialog dialog = new TableInfoDialog(values[0], tableType, commentList);
				JFrame f = (JFrame)SwingUtilities.getWindowAncestor(mainTree);
				dialog.setLocationRelativeTo(f);
				dialog.setVisible(true);
			}
		});
		tablePopup.add(tableInfoItem);

	}

	/**
	 * 初期選択
	 */
	public void treeInitSelected() {
		mainTree.setSelectionRow(0);
	}
	
	/**
	 * 取得パターンを追加します。
	 */
	private void addPattern() {
		JFrame f = (JFrame)SwingUtilities.getWindowAncestor(mainTree);
		PatternDialog patternDialog = new PatternDialog(f, true);
		
		patternDialog.setLocationRelativeTo(f);
		patternDialog.setVisible(true);
		// The flag is read after setVisible returns. When it is set, a pattern node is added under
		// the settings node with the same four children, in the same order, that refreshEnvNode
		// creates.
		if (patternDialog.isChangePatternFlag()) {
			DefaultMutableTreeNode childe = addMainTreeItem(nodeMap.get(TOP_NODE_ENV), patternDialog.getPatternName());
			addMainTreeItem(childe, SECOND_NODE_ENV_PATTERN_EXEC);
			addMainTreeItem(childe, SECOND_NODE_ENV_SQL);
			addMainTreeItem(childe, SECOND_NODE_ENV_WHERE);
			addMainTreeItem(childe, SECOND_NODE_ENV_PARAMETER);

			listener.addPattern(patternDialog.getPatternName());
			
			DefaultTreeModel model = (DefaultTreeModel) mainTree.getModel();
			// The nodes were added straight to DefaultMutableTreeNode objects, which fire no model
			// events, so reloading from the settings node is what makes the JTree show them.
			model.reload(nodeMap.get(TOP_NODE_ENV));
		}
	}
	
	/**
	 * 環境設定ツリーを再表示します。
	 */
	public void refreshEnvNode() {
		DefaultMutableTreeNode envNode = nodeMap.get(TOP_NODE_ENV);
		if (envNode == null) {
			return;
		}
		// 一旦削除してから追加しなおし
		envNode.removeAllChildren();
		
		// Every pattern in CommonVO's list gets a node and a listener.addPattern call. Old nodeMap
		// entries are not cleared, so a label that already exists is overwritten when it is added
		// again.
		List<PatternVO> patternList = CommonVO.getInstance().getPatternList();
		for (PatternVO patternVO : patternList) {
			DefaultMutableTreeNode childe = addMainTreeItem(nodeMap.get(TOP_NODE_ENV), patternVO.getPatternName());
			addMainTreeItem(childe, SECOND_NODE_ENV_PATTERN_EXEC);
			addMainTreeItem(childe, SECOND_NODE_ENV_SQL);
			addMainTreeItem(childe, SECOND_NODE_ENV_WHERE);
			addMainTreeItem(childe, SECOND_NODE_ENV_PARAMETER);

			listener.addPattern(patternVO.getPatternName());
		}
		DefaultTreeModel model = (DefaultTreeModel) mainTree.getModel();
		model.reload(envNode);
	}
	
	/**
	 * エビデンスデータを削除します。
	 */
	private void removeEvidence() {
		int option = JOptionPane.showConfirmDialog(null, "エビデンス結果を削除しますが宜しいですか？",
				"エビデンスの削除" , JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		// Any answer other than Yes, including closing the dialog, cancels the deletion.
		if (option != JOptionPane.YES_OPTION) {
			return;
		}

		DefaultMutableTreeNode node, parent;
		for (TreePath path : mainTree.getSelectionPaths()) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
			parent = (DefaultMutableTreeNode) node.getParent();
			if (parent == null) {
				continue;
			}
			// Only rows directly under the evidence node are acted on; other selected rows are
			// skipped.
			if (parent.equals(nodeMap.get(MainTreePanel.TOP_NODE_EVIDENCE))) {

				List<TableEvidenceVO> removeList = CommonVO.getInstance().getWorkVO().getEvidenceMap().get(node.getUserObject().toString());
				// The file named by the first evidence entry under this key is deleted. Only when
				// delete returns true are the map entry removed and the listener notified; on
				// failure the entry stays.
				if (new File(removeList.get(0).getEvidenceFileName()).delete()) {
					CommonVO.getInstance().getWorkVO().getEvidenceMap().remove(node.getUserObject().toString());

					listener.deleteEvidenceData(node.getUserObject().toString());
				};
				
			}
		}
		// The branch is rebuilt from the evidence map afterwards, so removed keys disappear and
		// keys whose file could not be deleted remain.
		refreshEvidenceNode();
	}
	
	/**
	 * エクセル出力
	 */
	private void outputExcel() {

		DefaultMutableTreeNode node, parent;
		List<String> targetList = new ArrayList<String>();
		for (TreePath path : mainTree.getSelectionPaths()) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
			parent = (DefaultMutableTreeNode) node.getParent();
			if (parent == null) {
				continue;
			}
			if (parent.equals(nodeMap.get(MainTreePanel.TOP_NODE_EVIDENCE))) {
				targetList.add(node.getUserObject().toString());
			}
		}
		// Export needs one evidence row, which gives a plain output, or two, which gives a
		// comparison; rows outside the evidence branch are not counted.
		if (targetList.size() < 1) {
			JOptionPane.showMessageDialog(null, "出力対象のエビデンスを選択して下さい");
			return;
		}
		if (targetList.size() > 2) {
			JOptionPane.showMessageDialog(null, "エビデンスの比較は２つまで選択可能です");
			return;
		}
		boolean diffFlag = false;
		// An ascending sort makes the lexically smaller key the before list: with keys "A" and "B"
		// selected, A is before and B is after. A single selection leaves afterList null and
		// diffFlag false.
		Collections.sort(targetList);
		List<TableEvidenceVO> beforeList = CommonVO.getInstance().getWorkVO().getEvidenceMap().get(targetList.get(0));
		List<TableEvidenceVO> afterList = null;
		if (targetList.size() == 2) {
			diffFlag = true;
			afterList = CommonVO.getInstance().getWorkVO().getEvidenceMap().get(targetList.get(1));
		}

		// 親フレームを取得する
		JFrame f = (JFrame)SwingUtilities.getWindowAncestor(mainTree);
		
		// 比較出力かどうかの判定
		OutputConfigDialog outConfigDlg = new OutputConfigDialog(f, diffFlag);
		outConfigDlg.setLocationRelativeTo(f);

		outConfigDlg.setVisible(true);

		// ダイアログからキャンセルの場合は処理終了
		if (!outConfigDlg.isReturnStatus()) {
			// A false return status from the config dialog stops the export before any directory
			// or file is touched.
			return;
		}

		// 出力先ディレクトリ
		String targetDir = CommonVO.getInstance().getEvidenceOutDir();
		// When the output-file option is off, the temporary directory is used instead; mkdir
		// creates only its last level and its result is not checked.
		if (!CommonVO.getInstance().getOutConfigVO().isOutFileUse()) {
			targetDir = CommonVO.getInstance().getEvidenceOutTempDir();
			File newDir = new File(targetDir);
			newDir.mkdir();
		}

		// ファイル名の取得
		String prefix = CommonVO.getInstance().getOutConfigVO().getExcelFileName().trim();
		// The configured name is used only when it is not blank and the output-file option is on;
		// otherwise the prefix is "Evidence".
		if (StringUtils.isBlank(prefix) || !CommonVO.getInstance().getOutConfigVO().isOutFileUse()) {
			prefix = "Evidence";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
		try {
			// Resolving the canonical path checks the directory string; any exception shows a
			// message and ends the export.
			targetDir = new File(targetDir).getCanonicalPath();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "出力先が不正です。");
			return;
		}
		// The name is the prefix followed by the timestamp in parentheses, as in
		// Evidence(yyyyMMdd_HHmmss).xls with the pattern filled from the current time.
		File file = new File(targetDir, prefix+"("+format.format((new Date()))+").xls");

		// ワークダイアログ表示
		DiffEvidenceWorkDialog workDlg = new DiffEvidenceWorkDialog(f, true);
		workDlg.setBeforeList(beforeList);
		workDlg.setAfterList(afterList);
		workDlg.setOutFile(file);
		workDlg.setLocationRelativeTo(f);
		// The work dialog receives the before list, the after list (null for a single export) and
		// the target file, and does the writing itself.
		workDlg.setVisible(true);




	}
	
	/**
	 * ツリーアイテムを追加します。<br>
	 * 
	 * @param parentsNode
	 * @param childeString
	 * @return
	 */
	private DefaultMutableTreeNode addMainTreeItem(DefaultMutableTreeNode parentsNode, String childeString) {
		
		DefaultMutableTreeNode childe = new DefaultMutableTreeNode(childeString);
		parentsNode.add(childe);
		
		// The map key is the label text, so when two nodes share a label only the later one stays
		// reachable through nodeMap.
		nodeMap.put(childeString, childe);
		
		return childe;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeSelectionListener#valueChanged(javax.swing.event.TreeSelectionEvent)
	 */
	public void valueChanged(TreeSelectionEvent e) {
		// A null lead path, for example after the selection is cleared, dispatches nothing.
		if (e.getNewLeadSelectionPath() == null) {
			return;
		}
		String target = e.getNewLeadSelectionPath().getLastPathComponent().toString();
		// For a top-level node the parent path is the hidden root, whose label "root" matches none
		// of the parent checks.
		String parent = e.getNewLeadSelectionPath().getParentPath().getLastPathComponent().toString();
		// The parent checks come first: a direct child of the evidence node is an evidence key,
		// and a direct child of the settings node is a pattern name. Only deeper rows reach the
		// label checks below, which pass their parent, the pattern name, to the listener.
		if (parent.equals(TOP_NODE_EVIDENCE)) {
			// エビデンス結果を設定
			listener.selectEvidenceData(target);
		} else if (parent.equals(TOP_NODE_ENV)) {
			// 環境パターン設定
			listener.selectPattern(target);

		} else if (target.equals(SECOND_NODE_ENV_PARAMETER)) {
			// パラメータ設定
			listener.selectParameter(parent);

		} else if (target.equals(SECOND_NODE_ENV_WHERE)) {
			// 条件設定
			listener.selectCondition(parent);

		} else if (target.equals(SECOND_NODE_ENV_SQL)) {
			// 任意SQL設定
			listener.selectFreeSql(parent);
			
		} else if (target.equals(SECOND_NODE_ENV_PATTERN_EXEC)) {
			listener.selectPatternExec(parent);
			
		} else if (target.equals(TOP_NODE_EVIDENCE)) {
			listener.selectEvidence();
			
		} else if (target.equals(TOP_NODE_ENV)) {
			listener.selectSetting();
			
		} else if (target.equals(TOP_NODE_EXEC_SQL)) {
			listener.selectExecSql();
		}
	}
	
	/**
	 * エビデンスツリーを更新します。
	 * 
	 */
	public void refreshEvidenceNode() {
		DefaultMutableTreeNode evidenceNode = nodeMap.get(TOP_NODE_EVIDENCE);
		if (evidenceNode == null) {
			return;
		}
		// 一旦削除してから追加しなおし
		evidenceNode.removeAllChildren();
		
		Map<String, List<TableEvidenceVO>> map = CommonVO.getInstance().getWorkVO().getEvidenceMap();
		List<String> keyList = new ArrayList<String>();
		// The keys are copied into a list so they can be sorted before the nodes are created.
		for (String key : map.keySet()) {
			keyList.add(key);
		}
		
		// 降順に並べ替え
		Collections.sort(keyList, new Comparator() {
			public int compare(Object o1, Object o2) {
				String str1 = o1.toString();
				String str2 = o2.toString();
				
				// Comparing str2 with str1 reverses natural string order, so keys "A" and "B" are
				// listed B first. This is the opposite of the ascending order outputExcel uses to
				// pick before and after.
				return str2.compareTo(str1);
			}
		} );
		
		for (String label : keyList) {
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(label);
			evidenceNode.add(newNode);
		}
		
		DefaultTreeModel model = (DefaultTreeModel) mainTree.getModel();
		model.reload(evidenceNode);
	}
	

	/**
	 * @param listener
	 *            リスナーを設定します。
	 */
	public void setListener(MainTreePanelListener listener) {
		this.listener = listener;
	}

	/**
	 * ツリー要素を追加します。
	 * @param targetNodeName
	 * @param appendList
	 */
	public void addTreeItemList(String targetNodeName, List<String> appendList) {
		// Only labels registered through addMainTreeItem can be targets, and an unknown name is
		// ignored. The nodes appended here are not put into nodeMap.
		DefaultMutableTreeNode targetNode = nodeMap.get(targetNodeName);
		if (targetNode == null) {
			return;
		}
		for (String tableName : appendList) {
			DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(tableName);
			targetNode.add(newNode);
		}
		
		DefaultTreeModel model = (DefaultTreeModel) mainTree.getModel();
		model.reload(targetNode);
		
	}
	
    /* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e)
	   {
		// Only right-button clicks open a popup; other clicks are left to the tree's own selection
		// handling.
		if (!SwingUtilities.isRightMouseButton(e)) {
			return;
		}
	    // this was a right mouse click
		TreePath [] pathList = mainTree.getSelectionPaths();
		// With nothing selected, no popup is shown.
		if (pathList == null) {
			return;
		}

		DefaultMutableTreeNode node, parent;
		boolean selectEnvFlag = false;
		boolean selectEvidenceFlag = false;
		// The scan stops at the first selected row that is neither an evidence row nor the
		// settings node. Flags set before that row still apply, so both popups can open when both
		// kinds are selected.
		for (TreePath path : pathList) {
			node = (DefaultMutableTreeNode) path.getLastPathComponent();
			parent = (DefaultMutableTreeNode) node.getParent();
			
			if (parent != null && parent.equals(nodeMap.get(TOP_NODE_EVIDENCE))) {
				selectEvidenceFlag = true;
				
			} else if (node != null && node.equals(nodeMap.get(TOP_NODE_ENV))) {
				selectEnvFlag = true;
				
			} else {
				break;
			}
		}

		if (selectEvidenceFlag) {
			evidencePopup.show(e.getComponent(), e.getX(), e.getY());
		}
		if (selectEnvFlag) {
			envPopup.show(e.getComponent(), e.getX(), e.getY());
		}

	   }


    // Methods of MouseListener we don't use:
    public void mouseEntered(MouseEvent e) {}
    /**
     * The remaining MouseListener methods are empty; only clicks are handled.
     */
    public void mouseExited(MouseEvent e) {}
    public void mousePressed(MouseEvent e) {}
    public void mouseReleased(MouseEvent e) {}
}
