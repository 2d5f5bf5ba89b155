/*
 * Edits the named search conditions (WHERE and ORDER BY text) of one PatternVO through a read-only
 * table, three input fields and add, change and delete buttons. Selecting a row copies its cells
 * into the inputs. The buttons write the inputs back to both the table model and the pattern's
 * condition list, which share row order, and flag the shared CommonVO as edited. refresh rebuilds
 * the table from the pattern, and column widths the user drags are kept in columnSize and
 * re-applied after each rebuild. Components sit at absolute positions that a resize listener
 * recalculates.
 */
package tools.diffdb.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.ConditionVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableExecPlanVO;

/**
 * 取得パターンパネル
 * 
 *
 */
public class ConditionPanel extends JPanel {
    
    private static final long serialVersionUID = 1L;

    /** テーブル */
    private JTable jtable;
    
    /** モデル */
    private DefaultTableModel tableModel;
    
    /** 表示項目 */
    private String[] columnNames = {"条件名", "WHERE句", "ORDER BY"};
    
    /**
     * Preferred widths per column, in the order of columnNames; overwritten from the live columns
     * whenever a column border is dragged, so refresh can restore them.
     */
    private int[] columnSize = {150, 170, 170};
    
    /**
     * True only while refresh replaces the data vector, so width changes caused by the rebuild are
     * not recorded into columnSize as user resizing.
     */
    private boolean tableRefresh = false; 

    // 以下、追加編集エリア
    // 条件名称
    private JTextField tfConditionName;
    
    private JTextArea taCondition;
    
    private JTextArea taSort;
    
    // 追加ボタン
    private JButton btnAdd;
    
    // 変更ボタン
    private JButton btnChange;
    
    // 削除ボタン
    private JButton btnDel;

    /** パターン格納VO */
    private PatternVO patternVO;
    
    /** パターンテキスト */
    private JTextField patternText;
    
    /** テーブルSP */
    private JScrollPane tableSp;
    
    /** 条件名称ラベル */
    private JLabel lblConditionName;
    
    /** 条件ラベル */
    private JLabel lblCondition;
    
    /** ソートラベル */
    private JLabel lblSort;
    
    /** 条件スクロールパネル */
    private JScrollPane jsConditionPanel;
    
    /** ソートスクロールパネル */
    private JScrollPane jsSortPanel;
    
