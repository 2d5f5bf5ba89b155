/*
 * Runs FileUtil.getRelativePath on Windows-style paths and only prints the results, with no
 * assertions. The outputs depend on File.separator and, when currentPath is null, on the parent of
 * the working directory.
 */
package test.jp.gr.java_conf.warabi.commons.file;

import jp.gr.java_conf.warabi.commons.file.FileUtil;

import junit.framework.TestCase;

public class FileUtilTest extends TestCase {

	/**
	 * ファイルパスを相対パスパターンで取得するテスト
	 */
	public void testN001convert2relativePath() {

		//ルートパスの絶対パスは変換しない
		String val = FileUtil.getRelativePath(null, "C:\\app\\user01\\oradata");
		System.out.println(val);
		//サブディレクトリ
		val = FileUtil.getRelativePath("C:\\sampleuser\\application", "C:\\sampleuser\\application\\editor");
		System.out.println(val);
		//親ディレクトリ
		val = FileUtil.getRelativePath("C:\\sampleuser\\application", "C:\\sampleuser");
		System.out.println(val);
		//半角英数以外の文字
		val = FileUtil.getRelativePath(null, "C:\\Program Files\\capt29test\\WHATSNEW.TXT");
		System.out.println(val);

	}

}
