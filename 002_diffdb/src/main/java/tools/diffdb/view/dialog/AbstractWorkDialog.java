/*
 * Shows a fixed-size progress dialog whose work is done by a SwingWorker that each subclass
 * supplies through createWorker. The dialog builds its message area, progress bar and one action
 * button only inside setVisible, so the show, hide and label settings must be set before then. A
 * fresh worker is created and started each time the component-shown event fires. The subclass
 * reports through addMessage and the progress setters, which do nothing when that widget was
 * turned off. It ends a run with dialogClose(false), which turns the button into a close button.
 */
package tools.diffdb.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;

public abstract class AbstractWorkDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private JTextArea jtaMessage;
    private JButton cancelBtn;
    private JProgressBar progress;

    /**
     * Stays false until dialogClose(false) sets it; once true, pressing the button disposes the
     * dialog instead of only cancelling the worker.
     */
    private boolean endStatus = false;
    private boolean showCancel = true;
    private String cancelLabel = "キャンセル";
    private boolean showClose = true;
    private String closeLabel = "閉じる";
    private boolean showDetail = true;
    private boolean showProgress = true;

    private SwingWorker worker;

    public AbstractWorkDialog() {
        super();
        defaultShow();
    }

    public AbstractWorkDialog(JFrame frame, boolean modal) {
        super(frame, modal);
        defaultShow();
    }

    @Override
    public void setVisible(boolean b) {

        // The components are created on this call rather than in the constructor, so flags changed
        // after the dialog is shown have no effect on it.
        JPanel jp = new JPanel();
        jp.setLayout(null);

        if (showDetail) {
            jtaMessage = new JTextArea(10, 10);
            jtaMessage.setEditable(false);
            JScrollPane jscrollPanel = new JScrollPane(jtaMessage);
            // These absolute bounds, and those below, are laid out for the fixed 380x300 size set
            // in defaultShow.
            jscrollPanel.setBounds(10, 0, 350, 180);
            jp.add(jscrollPanel);
        }

        if (showProgress) {
            progress = new JProgressBar(0, 100);
            progress.setBounds(10, 190, 350, 20);
            progress.setStringPainted(true);
            jp.add(progress);
        }

        cancelBtn = new JButton(cancelLabel);
        cancelBtn.setBounds(10, 220, 350, 20);
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // After the work has ended, one press disposes the dialog; the cancel call below
                // then reaches an already finished worker, where SwingWorker.cancel has no effect.
                if (endStatus) {
                    dialogClose(true);
                }

                if (worker != null) {
                    worker.cancel(true);
                }

            }
        });
        jp.add(cancelBtn);

        // The button has three states: showCancel true gives a live cancel button whatever
        // showClose says; cancel off and close on gives a disabled close button; both off hides
        // it. In the last two cases dialogClose(false) later makes it visible and enabled.
        if (!showCancel && showClose) {
            cancelBtn.setText(closeLabel);
            cancelBtn.setEnabled(false);
        } else if (!showCancel && !showClose) {
            cancelBtn.setVisible(false);
        }

        add(jp);

        // The listener must be registered before super.setVisible, or the shown event that starts
        // the worker would be missed.
        setListener();

        super.setVisible(b);
    }

    private void defaultShow() {
        setSize(380, 300);
        setResizable(false);
        // The window's close box does nothing, so the dialog can only be closed through the button
        // and dialogClose, not while work is running.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
    }

    /**
     * SwingWorkerのインスタンスを生成して戻す。
     * 
     * @return
     */
    protected abstract SwingWorker createWorker();

    /**
     * テキストエリアにメッセージを追加
     * 
     * @param message
     */
    protected void addMessage(String message) {
        if (jtaMessage != null) {
            jtaMessage.append(message + "\r\n");
            // Moving the caret to the end of the document keeps the scroll pane following the
            // newest line.
            jtaMessage.setCaretPosition(jtaMessage.getDocument().getLength());
        }
    }

    /**
     * プログレスバーの最大最小値設定
     * 
     * @param min
     * @param max
     */
    protected void setProgressValueInit(int min, int max) {
        if (progress != null) {
            progress.setMinimum(min);
            progress.setMaximum(max);
        }
    }

    /**
     * プログレス値設定
     * 
     * @param value
     */
    protected void setProgressValue(int value) {
        if (progress != null) {
            progress.setValue(value);
        }
    }

    /**
     * ダイアログを閉じる
     * 
     * @param forceFlag
     */
    protected void dialogClose(boolean forceFlag) {
        // forceFlag false marks the work as finished and relabels the button as close; true
        // disposes at once. Both paths need setVisible to have run first, since cancelBtn is
        // created there.
        if (!forceFlag) {
            endStatus = true;
            cancelBtn.setVisible(true);
            cancelBtn.setEnabled(true);
            cancelBtn.setText(closeLabel);
        } else {
            dispose();
        }
    }

    private void setListener() {

        addComponentListener(new ComponentListener() {

            @Override
            public void componentShown(ComponentEvent e) {
                // A new worker is created on each show because a SwingWorker instance can be
                // executed only once.
                worker = createWorker();
                worker.execute();

            }

            @Override
            public void componentResized(ComponentEvent e) {
            }

            @Override
            public void componentMoved(ComponentEvent e) {
            }

            @Override
            public void componentHidden(ComponentEvent e) {
            }

        });
    }

    public boolean isShowCancel() {
        return showCancel;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    public boolean isShowClose() {
        return showClose;
    }

    public void setShowClose(boolean showClose) {
        this.showClose = showClose;
    }

    public String getCloseLabel() {
        return closeLabel;
    }

    public void setCloseLabel(String closeLabel) {
        this.closeLabel = closeLabel;
    }

    public boolean isShowDetail() {
        return showDetail;
    }

    public void setShowDetail(boolean showDetail) {
        this.showDetail = showDetail;
    }

    public boolean isShowProgress() {
        return showProgress;
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
    }
}
