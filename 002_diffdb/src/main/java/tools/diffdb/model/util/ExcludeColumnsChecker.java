/*
 * Parses a comma-separated exclusion option into table-qualified "TABLE.COLUMN" entries and bare
 * column entries, then answers whether a given table's column should be compared. Spaces are
 * stripped and text is upper-cased both when parsing and when looking up, so matching ignores case
 * and spaces.
 */
package tools.diffdb.model.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.DiffDataBase;

/**
 * <p>除外カラムチェッククラス
 *
 */
public class ExcludeColumnsChecker {

	/** テーブル.カラムリスト */
	private List<String> tableColumnList = new ArrayList<String>();
	/** カラムリスト */
	private List<String> columnList = new ArrayList<String>();


	/**
	 * <p>コンストラクタ
	 * @param value 除外カラム引数
	 */
	public ExcludeColumnsChecker(String value){
		// ,区切りで配列化
		String[] dataArray = value.replaceAll(" ", "").split(",");
		for(String data:dataArray){
			// A dot after the first character marks a table-qualified entry; an entry that starts
			// with a dot is kept as a bare column name.
			if(data.indexOf(".")>0){
				// テーブル.カラムリスト
				tableColumnList.add(data.toUpperCase());
			}else{
				// カラムリスト
				columnList.add(data.toUpperCase());
			}

			// Under a free license the loop stops after the first entry, so only one exclusion
			// takes effect.
			if(DiffDataBase.getLicense().isFree()){
				break;
			}
		}
	}

	/**
	 * <p>チェック</p>
	 * @param tableName 表名
	 * @param columnName カラム名
	 * @return  除外対象の場合、false
	 */
	public boolean isCompTarget(String tableName, String columnName){

		String tableNameValue = StringUtils.defaultString(tableName).replaceAll(" ", "").toUpperCase();
		String columnNameValue = StringUtils.defaultString(columnName).replaceAll(" ", "").toUpperCase();

		// テーブル.カラム
		if(tableColumnList.contains(tableNameValue + "." + columnNameValue)){
			return false;
		}

		// カラムのみ
		if(columnList.contains(columnNameValue)){
			return false;
		}
		return true;
	}

	/**
	 * <p>除外カラムリスト文字列</p>
	 * @param tableName 表名
	 * @param columnsList テーブルカラムリスト
	 * @return 除外対象カラム文字列
	 */
	public String getExcludeColmusListStr(String tableName, List<String> columnsList){

		StringBuffer sb = new StringBuffer();

		for(String column:columnsList){
			// 除外
			if(!isCompTarget(tableName,	column)){
				// Excluded names are joined with commas and keep their given case; e.g. [ID, NAME,
				// UPD] with the option above gives "NAME,UPD".
				if(sb.length()>0){
					sb.append(",");
				}
				sb.append(column);
			}
		}
		return sb.toString();
	}

}
