/*
 * Opens a resizable search-view window holding a single SelectViewPanel for a pattern, seeded with
 * a key built from the object kind's display name and the table name. A resize listener keeps the
 * panel's preferred size tied to the frame, leaving 70 pixels of height for the frame's own
 * decorations. It then revalidates so the layout picks up the new size.
 */
package tools.diffdb.view.frame;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JFrame;

import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.view.panel.SelectViewPanel;

/**
 * データ検索ビュー
 *
 */
public class SelectViewFrame extends JFrame{
    private static final long serialVersionUID = 1L;

    /** SQL実行パネル */
    private SelectViewPanel selectViewPanel;

    /**
     * テーブル種別
     *
     */
    public enum TableType {
        TABLE("テーブル"),
        SYNMYM("シノニム"),
        VIEW("View"),
        FREE("任意SQL");

        private String name;
        TableType(String name) {
            this.name = name;
        }
        public String getName() {
            return name;
        }
    }

    public SelectViewFrame(
            final String tableName,
            final TableType type,
            final PatternVO patternVO,
            boolean firstExecFlag) {

        this.setSize(820, 600);
        this.setResizable(true);

        // 検索SQLの実行パネルを生成
        String defaultKey = type.name + "：" + tableName;

        // The key is display name, full-width colon, table name, e.g. a view V1 gives "View：V1";
        // FREE uses "任意SQL" as its prefix.
        selectViewPanel = new SelectViewPanel(
                patternVO,
                defaultKey,
                810,
                580,
                firstExecFlag);
        this.setTitle("検索ビュー");

        // 実行パネル追加
        this.add(this.selectViewPanel);

        this.addComponentListener(new ComponentListener() {

            @Override
            public void componentShown(ComponentEvent e) {
            }

            @Override
            public void componentResized(ComponentEvent e) {
                // Width follows the frame as is and height drops 70 pixels, so an 820x600 frame
                // gives the panel 820x530.
                int width = ((SelectViewFrame)e.getSource()).getWidth();
                int height = ((SelectViewFrame)e.getSource()).getHeight() - 70;

                // 実行パネルのサイズを設定
                Dimension dimension = new Dimension();
                dimension.setSize(width, height);
                selectViewPanel.setPreferredSize(dimension);
                // Invalidating the panel and validating the frame makes the layout manager re-read
                // the new preferred size now rather than at some later validation.
                selectViewPanel.invalidate();
                SelectViewFrame.this.validate();
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }
        });
    }
}
