/*
 * Groups one named search pattern: its parameters, fixed conditions, free SQL entries and a map of
 * per-table execution plans. The list getters return the live lists, so callers that add or remove
 * entries change the pattern itself, while the setters replace a whole list. Each ByKey method
 * finds an entry by name with a linear scan.
 */
package tools.diffdb.model.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternVO {

	// パターン名
	private String patternName;
	
	// 備考
	private String etc;
	
	// 振り替えパラメータ
	private List<ParameterVO> parameterList = new ArrayList<ParameterVO>();
	
	// 固定条件リスト
	private List<ConditionVO> conditionList = new ArrayList<ConditionVO>();
	
	// フリーSQLリスト
	private List<FreeSqlVO> freeSqlList = new ArrayList<FreeSqlVO>();
	
	// テーブル別実行計画リスト
	private Map<String, TableExecPlanVO> tableExecPlanMap = new HashMap<String, TableExecPlanVO>();

	/**
	 * @return patternName
	 */
	public String getPatternName() {
		return patternName;
	}

	/**
	 * @param argPatternName セットする patternName
	 */
	public void setPatternName(String argPatternName) {
		patternName = argPatternName;
	}

	/**
	 * @return etc
	 */
	public String getEtc() {
		return etc;
	}

	/**
	 * @param argEtc セットする etc
	 */
	public void setEtc(String argEtc) {
		etc = argEtc;
	}

	/**
	 * @return parameterList
	 */
	public List<ParameterVO> getParameterList() {
		return parameterList;
	}

	/**
	 * @param argParameterList セットする parameterList
	 */
	public void setParameterList(List<ParameterVO> argParameterList) {
		parameterList = argParameterList;
	}
	
	public ParameterVO getParameterVObyKey(String argKey) {
		// Returns the first entry whose name equals argKey, so when names repeat the later entries
		// are never found; the result is null when nothing matches or argKey is null. Every stored
		// entry needs a non-null name, because equals is called on it.
		for (ParameterVO parameterVO : parameterList) {
			if (parameterVO.getParameterName().equals(argKey)) {
				return parameterVO;
			}
		}
		return null;
	}

	/**
	 * @return conditionList
	 */
	public List<ConditionVO> getConditionList() {
		return conditionList;
	}

	/**
	 * @param argConditionList セットする conditionList
	 */
	public void setConditionList(List<ConditionVO> argConditionList) {
		conditionList = argConditionList;
	}
	
	public ConditionVO getConditionVOByKey(String argKey) {
		// Same first-match scan as getParameterVObyKey, on condition names.
		for (ConditionVO conditionVO : conditionList) {
			if (conditionVO.getConditionName().equals(argKey)) {
				return conditionVO;
			}
		}
		return null;
	}

	/**
	 * @return freeSqlList
	 */
	public List<FreeSqlVO> getFreeSqlList() {
		return freeSqlList;
	}

	/**
	 * @param argFreeSqlList セットする freeSqlList
	 */
	public void setFreeSqlList(List<FreeSqlVO> argFreeSqlList) {
		freeSqlList = argFreeSqlList;
	}
	
	public FreeSqlVO getFreeSqlVOByKey(String argKey) {
		// Same first-match scan, on freeSqlName.
		for (FreeSqlVO freeSqlVO : freeSqlList) {
			if (freeSqlVO.getFreeSqlName().equals(argKey)) {
				return freeSqlVO;
			}
		}
		return null;
	}

	/**
	 * @return tableExecPlanMap
	 */
	public Map<String, TableExecPlanVO> getTableExecPlanMap() {
		return tableExecPlanMap;
	}

	/**
	 * @param argTableExecPlanMap セットする tableExecPlanMap
	 */
	public void setTableExecPlanMap(Map<String, TableExecPlanVO> argTableExecPlanMap) {
		tableExecPlanMap = argTableExecPlanMap;
	}
	
	
	
}
