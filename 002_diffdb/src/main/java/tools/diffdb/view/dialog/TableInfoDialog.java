/*
 * Shows a fixed-size dialog with two tabs for one table, synonym or view: column information built
 * from a caller-supplied comment list, and the DDL text fetched through TableDao. Synonyms read
 * their comment through the synonym DAO call, and every other kind uses the table call. Every kind
 * fetches its DDL by its English type name. If any fetch throws, an error box is shown and the
 * dialog still opens with whatever was obtained, at worst a blank comment object and empty DDL.
 */
package tools.diffdb.view.dialog;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import tools.diffdb.model.dao.TableDao;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.ColumnCommentVO;
import tools.diffdb.model.vo.TableCommentsVO;
import tools.diffdb.view.panel.TableInfoPanel;

/**
 * テーブル情報表示ダイアログ
 *
 */
public class TableInfoDialog extends JDialog {
    private static final long serialVersionUID = 1L;

    /**
     * テーブル種別
     *
     */
    public enum TableType {
        TABLE("テーブル"),
        SYNMYM("シノニム"),
        VIEW("View");

        private String name;
        TableType(String val) {
            this.name = val;
        }
        public String getName() {
            return name;
        }
        /**
         * Maps each constant to the English object type word passed to TableDao.getDDL, e.g.
         * SYNMYM gives "SYNONYM"; the empty default is reachable only by a constant that has no
         * branch here.
         */
        public String getEnName() {
            String retVal = "";
            if (this == TABLE) {
                retVal = "TABLE";
            } else if (this == SYNMYM) {
                retVal = "SYNONYM";
            } else if (this == VIEW) {
                retVal = "VIEW";
            }

            return retVal;
        }
    }

    public TableInfoDialog(String tableName, TableType type, List<ColumnCommentVO> commentList) {

        setSize(430, 440);
        setResizable(false);

        TableDao dao = new TableDao();
        // Starts as a fresh object so the panel built below has something to read when the fetch
        // throws before assigning it.
        TableCommentsVO commentVO = new TableCommentsVO();
        String ddl = "";
        try {
            if (TableType.SYNMYM == type) {
                commentVO = dao.getSynonymComment(tableName);
            } else {
                commentVO = dao.getTableComment(tableName);
            }
            // Runs after the comment fetch in the same try, so a failed comment fetch also skips
            // the DDL and leaves ddl empty.
            ddl = dao.getDDL(tableName, type.getEnName());
        } catch (Exception e) {
            // 例外エラー
            JOptionPane.showMessageDialog(
                    null,
                    "テーブル情報の取得に失敗しました",
                    "エラー",
                    JOptionPane.ERROR_MESSAGE);
            ComUtil.writeException(e);
        }
        TableInfoPanel tablePanel = new TableInfoPanel(commentVO.getTableName(),
                commentVO.getTableOwner(), commentList);

        JTextArea textArea = new JTextArea(ddl);
        textArea.setEditable(false);
        JScrollPane panel = new JScrollPane(textArea);

        // The title uses the display name, e.g. a table EMP gives "EMP(テーブル)".
        this.setTitle(tableName + "(" + type.name + ")");

        JTabbedPane tabbedpane = new JTabbedPane();
        tabbedpane.addTab("項目情報", tablePanel);
        tabbedpane.addTab("DDL", panel);

        this.add(tabbedpane);
    }
}
