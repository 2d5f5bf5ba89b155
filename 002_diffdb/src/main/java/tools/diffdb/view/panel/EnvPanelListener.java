/*
 * Callbacks that EnvPanel calls after it opens or closes its database connection.
 */
package tools.diffdb.view.panel;

public interface EnvPanelListener {

	/**
	 * 接続開始通知
	 */
	void connect();

	/**
	 * 接続終了通知
	 */
	void disConnect();
}