    /** 条件パネル */
    public ConditionPanel(PatternVO patternVO) {
        // Null layout: every child is placed with setBounds here and repositioned in
        // ComponentListenerImpl.
        this.setLayout(null);
        this.patternVO = patternVO;
        
        // パターン名
        JLabel lablePattern = new JLabel("取得パターン");
        lablePattern.setBounds(10, 10, 100, 20);
        add(lablePattern);
        
        patternText = new JTextField(patternVO.getPatternName());
        patternText.setBounds(120, 10, 250, 20);
        patternText.setEditable(false);
        add(patternText);
        
        // モデル
        tableModel = new DefaultTableModel(columnNames, 0);
        
        // テーブル
        jtable = new JTable(tableModel);
        
        // セルの編集不可
        jtable.setDefaultEditor(Object.class, null);
        
        // 単一選択
        jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Columns keep their own widths and the scroll pane scrolls horizontally instead of
        // squeezing them into the viewport.
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        // 列の並べ替え不可
        jtable.getTableHeader().setReorderingAllowed(false);
        
        // テーブル選択処理
        ListSelectionModel listSelectionModel = jtable.getSelectionModel();
        // テーブル選択処理
        listSelectionModel.addListSelectionListener(new ListSelectionListener() {

            @Override
            public void valueChanged(ListSelectionEvent e) {
                // 選択変更中は処理しない
                if (e.getValueIsAdjusting()) return;
                // テーブルの要素を取得
                int rowPos = jtable.getSelectedRow();
                // No selection, e.g. after clearSelection in ChangeCondition or after a row is
                // removed, empties the inputs; otherwise the selected row's name, WHERE and ORDER
                // BY cells are copied in.
                if (rowPos < 0) {
                    tfConditionName.setText(null);
                    taCondition.setText(null);
                    taSort.setText(null);
                    
                } else {
                    tfConditionName
                        .setText(tableModel.getValueAt(rowPos, 0).toString());
                    taCondition.setText(tableModel.getValueAt(rowPos, 1).toString());
                    taSort.setText(tableModel.getValueAt(rowPos, 2).toString());
                }
                
                // Change and delete follow the selection, so they are usable only while a row is
                // selected.
                refreshDelButton();
            }
        });
        
        // テーブルカラムの幅変更ハンドル
        TableColumnModel cModel = jtable.getColumnModel();
        cModel.getColumn(0).setPreferredWidth(columnSize[0]);
        cModel.getColumn(1).setPreferredWidth(columnSize[1]);
        cModel.getColumn(2).setPreferredWidth(columnSize[2]);
        cModel.addColumnModelListener(new TableColumnModelListener() {

            @Override
            public void columnAdded(TableColumnModelEvent e) { }

            @Override
            public void columnRemoved(TableColumnModelEvent e) { }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) { }

            @Override
            public void columnMarginChanged(ChangeEvent e) {
                // Skips events raised during refresh; each real margin change copies all three
                // current widths, e.g. dragging the first border to 200 stores 200 in
                // columnSize[0].
                if (tableRefresh) return;
                
                for (int i = 0; i < columnSize.length; i ++) {
                    columnSize[i] = jtable.getColumnModel().getColumn(i).getWidth();
                }
            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {}
        });
        
        tableSp = new JScrollPane(jtable);
        // Initial bounds only; the resize listener moves the table to y=40 and sizes it from the
        // panel.
        tableSp.setBounds(10, 30, 500, 250);
        add(tableSp);
        
        // 条件名称
        lblConditionName = new JLabel("条件名");
        lblConditionName.setBounds(10, 290, 80, 20);
        add(lblConditionName);
        
        tfConditionName = new JTextField();
        tfConditionName.setBounds(100, 290, 410, 20);
        add(tfConditionName);
        
        // 条件
        lblCondition = new JLabel("WHERE句");
        lblCondition.setBounds(10, 320, 80, 20);
        add(lblCondition);
        
        taCondition = new JTextArea(10, 30);
        jsConditionPanel = new JScrollPane(taCondition);
        jsConditionPanel.setBounds(100, 320, 410, 90);
        add(jsConditionPanel);
        
        // ソート
        lblSort = new JLabel("ORDER BY");
        lblSort.setBounds(10, 420, 80, 20);
        add(lblSort);
        
        taSort = new JTextArea(15, 30);
        jsSortPanel = new JScrollPane(taSort);
        jsSortPanel.setBounds(100, 420, 410, 50);
        add(jsSortPanel);
        
        // 新規追加ボタン
        btnAdd = new JButton("新規追加");
        btnAdd.setBounds(10, 480, 100, 20);
        btnAdd.addActionListener(new RegistCondition());
        add(btnAdd);
        
        // 変更ボタン
        btnChange = new JButton("変更");
        btnChange.setBounds(120, 480, 100, 20);
        btnChange.addActionListener(new ChangeCondition());
        add(btnChange);
        
        // 削除ボタン
        btnDel = new JButton("削除");
        btnDel.setBounds(230, 480, 100, 20);
        btnDel.addActionListener(new DeleteCondition());
        add(btnDel);
        
        // リスナー設定
        this.addComponentListener(new ComponentListenerImpl());
        
    }
    
    /** サイズ変更リスナー */
    private class ComponentListenerImpl implements ComponentListener {

