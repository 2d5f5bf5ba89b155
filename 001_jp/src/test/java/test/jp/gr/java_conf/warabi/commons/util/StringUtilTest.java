/*
 * Checks that StringUtil.convertDate2String formats dates as yyyy/MM/dd, with month and day padded
 * with zeros.
 */
package test.jp.gr.java_conf.warabi.commons.util;

import java.util.Calendar;

import jp.gr.java_conf.warabi.commons.util.StringUtil;

import junit.framework.TestCase;

public class StringUtilTest extends TestCase {

	/**
	 * 日付の変換処理
	 */
	public void testN001convertDate2String() {
		Calendar cal = Calendar.getInstance();
		// Calendar month constants are zero-based. set leaves the time of day at the current time,
		// and the expected date-only string does not depend on it.
		cal.set(2014, Calendar.JANUARY, 1);
		String val = StringUtil.convertDate2String(cal.getTime());
		System.out.println(val);
		assertTrue("2014/01/01".equals(val));
	}

	/**
	 * 日付の変換処理
	 */
	public void testN002convertDate2String() {
		Calendar cal = Calendar.getInstance();
		cal.set(2014, Calendar.DECEMBER, 31);
		String val = StringUtil.convertDate2String(cal.getTime());
		System.out.println(val);
		assertTrue("2014/12/31".equals(val));
	}

}
