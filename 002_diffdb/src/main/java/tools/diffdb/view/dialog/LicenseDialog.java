/*
 * Modal dialog that asks for a user ID and password, or offers a trial. The registration button
 * checks the trimmed pair against appId using the license utility from DiffDataBase.getLicense(),
 * and closes the dialog only when the check passes. The trial button shows the trial terms,
 * schedules a task that ends the process 15 minutes later, and closes the dialog.
 */
package tools.diffdb.view.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jp.gr.java_conf.warabi.commons.util.LicenseUtil;

import tools.diffdb.DiffDataBase;
import tools.diffdb.model.util.ComUtil;

public class LicenseDialog extends JDialog {

    private static final long serialVersionUID = 1L;
    private String appId;
    private JTextField userIdField = new JTextField();
    private JTextField passwordField = new JTextField();
    /**
     * Holds the last result of checkLicense. It stays false when the dialog is closed through the
     * trial button.
     */
    private boolean checkFlag = false;

    public LicenseDialog(JFrame frame, String appId) {
        super(frame, true);
        this.appId = appId;

        this.setSize(400, 330);
        this.setResizable(false);
        // The window close button does nothing, so the dialog can only be left through a
        // successful registration or the trial button.
        this.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        JPanel jp = new JPanel();
        // With a null layout, every component is placed by setBounds in absolute pixels inside the
        // fixed 400x330 window.
        jp.setLayout(null);

        this.setTitle("ライセンス登録");

        JTextArea msg = new JTextArea(15, 10);
        StringBuffer sb = new StringBuffer();
        sb.append("この度は、DatabaseEvidenceCreator Pro を\nダウンロード頂き誠にありがとうございます。\n");
        sb.append("本ソフトウェアはシェアウェアとなっております。\n");
        sb.append("既にライセンスをお持ちの方は、ユーザIDとパスワードを\n入力後に「登録」ボタンをクリックしてください。\n");
        sb.append("試用される方は「試用する」ボタンをクリックしてください。\n\n");
        sb.append("■ライセンスのご購入について\n");
        sb.append("ライセンスのご購入手続きにつきましては、\n以下のURLをご確認ください。\n\n");
        sb.append("http://shop.example/purchase\n");
        msg.setText(sb.toString());
        msg.setEditable(false);

        JScrollPane js = new JScrollPane(msg);
        js.setBounds(10, 10, 380, 180);
        jp.add(js);

        JLabel userIdLabel = new JLabel("ユーザID");
        userIdLabel.setBounds(10, 200, 75, 20);
        jp.add(userIdLabel);
        this.userIdField.setBounds(100, 200, 150, 20);
        jp.add(this.userIdField);

        JLabel passwordLabel = new JLabel("パスワード");
        passwordLabel.setBounds(10, 230, 75, 20);
        jp.add(passwordLabel);
        this.passwordField.setBounds(100, 230, 150, 20);
        jp.add(this.passwordField);

        JButton okBtn = new JButton("登録");
        okBtn.setBounds(10, 260, 100, 20);
        okBtn.addActionListener(this.new PasswordCheck());
        jp.add(okBtn);

        JButton trialBtn = new JButton("試用する");
        trialBtn.setBounds(120, 260, 100, 20);
        trialBtn.addActionListener(this.new TrialCheck());
        jp.add(trialBtn);

        this.add(jp);
    }

    protected void dialogClose() {
        this.dispose();
    }

    private class PasswordCheck implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            LicenseUtil util = DiffDataBase.getLicense();
            try {
                // Both inputs are trimmed, so surrounding spaces are ignored during the check.
                LicenseDialog.this.checkFlag = util.checkLicense(LicenseDialog.this.userIdField.getText().trim(), LicenseDialog.this.appId,
                        LicenseDialog.this.passwordField.getText().trim());
                if (LicenseDialog.this.checkFlag) {
                    LicenseDialog.this.dialogClose();
                } else {
                    JOptionPane.showMessageDialog(null, "パスワードが不正です", "エラー", JOptionPane.ERROR_MESSAGE);
                }
            } catch (Exception e1) {
                // If checkLicense throws, the assignment above never happens, so checkFlag keeps
                // its previous value and the dialog stays open.
                JOptionPane.showMessageDialog(null, "パスワードチェック処理に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
                ComUtil.writeException(e1);
            }
        }
    }

    private class TrialCheck implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent e) {
            JOptionPane.showMessageDialog(null, "本アプリは起動から15分間を試用することができます。\n" + "試用中はファイルの読み込み、保存が行えませんので"
                    + "ご注意ください。\n" + "ライセンスをご購入頂くと制限無くご利用頂けます。", "試用について", JOptionPane.INFORMATION_MESSAGE);

            Timer t = new Timer();
            // 15 * 60 * 1000 is 900000 ms, measured from the moment the button is pressed.
            t.schedule(new TrialEndTimer(), 15 * 60 * 1000);

            LicenseDialog.this.dialogClose();
        }
    }

    private class TrialEndTimer extends TimerTask {
        @Override
        public void run() {
            JOptionPane.showMessageDialog(null, "試用期間が終了しました。\nアプリケーションを強制終了します。", "試用期間終了", JOptionPane.INFORMATION_MESSAGE);
            // showMessageDialog blocks until the message is dismissed, so the process exits with
            // status 0 only after the user closes it. This runs on the Timer's thread.
            System.exit(0);
        }
    }

    /**
     * @return the userId
     */
    public String getUserId() {
        // Returns the raw field text, without the trim applied in PasswordCheck; getPassword
        // behaves the same way.
        return this.userIdField.getText();
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return this.passwordField.getText();
    }

}
