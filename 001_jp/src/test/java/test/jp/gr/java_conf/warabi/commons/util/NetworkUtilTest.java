/*
 * Prints the interfaces that have a readable hardware address, as returned by
 * getMacAddresList(false). It makes no assertion, so it fails only if the lookup throws.
 */
package test.jp.gr.java_conf.warabi.commons.util;

import java.net.SocketException;
import java.util.List;

import jp.gr.java_conf.warabi.commons.util.NetworkUtil;

import junit.framework.TestCase;

public class NetworkUtilTest extends TestCase {

	/**
	 * ネットワークインタフェース名とMACアドレスを取得するテスト
	 */
	public void testN001checkLicense() throws SocketException {
		List<String> list = NetworkUtil.getMacAddresList(false);
		for (String val : list) {
			System.out.println(val);
		}
	}

}
