/*
 * Swing panel that edits the named free-SQL entries (name, note, SQL text) of one PatternVO. The
 * table is filled in list order, and add, change and delete each update the list and the table
 * together, so row i and list element i are the same entry, which delete depends on. Selecting a
 * row copies its three cells into the input fields and enables change and delete through
 * refreshDelButton(). Each successful edit sets the data-edit flag in CommonVO. Renames and
 * deletes also update the pattern's execution-plan map, which is keyed by free-SQL name.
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.FreeSqlVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.TableExecPlanVO;

public class FreeSqlPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /** JTable */
    private JTable jtable;
    /** テーブルモデル */
    private DefaultTableModel tableModel;
    /** テーブルカラム名 */
    private String[] columnNames = {"任意SQL名", "備考", "SQL文"};
    /** 任意SQL名の入力欄 */
    private JTextField tfFreeSqlName;
    /** 備考の入力欄 */
    private JTextArea taEtc;
    /** 任意SQL文の入力欄 */
    private JTextArea taFreeSql;
    /** 追加ボタン */
    private JButton btnAdd;
    /** 変更ボタン */
    private JButton btnChange;
    /** 削除ボタン */
    private JButton btnDel;
    /** 管理対象のパターン */
    private PatternVO patternVO;
    /** 選択中パターン表示欄 */
    private JTextField patternText;
    /** 対象一覧テーブルパネル */
    private JScrollPane tableSp;
    /** 任意SQL名テキストラベル */
    private JLabel lblSqlName;
    /** 備考テキストラベル */
    private JLabel lblEtc;
    /** 任意SQLテキストラベル */
    private JLabel lblSql;
    /** 備考パネル */
    private JScrollPane etcTableSp;
    /** 任意SQLパネル */
    private JScrollPane sqlTableSp;

    /**
     * Absolute layout: the fixed bounds set below are replaced by the resize listener once the
     * panel is resized.
     */
    public FreeSqlPanel(PatternVO patternVO) {
        this.setLayout(null);
        this.patternVO = patternVO;

        JLabel lablePattern = new JLabel("取得パターン");
        lablePattern.setBounds(10, 10, 100, 20);
        this.add(lablePattern);

        patternText = new JTextField(patternVO.getPatternName());
        patternText.setBounds(120, 10, 250, 20);
        patternText.setEditable(false);
        this.add(patternText);

        //******************************************************************************
        // JTableの作成
        tableModel = new DefaultTableModel(columnNames, 0);
        jtable = new JTable(tableModel);
        // A null default editor for Object makes every cell read-only, so values change only
        // through the buttons.
        jtable.setDefaultEditor(Object.class, null); // セル編集不可
        jtable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // 単一選択モードに設定
        jtable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        jtable.getTableHeader().setReorderingAllowed(false); // 項目移動無効

        jtable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is still being dragged and
                // handles only the final selection.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                int rowPos = jtable.getSelectedRow();
                // -1 means no row is selected, for example after clearSelection() in the change
                // action, so the fields are emptied and refreshDelButton() then disables change
                // and delete.
                if (rowPos < 0) {
                    tfFreeSqlName.setText(null);
                    taEtc.setText(null);
                    taFreeSql.setText(null);
                } else {
                    tfFreeSqlName.setText(tableModel.getValueAt(rowPos, 0).toString());
                    taEtc.setText(tableModel.getValueAt(rowPos, 1).toString());
                    taFreeSql.setText(tableModel.getValueAt(rowPos, 2).toString());
                }
                refreshDelButton();
            }
        });

        jtable.getColumnModel().getColumn(0).setPreferredWidth(150);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(170);
        jtable.getColumnModel().getColumn(2).setPreferredWidth(170);

        // テーブル一覧部分
        tableSp = new JScrollPane(jtable);
        tableSp.setBounds(10, 30, 500, 250);
        this.add(tableSp);

        // テーブルの行の追加
        for (FreeSqlVO freeSqlVO : patternVO.getFreeSqlList()) {
            String[] dataList = {freeSqlVO.getFreeSqlName(), freeSqlVO.getEtc(), freeSqlVO.getFreeSql()};
            tableModel.addRow(dataList);
        }

        //******************************************************************************
        lblSqlName = new JLabel("任意SQL名");
        lblSqlName.setBounds(10, 290, 80, 20);
        this.add(lblSqlName);

        tfFreeSqlName = new JTextField();
        tfFreeSqlName.setBounds(100, 290, 410, 20);
        this.add(tfFreeSqlName);

        //******************************************************************************
        lblEtc = new JLabel("備考");
        lblEtc.setBounds(10, 320, 80, 20);
        this.add(lblEtc);

        taEtc = new JTextArea(20, 30);

        etcTableSp = new JScrollPane(taEtc);
        etcTableSp.setBounds(100, 320, 410, 50);
        this.add(etcTableSp);

        //******************************************************************************
        lblSql = new JLabel("SQL文");
        lblSql.setBounds(10, 380, 80, 20);
        this.add(lblSql);

        taFreeSql = new JTextArea(15, 30);

        sqlTableSp = new JScrollPane(taFreeSql);
        sqlTableSp.setBounds(100, 380, 410, 90);
        this.add(sqlTableSp);

        //******************************************************************************
        // 追加ボタン
        btnAdd = new JButton("新規追加");
        btnAdd.setBounds(10, 480, 100, 20);
        btnAdd.addActionListener(new RegistFreeSql());
        this.add(btnAdd);

        // 変更ボタン
        btnChange = new JButton("変更");
        btnChange.setBounds(120, 480, 100, 20);
        btnChange.addActionListener(new ChangeFreeSql());
        this.add(btnChange);

        // 削除ボタン
        btnDel = new JButton("削除");
        btnDel.setBounds(230, 480, 100, 20);
        btnDel.addActionListener(new DeleteFreeSql());
        this.add(btnDel);

        //******************************************************************************
        // 変更、削除ボタンの活性化設定（選択されていない場合は非活性）
        this.refreshDelButton();

        this.addComponentListener(new ComponentListenerImpl());
    }

    private class ComponentListenerImpl implements ComponentListener {

        /**
         * The table gets the height left after 280 px reserved for the fields and buttons below
         * it. For a 600x700 panel, width is 585 and height 420: the table spans y 40–460, the name
         * is at 470, the note at 500–550, the SQL at 560–660 and the buttons at 670. Only the
         * table width follows the panel, and the inputs keep width 410.
         */
        @Override
        public void componentResized(ComponentEvent e) {
            // リサイズで自動調整させる
            int width = ((JPanel)e.getSource()).getWidth() - 15;
            int height = ((JPanel)e.getSource()).getHeight() - 280;

            // テーブル結果位置調整
            tableSp.setBounds(10, 40, width, height);
            // 任意SQL名位置調整
            lblSqlName.setBounds(10, height + 50, 80, 20);
            tfFreeSqlName.setBounds(100, height + 50, 410, 20);
            // 備考位置調整
            lblEtc.setBounds(10, height + 80, 80, 20);
            etcTableSp.setBounds(100, height + 80, 410, 50);
            // 任意SQL位置調整
            lblSql.setBounds(10, height + 140, 80, 20);
            sqlTableSp.setBounds(100, height + 140, 410, 100);
            // ボタン位置調整
            btnAdd.setBounds(10, height + 250, 100, 20);
            btnChange.setBounds(120, height + 250, 100, 20);
            btnDel.setBounds(230, height + 250, 100, 20);

            FreeSqlPanel.this.invalidate();
            FreeSqlPanel.this.validate();
            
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
     * 変更、削除ボタンの活性化制御
     */
    private void refreshDelButton() {
        // 変更、削除ボタンの状態更新
        if (this.jtable.getSelectedRow() > -1) {
            this.btnChange.setEnabled(true);
            this.btnDel.setEnabled(true);
        } else {
            this.btnChange.setEnabled(false);
            this.btnDel.setEnabled(false);
        }
    }

    /**
     * Rebuilds every row from the pattern's list and replaces the model data and column
     * identifiers. setDataVector recreates the table columns, so the preferred widths must be set
     * again afterwards. The previous selection is dropped, and refreshDelButton() disables change
     * and delete.
     */
    public void refresh() {
        patternText.setText(patternVO.getPatternName());

        Vector<String> columnIdentifiers = new Vector<String>();
        columnIdentifiers.add("任意SQL名");
        columnIdentifiers.add("備考");
        columnIdentifiers.add("SQL文");

        Object[][] dataVector;
        // An empty list gives a zero-row table that keeps the same three headers.
        if (patternVO == null || patternVO.getFreeSqlList().size() <= 0) {
            dataVector = new Object[0][0];
        } else {
            dataVector = new Object[patternVO.getFreeSqlList().size()][3];
            int n = dataVector.length;
            for (int i = 0; i < n; i++) {
                FreeSqlVO target = patternVO.getFreeSqlList().get(i);
                dataVector[i][0] = target.getFreeSqlName();
                dataVector[i][1] = target.getEtc();
                dataVector[i][2] = target.getFreeSql();
            }

        }
        tableModel.setDataVector(dataVector, columnIdentifiers.toArray());
        jtable.getColumnModel().getColumn(0).setPreferredWidth(150);
        jtable.getColumnModel().getColumn(1).setPreferredWidth(170);
        jtable.getColumnModel().getColumn(2).setPreferredWidth(170);

        this.refreshDelButton();
    }

    /**
     * 追加処理
     *
     */
    class RegistFreeSql implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            String freeSqlNameValue = tfFreeSqlName.getText().trim();
            String etcValue = taEtc.getText().trim();
            String freeSql = taFreeSql.getText().trim();

            // Only the name is required; the note and SQL may be empty after trimming.
            if (freeSqlNameValue.length() < 1) {
                JOptionPane.showMessageDialog(null, "任意SQL名を入力してください");
                return;
            }

            // Names are unique within a pattern, and the check looks up the trimmed name.
            if (patternVO.getFreeSqlVOByKey(freeSqlNameValue) != null) {
                JOptionPane.showMessageDialog(null, "入力された任意SQL名は既に存在します");
                return;
            }

            FreeSqlVO freeSqlVO = new FreeSqlVO();
            freeSqlVO.setFreeSqlName(freeSqlNameValue);
            freeSqlVO.setEtc(etcValue);
            freeSqlVO.setFreeSql(freeSql);
            // The entry is appended to both the list and the table so their orders stay aligned.
            patternVO.getFreeSqlList().add(freeSqlVO);

            String[] dataList = {freeSqlNameValue, etcValue, freeSql};
            tableModel.addRow(dataList);

            tfFreeSqlName.setText(null);
            taEtc.setText(null);
            taFreeSql.setText(null);

            // 編集フラグをセット
            CommonVO.getInstance().setDataEdit(true);
        }

    }

    /**
     * 変更処理
     *
     */
    class ChangeFreeSql implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            String freeSqlNameValue = tfFreeSqlName.getText().trim();
            String etcValue = taEtc.getText().trim();
            String freeSqlValue = taFreeSql.getText().trim();

            if (freeSqlNameValue.length() < 1) {
                JOptionPane.showMessageDialog(null, "任意SQL名を入力してください");
                return;
            }

            // rowPos is a valid index because this button is enabled only while a row is selected.
            // The old name comes from the table cell rather than the text field, which is what
            // allows a rename.
            int rowPos = jtable.getSelectedRow();
            String oldFreeSqlNameValue = tableModel.getValueAt(rowPos, 0).toString().trim();

            // 選択された任意SQL名が存在するか？
            FreeSqlVO freeSqlVO = patternVO.getFreeSqlVOByKey(oldFreeSqlNameValue);
            if (freeSqlVO == null) {
                JOptionPane.showMessageDialog(null, "指定された任意SQL名が存在しません");
                return;
            }

            // 変更後の任意SQL名が重複していないか？
            if (!oldFreeSqlNameValue.equals(freeSqlNameValue)
                    && patternVO.getFreeSqlVOByKey(freeSqlNameValue) != null) {
                JOptionPane.showMessageDialog(null, "入力された任意SQL名は既に存在します");
                return;
            }

            // 情報更新
            freeSqlVO.setFreeSqlName(freeSqlNameValue);
            freeSqlVO.setEtc(etcValue);
            freeSqlVO.setFreeSql(freeSqlValue);

            // 実行計画は任意SQL名で引くため、新しい名前に付け替える
            TableExecPlanVO tableExecPlanVO = patternVO.getTableExecPlanMap().remove(oldFreeSqlNameValue);
            if (tableExecPlanVO != null) {
                tableExecPlanVO.setTableName(freeSqlNameValue);
                patternVO.getTableExecPlanMap().put(freeSqlNameValue, tableExecPlanVO);
            }

            tableModel.setValueAt(freeSqlNameValue, rowPos, 0);
            tableModel.setValueAt(etcValue, rowPos, 1);
            tableModel.setValueAt(freeSqlValue, rowPos, 2);

            // Clearing the selection fires the selection listener, which empties the fields and
            // disables change and delete.
            jtable.clearSelection();

            // 編集フラグをセット
            CommonVO.getInstance().setDataEdit(true);
        }

    }

    /**
     * 削除処理
     *
     */
    class DeleteFreeSql implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {

            // Only OK_OPTION goes on; No, Cancel or closing the dialog returns without changes.
            int ret = JOptionPane.showConfirmDialog(null, "削除して宜しいですか？");

            if (ret != JOptionPane.OK_OPTION) {
                return;
            }

            int index = jtable.getSelectedRow();
            if (index > -1) {
                tableModel.removeRow(index);
            }

            // Uses the same index as the removed table row, relying on the aligned order. The plan
            // entry is dropped by the entry's name before the list element is removed.
            FreeSqlVO freeSqlVO = patternVO.getFreeSqlList().get(index);
            patternVO.getTableExecPlanMap().remove(freeSqlVO.getFreeSqlName());

            patternVO.getFreeSqlList().remove(index);

            // 編集フラグを設定
            CommonVO.getInstance().setDataEdit(true);
        }

    }
}
