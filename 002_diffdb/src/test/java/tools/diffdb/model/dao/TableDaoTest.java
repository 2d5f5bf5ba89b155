/*
 * Runs TableDao's data-dictionary queries against a database built once per class in a temporary
 * folder, with an Oracle-style schema of two tables, a view and two synonyms. The connection is
 * opened as scott and placed in a fresh CommonVO instance, which is how the tests hand it to
 * TableDao, since TableDao is built without arguments. The tests only read the schema, so they can
 * share it and run in any order. tearDown closes the connection and resets CommonVO.
 */
package tools.diffdb.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import tools.diffdb.Gui;
import tools.diffdb.model.vo.ColumnInfoVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.SynomymInfoVO;
import tools.diffdb.model.vo.TableInfoVO;

/**
 * TableDaoのデータディクショナリ検索（Oracleの代替に対して）
 */
public class TableDaoTest {

	/**
	 * As a class rule, the folder exists before setUp runs and is removed only after tearDown, so
	 * the database file stays available for the whole class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static Connection con;

	private TableDao dao = new TableDao();

	@BeforeClass
	public static void setUp() throws Exception {
		// ORDERS declares its primary key as NO, SHOP, the reverse of the column order SHOP, NO,
		// so the key-order tests can tell the two orders apart. LOGS has no comment and no key.
		// One synonym points at a table and the other at a view.
		String url = Gui.createDatabase(tmp.getRoot(),
				"CREATE TABLE ORDERS (SHOP VARCHAR2(4) NOT NULL, NO NUMBER(8) NOT NULL, NOTE VARCHAR2(100) DEFAULT 'x', "
						+ "ORDERED DATE, UPDATED TIMESTAMP, BODY CLOB, PRIMARY KEY (NO, SHOP))",
				"COMMENT ON TABLE ORDERS IS '受注'",
				"COMMENT ON COLUMN ORDERS.NOTE IS '備考'",
				"CREATE TABLE LOGS (MSG VARCHAR2(10))",
				"CREATE VIEW V_ORDERS AS SELECT NO, NOTE FROM ORDERS",
				"CREATE SYNONYM S_ORDERS FOR ORDERS",
				"CREATE SYNONYM S_VIEW FOR V_ORDERS");
		con = DriverManager.getConnection(url, "scott", "tiger");
		// The instance is replaced before the connection is set, so no state left by an earlier
		// class reaches these tests.
		CommonVO.changeInstance(new CommonVO());
		CommonVO.getInstance().getJdbcInfoVO().setConnection(con);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		con.close();
		// The instance is reset after the connection closes, so later test classes do not pick up
		// a closed connection.
		CommonVO.changeInstance(new CommonVO());
	}

	@Test
	public void listsOnlyTheUsersObjectsWithComments() throws Exception {
		List<TableInfoVO> tables = dao.getTableList();
		// Only tables are listed, LOGS before ORDERS. A table comment is appended in brackets only
		// when one exists.
		assertEquals("[LOGS, ORDERS [受注]]", tables.stream().map(TableInfoVO::getDetailTableName).collect(Collectors.toList()).toString());
		// Index 1 is ORDERS because of the order checked above.
		TableInfoVO orders = tables.get(1);
		assertEquals("SCOTT", orders.getTableCommentsVO().getTableOwner());
		// Columns come back in declaration order, not key order.
		assertEquals("SHOP,NO,NOTE,ORDERED,UPDATED,BODY", orders.getCommentList().stream().map(c -> c.getColumnName()).collect(Collectors.joining(",")));
		// Index 2 is NOTE, the only column with a comment.
		assertEquals("備考", orders.getCommentList().get(2).getComments());

		assertEquals("V_ORDERS", dao.getViewList().get(0).getDetailTableName());
		assertEquals(1, dao.getViewList().size());
	}

	@Test
	public void listsSynonymsOfTablesOnlyWithTheTargetsComments() throws Exception {
		List<SynomymInfoVO> synonyms = dao.getSynonymList();
		// S_VIEW points at a view, so only S_ORDERS remains.
		assertEquals(1, synonyms.size());
		SynomymInfoVO synonym = synonyms.get(0);
		assertEquals("S_ORDERS [受注]", synonym.getDetailTableName());
		assertEquals("SCOTT", synonym.getTableOwner());
		// The comments come from the target ORDERS, and its six columns give the count of 6 below.
		assertEquals("ORDERS", synonym.getTableCommentsVO().getTableName());
		assertEquals(6, synonym.getCommentList().size());
	}

	@Test
	public void columnInfoUsesOracleTypesAndMarksThePrimaryKey() throws Exception {
		// The lower-case table name still matches the upper-case ORDERS.
		List<ColumnInfoVO> columns = dao.getColumnInfo("orders", "SCOTT");
		// Trace for SHOP: VARCHAR2, not nullable (N), primary key (P), length 4. Non-key columns
		// carry a null constraint type, NUMBER has a null length, TIMESTAMP shows precision 6, and
		// CLOB reports length 4000.
		assertEquals("SHOP VARCHAR2 N P 4|NO NUMBER N P null|NOTE VARCHAR2 Y null 100|ORDERED DATE Y null null|"
				+ "UPDATED TIMESTAMP(6) Y null null|BODY CLOB Y null 4000",
				columns.stream().map(c -> c.getColumnName() + " " + c.getDataType() + " " + c.getNullable() + " " + c.getConstraintType()
						+ " " + c.getDataLength()).collect(Collectors.joining("|")));
		// The default is kept as its SQL literal, including the quotes.
		assertEquals("'x'", columns.get(2).getDataDefault());
		assertEquals("0", columns.get(1).getDataScale());
	}

	@Test
	public void primaryKeysFollowTheKeyOrderForTablesAndSynonyms() throws Exception {
		// The order follows the PRIMARY KEY clause (NO, SHOP), both directly and through the
		// synonym. A table with no key gives an empty list, not null.
		assertEquals("[NO, SHOP]", dao.getPrimaryKeys("ORDERS").toString());
		assertEquals("[NO, SHOP]", dao.getPrimaryKeysBySynonym("S_ORDERS").toString());
		assertTrue(dao.getPrimaryKeys("LOGS").isEmpty());
	}

	@Test
	public void ddlComesFromDbmsMetadataForEachObjectType() throws Exception {
		assertTrue(dao.getDDL("ORDERS", "TABLE").contains("PRIMARY KEY(\"NO\", \"SHOP\")"));
		assertTrue(dao.getDDL("V_ORDERS", "VIEW").startsWith("CREATE FORCE VIEW \"SCOTT\".\"V_ORDERS\""));
		assertEquals("CREATE SYNONYM \"SCOTT\".\"S_ORDERS\" FOR \"SCOTT\".\"ORDERS\"", dao.getDDL("S_ORDERS", "SYNONYM"));
		try {
			// Asking for ORDERS as a VIEW must fail, and the message must begin with the ORA-31603
			// code.
			dao.getDDL("ORDERS", "VIEW");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("ORA-31603"));
		}
	}
}
