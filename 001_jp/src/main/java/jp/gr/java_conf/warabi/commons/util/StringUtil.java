/*
 * Static string helpers with no shared state: a SHA-256 digest rendered as lowercase hex, a
 * yyyy/MM/dd date formatter, and reading and writing text on the system clipboard. Each call
 * builds its own MessageDigest or SimpleDateFormat, so no digest or formatter instance is shared
 * between callers.
 */
package jp.gr.java_conf.warabi.commons.util;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 文字列に関するユーティリティクラス
 *
 */
public class StringUtil {

	/**
	 * 文字列のハッシュ値（SHA-256）を16進数の文字列で返すメソッド
	 * @param value ハッシュ化する文字列
	 * @return 小文字の16進数文字列（64文字）
	 * @throws NoSuchAlgorithmException アルゴリズムが見つからないエラー
	 */
	public static String hashCode(String value) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// The text is hashed as UTF-8 bytes, so a string gives the same digest whatever the
		// platform's default charset is; a null value fails here on getBytes.
		byte[] digest = md.digest(value.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xff turns the signed byte into 0–255, so byte -1 prints as "ff" and
			// not as a sign-extended value, and %02x pads 0x0a to "0a", keeping each byte at two
			// characters and the 32-byte digest at 64.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 日付をyyyy/MM/dd形式の文字列に変換するメソッド
	 * @param date 日付
	 * @return yyyy/MM/dd形式の文字列
	 */
	public static String convertDate2String(Date date) {
		return new SimpleDateFormat("yyyy/MM/dd").format(date);
	}

	/**
	 * クリップボードの文字列を取得するメソッド
	 * @return クリップボードの文字列（文字列がない場合は空文字）
	 * @throws UnsupportedFlavorException 文字列として取得できないエラー
	 * @throws IOException 取得できないエラー
	 */
	public static String getClipboad() throws UnsupportedFlavorException, IOException {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (! clipboard.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			// An empty or non-text clipboard yields an empty string instead of an exception.
			return "";
		}
		return (String) clipboard.getData(DataFlavor.stringFlavor);
	}

	/**
	 * 文字列をクリップボードにコピーするメソッド
	 * @param value コピーする文字列
	 */
	public static void copyToClipboad(String value) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// With a null owner, no callback is made when another program later replaces the clipboard
		// contents.
		clipboard.setContents(new StringSelection(value), null);
	}

}
