package tools.diffdb.view.panel;

/**
 * メインの選択ツリー
 * 選択内容に応じて画面（タブ）に処理を振り分けます。
 *
 */
public interface MainTreePanelListener {
	
	/**
	 * 設定に切替
	 */
	public void selectSetting();
	
	/**
	 * 取得パターン設定選択時のリスナー
	 * 
	 * @param targetPatternName
	 */
	public void selectPattern(String targetPatternName);

	/**
	 * パラメータ設定選択時のリスナー
	 * @param targetPatternName
	 */
	public void selectParameter(String targetPatternName);
	
	/**
	 * 条件設定選択時のリスナー
	 * @param targetPatternName
	 */
	public void selectCondition(String targetPatternName);
	
	/**
	 * カスタムSQL選択時のリスナー
	 * @param targetPatternName
	 */
	public void selectFreeSql(String targetPatternName);
	
	/**
	 * 実行設定選択時のリスナー
	 * @param targetPatternName
	 */
	public void selectPatternExec(String targetPatternName);
	
	/**
	 * エビデンス選択時のリスナー
	 */
	public void selectEvidence();
	
	/**
	 * エビデンスデータ選択時のリスナー
	 * @param dataName
	 */
	public void selectEvidenceData(String dataName);
	
	
	/**
	 * 取得パターンを追加します。
	 * 
	 * @param targetPatternName
	 */
	public void addPattern(String targetPatternName);
	
	/**
	 * エビデンスデータを削除します。
	 * 
	 * @param targetDataKey
	 */
	public void deleteEvidenceData(String targetDataKey);
	
	/**
	 * SQL実行
	 */
	public void selectExecSql();
}