        @Override
        public void componentResized(ComponentEvent e) {
            // The table takes the panel width less 15 and the height less 270, which is kept for
            // the fixed-size inputs and buttons below it. Every other row is offset from that
            // height, e.g. a 600-pixel panel gives height 330, the name row at 380 and the buttons
            // at 570.
            int width = ((JPanel)e.getSource()).getWidth() - 15;
            int height = ((JPanel)e.getSource()).getHeight() - 270;
            tableSp.setBounds(10, 40, width, height);
            lblConditionName.setBounds(10, height + 50, 80, 20);
            tfConditionName.setBounds(100, height + 50, 410, 20);
            
            // 条件
            lblCondition.setBounds(10, height + 80, 80, 20);
            jsConditionPanel.setBounds(100, height + 80, 410, 90);
            
            // ソート
            lblSort.setBounds(10, height + 180, 80, 20);
            jsSortPanel.setBounds(100, height + 180, 410, 50);
            
            // 新規追加ボタン
            btnAdd.setBounds(10, height + 240, 100, 20);
            // 変更ボタン
            btnChange.setBounds(120, height + 240, 100, 20);
            // 削除ボタン
            btnDel.setBounds(230, height + 240, 100, 20);
            
            // Invalidate then validate so the container lays out again with the new bounds.
            ConditionPanel.this.invalidate();
            ConditionPanel.this.validate();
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
    
    /**
     * ボタン制御
     */
    private void refreshDelButton() {
        // getSelectedRow returns -1 when nothing is selected.
        if (jtable.getSelectedRow() > -1) {
            btnChange.setEnabled(true);
            btnDel.setEnabled(true);
        } else {
            btnChange.setEnabled(false);
            btnDel.setEnabled(false);
        }
    }
    
    /**
     * パターンの条件一覧でテーブル表示を更新
     */
    public void refresh() {
        try {
            // Set before setDataVector, which recreates the table columns at default widths and
            // fires margin events; the finally block clears it even if the rebuild throws.
            tableRefresh = true;
            patternText.setText(patternVO.getPatternName());
            
            Vector<String> columnIdentifiers = new Vector<String>();
            columnIdentifiers.add("条件名");
            columnIdentifiers.add("WHERE句");
            columnIdentifiers.add("ORDER BY");
            
            Object[][] dataVector = null;
            // An empty condition list gives a zero-row table; otherwise there is one row per
            // ConditionVO in list order, the order the button handlers rely on.
            if (patternVO == null || patternVO.getConditionList().size() < 1) {
                dataVector = new Object[0][0];
                
            } else {
                dataVector = new Object[patternVO.getConditionList().size()][3];
                for (int i = 0, n = dataVector.length; i < n; i ++) {
                    ConditionVO target = patternVO.getConditionList().get(i);

                    dataVector[i][0] = target.getConditionName();
                    dataVector[i][1] = target.getCondition();
                    dataVector[i][2] = target.getSort();
                }
            }
            
            tableModel.setDataVector(dataVector, columnIdentifiers.toArray());

            // カラムサイズ調整
            TableColumnModel cModel = jtable.getColumnModel();
            // Re-apply the remembered widths because the rebuilt columns start at default widths.
            cModel.getColumn(0).setPreferredWidth(columnSize[0]);
            cModel.getColumn(1).setPreferredWidth(columnSize[1]);
            cModel.getColumn(2).setPreferredWidth(columnSize[2]);

            // ボタン制御
            refreshDelButton();
        } finally {
            tableRefresh = false;
        }
    }
    
    public JTextArea getTaSort() {
        return taSort;
    }

    public void setTaSort(JTextArea taSort) {
        this.taSort = taSort;
    }

    /** 新規追加 */
    class RegistCondition implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Inputs are trimmed, so a name of only spaces counts as empty and is rejected below.
            String conditionNameValue = tfConditionName.getText().trim();
            String conditionValue = taCondition.getText().trim();
            String sortValue = taSort.getText().trim();

            if (conditionNameValue.length() < 1) {
                JOptionPane.showMessageDialog(null, "条件名を入力してください");
                return;
            }

            // Condition names act as keys within a pattern, so a duplicate is refused before
            // anything changes.
            if (patternVO.getConditionVOByKey(conditionNameValue) != null) {
                JOptionPane.showMessageDialog(null, "入力された条件名は既に存在します");
                return;
            }

            // 設定VO生成
            ConditionVO conditionVO = new ConditionVO();
            conditionVO.setConditionName(conditionNameValue);
            conditionVO.setCondition(conditionValue);
            conditionVO.setSort(sortValue);
            
            // パターンVOに登録
            patternVO.getConditionList().add(conditionVO);

            // 画面テーブルに追加
            String[] dataList = new String[3];
            dataList[0] = conditionNameValue;
            dataList[1] = conditionValue;
            dataList[2] = sortValue;
            tableModel.addRow(dataList);

            // 入力欄をクリアする
            tfConditionName.setText(null);
            taCondition.setText(null);
            taSort.setText(null);
            
            // Marks the shared data as modified.
            CommonVO.getInstance().setDataEdit(true);
        }
    }
    
