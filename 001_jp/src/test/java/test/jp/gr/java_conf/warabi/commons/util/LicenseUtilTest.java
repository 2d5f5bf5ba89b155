/*
 * Checks that checkLicense accepts the given code. The test passes only if the characters at
 * positions 0, 4, 8 and so on of StringUtil.hashCode("aaaatestApp") spell that code; the FREE type
 * has no effect on checkLicense.
 */
package test.jp.gr.java_conf.warabi.commons.util;

import java.security.NoSuchAlgorithmException;

import jp.gr.java_conf.warabi.commons.util.LicenseUtil;

import junit.framework.TestCase;

public class LicenseUtilTest extends TestCase {

	/**
	 * ライセンスチェックのテスト
	 */
	public void testN001checkLicense() throws NoSuchAlgorithmException {

		LicenseUtil util = new LicenseUtil(LicenseUtil.APP_TYPE_FREE);
		boolean ret = util.checkLicense("aaaa", "testApp", "0345209942164d1e");
		assertTrue(ret);

	}

}
