/*
 * Oracleサーバーの代替（スタンドイン）。本物のOracleではない。
 *
 * H2のINFORMATION_SCHEMAの上に、DECが読むOracleのデータディクショナリ（USER_TABLESなど）を
 * ビューとして作り、DBMS_METADATA.GET_DDLとTO_CLOBを関数として登録する。
 * ビューはSYSスキーマに置き、検索パスで見えるようにするため、利用者のテーブルやビューには
 * 数えられない。ユーザー名、所有者（OWNER）、スキーマ名は同じ名前（大文字）になる。
 */
package stubs.oracle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * データディクショナリとDBMS_METADATAの代替
 */
public class OracleDictionary {

	/**
	 * 利用者のスキーマとデータディクショナリを用意し、接続のスキーマを切り替える
	 * @param con H2への接続
	 * @param user ユーザー名
	 * @throws SQLException 作成できないエラー
	 */
	static void install(Connection con, String user) throws SQLException {
		String schema = quote(user.toUpperCase());
		try (Statement st = con.createStatement()) {
			st.execute("CREATE SCHEMA IF NOT EXISTS " + schema);
			for (String sql : readDictionarySql().split(";\\s*\\n")) {
				if (!sql.trim().isEmpty()) {
					st.execute(sql);
				}
			}
			st.execute("SET SCHEMA " + schema);
			st.execute("SET SCHEMA_SEARCH_PATH " + schema + ", SYS");
		}
	}

	private static String readDictionarySql() throws SQLException {
		try (InputStream in = OracleDictionary.class.getResourceAsStream("dictionary.sql")) {
			StringBuilder sb = new StringBuilder();
			for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
				if (!line.startsWith("--")) {
					sb.append(line).append('\n');
				}
			}
			return sb.toString();
		} catch (IOException e) {
			throw new SQLException(e);
		}
	}

	/**
	 * DBMS_METADATA.GET_DDLの代替。H2が保持しているCREATE文を返す
	 * @param con 呼び出し元の接続（H2が渡す）
	 * @param type オブジェクトの種別（TABLE、VIEW、SYNONYM）
	 * @param name オブジェクト名
	 * @return CREATE文
	 * @throws SQLException オブジェクトが見つからないエラー
	 */
	public static String getDdl(Connection con, String type, String name) throws SQLException {
		String schema = con.getSchema();
		if ("SYNONYM".equals(type)) {
			try (PreparedStatement ps = con.prepareStatement(
					"SELECT SYNONYM_FOR_SCHEMA, SYNONYM_FOR FROM INFORMATION_SCHEMA.SYNONYMS WHERE SYNONYM_SCHEMA = ? AND SYNONYM_NAME = ?")) {
				ps.setString(1, schema);
				ps.setString(2, name);
				ResultSet rs = ps.executeQuery();
				if (rs.next()) {
					return "CREATE SYNONYM " + quote(schema) + "." + quote(name) + " FOR " + quote(rs.getString(1)) + "." + quote(rs.getString(2));
				}
			}
		} else {
			try (PreparedStatement ps = con.prepareStatement(
					"SELECT 1 FROM SYS.ALL_OBJECTS WHERE OWNER = ? AND OBJECT_NAME = ? AND OBJECT_TYPE = ?")) {
				ps.setString(1, schema);
				ps.setString(2, name);
				ps.setString(3, type);
				if (ps.executeQuery().next()) {
					StringBuilder ddl = new StringBuilder();
					try (Statement st = con.createStatement()) {
						// The text is H2's own SCRIPT output for the object, so its wording and
						// layout differ from the DDL produced by Oracle's DBMS_METADATA.GET_DDL,
						// and it is returned as a String rather than a CLOB.
						ResultSet rs = st.executeQuery("SCRIPT NODATA TABLE " + quote(schema) + "." + quote(name));
						while (rs.next()) {
							String line = rs.getString(1);
							if (!line.startsWith("--") && !line.startsWith("CREATE USER") && !line.startsWith("CREATE SCHEMA")) {
								ddl.append(line).append('\n');
							}
						}
					}
					return ddl.toString();
				}
			}
		}
		throw new SQLException("ORA-31603: object \"" + name + "\" of type " + type + " not found in schema \"" + schema + "\"");
	}

	/**
	 * TO_CLOBの代替
	 * @param value 文字列
	 * @return 同じ文字列
	 */
	public static String toClob(String value) {
		// Returns the argument unchanged as a String, whereas Oracle's TO_CLOB converts it into a
		// CLOB value.
		return value;
	}

	private static String quote(String identifier) {
		return "\"" + identifier.replace("\"", "\"\"") + "\"";
	}
}
