/*
 * Shows the objects of the current database (tables, synonyms and views) and the pattern's free
 * SQL entries in a filterable table, and records in the PatternVO which of them are targets and
 * which condition each one uses. tableRefresh rebuilds the rows from CommonVO's work data and the
 * pattern, and adds a default plan for any name the pattern's plan map lacks. getFilterResult
 * drops rows by kind, by target flag and by keyword. Edits flow the other way: a model listener
 * writes checkbox changes into the plans, and the condition combo writes the chosen condition into
 * them. Both set the global data-edit flag when a value really changes. The tableRefresh field
 * mutes those listeners and the width listener while rows are rebuilt.
 */
package tools.diffdb.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.vo.ColumnCommentVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ConditionVO;
import tools.diffdb.model.vo.FreeSqlVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.SynomymInfoVO;
import tools.diffdb.model.vo.TableExecPlanVO;
import tools.diffdb.model.vo.TableInfoVO;
import tools.diffdb.model.vo.ViewInfoVO;
import tools.diffdb.view.dialog.TableInfoDialog;
import tools.diffdb.view.frame.SelectViewFrame;
import tools.diffdb.view.parts.ObjectTableModel;

/**
 *
 * 【 クラス説明 】
 * パターン実行PANEL
 *
 */
public class PatternExecPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	//テーブル
	private JTable jtable;
	/**
	 * Holds the displayed rows; setDataVector in tableRefresh replaces its whole content on every
	 * filter change or refresh.
	 */
	private DefaultTableModel tableModel;
	/**
	 * Column 0 is the target checkbox, 1 the kind string, 2 the physical name (the key into the
	 * pattern's plan map), 3 the logical name and 4 the condition name.
	 */
	private String[] columnNames = {"　","種別","物理名","論理名","条件"};
	//列幅
	private int[] columnSize = {20,80,130,130,130};
	//更新中フラグ
	private boolean tableRefresh = false;

	//パターンVO
	private PatternVO patternVO;

	//画面
	private JTextField patternText;
	/**
	 * The kind strings written into column 1; the popup actions and isCellEditable compare against
	 * them to tell the row's object type.
	 */
	private static final String KIND_TABLE = "TABLE";
	private static final String KIND_VIEW = "VIEW";
	private static final String KIND_SYNONYM = "SYNONYM";
	private static final String KIND_FREE = "FREE";

	//フィルター
	private JCheckBox filterOn = new JCheckBox("選択済み",true);
	/**
	 * Every filter starts selected, so the first refresh shows all objects whatever their target
	 * flag.
	 */
	private JCheckBox filterOff = new JCheckBox("未選択",true);
	private JCheckBox filterTable = new JCheckBox("TABLE",true);
	private JCheckBox filterView = new JCheckBox("VIEW",true);
	private JCheckBox filterSynonym = new JCheckBox("SYNONYM",true);
	private JCheckBox filterSql = new JCheckBox("FREE",true);
	/**
	 * Matched case-insensitively against the physical and logical names; a blank value lets every
	 * row through.
	 */
	private JTextField filterKeyword = new JTextField();

	private JScrollPane tableSp;

	private JPopupMenu tablePopup = new JPopupMenu();

	/**
	 * 【 メソッド説明 】
	 * 画面構築
	 * @param inPatternVO パターン情報
	 */
	public PatternExecPanel(PatternVO inPatternVO) {

		// Absolute layout; only the table scroll pane is resized later, by ComponentListenerImpl.
		setLayout(null);

		//パターン情報
		this.patternVO = inPatternVO;

		//パターン名表示
		JLabel lablePattern = new JLabel("取得パターン");
		lablePattern.setBounds(10, 10, 100, 20);
		add(lablePattern);
		// The pattern must be non-null here, since its name is read straight away.
		patternText = new JTextField(patternVO.getPatternName());
		patternText.setEditable(false);
		patternText.setBounds(120, 10, 250, 20);
		add(patternText);

		//フィルター
		JLabel filterLabel = new JLabel();
		filterLabel.setBorder(new TitledBorder(new EtchedBorder(), "フィルタ"));
		filterLabel.setBounds(10,40, 500,110);
		add(filterLabel);

		// One listener serves every filter control, and each event simply rebuilds the table.
		FilterAction filterAction = new FilterAction();
		filterOn.setBounds(20, 60, 90, 20);
		filterOn.addActionListener(filterAction);
		add(filterOn);
		filterOff.setBounds(120, 60, 90, 20);
		filterOff.addActionListener(filterAction);
		add(filterOff);

		filterTable.setBounds(20, 90, 90, 20);
		filterTable.addActionListener(filterAction);
		add(filterTable);
		filterView.setBounds(120, 90, 90, 20);
		filterView.addActionListener(filterAction);
		add(filterView);
		filterSynonym.setBounds(220, 90, 90, 20);
		filterSynonym.addActionListener(filterAction);
		add(filterSynonym);
		filterSql.setBounds(320, 90, 90, 20);
		filterSql.addActionListener(filterAction);
		add(filterSql);

		JLabel keyLabel = new JLabel("物理名/論理名");
		keyLabel.setBounds(20, 120, 100, 20);
		add(keyLabel);
		filterKeyword.setBounds(130, 120, 250, 20);
		// A caret listener fires on each caret move, including every typed character, so the table
		// is refiltered as the user types.
		filterKeyword.addCaretListener(filterAction);
		add(filterKeyword);

		//------------------------ テーブル ------------------------
        tableModel = new ObjectTableModel(columnNames,0);
        // Column 0 is always editable; column 4 is editable only when the row's kind in column 1
        // is not FREE, so free SQL rows never get a condition.
        jtable = new JTable(tableModel){
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row, int column) {
				//チェックボックス
				if(column == 0){
					return true;
				}
				//条件
				Object obj = this.getModel().getValueAt(row, 1);
				if(column == 4 && obj != null && !obj.toString().equals(KIND_FREE)){
					return true;
				}
				return false;
			}
	    };
        // Clears the editor used for Object-class columns; columns 0 and 4 still get their own
        // editors (column 4 through refreshCondition).
        jtable.setDefaultEditor(Object.class, null);
		jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jtable.getTableHeader().setReorderingAllowed(false);
		//チェックボックス変更監視
        tableModel.addTableModelListener(new TableModelListener() {
            // Every change of the checkbox in column 0 is written back to the plan, whichever row
            // is selected. The plan is looked up by the physical name in column 2.
            public void tableChanged(TableModelEvent e){
		       // Skips events raised during a rebuild and events for any column other than the
		       // checkbox.
		       if (tableRefresh || e.getColumn() != 0) return;
		       int rowPos = e.getFirstRow();
		       if (rowPos < 0) {
		    	 return;
		       }

				if(patternVO == null){
					return;
				}
				// The physical name in column 2 finds the plan; a row whose name has no plan is
				// left alone.
				String key = jtable.getValueAt(rowPos, 2).toString();
				TableExecPlanVO tableExecPlanVO = patternVO.getTableExecPlanMap().get(key);
				if(tableExecPlanVO == null){
					return;
				}
				
				//DB比較 変更フラグ更新
				if(tableExecPlanVO.getTargetFlag() != ((Boolean)jtable.getValueAt(rowPos, 0)).booleanValue()){
					CommonVO.getInstance().setDataEdit(true);
				}
		       
		       tableExecPlanVO.setTargetFlag((Boolean)jtable.getValueAt(rowPos, 0));
		       
		    }
		});
        // Applies the stored widths; tableRefresh applies them again after each rebuild.
        jtable.getColumnModel().getColumn(0).setPreferredWidth(columnSize[0]);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(columnSize[1]);
        jtable.getColumnModel().getColumn(2).setPreferredWidth(columnSize[2]);
        jtable.getColumnModel().getColumn(3).setPreferredWidth(columnSize[3]);
        jtable.getColumnModel().getColumn(4).setPreferredWidth(columnSize[4]);
        //カラムマージンのリスナー
        jtable.getColumnModel().addColumnModelListener(new TableColumnModelImpl());
        // Opens the popup on right click; its actions act on the row already selected.
        jtable.addMouseListener(new TableEvent());
        tableSp = new JScrollPane(jtable);
        tableSp.setBounds(10, 160, 500, 390);
		add(tableSp);
        addComponentListener(new ComponentListenerImpl());
        
        
        //テーブルポップアップ
        createTablePopup();

	}


	private void createTablePopup(){
		tablePopup.add(getSelectItem());
		tablePopup.add(getExecSelectItem());
		tablePopup.addSeparator();
		tablePopup.add(getClumnViewItem());
	}

	private JMenuItem getSelectItem(){
		JMenuItem item = new JMenuItem("テーブルの検索");
		item.addActionListener(new SelectViewListener(false));
		return item;
	}

	private JMenuItem getExecSelectItem(){
		JMenuItem item = new JMenuItem("テーブルの検索（全件取得）");
		item.addActionListener(new SelectViewListener(true));
		return item;
	}

	class SelectViewListener implements ActionListener{

		/**
		 * True for the "full fetch" menu item and false for the plain search item; passed on
		 * unchanged to SelectViewFrame.
		 */
		private boolean firstExecFlag = false;

		public SelectViewListener(boolean firstExecFlag){
			this.firstExecFlag = firstExecFlag;
		}

		public void actionPerformed(ActionEvent e) {
			// Nothing happens when no row is selected.
			int row = jtable.getSelectedRow();
			if(row == -1){
				return;
			}
			String typeStr = tableModel.getValueAt(row, 1).toString();
			String name  = tableModel.getValueAt(row, 2).toString();

			SelectViewFrame.TableType type = null;
			// Maps the kind string in column 1 to the frame's table type; an unknown kind opens
			// nothing.
			if(KIND_FREE.equals(typeStr)){
				type = SelectViewFrame.TableType.FREE;
			}else if(KIND_TABLE.equals(typeStr)){
				type = SelectViewFrame.TableType.TABLE;
			}else if(KIND_SYNONYM.equals(typeStr)){
				type = SelectViewFrame.TableType.SYNMYM;
			}else if(KIND_VIEW.equals(typeStr)){
				type = SelectViewFrame.TableType.VIEW;
			}else{
				return;
			}
			SelectViewFrame selectFrame = new SelectViewFrame(name, type, patternVO, firstExecFlag);
			// Assumes the table sits inside a JFrame, used only to centre the new frame.
			JFrame f = (JFrame) SwingUtilities.getWindowAncestor(jtable);
			selectFrame.setLocationRelativeTo(f);
			selectFrame.setVisible(true);
		}
	}

	private JMenuItem getClumnViewItem(){
		JMenuItem item = new JMenuItem("テーブル情報の表示");
		item.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				int row = jtable.getSelectedRow();
				if(row == -1){
					return;
				}
				String typeStr = tableModel.getValueAt(row, 1).toString();
				String name  = tableModel.getValueAt(row, 2).toString();

				TableInfoDialog.TableType type = null;
				List<ColumnCommentVO> commentList = null;
				// Free SQL rows have no column comments, so a warning is shown instead of the
				// dialog.
				if(KIND_FREE.equals(typeStr)){
					JOptionPane.showMessageDialog(
							null,
							"任意SQLのテーブル情報は表示できません",
							null,
							JOptionPane.WARNING_MESSAGE);
					return;
				}else if(KIND_TABLE.equals(typeStr)){
					type = TableInfoDialog.TableType.TABLE;
					// The column comments come from the work data, looked up by the row's physical
					// name and kind.
					commentList = CommonVO.getInstance().getWorkVO().getTableInfoVO(name).getCommentList();
				}else if(KIND_SYNONYM.equals(typeStr)){
					type = TableInfoDialog.TableType.SYNMYM;
					commentList = CommonVO.getInstance().getWorkVO().getSynomym(name).getCommentList();
				}else if(KIND_VIEW.equals(typeStr)){
					type = TableInfoDialog.TableType.VIEW;
					commentList = CommonVO.getInstance().getWorkVO().getView(name).getCommentList();
				}else{
					return;
				}
				TableInfoDialog dialog = new TableInfoDialog(name, type, commentList);
				JFrame f = (JFrame) SwingUtilities.getWindowAncestor(jtable);
				dialog.setLocationRelativeTo(f);
				dialog.setVisible(true);
			}
		});
		return item;
	}

	private class TableColumnModelImpl implements TableColumnModelListener{
		public void columnSelectionChanged(ListSelectionEvent e){
		}
		public void columnRemoved(TableColumnModelEvent e){
		}
		public void columnMoved(TableColumnModelEvent e){
		}
		/**
		 * Fires while the user drags a column border; every column width is copied back into
		 * columnSize so rebuilt tables keep the user's widths.
		 */
		public void columnMarginChanged(ChangeEvent e){
			//更新中の場合は何もしない
			if(tableRefresh){
				return;
			}
			//列幅保持
			for(int i = 0; i < columnSize.length; i++){
				columnSize[i] = jtable.getColumnModel().getColumn(i).getWidth();
			}
		}
		public void columnAdded(TableColumnModelEvent e){
		}
	};

	private class TableEvent implements MouseListener{
		public void mouseClicked(MouseEvent e){
		}
		public void mousePressed(MouseEvent e){
		}
		public void mouseReleased(MouseEvent e){
			// Only the right button opens the popup, and it opens on release.
			if(MouseEvent.BUTTON3 != e.getButton()){
				return;
			}
			tablePopup.show(e.getComponent(), e.getX(), e.getY());
		}
		public void mouseEntered(MouseEvent e){
		}
		public void mouseExited(MouseEvent e){
		}
	}
    private class ComponentListenerImpl implements ComponentListener{
        public void componentResized(ComponentEvent e){
			// The table starts at y=160 and fills the rest of the panel; for example, a 600x700
			// panel gives a 585x540 scroll pane.
			int width = ((JPanel)e.getSource()).getWidth()-15;
			int height = ((JPanel)e.getSource()).getHeight()-160;
			tableSp.setBounds(10, 160, width, height);
			invalidate();
			validate();
        }
        public void componentMoved(ComponentEvent e){
        }
        public void componentShown(ComponentEvent e){
        }
        public void componentHidden(ComponentEvent e){
        }
    }

    /**
     * Reloads the pattern name and rebuilds the rows, for callers that changed the pattern or the
     * work data.
     */
    public void refresh(){
    	//パターン情報セット
    	patternText.setText(patternVO.getPatternName());
		tableRefresh();
    }


    private void tableRefresh(){

        try{
			//再描画フラグ
    		tableRefresh = true;

			//カラム
			Vector<String> columnIdentifiers = new Vector();
			columnIdentifiers.add("　");
			columnIdentifiers.add("種別");
			columnIdentifiers.add("物理名");
			columnIdentifiers.add("論理名");
			columnIdentifiers.add("条件");

			//現行DB情報取得
			List allObjectList = new ArrayList();
			// Rows appear in this order: tables, synonyms, views, then free SQL, each already
			// filtered.
			allObjectList.addAll(getFilterResult(CommonVO.getInstance().getWorkVO().getTableList()));
			allObjectList.addAll(getFilterResult(CommonVO.getInstance().getWorkVO().getSynomymList()));
			allObjectList.addAll(getFilterResult(CommonVO.getInstance().getWorkVO().getViewList()));
			allObjectList.addAll(getFilterResult(patternVO.getFreeSqlList()));

        	Object[][] dataVector = null;
    		// With no rows left after filtering, the model is emptied to a 0x0 data vector.
    		if(allObjectList.size() > 0 && patternVO != null){
    			dataVector = new Object[allObjectList.size()][5];
	        	int n = dataVector.length;

	        	for(int i = 0; i < n; i++){
	        		Object object = allObjectList.get(i);
	        		String kind = "";
	        		String butsuriName = "";
	        		String ronriName = "";
	        		if(object instanceof TableInfoVO){
	        			kind = KIND_TABLE;
	        			butsuriName = ((TableInfoVO)object).getTableName();
	        			ronriName = ((TableInfoVO)object).getTableCommentsVO().getComments();
	        		}else if(object instanceof SynomymInfoVO){
	        			kind = KIND_SYNONYM;
	        			butsuriName = ((SynomymInfoVO)object).getSynonymName();
	        			ronriName = ((SynomymInfoVO)object).getTableCommentsVO().getComments();
	        		}else if(object instanceof ViewInfoVO){
	        			kind = KIND_VIEW;
	        			butsuriName = ((ViewInfoVO)object).getViewName();
	        			ronriName = ((ViewInfoVO)object).getTableCommentsVO().getComments();
	        		}else if(object instanceof FreeSqlVO){
	        			kind = KIND_FREE;
	        			butsuriName = ((FreeSqlVO)object).getFreeSqlName();
	        			ronriName = ((FreeSqlVO)object).getEtc();
	        		}
					//パターンVOにない場合はDefaultに追加
					String key = butsuriName;
					if(patternVO.getTableExecPlanMap().get(key) == null){
						TableExecPlanVO tableExecPlanVO = new TableExecPlanVO();
						tableExecPlanVO.setTableName(butsuriName);
						tableExecPlanVO.setTargetFlag(false);
						patternVO.getTableExecPlanMap().put(key, tableExecPlanVO);
					}
	        		// The checkbox shows the plan's stored flag, and column 4 shows the plan's
	        		// condition name or stays null when it has none.
	        		dataVector[i][0] = patternVO.getTableExecPlanMap().get(key).getTargetFlag();
	        		dataVector[i][1] = kind;
	        		dataVector[i][2] = butsuriName;
	        		dataVector[i][3] = ronriName;
        			ConditionVO conditionVO = patternVO.getTableExecPlanMap().get(key).getConditionVO();
        			if(conditionVO != null){
		        		dataVector[i][4] = conditionVO.getConditionName();
        			}
	        	}
        	}else{
    			dataVector = new Object[0][0];
        	}

        	// Replacing the data also recreates the table's columns, which drops their widths and
        	// the column 4 editor; both are restored below.
        	tableModel.setDataVector(dataVector,columnIdentifiers.toArray());

			jtable.getColumnModel().getColumn(0).setPreferredWidth(columnSize[0]);
			jtable.getColumnModel().getColumn(1).setPreferredWidth(columnSize[1]);
			jtable.getColumnModel().getColumn(2).setPreferredWidth(columnSize[2]);
			jtable.getColumnModel().getColumn(3).setPreferredWidth(columnSize[3]);
			jtable.getColumnModel().getColumn(4).setPreferredWidth(columnSize[4]);

			//条件Combo更新
			refreshCondition();

        }finally{
			//再描画フラグ
    		tableRefresh = false;
        }

	}

    /**
     * Keeps an element only if its kind checkbox is on, it passes the target filter, and it passes
     * the keyword filter. Elements of any other class are skipped.
     */
    private List getFilterResult(List list){

    	List<Object> returnList = new ArrayList<Object>();

    	for(int i = 0; i < list.size(); i++){
    		Object object = list.get(i);
    		String butsuriName = "";
    		String ronriName = "";

    		if(filterTable.isSelected() && object instanceof TableInfoVO){
    			butsuriName = ((TableInfoVO)object).getTableName();
    			ronriName = ((TableInfoVO)object).getTableCommentsVO().getComments();
    		}else if(filterSynonym.isSelected() && object instanceof SynomymInfoVO){
    			butsuriName = ((SynomymInfoVO)object).getSynonymName();
    			ronriName = ((SynomymInfoVO)object).getTableCommentsVO().getComments();
    		}else if(filterView.isSelected() && object instanceof ViewInfoVO){
    			butsuriName = ((ViewInfoVO)object).getViewName();
    			ronriName = ((ViewInfoVO)object).getTableCommentsVO().getComments();
    		}else if(filterSql.isSelected() && object instanceof FreeSqlVO){
    			butsuriName = ((FreeSqlVO)object).getFreeSqlName();
    			ronriName = ((FreeSqlVO)object).getEtc();
    		}else{
    			continue;
    		}

    		TableExecPlanVO tableExecPlanVO = patternVO.getTableExecPlanMap().get(butsuriName);
    		//パターンVOにない場合は未選択扱い
    		boolean targetFlag = tableExecPlanVO != null && tableExecPlanVO.getTargetFlag();

    		// A target row needs filterOn and a non-target row needs filterOff. With only filterOn
    		// checked, just targets remain; with neither checked, nothing does.
    		if(((filterOn.isSelected() || !targetFlag)
    				&& (filterOff.isSelected() || targetFlag))){
    			//物理名 or 論理名
        		if(StringUtils.isBlank(filterKeyword.getText())
        				|| StringUtils.defaultString(butsuriName).toUpperCase().indexOf(filterKeyword.getText().toUpperCase()) >= 0
        				|| StringUtils.defaultString(ronriName).toUpperCase().indexOf(filterKeyword.getText().toUpperCase()) >= 0){
        			returnList.add(object);
        		}
    		}
    	}

    	return returnList;

    }

	/**
	 * 【 メソッド説明 】
	 * 条件用Combo設定
	 */
	public void refreshCondition(){

		// Builds a fresh combo of the pattern's condition names and installs it as the editor of
		// column 4; when the model has no rows, no editor is installed.
		Vector dataVector = tableModel.getDataVector();
		
		//データ有りの場合のみ
		if(dataVector.size() > 0){
			
			JComboBox cb = new JComboBox();
			
			cb.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					//条件選択監視
				       int rowPos = jtable.getSelectedRow();
				       if (rowPos < 0) {
				    	 return;
				       }

						if(patternVO == null){
							return;
						}
						String key = jtable.getValueAt(rowPos, 2).toString();
						TableExecPlanVO tableExecPlanVO = patternVO.getTableExecPlanMap().get(key);
						
						// Looks up the condition by the name now in column 4.
						ConditionVO conditionVO = patternVO.getConditionVOByKey((String)jtable.getValueAt(rowPos, 4));

						//DB比較 変更フラグ更新
						if(conditionVO != tableExecPlanVO.getConditionVO()){
							CommonVO.getInstance().setDataEdit(true);
						}

						tableExecPlanVO.setConditionVO(conditionVO);
				}
			});
			
			cb.setEditable(false);
			cb.setBorder(BorderFactory.createEmptyBorder());

			//ブランクを設定
			cb.addItem("");

			for(ConditionVO conditionVO : patternVO.getConditionList()){
				cb.addItem(conditionVO.getConditionName());
			}
			
			TableColumnModel tcm = jtable.getColumnModel();
			TableColumn tc = tcm.getColumn(4);
			// Attaches the combo as the editor of column 4; the column is fetched from the current
			// column model, which setDataVector rebuilt.
			tc.setCellEditor(new DefaultCellEditor(cb));
		}
	}
    
	/**
	 * Used both as the checkbox action listener and as the keyword caret listener; either event
	 * rebuilds the table with the current filters.
	 */
	class FilterAction implements ActionListener, CaretListener{
		public void actionPerformed(ActionEvent e) {
			tableRefresh();
		}
		@Override
		public void caretUpdate(CaretEvent e) {
			tableRefresh();
		}
	};

}
