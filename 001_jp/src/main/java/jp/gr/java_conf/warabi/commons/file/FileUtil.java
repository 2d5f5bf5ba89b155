/*
 * Gathers file helpers built on java.io streams: reading a whole file into bytes, turning an
 * object into gzip-compressed serialized bytes and back, walking a directory tree for names that
 * match a regex, building a relative path by comparing separator-split parts, and copying a stream
 * into a file. The methods share no state. toZipByte and expandObject work as a pair, because
 * expandObject expects exactly the gzip-wrapped Java serialization stream that toZipByte produces.
 */
package jp.gr.java_conf.warabi.commons.file;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * ファイルに関するユーティリティクラス
 *
 */
public class FileUtil {

	/**
	 * ファイルの中身をすべてバイト列で返すメソッド
	 * @param filePath
	 * @return
	 * @throws IOException
	 */
	public static byte[] readByteAll(String filePath) throws IOException {
		InputStream inputStream = null;
		ByteArrayOutputStream bout = null;
		byte[] bytes = new byte[0];

		try {
			inputStream = new FileInputStream(new File(filePath));
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];

			// Reads 1024 bytes at a time until read returns -1. bytes starts as an empty array, so
			// an empty file yields a zero-length result rather than null.
			while (true) {
				int len = inputStream.read(buffer);
				if (len < 0) {
					break;
				}
				bout.write(buffer, 0, len);
				bytes = bout.toByteArray();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			if (bout != null) {
				bout.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
		return bytes;

	}

	/**
	 * 指定されたファイル情報オブジェクトの内容を<br>
	 * Zip化されたバイト列に変換するメソッド
	 * @param obj 内容を格納したファイル情報オブジェクト
	 * @return Zip化されたバイト列
	 * @throws IOException
	 */
	public static byte[] toZipByte(Object obj) throws IOException {

		//書き込み用オブジェクト
		ByteArrayOutputStream bos = null;
		GZIPOutputStream gos = null;

		try {

			//gzipストリーム
			bos = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(bos);
			// The object stream writes into the gzip stream, which writes into bos. obj must be
			// Serializable or writeObject throws. finish writes the remaining compressed data and
			// the gzip trailer into bos before its contents are copied out.
			ObjectOutputStream oos = new ObjectOutputStream(gos);
			oos.writeObject(obj);

			// Finish creation of GZIP
			gos.finish();

			//gzip圧縮されたバイト列で取り出す
			return bos.toByteArray();

		} finally {

			try {
				if (bos != null) {
					bos.close();
					bos = null;
				}
			} catch (IOException e) {
				throw e;
			}

			try {
				if (gos != null) {
					gos.close();
					gos = null;
				}
			} catch (IOException e) {
				throw e;
			}

		}
	}


	/**
	 * Zip化されたバイト列をファイル情報オブジェクトに戻すメソッド
	 * @param b
	 * @return
	 * @throws Exception
	 */
	public static Object expandObject(byte[] b) throws Exception {

		// 読み込み用ストリーム
		ByteArrayInputStream bis = null; //圧縮されたバイト列から読み込むストリーム
		ByteArrayOutputStream bos = null; //解凍後のバイト列を書き込むストリーム
		GZIPInputStream gis = null; //ZIP圧縮されたバイト列を解凍するストリーム

		// Decompresses the whole input into memory in 4096-byte chunks, then reads one object from
		// it. Any exception along the way, such as a null array, data that is not gzip, or an
		// unknown class, makes the method return null, so a null result is the failure signal.
		try {

			//ZIP圧縮されたバイト列を解凍して取り出す
			bis = new ByteArrayInputStream(b);
			gis = new GZIPInputStream(bis);
			bos = new ByteArrayOutputStream();

			int length = 0;
			byte[] tmp = new byte[ 4096 ];
			while ( ( length = gis.read( tmp, 0, tmp.length ) ) != -1 ) {
				bos.write( tmp, 0, length );
			}

			//解凍したバイト列をオブジェクトとして読み込む
			byte[] bobj = bos.toByteArray();
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bobj));

			//このオブジェクトは自分で判断する
			return ois.readObject();

		} catch (Exception e) {
			//読み込み失敗
			return null;

		} finally {

			try {
				if (bis != null) {
					bis.close();
					bis = null;
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (bos != null) {
					bos.close();
					bos = null;
				}
			} catch (Exception e) {
				throw e;
			}

			try {
				if (gis != null) {
					gis.close();
					gis = null;
				}
			} catch (Exception e) {
				throw e;
			}

		}

	}

	/**
	 * 配下のファイルを含めてファイルリストを作成する
	 * @param root 起点となるファイルまたはフォルダ
	 * @param regex ファイル名の条件
	 * @param maxNest 最大のネスト値
	 * @param nowNest 現在のネスト値
	 * @return
	 */
	public static List<File> getAllFileList(File root, String regex, int maxNest, int nowNest) {
			List<File> fileList = new ArrayList<File>();
			if (root == null) {
				return fileList;
			}
			// A root that is a file is returned alone if its name matches, whatever the nest
			// level. String.matches requires regex to match the whole name.
			if (root.isFile()) {//ファイル
					if (root.getName().matches(regex)) {//ファイルの条件に合致
							fileList.add(root);
					}
					return fileList;
			}
			// For example, a directory called with maxNest 0 and nowNest 0 returns its matching
			// direct files. Each subdirectory is then called with nowNest 1, which exceeds 0 and
			// returns an empty list, so only one level is scanned.
			if (nowNest > maxNest) {
					return fileList;
			}
			File[] files = root.listFiles();
			if (files == null) {//存在しない、または読み込めないフォルダ
					return fileList;
			}
			for (File childFile : files) {
					if (childFile.isFile() && childFile.getName().matches(regex)) {
							fileList.add(childFile);
					} else if (childFile.isDirectory()) {
							fileList.addAll(getAllFileList(childFile, regex, maxNest, nowNest + 1));
					}
			}
			return fileList;
	}

	/**
	 * ファイルパスをcurrentPathを開始ディレクトリとする相対パスに変換する
	 * @param currentPath 開始ディレクトリ
	 * @param targetPath 対象のファイルパス
	 * @return
	 */
	public static String getRelativePath(String currentPath, String targetPath) {
		if (currentPath == null) {
				currentPath = new File(".").getAbsoluteFile().getParent();
		}
		//ファイルセパレータを基準に分割する
		String[] currentPathList = currentPath.split(Pattern.quote(File.separator));
		String[] targetPathList = targetPath.split(Pattern.quote(File.separator));
		//絶対パスがルートが異なる場合は、相対パスにせずに渡されたtargetPathを返す
		if (! currentPathList[0].equals(targetPathList[0]) ) {
			return targetPath;
		}
		//一致している部分まである程度の長さを計算する
		int currentListNum = currentPathList.length;
		int targetPathListNum = targetPathList.length;
		int matchNum = 0;
		// Paths are split on File.separator, so backslash paths split only where that separator is
		// "\". With "\", current C:\sampleuser\application and target C:\sampleuser give matchNum
		// 2, one "..\" and no tail, so the result is "..\". A target one level deeper gives
		// matchNum 3, no "..", then ".\editor".
		for (; matchNum < currentListNum && targetPathListNum > matchNum && currentPathList[matchNum].equals(targetPathList[matchNum]); matchNum++){
		}
		//カレントディレクトリ位置から「..」に相当する部分を作ります
		StringBuffer buff = new StringBuffer();
		//currentPathの現在位置から親階層（「..」で表現）のディレクトリ分を作成する
		for (int i = 0; i < (currentListNum - matchNum); i++ ) {
			buff.append(".." + File.separator);
		}
		//targetPathがcurrentPathのサブディレクトリの場合の考慮
		if (matchNum == currentListNum) {
			//カレントパス
			buff.append(("." + File.separator));
		}

		//一致しなくなった位置以降のtargetの階層を追加する
		for (int i = matchNum; i < targetPathListNum; i++) {
			//targetの現在位置
			buff.append(targetPathList[i]);
			if(i + 1 < targetPathListNum) {
				//まだ階層があればそこまでの区切りを作る
				buff.append(File.separator);
			}
		}
		return buff.toString();
	}

	public static void createFileWithInputStream(InputStream inputStream, File destFile) throws IOException {
		byte[] buffer = new byte[1024];
		int length = 0;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(destFile);
			while ((length = inputStream.read(buffer)) >= 0) {
				fos.write(buffer, 0, length);
			}
			// fos is closed here so that a close failure on the success path is thrown. It is then
			// set to null so the finally block closes it only after an earlier error, and swallows
			// that close error. inputStream is left open for the caller.
			fos.close();
			fos = null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					//do nothing
				}
			}
		}
	}

}
