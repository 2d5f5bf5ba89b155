/*
 * Checks how ExcludeColumnsChecker parses a comma-separated exclusion setting. A TABLE.COLUMN
 * entry excludes that column in one table only, while a bare column excludes it in every table,
 * with case and surrounding spaces ignored.
 */
package tools.diffdb.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * 比較対象外カラムの指定の解釈
 */
public class ExcludeColumnsCheckerTest {

	@Test
	public void tableColumnAndBareColumnEntriesIgnoringCaseAndSpaces() {
		ExcludeColumnsChecker checker = new ExcludeColumnsChecker(" orders . status , memo");
		assertFalse(checker.isCompTarget("ORDERS", "STATUS"));
		assertTrue(checker.isCompTarget("ITEMS", "STATUS"));
		assertFalse(checker.isCompTarget("items", "Memo"));
		assertTrue(checker.isCompTarget("ORDERS", "NAME"));
		// Only the excluded names from the given list come back, in list order and joined by
		// commas, so ID is left out.
		assertEquals("STATUS,MEMO", checker.getExcludeColmusListStr("ORDERS", Arrays.asList("ID", "STATUS", "MEMO")));
	}

	@Test
	public void malformedOrEmptyEntriesExcludeNothing() {
		// An entry with an empty table part and the empty entries left by doubled commas exclude
		// nothing.
		ExcludeColumnsChecker checker = new ExcludeColumnsChecker(".STATUS,,");
		assertTrue(checker.isCompTarget("ORDERS", "STATUS"));
		assertEquals("", new ExcludeColumnsChecker("").getExcludeColmusListStr("ORDERS", Arrays.asList("ID", "STATUS")));
	}
}
