/*
 * Static helpers used across the tool: turning upper-case, underscore-separated column names into
 * camel-case bean property names and copying a JDBC row into a bean with them, null-tolerant
 * string checks, logging stack traces to an error file, reading and writing byte files,
 * GZIP-compressed Java serialization, splitting delimited text that has quoted fields, and
 * building relative paths. The class holds no state, and each method works only on its arguments.
 * setAllProperties builds on convertColumnProperties, and both forceClose methods log through
 * writeException.
 */
package tools.diffdb.model.util;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * <p>汎用クラス</p>
 *
 */
public class ComUtil {

	/**
	 * <p>カラム名→プロパティ名に変換処理[include ** _A_ **]</p>
	 * <p>カラム名に対し、以下の処理を実行</p>
	 * <p>　1．すべての英字を小文字に変換</p>
	 * <p>　2．[*_A_*]を[**A**]に変換（アルファベット部分；A-Z）</p>
	 * @param columnName カラム名
	 * @return プロパティ名
	 */
	public static String convertColumnProperties(String columnName){

		// Lower-casing first means each "_" followed by a letter becomes that letter in upper
		// case, e.g. "USER_ID_NO" becomes "user_id_no" and then "userIdNo". An underscore before a
		// digit or another underscore stays, e.g. "COL_1" gives "col_1".
		String convertStr = columnName.toLowerCase();

		convertStr = convertStr.replaceAll("_a", "A");
		convertStr = convertStr.replaceAll("_b", "B");
		convertStr = convertStr.replaceAll("_c", "C");
		convertStr = convertStr.replaceAll("_d", "D");
		convertStr = convertStr.replaceAll("_e", "E");
		convertStr = convertStr.replaceAll("_f", "F");
		convertStr = convertStr.replaceAll("_g", "G");
		convertStr = convertStr.replaceAll("_h", "H");
		convertStr = convertStr.replaceAll("_i", "I");
		convertStr = convertStr.replaceAll("_j", "J");
		convertStr = convertStr.replaceAll("_k", "K");
		convertStr = convertStr.replaceAll("_l", "L");
		convertStr = convertStr.replaceAll("_n", "N");
		convertStr = convertStr.replaceAll("_m", "M");
		convertStr = convertStr.replaceAll("_o", "O");
		convertStr = convertStr.replaceAll("_p", "P");
		convertStr = convertStr.replaceAll("_q", "Q");
		convertStr = convertStr.replaceAll("_r", "R");
		convertStr = convertStr.replaceAll("_s", "S");
		convertStr = convertStr.replaceAll("_t", "T");
		convertStr = convertStr.replaceAll("_u", "U");
		convertStr = convertStr.replaceAll("_v", "V");
		convertStr = convertStr.replaceAll("_w", "W");
		convertStr = convertStr.replaceAll("_x", "X");
		convertStr = convertStr.replaceAll("_y", "Y");
		convertStr = convertStr.replaceAll("_z", "Z");

		return convertStr;
	}

    /**
     * <p>Beanに値格納[include array]</p>
     * <ul>
     * <li>カラム名から対応プロパティ名が存在しない場合、処理をスルーする</li>
     * </ul>
     * @param target 値格納対象Bean
     * @param rs 格納元データ
     * @throws Exception 値を読み込めない、格納できないエラー
     */
	public static void setAllProperties(Object target, ResultSet rs) throws Exception{

		// JDBC metadata columns are 1-based, so the loop runs from 1 to count inclusive. Values
		// come from the cursor's current row, so the caller must already have positioned it, e.g.
		// with next().
		int count = rs.getMetaData().getColumnCount();

		for(int i=1; i<=count; i++){

			String column = rs.getMetaData().getColumnName(i);

			try {
				// PropertyUtils does no type conversion, so each matching property must accept a
				// String. A missing property throws NoSuchMethodException and is skipped; any
				// other failure leaves the method, and properties set before it stay set.
				PropertyUtils.setProperty(target, ComUtil.convertColumnProperties(column), rs.getString(column));
			}catch(NoSuchMethodException e){
				// 該当プロパティが存在しない場合は処理をスルーする
			}
		}
	}

