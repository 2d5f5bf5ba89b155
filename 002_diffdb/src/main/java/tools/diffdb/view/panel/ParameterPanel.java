/*
 * Shows the parameters of one PatternVO as an editable table, with column 0 holding each parameter
 * name and columns 1 to n holding its values, and keeps that table and the VO's parameter list in
 * step. Cell edits reach the VO through a table-model listener. The row and column buttons change
 * the table and the VO side by side and mark the data as edited on the CommonVO instance. The
 * refreshFlag field lets programmatic rebuilds bypass the edit and width listeners. The
 * constructor leaves the table empty, so refresh() must be called to load the pattern's rows.
 */
package tools.diffdb.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ParameterVO;
import tools.diffdb.model.vo.PatternVO;

public class ParameterPanel extends JPanel {
    
    private static final long serialVersionUID = 1L;
    
    private JTable jtable;
    private DefaultTableModel tableModel;
    /**
     * Headers of the empty two-column table the constructor builds; refresh and the column buttons
     * replace them with "値1", "値2" and so on.
     */
    private String[] columnNames = { "パラメータ名", "値1" };
    
    /**
     * Holds one width per view column, with index 0 for the name column. It is recorded when a
     * column width changes and reapplied after each model rebuild, because recreating the columns
     * gives them default widths.
     */
    private List<Integer> columnSizeList = new ArrayList<Integer>();
    
    private JButton btnAddRow;
    private JButton btnAddColumn;
    private JButton btnDelRow;
    private JButton btnDelColumn;
    
    /**
     * True while this class changes the table itself. The model listener and the width listener
     * return at once while it is set, so rebuilds are neither written back to the VO nor stored as
     * user widths.
     */
    private boolean refreshFlag;
    
    /**
     * Table row n maps to entry n of this pattern's parameter list by index.
     */
    private PatternVO patternVO;
    private JTextField patternText;
    private JScrollPane tableSp;
    
