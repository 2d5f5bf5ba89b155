/*
 * Reads Oracle data dictionary views to list the current user's tables, table synonyms and views,
 * each with its table comment and ordered column comments, and also fetches DDL, column details
 * and primary keys, runs paged SELECTs and runs updates. Every metadata method gets its connection
 * from getCanConnection and hands it back through closeNewConnection. The list methods call the
 * comment methods once per row while their own result set is still open, so connections are
 * acquired in nested calls. selectSQL fills tableColumnsList, which getTableColumnsList returns
 * afterwards, and can also write each cell value to a file under an output directory.
 */
package tools.diffdb.model.dao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.gr.java_conf.warabi.commons.file.FileUtil;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.ApplicationConfigVO;
import tools.diffdb.model.vo.ColumnCommentVO;
import tools.diffdb.model.vo.ColumnInfoVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.DbResultInfoVO;
import tools.diffdb.model.vo.JdbcInfoVO;
import tools.diffdb.model.vo.SynomymInfoVO;
import tools.diffdb.model.vo.TableCommentsVO;
import tools.diffdb.model.vo.TableInfoVO;
import tools.diffdb.model.vo.ViewInfoVO;

public class TableDao {

	/**
	 * Column names of the most recent selectSQL result, in select order; a new list is created on
	 * each selectSQL call.
	 */
	private List<String> tableColumnsList = new ArrayList<String>();
	/**
	 * Overwritten by every getCanConnection call, including nested ones, and read by
	 * closeNewConnection, so it reflects only the latest acquisition.
	 */
	private boolean isNewConnection = false;
	/**
	 * 新しくコネクションを生成するか
	 * 
	 * @return
	 * @throws Exception
	 */
	private Connection getCanConnection() throws Exception {
		// When the shared connection is not flagged as in use it is returned as is, and the flag
		// is cleared so closeNewConnection leaves it open.
		if (CommonVO.getInstance().isConnectionUseing() == false) {
			isNewConnection = false;
			return CommonVO.getInstance().getJdbcInfoVO().getConnection();
		}
		JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();
		// Otherwise a separate connection is opened with the stored URL, user and password; only
		// this kind is closed by closeNewConnection.
		Connection con = DriverManager.getConnection(jdbcInfoVO.getJdbcUrl(), jdbcInfoVO.getJdbcUser(), jdbcInfoVO.getJdbcPassword());
		isNewConnection = true;
		return con;
	}

	/**
	 * 新しく生成されたコネクションをクローズする
	 * 
	 * @param con
	 */
	private void closeNewConnection(Connection con) {
		if (isNewConnection == false) {
			return;
		}
		try {
			con.close();
		} catch (Exception e) {
			ComUtil.writeException(e);
		}
	}

