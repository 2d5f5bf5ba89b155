/*
 * Holds the JDBC connection settings and the live Connection for one database target, with the URL
 * preset to a local thin-driver address. isReady reports whether the four settings needed to
 * connect are non-null, getJdbcDriver fills in a default driver class on first read, and
 * getConnectionStatus gives a label based on whether a Connection has been stored. getAllValues
 * joins all settings into one comma-separated string.
 */
package tools.diffdb.model.vo;

import java.sql.Connection;

import org.apache.commons.lang3.StringUtils;

public class JdbcInfoVO {

	// JDBC URL
	private String jdbcUrl = "jdbc:oracle:thin:@localhost:1521:SID";
	
	// JDBCユーザID
	private String jdbcUser;
	
	// JDBCパスワード
	private String jdbcPassword;
	
	// JDBCドライバー
	private String jdbcDriver;
	
	// JDBCドライバーへのパス
	private String jarPath;
		
	// コネクション
	private Connection connection = null;
	
	// JDBC情報リストファイルパス
	private String connectionListPath;
	
	/**
	 * URL・ユーザ・パスワード・ドライバーが全て設定されていればtrue, 1つでも未設定ならfalseを返す
	 * @return 接続情報が揃っているか
	 */
	public boolean isReady() {
		// Tests the jdbcDriver field itself, not getJdbcDriver, so an unset driver counts as
		// missing until the getter has been called once and stored its default; empty strings pass
		// this test.
		if (jdbcUser != null && jdbcUrl != null
				&& jdbcDriver != null && jdbcPassword != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return jdbcUrl
	 */
	public String getJdbcUrl() {
		return jdbcUrl;
	}

	/**
	 * @param argJdbcUrl セットする jdbcUrl
	 */
	public void setJdbcUrl(String argJdbcUrl) {
		jdbcUrl = argJdbcUrl;
	}

	/**
	 * @return jdbcUser
	 */
	public String getJdbcUser() {
		return jdbcUser;
	}

	/**
	 * @param argJdbcUser セットする jdbcUser
	 */
	public void setJdbcUser(String argJdbcUser) {
		jdbcUser = argJdbcUser;
	}

	/**
	 * @return jdbcPassword
	 */
	public String getJdbcPassword() {
		return jdbcPassword;
	}

	/**
	 * @param argJdbcPassword セットする jdbcPassword
	 */
	public void setJdbcPassword(String argJdbcPassword) {
		jdbcPassword = argJdbcPassword;
	}

	/**
	 * @return jdbcDriver
	 */
	public String getJdbcDriver() {
		// StringUtils.isEmpty treats null and "" alike, and the default is written back to the
		// field, so later isReady and getAllValues calls see it too.
		if (StringUtils.isEmpty(jdbcDriver)) {
			jdbcDriver = "oracle.jdbc.driver.OracleDriver";
		}
		return jdbcDriver;
	}

	/**
	 * @param argJdbcDriver セットする jdbcDriver
	 */
	public void setJdbcDriver(String argJdbcDriver) {
		jdbcDriver = argJdbcDriver;
	}

	/**
	 * @return jarPath
	 */
	public String getJarPath() {
		return jarPath;
	}

	/**
	 * @param argJarPath セットする jarPath
	 */
	public void setJarPath(String argJarPath) {
		jarPath = argJarPath;
	}

	/**
	 * @return connection
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * @param argConnection セットする connection
	 */
	public void setConnection(Connection argConnection) {
		connection = argConnection;
	}
	
	public String getConnectionStatus() {
		// Looks only at whether a Connection reference is held, not at the state of that
		// connection.
		if (connection == null) {
			return "未接続";
		} else {
			return "接続中";
		}
	}
	
	/**
	 * Reads the fields directly, so jdbcDriver shows as null here if getJdbcDriver has not yet
	 * filled it in.
	 */
	public String getAllValues() {
		StringBuilder sb = new StringBuilder();
		sb.append("jdbcUrl=").append(jdbcUrl).append(",");
		sb.append("jdbcUser=").append(jdbcUser).append(",");
		sb.append("jdbcPassword=").append(jdbcPassword).append(",");
		sb.append("jdbcDriver=").append(jdbcDriver).append(",");
		sb.append("jarPath=").append(jarPath).append(",");
		sb.append("connectionListPath=").append(connectionListPath);
		return sb.toString();
	}

	/**
	 * @return conectionListPath
	 */
	public String getConectionListPath() {
		return connectionListPath;
	}

	/**
	 * @param argConectionListPath セットする conectionListPath
	 */
	public void setConectionListPath(String argConectionListPath) {
		connectionListPath = argConectionListPath;
	}
	
	
	
	
}
