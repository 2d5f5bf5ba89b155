/*
 * Loads a comma-separated master definition file that maps raw column values to descriptions, and
 * uses it to annotate values. readMaster turns each line into a map of value to description and
 * stores it in defineMap under "table_column", using "*" for a blank table. getMasterValue then
 * tries the table-specific entry first and the "*" entry second. Entries from successive reads
 * accumulate in the same map, and a later line with the same key replaces an earlier one.
 */
package tools.diffdb.model.vo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import tools.diffdb.model.util.ComUtil;

public class MasterVO {

	// マスター定義Map
	private Map<String, Map<String, String>> defineMap = new HashMap<String, Map<String, String>>();

	// 読み込みエラーメッセージ
	private String readErrorMsg = "";

	/**
	 * マスター定義ファイルから読み込み
	 * 
	 * @param argFilePath マスター定義ファイルパス
	 * @return 読み込みに成功した場合true
	 */
	public boolean readMaster(String argFilePath) {
		
		BufferedReader br = null;
		FileInputStream fis = null;

		try {
			readErrorMsg = "";
			fis = new FileInputStream(argFilePath);
			br = new BufferedReader(new InputStreamReader(fis, "MS932"));
	
			// 1行目読み込み
			String lineText = br.readLine();
			int line = 0;

			// Reading stops at end of file or at the first empty line, so lines after a blank one
			// are ignored; line counts from 1 for the error messages.
			while (lineText != null && lineText.length() > 0) {
				line++;

				// ","で分割：テーブル名,カラム名,定義値
				String[] splitedArray = lineText.split(",", 3);

				// 分割した結果、配列の長さが足りない場合はエラー
				if (splitedArray.length < 3) {
					readErrorMsg = line + "行目のデータ数が不正です。";
					return false;
				}
				
				// 分割した値を変数に保存
				String tableName = splitedArray[0];
				// A blank table name becomes the wildcard "*", giving a key such as "*_STATUS"
				// that getMasterValue falls back to for any table without its own entry.
				if (tableName.length() == 0) {
					tableName = "*";
				}
				String columnName = splitedArray[1];
				if (columnName.length() == 0) {
					readErrorMsg = line + "行目のカラム名が未指定です。";
					return false;
				}
				String conditionString = splitedArray[2];
				
				// "/"で分割した各定義を":"で分割：定義名:説明
				String[] defineValueArray = conditionString.split("/");
				Map<String, String> defineMap = new HashMap<String, String>();
				for (String defineValue : defineValueArray) {
					// String.split drops trailing empty parts, so "1:" gives one part and "1:a:b"
					// gives three, and both are rejected; "0:Active/1:Retired" yields {0=Active,
					// 1=Retired}.
					String[] splitedValue = defineValue.split(":");
					if (splitedValue.length != 2) {
						readErrorMsg = line + "行目の定義値が不正です。";
						return false;
					}
					// 定義名の重複チェック
					if (defineMap.get(splitedValue[0].trim()) != null) {
						readErrorMsg = line + "行目の定義名が重複しています。";
						return false;
					}
					defineMap.put(splitedValue[0].trim(), splitedValue[1].trim());
				}
				// 行の定義Mapを"テーブル名_カラム名"をキーに登録
				this.defineMap.put(tableName.trim() + "_" + columnName.trim(), defineMap);
				
				// 次行読み込み
				lineText = br.readLine();
			}
	
		} catch (Exception e) {
			// An exception, such as a missing file, returns false with readErrorMsg left empty;
			// lines stored before any failure stay in defineMap.
			return false;
		} finally {
			ComUtil.forceClose(br);
			ComUtil.forceClose(fis);
		}
		return true;
	}
	
	/**
	 * 定義値からカラム値を取得
	 * 
	 * @param argTableName テーブル名
	 * @param argColumnName カラム名
	 * @param argValue カラムの値(この値がマスター定義値に存在する場合、定義されたもの+":"+説明に変換)
	 * @return 変換後の値
	 */
	public String getMasterValue(String argTableName, String argColumnName, String argValue) {
		// Both names are trimmed here, so they must be non-null even when argValue is null.
		String key = argTableName.trim() + "_" + argColumnName.trim();
		
		// *_カラム名のkey
		String key2 = "*_" + argColumnName.trim();
		
		if (argValue == null) {
			return argValue;
		}
		
		// テーブルとカラム指定のMaster定義取得
		Map<String, String> defineMap = this.defineMap.get(key);
		// When a table-specific entry exists, an unknown value comes back unchanged without trying
		// the "*" entry; a hit returns the untrimmed input plus ":" and the description, so "1"
		// becomes "1:Retired".
		if (defineMap != null) {
			String masterValue = defineMap.get(argValue.trim());
			if (masterValue != null) {
				return argValue + ":" + masterValue;
			} else {
				return argValue;
			}
		}
		
		// テーブルが全テーブル指定のMaster定義取得
		defineMap = this.defineMap.get(key2);
		if (defineMap != null) {
			String masterValue = defineMap.get(argValue.trim());
			if (masterValue != null) {
				return argValue + ":" + masterValue;
			} else {
				return argValue;
			}
		}

		return argValue;
	}

	/**
	 * @return readErrorMsg
	 */
	public String getReadErrorMsg() {
		return readErrorMsg;
	}

	/**
	 * @param argReadErrorMsg セットする readErrorMsg
	 */
	public void setReadErrorMsg(String argReadErrorMsg) {
		readErrorMsg = argReadErrorMsg;
	}


	
	
}