	/**
	 * Each USER_TABLES row is copied into a TableInfoVO by ComUtil.setAllProperties, then two more
	 * queries run per table: its comment and its column comments, the latter with a null owner so
	 * the USER_* views are used.
	 */
	public List<TableInfoVO> getTableList() throws Exception {
		List<TableInfoVO> tableList = new ArrayList<TableInfoVO>();

		Connection conn = getCanConnection();
		String sql = "SELECT * FROM USER_TABLES ORDER BY TABLE_NAME";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				TableInfoVO tableInfoVO = new TableInfoVO();
				ComUtil.setAllProperties(tableInfoVO, rs);
				tableInfoVO.setTableCommentsVO(getTableComment(tableInfoVO.getTableName()));
				tableInfoVO.setCommentList(getColumnComments(null, tableInfoVO.getTableName()));
				tableList.add(tableInfoVO);
			}
		} finally {
			ps.close();
			closeNewConnection(conn);
		}

		return tableList;
	}

	public List<SynomymInfoVO> getSynonymList() throws Exception {
		List<SynomymInfoVO> synonymList = new ArrayList<SynomymInfoVO>();

		Connection conn = getCanConnection();
		// Only synonyms whose target exists in ALL_OBJECTS as a TABLE are kept; the comment is
		// looked up by synonym name and the column comments by the target's owner and table name,
		// which selects the ALL_* branch of getColumnComments.
		String sql = "SELECT * FROM USER_SYNONYMS A WHERE EXISTS (SELECT 'X' FROM ALL_OBJECTS B WHERE A.TABLE_OWNER = B.OWNER AND A.TABLE_NAME =B.OBJECT_NAME AND OBJECT_TYPE='TABLE' ) ORDER BY SYNONYM_NAME";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				SynomymInfoVO synomymInfoVO = new SynomymInfoVO();
				ComUtil.setAllProperties(synomymInfoVO, rs);
				synomymInfoVO.setTableCommentsVO(getSynonymComment(synomymInfoVO.getSynonymName()));
				synomymInfoVO.setCommentList(getColumnComments(synomymInfoVO.getTableOwner(), synomymInfoVO.getTableName()));
				synonymList.add(synomymInfoVO);
			}
		} finally {
			ps.close();
			closeNewConnection(conn);
		}

		return synonymList;
	}

	public List<ViewInfoVO> getViewList() throws Exception {
		List<ViewInfoVO> viewList = new ArrayList<ViewInfoVO>();

		Connection conn = getCanConnection();
		String sql = "SELECT * FROM USER_VIEWS ORDER BY VIEW_NAME";
		PreparedStatement ps = conn.prepareStatement(sql);

		try {
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ViewInfoVO viewInfoVO = new ViewInfoVO();
				ComUtil.setAllProperties(viewInfoVO, rs);
				// View comments come from the same USER_TAB_COMMENTS lookup as tables, keyed by
				// the view name.
				viewInfoVO.setTableCommentsVO(getTableComment(viewInfoVO.getViewName()));
				viewInfoVO.setCommentList(getColumnComments(null, viewInfoVO.getViewName()));
				viewList.add(viewInfoVO);
			}
		} finally {
			ps.close();
			closeNewConnection(conn);
		}

		return viewList;
	}

	public TableCommentsVO getTableComment(String tableName) throws Exception {
		TableCommentsVO tableCommentsVO = new TableCommentsVO();

		Connection conn = getCanConnection();
		// USER_USERS is joined with no condition, so each comment row gains the current username
		// as TABLE_OWNER; if several rows match, later rows overwrite earlier values, and with no
		// row an empty VO is returned.
		String sql = "SELECT A.USERNAME AS TABLE_OWNER, B.* FROM USER_USERS A, USER_TAB_COMMENTS B WHERE B.TABLE_NAME=?";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, tableName);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ComUtil.setAllProperties(tableCommentsVO, rs);
			}
		} finally {
			ps.close();
			closeNewConnection(conn);
		}

		return tableCommentsVO;
	}

	public TableCommentsVO getSynonymComment(String synonymName) throws Exception {
		TableCommentsVO tableCommentsVO = new TableCommentsVO();

		Connection conn = getCanConnection();
		// Resolves the synonym to its target owner and table and reads that table's comment from
		// ALL_TAB_COMMENTS.
		String sql = "SELECT b.TABLE_NAME, b.TABLE_TYPE, b.COMMENTS, a.TABLE_OWNER FROM USER_SYNONYMS a INNER JOIN ALL_TAB_COMMENTS b ON a.TABLE_OWNER = b.OWNER AND a.TABLE_NAME = b.TABLE_NAME WHERE a.SYNONYM_NAME=?";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, synonymName);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ComUtil.setAllProperties(tableCommentsVO, rs);
			}
		} finally {
			ps.close();
			closeNewConnection(conn);
		}

		return tableCommentsVO;
	}

	/**
	 * dbms_metadata.get_ddl takes the object type first, so getDDL("EMP", "TABLE") binds as
	 * get_ddl('TABLE', 'EMP'); when no row comes back the result stays the empty string.
	 */
	public String getDDL(String objectName, String typeName) throws Exception {
		String ddl = "";

		Connection conn = getCanConnection();
		String sql = "select dbms_metadata.get_ddl(?,?) AS DDL from dual";
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, typeName);
			ps.setString(2, objectName);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ddl = rs.getString(1);
			}
		} finally {
			ps.close();
			closeNewConnection(conn);
		}

		return ddl;
	}

	public List<ColumnCommentVO> getColumnComments(String owner, String tableName) throws Exception {
		List<ColumnCommentVO> commentList = new ArrayList<ColumnCommentVO>();

		Connection conn = getCanConnection();
		PreparedStatement ps = null;
		try {
			// A null owner means the current user's objects; joining TAB_COLUMNS supplies
			// COLUMN_ID so comments come back in column order.
			if (owner == null) {
				String sql = "SELECT com.* FROM USER_COL_COMMENTS com INNER JOIN USER_TAB_COLUMNS tab ON com.TABLE_NAME = tab.TABLE_NAME AND com.COLUMN_NAME = tab.COLUMN_NAME WHERE com.TABLE_NAME=? ORDER BY tab.COLUMN_ID";
				ps = conn.prepareStatement(sql);
				ps.setString(1, tableName);
			} else {
				String sql = "SELECT com.* FROM ALL_COL_COMMENTS com INNER JOIN ALL_TAB_COLUMNS tab ON com.TABLE_NAME = tab.TABLE_NAME AND com.COLUMN_NAME = tab.COLUMN_NAME AND com.OWNER = tab.OWNER WHERE com.TABLE_NAME=? AND com.OWNER=? ORDER BY tab.COLUMN_ID";
				ps = conn.prepareStatement(sql);
				ps.setString(1, tableName);
				ps.setString(2, owner);
			}

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ColumnCommentVO commentVO = new ColumnCommentVO();
				ComUtil.setAllProperties(commentVO, rs);
				commentList.add(commentVO);
			}
		} finally {
			if (ps != null) {
				ps.close();
			}
			closeNewConnection(conn);
		}

		return commentList;
	}

	public List<ColumnInfoVO> getColumnInfo(String tableName, String owner) throws Exception {
		List<ColumnInfoVO> colInfoList = new ArrayList<ColumnInfoVO>();

		Connection conn = getCanConnection();
		PreparedStatement ps = null;
		try {
			// The left join to primary key constraints leaves CONSTRAINT_TYPE and POSITION null
			// for non-key columns; the table name is compared case-insensitively while the owner
			// must match exactly.
			String sql = ""
					+ "	SELECT"
					+ "		TC.TABLE_NAME,"

					+ "		TC.OWNER,"
					+ "		TC.COLUMN_NAME,"

					+ "		TC.DATA_TYPE,"

					+ "		TC.DATA_DEFAULT,"

					+ "		TC.NULLABLE,"

					+ "		TC.COLUMN_ID,"

					+ "		TC.DATA_LENGTH,"
					+ "		TC.DATA_SCALE,"
					+ "		TC.DATA_PRECISION,"

					+ "		C.CONSTRAINT_TYPE,"
					+ "		CC.POSITION"

					+ "	FROM ( select * from ALL_TAB_COLUMNS where owner = ?) TC"

					+ "	LEFT JOIN (ALL_CONS_COLUMNS CC JOIN ALL_CONSTRAINTS C"
					+ "	ON (CC.CONSTRAINT_NAME = C.CONSTRAINT_NAME AND CC.TABLE_NAME = C.TABLE_NAME"
					+ "	AND CC.OWNER = C.OWNER AND C.CONSTRAINT_TYPE = 'P'))"

					+ "	ON TC.TABLE_NAME = CC.TABLE_NAME AND TC.COLUMN_NAME = CC.COLUMN_NAME"
					+ "	AND TC.OWNER = CC.OWNER"

					+ "	WHERE"
					+ "	UPPER(TC.TABLE_NAME) = UPPER(?)"

					+ "	ORDER BY"
					+ "	TC.COLUMN_ID"

					;
			ps = conn.prepareStatement(sql);
			// The parameters arrive as (tableName, owner), but the owner placeholder comes first
			// in the SQL, so the binding order is swapped here.
			ps.setString(1, owner);
			ps.setString(2, tableName);

			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ColumnInfoVO colInfoVO = new ColumnInfoVO();
				ComUtil.setAllProperties(colInfoVO, rs);
				colInfoList.add(colInfoVO);
			}
		} finally {
			if (ps != null) {
				ps.close();
			}
			closeNewConnection(conn);
		}

		return colInfoList;
	}

	public DbResultInfoVO selectSQL(String sql, int startPos, int pageNum) throws Exception {
		return selectSQL(sql, null, startPos, pageNum);
	}

	public DbResultInfoVO selectSQL(String sql, String outputDir, int startPos, int pageNum) throws Exception {

		// Uses the shared connection directly, without the in-use check, and this method does not
		// close it.
		Connection conn = CommonVO.getInstance().getJdbcInfoVO().getConnection();
		return selectSQL(conn, sql, outputDir, startPos, pageNum);
	}

	public DbResultInfoVO selectSQL(Connection conn, String sql, String outputDir, int startPos, int pageNum) throws Exception {

		// The check only looks for the word SELECT anywhere in the upper-cased text, e.g. "select
		// 1 from dual" passes and "UPDATE T SET A=1" fails.
		if (sql.toUpperCase().contains("SELECT") == false) {
			throw new Exception("SELECT句が見つかりません。");
		}

		// A scrollable cursor is required because paging below calls last, first and relative.
		PreparedStatement ps = conn.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);

		ps.setFetchSize(ApplicationConfigVO.getInstance().getFetchSize()); // フェッチサイズを設定
		DbResultInfoVO dbResultInfoVO = new DbResultInfoVO();
		dbResultInfoVO.setRecordList(new ArrayList<Map<String, String>>());

		try {
			Date startDate = new Date();
			ResultSet rs = ps.executeQuery();
			Date endDate = new Date();

			dbResultInfoVO.setStartPos(startPos);

			// Measures only executeQuery, in seconds, e.g. 1500 ms gives 1.5.
			dbResultInfoVO.setExecSec((endDate.getTime() - startDate.getTime()) / 1000.0);

			// last() yields the total row count. A startPos at or beyond it resets to 0. first()
			// then relative(startPos - 1) parks the cursor on row startPos, so the next rs.next()
			// reads row startPos + 1; startPos 10 of 25 returns rows from the 11th on, and
			// startPos 0 moves to before the first row.
			if (rs.last()) {
				dbResultInfoVO.setMaxRecordCount(rs.getRow());
				if (startPos >= dbResultInfoVO.getMaxRecordCount()) {
					dbResultInfoVO.setStartPos(0);
				}
				rs.first();
				rs.relative((dbResultInfoVO.getStartPos() - 1));
			}

			SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat timeStampFmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			this.tableColumnsList = new ArrayList<String>();
			boolean columnAdd = true;
			ResultSetMetaData rsm = rs.getMetaData();
			// A pageNum of zero or less means no limit; otherwise at most pageNum rows are
			// collected.
			for (int line = 0; rs.next(); line++) {
				if (pageNum > 0 && line >= pageNum) {
					break;
				}
				Map<String, String> recordMap = new HashMap<String, String>();
				for (int i = 0; i < rsm.getColumnCount(); i++) {
					String columnName = rsm.getColumnName(i + 1);
					String type = rsm.getColumnTypeName(i + 1);
					String value = null;
					try {
						// A column that cannot be read as a string is left null, and the error is
						// ignored.
						value = rs.getString(columnName);
					} catch (Exception e) {
					}
					// Non-empty date-like values are re-read as timestamps and formatted as
					// yyyy-MM-dd HH:mm:ss, with milliseconds added for TIMESTAMP types.
					if (!StringUtils.isEmpty(value) && type.toUpperCase().contains("TIMESTAMP")) {
						value = timeStampFmt.format(rs.getTimestamp(columnName));
					} else if (!StringUtils.isEmpty(value) && type.toUpperCase().contains("DATE")) {
						value = dateFmt.format(rs.getTimestamp(columnName));
					}
					recordMap.put(columnName, value);
					// Column names are recorded only while reading the first row, so a result with
					// no rows leaves tableColumnsList empty.
					if (columnAdd) {
						this.tableColumnsList.add(columnName);
					}
					outputObject(outputDir, rs, line, columnName, value);
				}
				columnAdd = false;
				dbResultInfoVO.getRecordList().add(recordMap);
			}

		} finally {
			// Only the statement is closed; the caller owns the connection.
			ps.close();
		}

		return dbResultInfoVO;
	}

	private void outputObject(String outputDir, ResultSet rs, int line, String columnName, String value) {
		try {
			// Nothing is written unless an output directory is given. A non-blank string value
			// replaces the binary stream with its bytes in the platform default charset. Any
			// failure is ignored, so one bad cell does not stop the query.
			if (outputDir != null) {
				InputStream is = rs.getBinaryStream(columnName);
				if (StringUtils.isBlank(value) == false) {
					is = new ByteArrayInputStream(value.getBytes());
				}
				if (is != null) {
					outputLargeObject(outputDir, columnName, line + 1, is);
					is.close();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * ＬＯＢ出力。
	 * 
	 * @param outputDir
	 *            出力ディレクトリ
	 * @param columnName
	 *            カラム名
	 * @param line
	 *            行
	 * @param is
	 *            InputStream
	 * @throws IOException
	 */
	private void outputLargeObject(String outputDir, String columnName, int line, InputStream is) throws IOException {

		// Each row gets its own 1-based directory, e.g. the first row's column NAME goes to
		// outputDir/1/NAME.
		File outDir = new File(outputDir + File.separator + line);
		if (outDir.exists() == false) {
			outDir.mkdirs();
		}

		File file = new File(outDir.getAbsolutePath() + File.separator + columnName);

		FileUtil.createFileWithInputStream(is, file);
	}

	/**
	 * 主キー取得
	 * 
	 * @param tableName
	 * @return
	 */
	public List<String> getPrimaryKeys(String tableName) throws Exception {
		Connection conn = getCanConnection();
		// Limited to constraints owned by the current user; returns key column names in key
		// position order, e.g. a composite key (ID, SEQ) gives [ID, SEQ].
		String sql = "SELECT B.COLUMN_NAME AS COL_NAME FROM ( select * from ALL_CONSTRAINTS WHERE OWNER = (SELECT USERNAME FROM USER_USERS) ) A, ALL_CONS_COLUMNS B WHERE B.TABLE_NAME = A.TABLE_NAME(+) AND B.CONSTRAINT_NAME = A.CONSTRAINT_NAME(+) AND B.TABLE_NAME = ? AND A.CONSTRAINT_TYPE = 'P' AND A.OWNER = B.OWNER ORDER BY B.POSITION";

		List<String> list = new ArrayList<String>();
		PreparedStatement ps = conn.prepareStatement(sql);
		try {
			ps.setString(1, tableName);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				list.add(rs.getString("COL_NAME"));
			}
		} finally {
			ps.close();
			closeNewConnection(conn);
		}

		return list;
	}

	/**
		 * 主キー取得
		 * 
		 * @param synonymName
		 * @return
		 */
		public List<String> getPrimaryKeysBySynonym(String synonymName) throws Exception {
			Connection conn = getCanConnection();
			// The table is found through the synonym's target owner and name in USER_SYNONYMS
			// instead of being passed directly.
			String sql = "SELECT B.COLUMN_NAME AS COL_NAME FROM ( select * from ALL_CONSTRAINTS WHERE (OWNER, TABLE_NAME) IN (SELECT TABLE_OWNER AS OWNER, TABLE_NAME FROM USER_SYNONYMS WHERE SYNONYM_NAME = ?) ) A, ALL_CONS_COLUMNS B WHERE B.TABLE_NAME = A.TABLE_NAME(+) AND B.CONSTRAINT_NAME = A.CONSTRAINT_NAME(+) AND A.CONSTRAINT_TYPE = 'P' AND A.OWNER = B.OWNER ORDER BY B.POSITION";
	
			List<String> list = new ArrayList<String>();
			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				ps.setString(1, synonymName);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					list.add(rs.getString("COL_NAME"));
				}
			} finally {
				ps.close();
				closeNewConnection(conn);
			}
	
			return list;
		}
	

	/**
	 * Returns the column list from the last selectSQL call, empty before any call.
	 */
	public List<String> getTableColumnsList() {
		return this.tableColumnsList;
	}

	public int executeUpdate(String sql) throws Exception {
		// Runs on the shared connection; only the statement is closed, and the row count reported
		// by the driver is returned.
		Connection conn = CommonVO.getInstance().getJdbcInfoVO().getConnection();
		PreparedStatement ps = conn.prepareStatement(sql);
		int result = 0;
		try {
			result = ps.executeUpdate();
		} finally {
			ps.close();
		}
		return result;
	}
}
