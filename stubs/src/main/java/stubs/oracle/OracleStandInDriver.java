/*
 * Oracleサーバーの代替（スタンドイン）。本物のOracleではない。
 *
 * DECはOracleサーバーにJDBCで接続するが、ここではOracleサーバーを用意できないため、
 * 接続設定でOracleのJDBCドライバーの代わりにこのjarを選ぶ。実際の処理は同じjarに含めた
 * H2データベース（Oracleモード）が行う。
 *   ドライバークラス: stubs.oracle.OracleStandInDriver
 *   URL: jdbc:oracle-standin:<H2のデータベースファイルのパス>
 *
 * 接続時にOracleDictionaryがデータディクショナリのビューなどを用意する。
 *
 * 外部結合記号「(+)」: H2は受け付けないため、文を実行する前に取り除く（文字列リテラル内の
 * ものも取り除かれる）。プログラムが使う2か所（TableDao.getPrimaryKeysと
 * getPrimaryKeysBySynonym）は、結合される側の列（A.CONSTRAINT_TYPE = 'P' AND A.OWNER = B.OWNER）
 * でも絞り込んでいるため、もともと内部結合と同じ結果になる。
 *
 * BLOB列のgetString: Oracleのドライバーと同じく例外にする（H2は16進数の文字列を返す）。
 * DATE列: OracleモードのH2ではTIMESTAMP(0)になるため、JDBCの型名はTIMESTAMPになる。
 */
package stubs.oracle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Oracleサーバーの代替となるJDBCドライバー
 */
public class OracleStandInDriver implements Driver {

	/** URLの接頭辞 */
	public static final String URL_PREFIX = "jdbc:oracle-standin:";

	static {
		try {
			DriverManager.registerDriver(new OracleStandInDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		Connection con = new org.h2.Driver().connect("jdbc:h2:" + url.substring(URL_PREFIX.length()) + ";MODE=Oracle", info);
		OracleDictionary.install(con, info.getProperty("user", ""));
		return (Connection) wrap(con, Connection.class);
	}

	/**
	 * SQLを受け取るメソッドの呼び出しで「(+)」を取り除くラッパーを作る
	 * @param target 本体（H2のConnectionやStatement）
	 * @param type ラップするインタフェース
	 * @return ラッパー
	 */
	private static Object wrap(Object target, Class<?> type) {
		return Proxy.newProxyInstance(OracleStandInDriver.class.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			String name = method.getName();
			if (args != null && args.length > 0 && args[0] instanceof String
					&& (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch") || name.equals("nativeSQL"))) {
				args[0] = ((String) args[0]).replaceAll("\\(\\s*\\+\\s*\\)", "");
			}
			if (target instanceof ResultSet && name.equals("getString") && isBlob((ResultSet) target, args[0])) {
				throw new SQLException("Invalid column type: BLOB");
			}
			try {
				Object result = method.invoke(target, args);
				if ((result instanceof Statement || result instanceof ResultSet) && method.getReturnType().isInterface()) {
					return wrap(result, method.getReturnType());
				}
				return result;
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
		});
	}

	private static boolean isBlob(ResultSet rs, Object column) throws SQLException {
		int index = column instanceof String ? rs.findColumn((String) column) : (Integer) column;
		return rs.getMetaData().getColumnType(index) == Types.BLOB;
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		// Fixed at version 1.0, whereas Oracle's driver reports the version of its own release.
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
