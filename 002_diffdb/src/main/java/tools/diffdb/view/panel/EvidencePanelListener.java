/*
 * Callbacks an evidence panel fires after evidence capture or import, and after output-path
 * changes.
 */
package tools.diffdb.view.panel;

/**
 * エビデンスパネルのリスナー
 *
 */
public interface EvidencePanelListener {
	public void getEvidence();

	public void changeOutPath();
}
