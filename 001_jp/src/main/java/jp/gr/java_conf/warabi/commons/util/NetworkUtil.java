/*
 * Lists each network interface as "name : [b1, b2, ...]". Arrays.toString renders the hardware
 * address as signed decimal bytes.
 */
package jp.gr.java_conf.warabi.commons.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

public class NetworkUtil {

	/**
	 * ネットワークインタフェース名＋MACアドレスのアドレスをListで取得する
	 * @param allFlag アドレスが取得できないものも含める場合はtrue
	 * @return
	 * @throws SocketException
	 */
	public static List<String> getMacAddresList(boolean allFlag)
			throws SocketException {
			Enumeration<NetworkInterface> nic =
							NetworkInterface.getNetworkInterfaces();
			List<String> list = new ArrayList<String>();
			while (nic.hasMoreElements()) {
					NetworkInterface n = nic.nextElement();
					//MACアドレス
					String val = Arrays.toString(n.getHardwareAddress());
					//アドレスが取得できないものを含むか
					if (("null".equals(val)) && (! allFlag)) {
							//アドレスなし、アドレスが取得できないものは含めない
							continue;
					}
					// Arrays.toString returns "null" for an interface with no readable address,
					// and such interfaces are skipped unless allFlag is true.
					// LicenseUtil.getLicenseCode hashes this list's toString, so changing the
					// format or order changes every license code.
					list.add(n.getName() + " : " + val);
			}
			return list;
	}

}
