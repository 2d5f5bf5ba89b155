/*
 * Parses an option such as "schema.table:col1/col2,table2:col3" into per-table column lists that
 * stand in for the primary key. For a table pair it returns the list only if both snapshots have
 * those columns and every row has a non-empty, unique combined value; a schema-qualified entry is
 * preferred over a table-only one. Rejections add a message to errorMsg, which grows across calls,
 * and return null, which EvidenceAnalyze handles the same way as having no override.
 */
package tools.diffdb.model.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.DiffDataBase;
import tools.diffdb.model.vo.TableEvidenceVO;

/**
 * <p>強制プライマリーキークラス
 * <p>指定のカラム名をプライマリーキー扱いにして、差分抽出する。主にマルチプルキー(=NONE)対応
 *
 */
public class ForcePrimaryKeysChecker {

	/** [スキーマ.テーブル名]・指定カラムリスト  */
	private Map<String,List<String>> patternTableMap = new HashMap<String, List<String>>();
	/** [テーブル名]・指定カラムリスト  */
	private Map<String,List<String>> tableMap = new HashMap<String, List<String>>();

	/** エラーメッセージ */
	private List<String> errorMsg = new ArrayList<String>();



	/**
	 * <p>コンストラクタ
	 * @param value 強制プライマリーキー指定オプション引数
	 */
	public ForcePrimaryKeysChecker(String value){
		// ,区切りで配列化
		String[] dataArray = value.replaceAll(" ", "").split(",");
		for(String data:dataArray){
			String[] targetData = data.toUpperCase().split(":");

			// Entries without exactly one colon are skipped, as are those whose column part splits
			// into no names, e.g. "/".
			if(targetData.length!=2){
				continue;
			}
			String[] pkColumns = targetData[1].split("/");
			if(pkColumns.length==0){
				continue;
			}

			// The dot test looks at the whole entry, including the column part after the colon.
			if(data.indexOf(".")>0){
				// テーブル.カラムリスト
				patternTableMap.put(targetData[0].toUpperCase(), Arrays.asList(pkColumns));
			}else{
				// カラムリスト
				tableMap.put(targetData[0].toUpperCase(), Arrays.asList(pkColumns));
			}

			// Skipped entries never reach this check, so under a free license the loop stops after
			// the first entry actually stored.
			if(DiffDataBase.getLicense().isFree()){
				break;
			}
		}
	}

	/**
	 * <p>強制指定プライマリーキー取得</p>
	 * <p>指定カラムにNULL、空データ、重複データが存在する場合エラー。</p>
	 * @param before 比較前表証憑情報
	 * @param after 比較後表証憑情報
	 * @return 強制指定プライマリーキー配列（存在しない場合はnull）
	 */
	public List<String> getForcePrimaryKeys(TableEvidenceVO before, TableEvidenceVO after){

		String patternName = before.getPatternName().toUpperCase();
		String tableName = before.getTableName().toUpperCase();

		// Example: for schema S and table T, the key "S.T" is tried first, then "T".
		List<String> pkList = patternTableMap.get(patternName + "." + tableName);
		if(pkList==null){
			pkList = tableMap.get(tableName);
		}
		if(pkList==null){
			return null;
		}

		// 指定カラム存在チェック
		if(!isColumnExsist(before.getColumnList(), pkList) || !isColumnExsist(after.getColumnList(), pkList)){
			// The check runs on both snapshots. Option names were upper-cased, so the snapshot
			// column names must match in upper case.
			errorMsg.add(before.getUniqKey() + "\u3000\u5f37\u5236\u30d7\u30e9\u30a4\u30de\u30ea\u30fc\u30ad\u30fc\u306b\u6307\u5b9a\u3055\u308c\u305f\u30ab\u30e9\u30e0\u304c\u5b58\u5728\u3057\u307e\u305b\u3093\u3002");
			return null;
		}

		// プライマリーキーチェック
		if(!isRecordUniq(before.getRecordList(), pkList) || !isRecordUniq(after.getRecordList(), pkList)){
			// A null or empty value, or a repeated combined value, in either snapshot rejects the
			// override for this table.
			errorMsg.add(before.getUniqKey() + "\u3000\u5f37\u5236\u30d7\u30e9\u30a4\u30de\u30ea\u30fc\u30ad\u30fc\u306b\u6307\u5b9a\u3055\u308c\u305f\u30ab\u30e9\u30e0\u306bNULL\u3001\u7a7a\u30c7\u30fc\u30bf\u3001\u91cd\u8907\u30c7\u30fc\u30bf\u304c\u5b58\u5728\u3057\u307e\u3059\u3002");
			return null;
		}

		return pkList;
	}

	/**
	 * <p>テーブルにカラムリストが存在するかチェック</p>
	 * @param columnList テーブルカラムリスト
	 * @param pkList 指定カラムリスト
	 * @return 存在する場合true,しない場合false
	 */
	private boolean isColumnExsist(List<String> columnList, List<String> pkList){

		for(String column:pkList){
			if(!columnList.contains(column)){
				return false;
			}
		}
		return true;
	}

	/**
	 * <p>レコードデータ一意チェック</p>
	 * @param recordList レコードデータ情報リスト
	 * @param pkList 指定カラムリスト
	 * @return 重複データなしの場合true（エラーがあった場合false）。
	 */
	private boolean isRecordUniq(List<Map<String, String>> recordList, List<String> pkList){

		List<String> pkDataList = new ArrayList<String>();

		for(Map<String,String> record:recordList){
			String value = getForcePkData(record, pkList);
			if(value==null){
				// NULL、空データ
				return false;
			}

			// Rows are compared by the joined string from getForcePkData, not column by column.
			if(pkDataList.contains(value)){
				// 重複データ
				return false;
			}

			pkDataList.add(value);
		}
		return true;
	}

	/**
	 * <p>強制プライマリーキーデータ取得</p>
	 * <p>指定カラムが一つでもNULL、空データの場合NULL返却。</p>
	 * @param record レコードデータ情報
	 * @param pkList 指定カラムリスト
	 * @return NULL、空データが存在する場合、NULL。しない場合文字列返却
	 */
	private String getForcePkData(Map<String,String> record, List<String> pkList){
		StringBuffer sb = new StringBuffer();
		String prefix = "";

		for(String pk:pkList){
			String value = record.get(pk);

			if(StringUtils.isEmpty(value)){
				return null;
			}

			// 差分比較のキー（TableEvidenceVO.getPrimaryKeyValue）と同じく「_」で連結する
			if(sb.length()>0){
				prefix = "_";
			}
			// Values are joined with "_", e.g. ID=1 and CODE=A give "1_A"; only the first value
			// has an empty prefix.
			sb.append(prefix + value);
		}
		return sb.toString();
	}

	public List<String> getErrorMsg() {
		return errorMsg;
	}
}
