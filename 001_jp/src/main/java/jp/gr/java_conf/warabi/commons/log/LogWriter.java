/*
 * Records a Throwable. Its stack trace is first captured into a string. The file at logPath then
 * gets a yyyy/MM/dd HH:mm:ss timestamp line followed by the same trace, and the trace is also
 * printed to standard error. The one-argument form appends to error.log, resolved against the
 * working directory. Because the string is filled before the file is opened, the trace text is
 * returned even when writing the log fails; that failure is only printed.
 */
package jp.gr.java_conf.warabi.commons.log;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ログを出力するためのクラス
 *
 */
public class LogWriter {

	private static final String DEFAULT_LOG_PATH = "error.log";

	/**
	 * 例外の内容をログに出力するメソッド
	 * @param e
	 */
	public static String writeException(Throwable e) {

		return writeException(DEFAULT_LOG_PATH, true, e);

	}

	/**
	 * 例外の内容をログに出力するメソッド
	 * @param e
	 */
	public static String writeException(String logPath, boolean append, Throwable e) {

		StringWriter stringWriter = new StringWriter();

		try {

			PrintWriter stringPrintWriter = new PrintWriter(stringWriter);
			e.printStackTrace(stringPrintWriter);

			FileWriter fileWriter = new FileWriter(logPath, append);
			PrintWriter printWriter = new PrintWriter(fileWriter);

			Date nowDate = new Date();
			SimpleDateFormat sdf
					= new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH':'mm':'ss");
			String dateString = sdf.format(nowDate);
			printWriter.println(dateString);
			e.printStackTrace(printWriter);
			e.printStackTrace();

			printWriter.close();

		} catch (Exception we) {
			we.printStackTrace();
		}

		return stringWriter.toString();

	}

}