    /** 変更 */
    class ChangeCondition implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            String conditionNameValue = tfConditionName.getText().trim();
            String conditionValue = taCondition.getText().trim();
            String sortValue = taSort.getText().trim();

            if (conditionNameValue.length() < 1) {
                JOptionPane.showMessageDialog(null, "条件名を入力してください");
                return;
            }

            // 選択した行を取得
            int rowPos = jtable.getSelectedRow();
            // 条件名
            String oldConditionNameValue
                = tableModel.getValueAt(rowPos, 0).toString().trim();
            ConditionVO conditionVO
                = patternVO.getConditionVOByKey(oldConditionNameValue); 
            // Reached when the row's name matches no condition in the pattern.
            if (conditionVO == null) {
                JOptionPane.showMessageDialog(null, "指定された条件名が存在しません");
                return;
            }

            // Renaming to another existing name is refused, while keeping the same name passes,
            // e.g. editing only the WHERE text of a condition.
            if (!oldConditionNameValue.equals(conditionNameValue)
                    && patternVO.getConditionVOByKey(conditionNameValue) != null) {
                JOptionPane.showMessageDialog(null, "入力された条件名は既に存在します");
                return;
            }

            // 設定VO更新
            conditionVO.setConditionName(conditionNameValue);
            conditionVO.setCondition(conditionValue);
            conditionVO.setSort(sortValue);

            // 選択した行を更新
            tableModel.setValueAt(conditionNameValue, rowPos, 0);
            tableModel.setValueAt(conditionValue, rowPos, 1);
            tableModel.setValueAt(sortValue, rowPos, 2);
            
            // Clearing the selection empties the inputs and disables change and delete through the
            // selection listener.
            jtable.clearSelection();
            
            CommonVO.getInstance().setDataEdit(true);
        }
    }
    
    /** 削除 */
    class DeleteCondition implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // 削除確認
            if (JOptionPane.showConfirmDialog(
                    null, "削除して宜しいですか？") != JOptionPane.OK_OPTION) {
                // Any answer but Yes, including No, Cancel or closing the box, leaves everything
                // unchanged; Yes returns the same value as OK_OPTION.
                return;
            }

            // 選択した行を取得
            int index = jtable.getSelectedRow();

            // 未選択の場合は処理しない
            if (index < 0) {
                // The same index is then removed from the table and from the condition list, which
                // relies on both being kept in the same order.
                return;
            }

            // 画面のテーブルから削除
            tableModel.removeRow(index);
            
            // 条件VO取得
            ConditionVO conditionVO = patternVO.getConditionList().get(index);
            
            // 実行計画に紐づいている場合は切り離す
            for (String key : patternVO.getTableExecPlanMap().keySet()) {
                // Plans are matched by identity, so only plans pointing at this exact VO lose
                // their condition; the plan entries themselves stay in the map.
                TableExecPlanVO tableExecPlanVO
                    = patternVO.getTableExecPlanMap().get(key);
                if (tableExecPlanVO.getConditionVO() == conditionVO) {
                    tableExecPlanVO.setConditionVO(null);
                }
            }

            // VOから削除
            patternVO.getConditionList().remove(index);
            
            // Marks the shared data as modified once the row, the list entry and any plan links
            // are gone.
            CommonVO.getInstance().setDataEdit(true);
        }
    }
}
