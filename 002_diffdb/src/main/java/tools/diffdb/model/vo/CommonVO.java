package tools.diffdb.model.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the state of the current session, shared by the whole process. The collections and
 * sub-objects start non-null, but the setters accept null.
 */
public class CommonVO {

	private static CommonVO instance = null;
	
	// 検索条件リスト
	private List<PatternVO> patternList = new ArrayList<PatternVO>();
	
	// JDBC情報
	private JdbcInfoVO jdbcInfoVO = new JdbcInfoVO();
	
	// データ編集有無
	private boolean dataEdit = false;
	
	// 接続有無
	private volatile boolean connectionUseing = false;
	
	// SQL設定ファイルパス
	private String configFilePath;
	
	// 証跡出力ディレクトリ
	private String evidenceOutDir;
	
	// 出力設定
	private OutConfigVO outConfigVO = new OutConfigVO();
	
	// 操作ワーク
	private WorkVO workVO = new WorkVO();
	
	public static CommonVO getInstance() {
		if (instance == null) {
			instance = new CommonVO();
		}
		return instance;
	}
	
	/**
	 * Unlike ApplicationConfigVO, no defaults are filled in here. Whatever argInstance holds,
	 * nulls included, becomes the shared state as is.
	 */
	public static void changeInstance(CommonVO argInstance) {
		instance = argInstance;
	}
	
	/**
	 * @return patternList
	 */
	public List<PatternVO> getPatternList() {
		return patternList;
	}

	/**
	 * @param argPatternList セットする patternList
	 */
	public void setPatternList(List<PatternVO> argPatternList) {
		patternList = argPatternList;
	}
	
	/**
	 * @return jdbcInfoVO
	 */
	public JdbcInfoVO getJdbcInfoVO() {
		return jdbcInfoVO;
	}

	/**
	 * @param argJdbcInfoVO セットする jdbcInfoVO
	 */
	public void setJdbcInfoVO(JdbcInfoVO argJdbcInfoVO) {
		jdbcInfoVO = argJdbcInfoVO;
	}

	/**
	 * @return dataEdit
	 */
	public boolean isDataEdit() {
		return dataEdit;
	}

	/**
	 * @param argDataEdit セットする dataEdit
	 */
	public void setDataEdit(boolean argDataEdit) {
		dataEdit = argDataEdit;
	}
	
	/**
	 * This is a linear search by exact equals. If names repeat, the first match wins, and null is
	 * returned when nothing matches. A pattern with a null name throws NullPointerException when
	 * the search reaches it.
	 */
	public PatternVO getPatternVObyKey(String argKey) {
		for (PatternVO patternVO : patternList) {
			if (patternVO.getPatternName().equals(argKey)) {
				return patternVO;
			}
		}
		return null;
	}

	/**
	 * @return connectionUseing
	 */
	public boolean isConnectionUseing() {
		return connectionUseing;
	}

	/**
	 * @param argConnectionUseing セットする connectionUseing
	 */
	public void setConnectionUseing(boolean argConnectionUseing) {
		connectionUseing = argConnectionUseing;
	}

	/**
	 * @return configFilePath
	 */
	public String getConfigFilePath() {
		return configFilePath;
	}

	/**
	 * @param argConfigFilePath セットする configFilePath
	 */
	public void setConfigFilePath(String argConfigFilePath) {
		configFilePath = argConfigFilePath;
	}

	/**
	 * @return evidenceOutDir
	 */
	public String getEvidenceOutDir() {
		return evidenceOutDir;
	}

	/**
	 * @param argEvidenceOutDir セットする evidenceOutDir
	 */
	public void setEvidenceOutDir(String argEvidenceOutDir) {
		evidenceOutDir = argEvidenceOutDir;
	}
	
	/**
	 * The result is derived by string concatenation. For example, "C:/out" gives "C:/out/temp",
	 * and an unset evidenceOutDir gives "null/temp".
	 */
	public String getEvidenceOutTempDir() {
		return evidenceOutDir + "/temp";
	}

	/**
	 * @return outConfigVO
	 */
	public OutConfigVO getOutConfigVO() {
		return outConfigVO;
	}

	/**
	 * @param argOutConfigVO セットする outConfigVO
	 */
	public void setOutConfigVO(OutConfigVO argOutConfigVO) {
		outConfigVO = argOutConfigVO;
	}

	/**
	 * @return workVO
	 */
	public WorkVO getWorkVO() {
		return workVO;
	}

	/**
	 * @param argWorkVO セットする workVO
	 */
	public void setWorkVO(WorkVO argWorkVO) {
		workVO = argWorkVO;
	}
	
	
}
