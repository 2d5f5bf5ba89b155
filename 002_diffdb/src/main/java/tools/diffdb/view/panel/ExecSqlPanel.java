/*
 * Swing panel for running ad-hoc update SQL on the shared connection held in CommonVO, then
 * committing or rolling it back by hand. The execute listener splits the input on ";", sends each
 * non-SELECT statement through TableDao and appends its update count or exception to the read-only
 * result area. A transaction flag in the work VO is set when any statement changes at least one
 * row, and commit or rollback clears it. refresh() reads that flag and the connection to enable
 * the buttons, so each action ends by calling it.
 */
package tools.diffdb.view.panel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.sql.Connection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.dao.TableDao;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.CommonVO;

public class ExecSqlPanel extends JPanel {
    private static final long serialVersionUID = 1L;
    /** sql記述欄 */
    private JTextArea sqlText;
    /** 実行結果記述欄 */
    private JTextArea resultText;
    /** SQL実行ボタン */
    private JButton execBtn = new JButton("SQL実行");
    /** ロールバックボタン */
    private JButton rollbackBtn = new JButton("rollback");
    /** コミットボタン */
    private JButton commitBtn = new JButton("commit");
    /** 実行結果のクリアボタン */
    private JButton clearBtn = new JButton("実行結果のクリア");
    /** SQL文欄のパネル */
    private JScrollPane sqlTextPanel;
    /** 実行結果ラベル */
    private JLabel resultLabel;
    /** 結果の入力欄パネル */
    private JScrollPane resultTextPanel;

