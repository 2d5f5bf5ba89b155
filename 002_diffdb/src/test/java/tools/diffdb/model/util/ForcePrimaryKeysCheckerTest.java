/*
 * Checks how ForcePrimaryKeysChecker parses "pattern.table:col/col" and "table:col" entries, and
 * how it tests the chosen key columns against two evidences of the same table. A usable key comes
 * back as a list. A table without a usable entry gives null silently, while a key refused by the
 * check gives null and adds a message to getErrorMsg.
 */
package tools.diffdb.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import tools.diffdb.model.vo.TableEvidenceVO;

/**
 * 強制プライマリーキーの指定の解釈とキー列の検査
 */
public class ForcePrimaryKeysCheckerTest {

	/**
	 * Builds evidence with columns ID, SHOP and CODE and one record per id. SHOP is always "S" and
	 * CODE is "C" plus the id, so ID and CODE are unique only when the ids are distinct.
	 */
	private TableEvidenceVO evidence(String pattern, String table, String... ids) {
		TableEvidenceVO vo = new TableEvidenceVO();
		vo.setPatternName(pattern);
		vo.setTableName(table);
		vo.setValuePos(1);
		vo.setColumnList(Arrays.asList("ID", "SHOP", "CODE"));
		List<Map<String, String>> records = new ArrayList<Map<String, String>>();
		for (String id : ids) {
			Map<String, String> record = new HashMap<String, String>();
			record.put("ID", id);
			record.put("SHOP", "S");
			record.put("CODE", "C" + id);
			records.add(record);
		}
		vo.setRecordList(records);
		return vo;
	}

	@Test
	public void patternTableEntriesWinOverTableEntriesAndMalformedOnesAreSkipped() {
		// "bad" has no colon and "nokey:" lists no columns; both are skipped without a message, as
		// the last assertion shows.
		ForcePrimaryKeysChecker checker = new ForcePrimaryKeysChecker("p1.orders:id/shop, orders:code, bad, nokey:");
		assertEquals("[ID, SHOP]", checker.getForcePrimaryKeys(evidence("P1", "ORDERS", "1"), evidence("P1", "ORDERS", "2")).toString());
		// Pattern P2 has no qualified entry, so the bare "orders" entry applies, and the table
		// name matches regardless of case.
		assertEquals("[CODE]", checker.getForcePrimaryKeys(evidence("P2", "orders", "1"), evidence("P2", "orders", "2")).toString());
		assertNull(checker.getForcePrimaryKeys(evidence("P1", "BAD", "1"), evidence("P1", "BAD", "1")));
		assertNull(checker.getForcePrimaryKeys(evidence("P1", "NOKEY", "1"), evidence("P1", "NOKEY", "1")));
		assertTrue(checker.getErrorMsg().isEmpty());
	}

	@Test
	public void missingColumnsAndEmptyOrDuplicateKeysAreRefusedWithAMessage() {
		ForcePrimaryKeysChecker checker = new ForcePrimaryKeysChecker("orders:none,items:id");
		// "none" is not one of the evidence columns.
		assertNull(checker.getForcePrimaryKeys(evidence("P1", "ORDERS", "1"), evidence("P1", "ORDERS", "1")));
		// The first evidence holds id "1" twice, so the key is not unique.
		assertNull(checker.getForcePrimaryKeys(evidence("P1", "ITEMS", "1", "1"), evidence("P1", "ITEMS", "1")));
		// An empty key value is refused. Each of the three refusals adds exactly one message.
		assertNull(checker.getForcePrimaryKeys(evidence("P1", "ITEMS", "1"), evidence("P1", "ITEMS", "")));
		assertEquals(3, checker.getErrorMsg().size());
		assertTrue(checker.getErrorMsg().get(0).startsWith("P1_ORDERS_1"));
	}
}
