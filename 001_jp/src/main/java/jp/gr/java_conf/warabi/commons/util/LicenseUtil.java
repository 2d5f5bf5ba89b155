package jp.gr.java_conf.warabi.commons.util;

import java.net.SocketException;
import java.security.NoSuchAlgorithmException;

public class LicenseUtil {

	public static final int APP_TYPE_FREE = 0;
	public static final int APP_TYPE_SPECIAL = 1;
	public static final int APP_TYPE_SHARE = 2;

	/** ソフトウェアのタイプ */
	private int softwareType = APP_TYPE_FREE;

	/** ライセンス認証を通っているか */
	private boolean license = false;

	/**
	 * コンストラクタ。
	 */
	public LicenseUtil(int appType) {
		softwareType = appType;
	}

	/**
	 * フリーソフトかどうかを返すメソッド
	 * @return boolean フリーソフトの場合はtrue、それ以外はfalse
	 */
	public boolean isFree() {
		if (softwareType == APP_TYPE_FREE) {
			return true;
		}
		return false;
	}

	/**
	 * 専用ソフトかどうかを返すメソッド
	 * @return boolean 専用ソフトの場合はtrue、それ以外はfalse
	 */
	public boolean isSpecial() {
		if (softwareType == APP_TYPE_SPECIAL) {
			return true;
		}
		return false;
	}

	/**
	 * 共用ソフトかどうかを返すメソッド
	 * @return boolean 共用ソフトの場合はtrue、それ以外はfalse
	 */
	public boolean isShare() {
		if (softwareType == APP_TYPE_SHARE) {
			return true;
		}
		return false;
	}

	/**
	 * ライセンス認証を通っているかどうかを判定するメソッド
	 * 通っていればtrue、通っていなければfalse
	 * @return boolean
	 */
	public boolean isLicense() {
		if (isShare() && license) {
			return true;
		}
		return false;
	}

	/**
	 * 体験版照合かどうかを返すメソッド
	 * @return boolean 体験版の場合はtrue、それ以外はfalse
	 */
	public boolean isTrial() {
		if (isShare() && (! license)) {
			return true;
		}
		return false;
	}


	/**
	 * ライセンスチェック用メソッド
	 * @param userId ユーザID
	 * @param appId アプリケーション名
	 * @param password ライセンスコード
	 * @return boolean
	 * @exception NoSuchAlgorithmException アルゴリズムが見つからないエラー
	 */
	public boolean checkLicense(String userId, String appId, String password)
			throws NoSuchAlgorithmException {

		//ユーザID+アプリIDでハッシュ化
		String hashValue = StringUtil.hashCode(userId + appId);

		//password作成
		//ハッシュコードの4文字ごとに抜き出した文字列がライセンスコード
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < hashValue.length(); i++) {
			 if ((i % 4) == 0) {
				 sb.append(hashValue.substring(i, i+1));
			 }
		}

		//ライセンス照合
		license = sb.toString().equals(password);

		return license;

	}

	/**
	 * ライセンスコードチェック用メソッド
	 * @param userId 認証用ユーザ
	 * @param appId アプリケーション名
	 * @param licenseCode ライセンスコード
	 * @return boolean
	 * @exception NoSuchAlgorithmException アルゴリズムが見つからないエラー
	 * @exception SocketException
	 */
	public boolean checkLicenseCode(String userId, String appId, String licenseCode)
			throws NoSuchAlgorithmException, SocketException {

		//現在のライセンスコード
		String nowCode = getLicenseCode(userId, appId);

		//ライセンス照合
		license = nowCode.equals(licenseCode);

		return license;

	}

	/**
	 * 現在のライセンスチェックコードを取得する
	 * @param userId 認証用ユーザ
	 * @param appId アプリケーション名
	 * @return ライセンスコード
	 * @throws NoSuchAlgorithmException
	 * @throws SocketException
	 */
	public String getLicenseCode(String userId, String appId)
			throws NoSuchAlgorithmException, SocketException {

		//マックアドレス
		String macListStr = NetworkUtil.getMacAddresList(false).toString();

		//ユーザID+アプリID+MACアドレスでハッシュ化
		return StringUtil.hashCode(userId+appId+macListStr);

	}

}