    /**
     * Uses a null layout: only the top label gets fixed bounds here, while the text areas, result
     * label and buttons are placed by the resize listener. refresh() runs last so the buttons
     * match the connection state before the panel is first shown.
     */
    public ExecSqlPanel() {
        this.setLayout(null);

        JLabel execLabel = new JLabel("実行するSQL（\";\"区切りで複数行を指定できます）");
        execLabel.setBounds(10, 10, 300, 20);
        this.add(execLabel);

        sqlText = new JTextArea(30, 30);
        sqlTextPanel = new JScrollPane(sqlText);
        this.add(sqlTextPanel);

        resultLabel = new JLabel("実行結果");
        this.add(resultLabel);

        resultText = new JTextArea(30, 30);
        resultText.setEditable(false);
        resultText.setBackground(Color.LIGHT_GRAY);
        resultTextPanel = new JScrollPane(resultText);
        this.add(resultTextPanel);

        // ボタン
        execBtn.addActionListener(new ExecSQL());
        this.add(execBtn);

        rollbackBtn.addActionListener(new RollBack());
        this.add(rollbackBtn);

        commitBtn.addActionListener(new Commit());
        this.add(commitBtn);

        clearBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                resultText.setText("");
            }
        });
        this.add(clearBtn);

        this.addComponentListener(new ComponentListenerImpl());

        this.refresh();
    }

    private class ComponentListenerImpl implements ComponentListener {

        /**
         * All positions come from the panel size, and the SQL area gets the height left after 370
         * px reserved for the result block and buttons. For an 800x600 panel, width is 770 and
         * height 230, so the SQL area spans y 30–260, the result label is at 270, the result area
         * at 290–550 and the buttons at 560.
         */
        @Override
        public void componentResized(ComponentEvent e) {
            // リサイズで自動調整させる
            int width = ((JPanel)e.getSource()).getWidth() - 30;
            int height = ((JPanel)e.getSource()).getHeight() - 370;

            // SQL文の位置調整
            sqlTextPanel.setBounds(20, 30, width, height);
            // 実行結果位置調整
            resultLabel.setBounds(10, height + 40, 90, 20);
            resultTextPanel.setBounds(20, height + 60, width, 260);
            // ボタン位置調整
            execBtn.setBounds(10, height + 330, 100, 20);
            rollbackBtn.setBounds(120, height + 330, 100, 20);
            commitBtn.setBounds(230, height + 330, 100, 20);
            clearBtn.setBounds(340, height + 330, 150, 20);

            // invalidate followed by validate makes the container lay out its children again right
            // away with the new bounds.
            ExecSqlPanel.this.invalidate();
            ExecSqlPanel.this.validate();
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

    // コネクションの有無でボタン活性非活性設定
    public void refresh() {
        // With no connection, all three database buttons are disabled and the transaction flag is
        // reset, so commit and rollback start off once a connection appears. With a connection,
        // execute is enabled and commit and rollback follow the flag.
        Connection con = CommonVO.getInstance().getJdbcInfoVO().getConnection();
        if (con == null) {
            execBtn.setEnabled(false);
            rollbackBtn.setEnabled(false);
            commitBtn.setEnabled(false);
            CommonVO.getInstance().getWorkVO().setDbTransactionFlag(false);
        } else {
            execBtn.setEnabled(true);
            if (CommonVO.getInstance().getWorkVO().isDbTransactionFlag() == true) {
                rollbackBtn.setEnabled(true);
                commitBtn.setEnabled(true);
            } else {
                rollbackBtn.setEnabled(false);
                commitBtn.setEnabled(false);
            }
        }
    }

    /**
     * SQL実行アクション
     */
    class ExecSQL implements ActionListener {
        /**
         * Marker that is turned back into ";" only in the statement text echoed to the result log.
         */
        static final String CHG_TARGET = "@[；]@";

        @Override
        public void actionPerformed(ActionEvent e) {
            // Blank or whitespace-only input returns before anything is written to the log.
            if (StringUtils.isEmpty(sqlText.getText().trim())) {
                return;
            }

            Connection con = CommonVO.getInstance().getJdbcInfoVO().getConnection();
            if (con == null) {
                return;
            }
            // 「;」区切りで分割
            String[] sqlList = ComUtil.splitEncircleStr(sqlText.getText().trim(), "'", ";", false);

            TableDao tableDao = new TableDao();

            for (String sql : sqlList) {
                String checkSql = sql.toUpperCase().trim();
                // Each statement has its own try, so a failing statement logs its exception and
                // the loop moves on to the next one.
                try {
                    resultText.append("■実行\r\n" + sql.replace(CHG_TARGET, ";") + "\r\n");
                    // SELECTはスキップ
                    if (checkSql.startsWith("SELECT")) {
                        resultText.append("検索SQLはスキップします。\r\n");
                        continue;
                    }

                    int cnt = tableDao.executeUpdate(sql);

                    // 変更件数結果表示
                    resultText.append("更新件数：" + cnt + "\r\n");

                    // 変更件数が1件以上のときはロールバック、コミット可能とする
                    if (cnt > 0) {
                        // A count of 0 leaves the flag as it was, so earlier changes still keep
                        // commit and rollback enabled.
                        CommonVO.getInstance().getWorkVO().setDbTransactionFlag(true);
                    }
                } catch (Exception ex) {
                    resultText.append(ComUtil.getExceptionString(ex));
                } finally {
                    // Runs after success, skip or failure, and keeps the caret at the end so the
                    // area scrolls to the newest output.
                    resultText.setCaretPosition(resultText.getDocument().getLength());
                }
            }

            refresh();
        }

    }

    /**
     * ロールバックアクション
     *
     */
    class RollBack implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Connection con = CommonVO.getInstance().getJdbcInfoVO().getConnection();
            if (con == null) {
                return;
            }

            try {
                resultText.append("■rollback\r\n");
                con.rollback();
                // The flag is cleared only after rollback() returns. If it throws, the exception
                // text is logged and the buttons stay enabled so the user can try again.
                CommonVO.getInstance().getWorkVO().setDbTransactionFlag(false);
            } catch (Exception ex) {
                resultText.append(ComUtil.writeException(ex));
            }

            refresh();
        }

    }

    /**
     * コミットアクション
     *
     */
    class Commit implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            Connection con = CommonVO.getInstance().getJdbcInfoVO().getConnection();
            if (con == null) {
                return;
            }

            try {
                resultText.append("■commit\r\n");
                con.commit();
                // As with rollback, the flag stays set when commit() throws, so commit and
                // rollback remain available.
                CommonVO.getInstance().getWorkVO().setDbTransactionFlag(false);
            } catch (Exception ex) {
                resultText.append(ComUtil.writeException(ex));
            }

            refresh();
        }

    }

}