    public ParameterPanel(PatternVO inPatternVO) {
        
        // 絶対配置
        this.setLayout(null);
        
        patternVO = inPatternVO;
        
        JLabel lablePattern = new JLabel("取得パターン");
        lablePattern.setBounds(10, 10, 100, 20);
        this.add(lablePattern);
        
        patternText = new JTextField(patternVO.getPatternName());
        patternText.setEditable(false);
        patternText.setBounds(120, 10, 250, 20);
        this.add(patternText);
        
        // テーブルの作成
        tableModel = new DefaultTableModel(columnNames, 0);
        jtable = new JTable(tableModel);
        jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Fixed column order keeps view column indexes equal to model indexes, which the edit
        // listener, columnDelete and the width list all assume.
        jtable.getTableHeader().setReorderingAllowed(false);
        jtable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Acts only once the selection settles, not on each intermediate event of a mouse
                // drag.
                if (e.getValueIsAdjusting()) return;
                refreshDelButton();
            }
        });
        
        // テーブルの変更イベント
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // Ignores model events raised by refresh and the button handlers, so only user
                // edits go on.
                if (refreshFlag) return;
                
                // The edited cell is taken from the current selection, not from the event, so with
                // nothing selected the VO is left untouched.
                int nowRow = jtable.getSelectedRow();
                if (nowRow < 0) {
                    return;
                }
                int nowCol = jtable.getSelectedColumn();
                // Row n of the table is parameter n of the pattern, so the index is used directly.
                ParameterVO parameterVO = patternVO.getParameterList().get(nowRow);
                
                // ##################### データ変更処理 #########################
                String oldValue = "";
                if (nowCol == 0) {
                    oldValue = parameterVO.getParameterName();
                    parameterVO.setParameterName((String) tableModel.getValueAt(nowRow, 0));
                }
                else if (nowCol > 0) {
                    // Column n holds value list entry n - 1; for example, the cell under "値2" maps
                    // to index 1.
                    oldValue = parameterVO.getValueList().get(nowCol - 1);
                    parameterVO.getValueList().set(nowCol - 1, (String) tableModel.getValueAt(nowRow, nowCol));
                }
                // Marks the data as edited only when the text really changed. Committing "abc"
                // over "abc" leaves the flag alone, and a null old value never sets it.
                if (oldValue != null && !oldValue.equals(tableModel.getValueAt(nowRow, nowCol)) ) {
                    CommonVO.getInstance().setDataEdit(true);
                }
                // ##################### データ変更処理 #########################
            }
        });
        
        // 初期カラム幅を定義
        columnSizeList.add(150);
        columnSizeList.add(80);
        // Gives 150 pixels to the name column and 80 to the first value column. This runs before
        // the width listener is added, so the listener does not record these starting values.
        for (int i = 0; i < jtable.getColumnModel().getColumnCount(); i++) {
            jtable.getColumnModel().getColumn(i).setPreferredWidth(columnSizeList.get(i));
        }
        jtable.getColumnModel().addColumnModelListener(new ColumnListener());
        
        // スクロール設定
        tableSp = new JScrollPane(jtable);
        // These starting bounds hold only until the first resize event, when ComponentListenerImpl
        // lays the children out again from the panel size.
        tableSp.setBounds(0, 30, 500, 400);
        this.add(tableSp);
        
        // 行追加ボタン
        btnAddRow = new JButton("行の追加");
        btnAddRow.setBounds(0, 440, 100, 20);
        btnAddRow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                rowAdd();
            }
        });
        this.add(btnAddRow);
        
        // カラム追加ボタン
        btnAddColumn = new JButton("列の追加");
        btnAddColumn.setBounds(110, 440, 100, 20);
        btnAddColumn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                columnAdd();
            }
        });
        this.add(btnAddColumn);
        
        // 行削除ボタン
        btnDelRow = new JButton("行の削除");
        btnDelRow.setBounds(220, 440, 100, 20);
        btnDelRow.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                rowDelete();
            }
        });
        this.add(btnDelRow);
        
        // カラム削除ボタン
        btnDelColumn = new JButton("列の削除");
        btnDelColumn.setBounds(330, 440, 100, 20);
        btnDelColumn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                columnDelete();
            }
        });
        
        this.add(btnDelColumn);
        
        this.addComponentListener(new ComponentListenerImpl());
        
    }
    
    /**
     * Stretches the table with the panel and keeps the four buttons in one row just below it.
     */
    private class ComponentListenerImpl implements ComponentListener {
        
        @Override
        public void componentResized(ComponentEvent e) {
            
            // Leaves 15 pixels on the right and 80 for the label row above and the button row
            // below. For example, a 600 x 500 panel gives a 585 x 420 table from y 40 to 460, with
            // buttons at y 470.
            int width = ((JPanel)e.getSource()).getWidth() - 15;
            int height = ((JPanel)e.getSource()).getHeight() - 80;
            
            tableSp.setBounds(10, 40, width, height);
            
            btnAddRow.setBounds(10, height + 50, 100, 20);
            btnAddColumn.setBounds(120, height + 50, 100, 20);
            btnDelRow.setBounds(230, height + 50, 100, 20);
            btnDelColumn.setBounds(340, height + 50, 100, 20);
            
            ParameterPanel.this.invalidate();
            ParameterPanel.this.validate();
        }
        
        @Override
        public void componentMoved(ComponentEvent e) {
        }
        
        @Override
        public void componentShown(ComponentEvent e) {
        }
        
        @Override
        public void componentHidden(ComponentEvent e) {
        }
    }
    
    private class ColumnListener implements TableColumnModelListener {
        
        @Override
        public void columnAdded(TableColumnModelEvent e) {
        }
        
        @Override
        public void columnRemoved(TableColumnModelEvent e) {
        }
        
        @Override
        public void columnMoved(TableColumnModelEvent e) {
        }
        
        /**
         * Called when a column width changes, including while the user drags a border. It stores
         * every column's width so later rebuilds can restore them.
         */
        @Override
        public void columnMarginChanged(ChangeEvent e) {
            if (refreshFlag) {
                return;
            }
            
            // The list is rebuilt from scratch so its size matches the current column count.
            columnSizeList.clear();
            
            for (int i = 0; i < jtable.getColumnModel().getColumnCount(); i++) {
                Integer size = jtable.getColumnModel().getColumn(i).getWidth();
                columnSizeList.add(size);
            }
        }
        
        @Override
        public void columnSelectionChanged(ListSelectionEvent e) {
        }
    };
    
    // カラムを削除する
    private void columnDelete() {
        try {
            refreshFlag = true;
            
            // This is -1 when no column is selected, and the next check rejects that case with the
            // same message.
            int index = jtable.getSelectedColumn();
            if (index < 1) {
                JOptionPane.showMessageDialog(null, "パラメータ名は削除できません");
                return;
            }
            // Fewer than three columns means only the name column and one value column remain, and
            // at least one value column must stay.
            if (jtable.getColumnCount() < 3) {
                JOptionPane.showMessageDialog(null, "全ての値を削除することはできません");
                return;
            }
            // The dialog offers Yes, No and Cancel. Yes returns 0, the same value as OK_OPTION, so
            // only Yes goes on.
            if (JOptionPane.showConfirmDialog(null, "値" + (index) + "を削除して宜しいですか？") != JOptionPane.OK_OPTION) {
                return;
            }
            // Removes the column from the view only. The model still holds it until setDataVector
            // below rebuilds the model from what the view shows.
            jtable.removeColumn(jtable.getColumn(jtable.getColumnName(index)));
            // Given an int, List.remove drops the width at that position, keeping the list aligned
            // with the remaining columns.
            columnSizeList.remove(index);
            CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(true);
            
            // Renumbers the value headers so they stay consecutive; deleting "値2" from name, 値1,
            // 値2, 値3 leaves name, 値1, 値2.
            Vector<String> columnIdentifiers = new Vector<String>();
            
            for (int i = 0, n = jtable.getColumnCount(); i < n; i++) {
                String columnValue = "パラメータ名";
                if (i > 0) {
                    columnValue = "値" + i;
                }
                columnIdentifiers.add(columnValue);
            }
            
            // Reads through the view, which no longer has the deleted column, so the copy skips
            // it.
            Object[][] dataVector = new Object[jtable.getRowCount()][jtable.getColumnCount()];
            for (int i = 0, n = dataVector.length; i < n; i++) {
                for (int j = 0, m = dataVector[0].length; j < m; j++) {
                    dataVector[i][j] = jtable.getValueAt(i, j);
                }
            }
            
            tableModel.setDataVector(dataVector, columnIdentifiers.toArray());
            
            // setDataVector recreated the columns at default width, so the saved widths are
            // applied again.
            for (int i = 0; i < jtable.getColumnModel().getColumnCount(); i++) {
                jtable.getColumnModel().getColumn(i).setPreferredWidth(columnSizeList.get(i));
            }
            
            // ########################## データ管理対応 #############################
            for (ParameterVO parameterVO : patternVO.getParameterList()) {
                // The value index is the column index minus one, matching the table column just
                // removed.
                parameterVO.getValueList().remove(index - 1);
            }
            CommonVO.getInstance().setDataEdit(true);
            // ########################## データ管理対応 #############################
            
        }
        finally {
            refreshFlag = false;
        }
        
    }
    
    // カラムを追加する
    private void columnAdd() {
        try {
            refreshFlag = true;
            
            // The new header continues the numbering. With name, 値1 and 値2 present, the count is 3
            // and the header is "値3".
            tableModel.addColumn("値" + tableModel.getColumnCount());
            
            // Widths of existing columns are restored, and each new column gets 80 pixels, which
            // is also stored.
            for (int i = 0; i < jtable.getColumnModel().getColumnCount(); i++) {
                
                if (columnSizeList.size() <= i) {
                    columnSizeList.add(80);
                }
                jtable.getColumnModel().getColumn(i).setPreferredWidth(columnSizeList.get(i));
            }
            
            // Raised here and in columnDelete, the two places where the number of value columns
            // changes.
            CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(true);

            // ########################## データ管理対応 #############################
            for (ParameterVO parameterVO : patternVO.getParameterList()) {
                // The new table column starts with null cells, while each VO gets an empty string.
                parameterVO.getValueList().add("");
            }
            CommonVO.getInstance().setDataEdit(true);
            // ########################## データ管理対応 #############################

        }
        finally {
            refreshFlag = false;
        }
    }
    
    // 行追加
    private void rowAdd() {
        
        // テーブルに行を追加
        String[] dataList = {"", ""};
        // Cells beyond the two given start as null in the table, while the VO holds empty strings.
        // The insert is not a cell edit, so the listener must not write it back.
        refreshFlag = true;
        tableModel.addRow(dataList);
        refreshFlag = false;
        
        // ########################## データ管理対応 #############################
        ParameterVO parameterVO = new ParameterVO();
        // Holds one empty value per value column. With three table columns (the name plus two
        // values), the list gets two entries.
        List<String> valueList = new ArrayList<String>();
        parameterVO.setValueList(valueList);
        
        // 値カラム数に合わせて値リストを作成
        for (int colCnt = 0; colCnt < tableModel.getColumnCount(); colCnt++) {
            // Column 0 is the name column and gets no entry in the value list.
            if (colCnt > 0) {
                valueList.add("");
            }
        }
        // Appended last, matching the row that addRow put at the end of the table; the parameter
        // name is not set here.
        patternVO.getParameterList().add(parameterVO);
        CommonVO.getInstance().setDataEdit(true);
        // ########################## データ管理対応 #############################
    }
    
    // 行削除
    private void rowDelete() {
        try {
            refreshFlag = true;
            
            // At least one row must remain.
            if (jtable.getRowCount() <= 1) {
                JOptionPane.showMessageDialog(null, "全ての行を削除することはできません");
                return;
            }
            
            int index = jtable.getSelectedRow();
            
            // Builds a label such as "[name(3行目)]" with the 1-based row number; a null name shows
            // as an empty string.
            String value = "[" + StringUtils.defaultString(patternVO.getParameterList().get(index).getParameterName()) + "(" + (index + 1) + "行目)]";
            
            if (JOptionPane.showConfirmDialog(null, value + "を削除して宜しいですか？") != JOptionPane.OK_OPTION) {
                return;
            }
            
            if (index > -1) {
                // The model row and the VO entry are removed at the same index, which keeps both
                // lists in the same order.
                tableModel.removeRow(index);
            }
            
            // ########################## データ管理対応 #############################
            patternVO.getParameterList().remove(index);
            CommonVO.getInstance().setDataEdit(true);
            // ########################## データ管理対応 #############################
            
        }
        finally {
            refreshFlag = false;
        }
    }
    
    // カラム、行削除ボタン制御
    private void refreshDelButton() {
        // Both delete buttons depend only on whether a row is selected; columnDelete checks the
        // selected column itself.
        if (jtable.getSelectedRow() > -1) {
            btnDelRow.setEnabled(true);
            btnDelColumn.setEnabled(true);
        }
        else {
            btnDelRow.setEnabled(false);
            btnDelColumn.setEnabled(false);
        }
    }
    
    // リフレッシュ
    public void refresh() {
        // Reloads the panel from the pattern's current contents. The flag keeps the listeners from
        // treating the rebuild as user edits or user widths.
        try {
            refreshFlag = true;
            patternText.setText(patternVO.getPatternName());
            tableRefresh();
            refreshDelButton();
        }
        finally {
            refreshFlag = false;
        }
    }
    
    // テーブル更新
    private void tableRefresh() {
        // Relies on its caller to set refreshFlag; only refresh calls it.
        Vector<String> columnIdentifiers = new Vector<String>();
        ParameterVO parameterVO = null;
        columnIdentifiers.add("パラメータ名");
        
        // The number of value columns comes from the first parameter's value list. For example, a
        // first parameter with two values gives the headers name, 値1 and 値2, and each row reads
        // that many values by index.
        if (patternVO != null && patternVO.getParameterList().size() > 0) {
            parameterVO = patternVO.getParameterList().get(0);
            for (int i = 0; i < parameterVO.getValueList().size(); i++) {
                columnIdentifiers.add("値" + (i + 1));
            }
        }
        
        Object[][] dataVector;
        // RowData設定
        if (patternVO != null && patternVO.getParameterList().size() > 0) {
            dataVector = new Object[patternVO.getParameterList().size()][parameterVO.getValueList().size() + 1];
            for (int i = 0, n = dataVector.length; i < n; i++) {
                for (int j = 0, m = dataVector[0].length; j < m; j++) {
                    ParameterVO target = patternVO.getParameterList().get(i);
                    String value = target.getParameterName();
                    if (j > 0) {
                        value = target.getValueList().get(j - 1);
                    }
                    dataVector[i][j] = value;
                }
            }
        }
        else {
            // With no pattern or no parameters, the table has no rows and only the name column.
            dataVector = new Object[0][0];
        }
        
        tableModel.setDataVector(dataVector, columnIdentifiers.toArray());
        
        // Widths stored for existing columns are kept, and columns beyond the stored ones get 80
        // pixels.
        for (int i = 0; i < jtable.getColumnModel().getColumnCount(); i++) {
            if (columnSizeList.size() <= i) {
                columnSizeList.add(80);
            }
            jtable.getColumnModel().getColumn(i).setPreferredWidth(columnSizeList.get(i));
        }
    }
}