	/**
	 * <p>文字列最大文字数カット</p>
	 * @param value 対象文字列
	 * @param maxSize 最大文字数
	 * @return カット後文字列
	 */
	public static String cutString(String value, int maxSize){

		// A null value yields an empty string, not null.
		if(value==null){
			return "";
		}else{

			int len = value.length();

			// Example: "abcdef" with maxSize 4 gives "abcd", and maxSize 0 gives "". A negative
			// maxSize makes substring throw StringIndexOutOfBoundsException.
			if(len > maxSize){
				len = maxSize;
			}
			return value.substring(0, len);
		}
	}

	/**
	 * <p>文字列比較</p>
	 * @param val1 比較対象１
	 * @param val2 比較対象２
	 * @return 完全一致の場合true、それ以外false
	 */
	public static boolean isSameString(String val1, String val2){

		// Two nulls count as equal and a single null as unequal, so callers can compare nullable
		// column values without their own null checks.
		if(val1==null && val2==null){
			return true;
		}else if(val1==null && val2!=null){
			return false;
		}else if(val1!=null && val2==null){
			return false;
		}else if(val1.equals(val2)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * <p>例外情報をログ出力</p>
	 * @param e 例外
	 * @return 例外情報文字列
	 */
	public static String writeException(Throwable e){

		// The returned text holds only the stack trace; the timestamp goes only to the log file.
		StringWriter stringWriter = new StringWriter();

		try{
			PrintWriter stringPrintWriter = new PrintWriter(stringWriter);
			e.printStackTrace(stringPrintWriter);

			// Appends to "error.log" relative to the working directory, creating it if absent.
			FileWriter fileWriter = new FileWriter("error.log", true);
			PrintWriter printWriter = new PrintWriter(fileWriter);

			Date nowDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss");
			String dateString = sdf.format(nowDate);
			printWriter.println(dateString);

			e.printStackTrace(printWriter);
			// The trace also goes to standard error.
			e.printStackTrace();

			printWriter.close();

		} catch (Exception we){
			// A failure while logging is printed and swallowed, so the method still returns
			// whatever trace text was captured.
			we.printStackTrace();
		}

		return stringWriter.toString();
	}

	/**
	 * <p>例外情報文字列変換</p>
	 * @param e 例外
	 * @return 例外情報文字列
	 */
	public static String getExceptionString(Exception e){

		// Unlike writeException, this only formats the trace and writes nothing to a file or the
		// console.
		StringWriter stringWriter = new StringWriter();

		PrintWriter stringPrintWriter = new PrintWriter(stringWriter);
		e.printStackTrace(stringPrintWriter);

		return stringWriter.toString();
	}

	/**
	 * <p>byte配列ファイル書き出し</p>
	 * @param bytes 出力データ
	 * @param filePath 書き出し先Path
	 * @throws IOException
	 */
	public static void write(byte[] bytes, String filePath) throws IOException{

		BufferedOutputStream outputStream = null;

		try{
			File file = new File(filePath);
			// FileOutputStream without an append flag truncates an existing file, so afterwards
			// the file holds exactly the given bytes.
			outputStream = new BufferedOutputStream(new FileOutputStream(file));
			outputStream.write(bytes);

		} catch (IOException e) {
			throw e;
		} finally {
			try {
				if(outputStream!=null) {
					outputStream.close();
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}


	/**
	 * <p>ファイル読み込み</p>
	 * @param filePath ファイルパス
	 * @return byte配列データ
	 * @throws IOException
	 */
	public static byte[] readByteAll(String filePath) throws IOException{

		InputStream inputStream = null;
		ByteArrayOutputStream bout = null;
		// Stays empty when the file has no bytes, so an empty file gives a zero-length array
		// rather than null.
		byte[] bytes = new byte[0];

		try{
			inputStream = new FileInputStream(new File(filePath));
			bout = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;

			while(true){
				// read returns -1 at end of file, which ends the loop; bytes is refreshed after
				// each chunk of up to 1024 bytes, so it holds everything read so far.
				len = inputStream.read(buffer);

				if(len < 0){
					break;
				}

				bout.write(buffer, 0, len);
				bytes = bout.toByteArray();
			}
		} catch(IOException e){
			throw e;
		}finally{
			if(bout!=null){
				bout.close();
			}
			if(inputStream!=null){
				inputStream.close();
			}
		}
		return bytes;
	}

	/**
	 * <p>バッファに圧縮オブジェクトを格納</p>
	 * <p>圧縮形式；GZip</p>
	 * @param obj オブジェクト
	 * @return バイト配列
	 * @throws IOException
	 */
	public static byte[] toZipByte(Object obj) throws IOException{

		ByteArrayOutputStream bos = null;
		GZIPOutputStream gos = null;

		try{
			bos = new ByteArrayOutputStream();
			gos = new GZIPOutputStream(bos);
			// obj must be Serializable, or writeObject throws NotSerializableException. finish
			// writes the GZIP trailer into bos before toByteArray reads it; without it the
			// returned bytes would not be a complete GZIP stream. expandObject reverses this
			// format.
			ObjectOutputStream oos = new ObjectOutputStream(gos);

			// 元データをバッファに格納
			oos.writeObject(obj);
			// GZIP圧縮を出力にフラッシュ
			gos.finish();

			// 圧縮オブジェクトバッファを返却
			return bos.toByteArray();
		}finally{
			// Closing a ByteArrayOutputStream has no effect, so the array already returned is
			// complete when this runs.
			if(bos!=null){
				try{
					bos.close();
					bos = null;
				}catch(IOException e){
					throw e;
				}
			}
			if(gos!=null){
				try{
					gos.close();
					gos = null;
				}catch(IOException e){
					throw e;
				}
			}
		}
	}

	/**
	 * <p>バイトデータ→オブジェクト変換</p>
	 * <p>bは、Objectのバイナリデータである事が前提</p>
	 * <p>圧縮解凍とByte配列→Object復元</p>
	 * @param b byte配列
	 * @return オブジェクト変換後インスタンス（失敗時null）
	 * @throws Exception
	 */
	public static Object expandObject(byte[] b) throws Exception{

		ByteArrayInputStream bis = null;
		ByteArrayOutputStream bos = null;
		GZIPInputStream gis = null;
		ObjectInputStream ois = null;


		try{

			// The data is fully decompressed into memory in 4096-byte chunks before
			// deserialization starts.
			bis = new ByteArrayInputStream(b);
			gis = new GZIPInputStream(bis);
			bos = new ByteArrayOutputStream();

			int length = 0;
			byte[] tmp = new byte[4096];

			while((length = gis.read(tmp, 0, tmp.length)) != -1) {
				bos.write(tmp, 0, length);
			}

			byte[] bobj = bos.toByteArray();
			ois = new ObjectInputStream(new ByteArrayInputStream(bobj));

			// Any failure, such as input that is not GZIP or a class that cannot be found, is
			// caught below and turned into a null return, so callers must check for null rather
			// than expect an exception.
			return ois.readObject();
		}catch(Exception e){
			return null;
		}finally{
			if(bis!=null){
				try{
					bis.close();
					bis = null;
				}catch(Exception e){
					throw e;
				}
			}
			if(bos!=null){
				try{
					bos.close();
					bos = null;
				}catch(Exception e){
					throw e;
				}
			}
			if(gis!=null){
				try{
					gis.close();
					gis = null;
				}catch(Exception e){
					throw e;
				}
			}
		}
	}

	/**
	 * <p>BufferedReaderクローズ</p>
	 * @param br クローズ対象BufferedReader
	 */
	public static void forceClose(BufferedReader br){

		try{
			// A null reader is ignored, and a failure on close is logged through writeException
			// rather than thrown.
			if(br!=null)	br.close();
		}catch(Exception e){
			writeException(e);
		}
	}

	/**
	 * <p>FileInputStreamクローズ</p>
	 * @param fis クローズ対象FileInputStream
	 */
	public static void forceClose(FileInputStream fis){

		try{
			// Same handling as the reader version, for file streams.
			if(fis!=null)	fis.close();
		}catch(Exception e){
			writeException(e);
		}
	}

	/**
	 * <p>引用文字列からセパレータ生成[include single encircle]</p>
	 * <p>例：
	 * 'AAA,BB','CCC'を「''」をすべてエスケープするとき「,」をセパレータとして使用すると</p>
	 * <p>　AAA・BB・CCC に分割可能となる</p>
	 * @param value 分割前文字列
	 * @param encircle 文字列引用(全角・半角）
	 * @param separator 分割セパレータ(全角・半角）
	 * @param singleFlag 引用文字列ダブルの場合シングルに変換
	 * @return 分割後文字列配列
	 */
	public static String[] splitEncircleStr(String value, String encircle, String separator, boolean singleFlag){

		// 必要項目生成
		Pattern p = Pattern.compile(encircle + "(.*?)" + encircle);
		// encircle goes into the pattern unquoted, so regex metacharacters in it keep their
		// meaning. The lazy group matches from one quote to the nearest following one.
		Matcher m = p.matcher(value);

		m.reset();

		// 置換用変数
		String r = "";
		int z = 0;

		// 引用内一時エスケープ
		while(m.find()){

			// The pattern has one group, so only i = 0 runs, and group 0 is the whole match
			// including its quotes.
			for(int i=0, x=m.groupCount(); i < x; i++){

				String w = m.group(i);
				r += value.substring(z, m.start(i));

				// Separators inside a quoted span become NUL so the split below does not cut
				// there. They are restored afterwards, which also turns any NUL already in the
				// input into the separator.
				w = w.replace(separator, "\0");

				r += w;
				z = m.end(i);
			}
		}

		// 一時エスケープ解除
		r += value.substring(z);
		// Trace: value 'A,B','C' with encircle ' and separator , gives r = 'A\0B','C', which
		// splits into 'A,B' and 'C'; the quote marks stay in each piece. String.split drops
		// trailing empty strings.
		String[] a = r.split(Pattern.quote(separator));

		// 文字内部置換
		for(int i=0; i<a.length; i++){

			a[i] = a[i].replace("\0", separator);

			// シングルコーテーションエスケープ
			if(singleFlag){
				// With singleFlag, a doubled quote such as '' collapses to one; encircle is again
				// read as a regex here.
				a[i] = a[i].replaceAll(encircle + encircle, encircle);
			}
		}

		return a;
	}

    /**
    * <p> currentPath に対してtargetPathの相対パス（../../abc/def.txt など）を返す。</p>
    * <p> currentPathが null の場合は、実行パスが基準となる。</p>
    * <p> 同一のCドライブ同士の相対パスを出力。DドライブからCドライブなど、異なったドライブ間の
    * 相対パスはtargetPathを出力。</p>
    * @param currentPath 身の元
    * @param targetPath 知りたい物の居場所
    * @return 相対パス
    */
    public static String getRelativePath(String currentPath, String targetPath){

        // null の場合は実行パスを基準として考える
        if(null == currentPath) {
        	// new File(".") made absolute ends in ".", so its parent is the working directory
        	// itself.
        	currentPath = new File(".").getAbsoluteFile().getParent();
        }

        // Both paths are split on the platform separator, so they must use it. On Windows the
        // first element is the drive, e.g. "C:".
        String[] currentPathList = currentPath.split(Pattern.quote(File.separator));
        String[] targetPathList = targetPath.split(Pattern.quote(File.separator));

        // 異なったDriveであれば、TargetPathをそのまま返す
        if(!currentPathList[0].equals(targetPathList[0])) {
        	return targetPath;
        }


        int currentListNum = currentPathList.length;
        int targetPathListNum = targetPathList.length;

        int i;

        int matchNum = 0;

        // matchNum counts the leading segments both paths share, stopping at the first difference
        // or at the end of the target path.
        for(i=0; i < currentListNum; i++) {
        	if(targetPathListNum > i && currentPathList[i].equals(targetPathList[i])) {
        		matchNum++;
        	}else {
        		break;
        	}
        }

        StringBuffer buff = new StringBuffer();
        // currentListNameとtargetPathListNameの同じとこまでパスを進める。
    	for(i=0; i < currentListNum - matchNum; i++) {
    		// Each current segment beyond the shared prefix adds one "..". Example: current C:\a\b
    		// and target C:\a\c\d.txt share 2 segments, giving ..\ and then c\d.txt, so
    		// ..\c\d.txt.
    		buff.append(".." + File.separator);
    	}

    	// depth が同じパスだった場合
    	if(matchNum == currentListNum) {
    		// When the whole current path is a prefix of the target, the result starts with .\
    		// instead, e.g. current C:\a and target C:\a\x.txt give .\x.txt.
    		buff.append("." + File.separator);
    	}

    	// 残りのtargetPathListNameを繋げる
    	for(i=matchNum; i < targetPathListNum; i++) {
    		buff.append(targetPathList[i]);
    		// No separator follows the last segment, so a file target ends in its name.
    		if(i + 1 < targetPathListNum) {
    			buff.append(File.separator);
    		}
    	}

    	return buff.toString();
    }
}
