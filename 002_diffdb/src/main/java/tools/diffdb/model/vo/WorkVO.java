/*
 * Holds the known tables, synonyms and views, the master data, per-table evidence lists and two
 * flags in one mutable object, exposed through plain getters and setters. The lookup methods scan
 * the three lists linearly and compare names with case-sensitive equals, so they find nothing
 * until the lists are filled. Each is-method and its get-method use the same match rule, so the
 * is-method returns true exactly when the get-method returns non-null.
 */
package tools.diffdb.model.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 現在保持している情報
 *
 */
public class WorkVO {

	/**
	 * テーブル情報のリスト
	 */
	private List<TableInfoVO> tableList = new ArrayList<TableInfoVO>();
	
	/**
	 * シノニム情報のリスト
	 */
	private List<SynomymInfoVO> synomymList = new ArrayList<SynomymInfoVO>();
	
	/**
	 * ビュー情報のリスト
	 */
	private List<ViewInfoVO> viewList = new ArrayList<ViewInfoVO>();
	
	/**
	 * マスタ情報
	 */
	private MasterVO masterVO = new MasterVO(); 

	
	/**
	 * 設定情報：トランザクション制御を行う
	 */
	private boolean dbTransactionFlag = false;
	
	/**
	 * Defaults to false, so transaction control stays off until a caller sets it explicitly.
	 */
	public boolean isDbTransactionFlag() {
		return dbTransactionFlag;
	}

	public void setDbTransactionFlag(boolean dbTransactionFlag) {
		this.dbTransactionFlag = dbTransactionFlag;
	}

	/**
	 * 証跡情報<br>
	 * Map＜テーブル名、テーブル毎の証跡リスト＞
	 */
	private Map<String, List<TableEvidenceVO>> evidenceMap = new HashMap<String, List<TableEvidenceVO>>();

	/**
	 * 証跡一覧パネルのテーブル再表示フラグ
	 */
	private boolean evidencePanelTableRefreshFlag = false;

	/**
	 * @return tableList
	 */
	public List<TableInfoVO> getTableList() {
		return tableList;
	}

	/**
	 * @param tableList セットする tableList
	 */
	public void setTableList(List<TableInfoVO> tableList) {
		this.tableList = tableList;
	}

	/**
	 * @return synomymList
	 */
	public List<SynomymInfoVO> getSynomymList() {
		return synomymList;
	}

	/**
	 * @param synomymList セットする synomymList
	 */
	public void setSynomymList(List<SynomymInfoVO> synomymList) {
		this.synomymList = synomymList;
	}

	/**
	 * @return viewList
	 */
	public List<ViewInfoVO> getViewList() {
		return viewList;
	}

	/**
	 * @param viewList セットする viewList
	 */
	public void setViewList(List<ViewInfoVO> viewList) {
		this.viewList = viewList;
	}

	/**
	 * @return masterVO
	 */
	public MasterVO getMasterVO() {
		return masterVO;
	}

	/**
	 * @param masterVO セットする masterVO
	 */
	public void setMasterVO(MasterVO masterVO) {
		this.masterVO = masterVO;
	}

	/**
	 * @return evidenceMap
	 */
	public Map<String, List<TableEvidenceVO>> getEvidenceMap() {
		return evidenceMap;
	}

	/**
	 * @param evidenceMap セットする evidenceMap
	 */
	public void setEvidenceMap(Map<String, List<TableEvidenceVO>> evidenceMap) {
		this.evidenceMap = evidenceMap;
	}

	/**
	 * Starts false and is changed only through its setter; nothing in this class resets it after a
	 * refresh.
	 */
	public boolean isEvidencePanelTableRefreshFlag() {
		return evidencePanelTableRefreshFlag;
	}

	public void setEvidencePanelTableRefreshFlag(boolean evidencePanelTableRefreshFlag) {
		this.evidencePanelTableRefreshFlag = evidencePanelTableRefreshFlag;
	}
	
	/**
	 * Stops at the first match. A null argument never matches because equals(null) is false. Each
	 * stored entry needs a non-null name, since that name is the receiver of equals.
	 */
	public boolean isTable(String tableName) {
		for(TableInfoVO vo : this.tableList) {
			if(vo.getTableName().equals(tableName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first entry with an equal name, so with duplicate names the later entries are
	 * never reached. Null means no table has that name.
	 */
	public TableInfoVO getTableInfoVO(String tableName) {
		for(TableInfoVO vo : this.tableList) {
			if(vo.getTableName().equals(tableName)) {
				return vo;
			}
		}
		return null;
	}
	
	/**
	 * Compares against the synonym's own name, not the table it refers to, so passing the
	 * underlying table name finds nothing.
	 */
	public boolean isSynomym(String tableName) {
		for(SynomymInfoVO vo : this.synomymList) {
			if(vo.getSynonymName().equals(tableName)) {
				return true;
			}
		}
		return false;
	}
	
	public SynomymInfoVO getSynomym(String tableName) {
		for(SynomymInfoVO vo : this.synomymList) {
			if(vo.getSynonymName().equals(tableName)) {
				return vo;
			}
		}
		return null;
	}

	public boolean isView(String tableName) {
		for(ViewInfoVO vo : this.viewList) {
			if(vo.getViewName().equals(tableName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first view whose name matches exactly, or null. A difference in case, such as
	 * emp versus EMP, counts as no match.
	 */
	public ViewInfoVO getView(String tableName) {
		for(ViewInfoVO vo : this.viewList) {
			if(vo.getViewName().equals(tableName)) {
				return vo;
			}
		}
		return null;
	}
}
