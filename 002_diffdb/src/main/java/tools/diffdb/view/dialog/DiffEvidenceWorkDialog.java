/*
 * Builds an .xls evidence workbook on a SwingWorker thread and then opens it with the desktop's
 * default application. doInBackground analyzes beforeList alone (plain mode) or against afterList
 * (diff mode, after building exclude-column and forced-primary-key checkers from the output
 * config). output then creates the styles, a summary sheet, and for each table either one T sheet
 * or up to three B/A/D sheets, and writes outFile. Values of CELL_LEN_MAX characters or more are
 * replaced in their cell by a notice and can be written to side files under a folder named after
 * outFile. The worker and the dialog share styleMap, diffEvidence, columnChecker, pkChecker and
 * the list and file fields, which are read only when the worker runs.
 */
package tools.diffdb.view.dialog;

import java.awt.Desktop;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFComment;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFPrintSetup;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.util.EvidenceAnalyze;
import tools.diffdb.model.util.ExcludeColumnsChecker;
import tools.diffdb.model.util.ForcePrimaryKeysChecker;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.OutConfigVO;
import tools.diffdb.model.vo.RecordDiffVO;
import tools.diffdb.model.vo.TableDiffVO;
import tools.diffdb.model.vo.TableEvidenceVO;

/**
 * エビデンス比較結果を出力するワーカークラスです。
 */
public class DiffEvidenceWorkDialog extends AbstractWorkDialog {

	/** serialVersionUID. */
	private static final long serialVersionUID = 1L;
	
	/** 
	 * 比較元データ.
	 * <ul>
	 *   <li>差分比較モード時： 比較元データ</li>
	 *   <li>通常モード時： エビデンスデータ</li>
	 * </ul>
	 **/
	private List<TableEvidenceVO> beforeList;
	
	/** 比較データ. */
	private List<TableEvidenceVO> afterList;
	
	/** 出力ファイル. */
	private File outFile;
	
	/** シートに出力する最大行数. */
	private static final int MAX_ROW_NUM = 65500;

	/**
	 * ワーカークラス本体.
	 */
	class Worker extends SwingWorker<String, String> {
		/**
		 * ワーカータスク本体.
		 */
		@Override
		protected String doInBackground() throws Exception {
			
			// beforeListが空の場合は終了
			if (beforeList == null) {
				// Only null is checked here: an empty list goes on to analysis and yields a
				// summary sheet with just its header row. done still runs after this return and
				// closes the dialog.
				JOptionPane.showMessageDialog(null, "エビデンスが未指定です");
				return null;
			}
			
			addMessage("■エビデンスを解析中");
			
			// エビデンス解析処理を実施
			EvidenceAnalyze evidenceAnalyze = new EvidenceAnalyze();
			// A non-null afterList selects diff mode; everything diff-specific below, including
			// the two checkers, exists only on this branch.
			if (afterList != null) {
				// When the option is off, the checker gets an empty string rather than the
				// configured text, so no column is excluded from comparison.
				String exludeColumns = "";
				if (CommonVO.getInstance().getOutConfigVO().isDoExcludeColumns()) {
					exludeColumns = CommonVO.getInstance().getOutConfigVO().getExcludeColumns();
				}
								
				// 比較対象外カラムチェッカーのインスタンス生成
				DiffEvidenceWorkDialog.this.columnChecker = new ExcludeColumnsChecker(exludeColumns);
				
				// 強制プライマリーキー定義情報チェッカーのインスタンス生成
				String forcePrimaryKeys = "";
				// The forced primary keys follow the same rule: configured text only when the
				// option is enabled, otherwise an empty string.
				if (CommonVO.getInstance().getOutConfigVO().isDoForcePrimaryKeys()) {
					forcePrimaryKeys = CommonVO.getInstance().getOutConfigVO().getForcePrimaryKeys();
				}
				// Both checkers are kept on the dialog because outputHeader, outputDiff and
				// setCellValue read columnChecker later; those paths run only in diff mode, after
				// this assignment.
				DiffEvidenceWorkDialog.this.pkChecker = new ForcePrimaryKeysChecker(forcePrimaryKeys);
				
				// Analysis must finish before the pkChecker messages are read, since the loop
				// below logs whatever errors the checker collected during it.
				evidenceAnalyze.analyze(beforeList, afterList, columnChecker, pkChecker);
				// diffEvidence controls whether the summary sheet gets its four comparison
				// columns.
				DiffEvidenceWorkDialog.this.diffEvidence = true;
				for (String msg : pkChecker.getErrorMsg()) {
					addMessage(msg);
				}
			} else {
				// Plain mode still produces TableDiffVO entries, and output reads only their
				// getBefore side.
				evidenceAnalyze.analyze(beforeList);
				DiffEvidenceWorkDialog.this.diffEvidence = false;
			}
			
			// The progress range is 0 to the table count; output raises it once per table and sets
			// it to the maximum after the file is written.
			int max = evidenceAnalyze.getTableDiffList().size();
			setProgressValueInit(0, max);
			
			// Both Exceptions and Errors from writing or opening the file are logged and reported
			// in a dialog instead of escaping the worker; the task returns null in every case.
			try {
				addMessage("■エビデンスの出力開始");
				this.output(evidenceAnalyze);
				addMessage("■エビデンスの出力終了");
				
				addMessage("■Excelの起動開始");
				// The file is opened only after output returned normally, because both calls sit
				// in the same try block.
				Desktop.getDesktop().open(outFile);
				addMessage("■Excelの起動終了");
			} catch (Exception e) {
				addMessage(ComUtil.writeException(e));
				JOptionPane.showMessageDialog(null, "EXCELファイルの出力に失敗しました");
			} catch (Error e) {
				addMessage(ComUtil.writeException(e));
				JOptionPane.showMessageDialog(null, "EXCELファイルの出力に失敗しました（致命的エラー）");
			}
			return  null;
		}
		
		/**
		 * スタイルを生成します。
		 * @param wb ワークブック
		 */
		private void createStyle(HSSFWorkbook wb) {
			
			// Styles belong to one workbook, so they are rebuilt for each wb and stored by key in
			// styleMap, replacing entries from any earlier run; every sheet method looks its
			// styles up there, so this must run before any sheet is written. Eighteen styles are
			// created per workbook.
			HSSFCellStyle style = null;
			
			// タイトル用スタイル
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_CENTER, IndexedColors.LIGHT_GREEN.getIndex());
			styleMap.put(STYLE_HEAD_LGREEN_CENTER, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_LEFT, IndexedColors.LIGHT_GREEN.getIndex());
			styleMap.put(STYLE_HEAD_LGREEN_LEFT, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_NONE, CellStyle.ALIGN_GENERAL, IndexedColors.GREY_40_PERCENT.getIndex());
			styleMap.put(STYLE_HEAD_GREY_LEFT, style);
			
			// データ用スタイル
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_LEFT, IndexedColors.WHITE.getIndex());
			styleMap.put(STYLE_DATA_WHITE_LEFT, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_RIGHT, IndexedColors.WHITE.getIndex());
			styleMap.put(STYLE_DATA_WHITE_RIGHT, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_CENTER, IndexedColors.WHITE.getIndex());
			styleMap.put(STYLE_DATA_WHITE_CENTER, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_NONE, CellStyle.ALIGN_LEFT, IndexedColors.WHITE.getIndex());
			styleMap.put(STYLE_DATA_WHITE_LEFT_NONE, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.WHITE.getIndex());
			styleMap.put(STYLE_DATA_WHITE_GENERAL, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.GREY_40_PERCENT.getIndex());
			styleMap.put(STYLE_DATA_GREY_GENERAL, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_NONE, CellStyle.ALIGN_GENERAL, IndexedColors.GREY_40_PERCENT.getIndex());
			styleMap.put(STYLE_DATA_GREY_GENERAL_NONE, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.RED.getIndex());
			styleMap.put(STYLE_DATA_RED_GENERAL, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_NONE, CellStyle.ALIGN_GENERAL, IndexedColors.RED.getIndex());
			styleMap.put(STYLE_DATA_RED_GENERAL_NONE, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.YELLOW.getIndex());
			styleMap.put(STYLE_DATA_YELLOW_GENERAL, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_NONE, CellStyle.ALIGN_GENERAL, IndexedColors.YELLOW.getIndex());
			styleMap.put(STYLE_DATA_YELLOW_GENERAL_NONE, style);
			
			// One bold font is shared by the four bold styles; bold marks cells whose shown value
			// was changed by the master lookup.
			HSSFFont boldFont = wb.createFont();
			boldFont.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.WHITE.getIndex());
			style.setFont(boldFont);
			styleMap.put(STYLE_DATA_WHITE_BOLD_GENERAL_THIN, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.RED.getIndex());
			style.setFont(boldFont);
			styleMap.put(STYLE_DATA_RED_BOLD_GENERAL_THIN, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.YELLOW.getIndex());
			style.setFont(boldFont);
			styleMap.put(STYLE_DATA_YELLOW_BOLD_GENERAL_THIN, style);
			style = getSimpleStyle(wb, CellStyle.BORDER_THIN, CellStyle.ALIGN_GENERAL, IndexedColors.GREY_40_PERCENT.getIndex());
			style.setFont(boldFont);
			styleMap.put(STYLE_DATA_GREY_BOLD_GENERAL, style);
		}
		
		/**
		 * 各テーブルエビデンスをEXCELファイルに出力します。
		 * 
		 * @param evidenceAnalyze エビデンス解析結果
		 * @throws Exception ファイル出力時例外
		 */
		private void output(EvidenceAnalyze evidenceAnalyze) throws Exception {
			
			// A blank workbook is built first and, when template use is on, replaced by one read
			// from the template file, so the sheets below are added to the template's own sheets.
			HSSFWorkbook wb = new HSSFWorkbook();
			OutConfigVO outConfigVO = CommonVO.getInstance().getOutConfigVO();
			if (outConfigVO.isTempUse()) {
				FileInputStream in = new FileInputStream(outConfigVO.getTempFilePath());
				wb = new HSSFWorkbook(in);
			}
			// Styles are created only after the final workbook is known, since styles made on the
			// discarded blank workbook could not be used in the template one.
			this.createStyle(wb);
			
			Sheet sheet = null;
			
			// 概要シートを出力
			this.outputTotal(wb.createSheet("summary"), evidenceAnalyze);
			
			// テーブルごとにエビデンスシートを出力
			for (int execNum = 0; execNum < evidenceAnalyze.getTableDiffList().size(); execNum++) {
				
				TableDiffVO tableDiffVO = evidenceAnalyze.getTableDiffList().get(execNum);
				
				// Progress text names the table by the before side's unique key in both modes.
				addMessage(tableDiffVO.getBefore().getUniqKey() + "を出力中");
			
				if (afterList != null) {
					
					// 変更なしシートを出力しない設定で、かつ差分が無い場合は後続処理を実施しない
					if (outConfigVO.isDiffOnlySheet() && tableDiffVO.isAllSame()) {
						// A skipped table still advances the progress bar so the count stays in
						// step with execNum.
						DiffEvidenceWorkDialog.this.setProgressValue(execNum);
						continue;
					}
					
					// B：比較元シート
					if (outConfigVO.isBeforeSheet()) {
						// Names are a letter, the 1-based table index, an underscore and the after
						// table name, passed through ComUtil.cutString with 20; e.g. index 0 and
						// table ORDERS give "B1_ORDERS". changeOverValue later splits off the
						// leading letter as a folder name.
						String sheetName = ComUtil.cutString("B" + (execNum + 1) + "_" + tableDiffVO.getAfter().getTableName(), 20);
						sheet = wb.createSheet(sheetName);
						// outFlag false means oversized values on the B and A sheets are not
						// written to files; the D sheet's setCellValue writes them under the B and
						// A folder names instead.
						this.outputNormal(sheet, tableDiffVO.getBefore(), false);
					}
					
					// A：比較シート
					if (outConfigVO.isAfterSheet()) {
						String sheetName = ComUtil.cutString("A" + (execNum + 1) + "_" + tableDiffVO.getAfter().getTableName(), 20);
						sheet = wb.createSheet(sheetName);
						this.outputNormal(sheet, tableDiffVO.getAfter(), false);
					}
					
					// D：差分シートを追加
					if (outConfigVO.isDiffSheet()) {
						String sheetName = ComUtil.cutString("D" + (execNum + 1) + "_" + tableDiffVO.getAfter().getTableName(), 20);
						sheet = wb.createSheet(sheetName);
						// A D sheet named "D1_ORDERS" leads setCellValue to folders B/1_ORDERS and
						// A/1_ORDERS, the same names the B and A sheets would use.
						this.outputDiff(sheet, tableDiffVO);
					}
				} else {
					// 通常シートを追加
					String sheetName = ComUtil.cutString("T" + (execNum + 1) + "_" + tableDiffVO.getBefore().getTableName(), 20);
					// Plain-mode sheets use the before table name and pass outFlag true, so their
					// oversized values are written to files.
					sheet = wb.createSheet(sheetName);
					this.outputNormal(sheet, tableDiffVO.getBefore(), true);
				}
				// execNum is 0-based, so after the last table the bar shows one less than the
				// maximum until the final update after the write.
				DiffEvidenceWorkDialog.this.setProgressValue(execNum);
			}
			
			// EXCELファイルに書き込み
			FileOutputStream out = new FileOutputStream(outFile.getAbsoluteFile());
			// The finally block closes the stream even when write throws; the exception still
			// reaches the catch in doInBackground.
			try {
				wb.write(out);
			} finally {
				out.close();
			}
			// Reaching the maximum only after the write signals that the file itself is complete.
			DiffEvidenceWorkDialog.this.setProgressValue(evidenceAnalyze.getTableDiffList().size());
		}
		
		/**
		 * 概要シートを出力します。
		 * @param sheet 概要シート
		 * @param evidenceAnalyze エビデンス解析結果
		 */
		private void outputTotal(Sheet sheet, EvidenceAnalyze evidenceAnalyze) {
			
			Row row;
			// rowPos is post-incremented, so the header takes row 0 and each later row takes the
			// next free index.
			int rowPos = 0;
			
			// Order of rows: header, one row per analyzed table, then tables found only on the
			// after side, then only on the before side.
			row = sheet.createRow(rowPos++);
			this.outputTotalHeader(row);
			
			for (TableDiffVO tableDiffVO : evidenceAnalyze.getTableDiffList()) {
				row = sheet.createRow(rowPos++);
				this.outputTotalData(tableDiffVO, row);
			}
			
			// 片方にしか存在しないデータが存在する場合の出力
			for (TableEvidenceVO tableEvidenceVO : evidenceAnalyze.getAfterOnlyEvidenceList()) {
				row = sheet.createRow(rowPos++);
				this.outputTotalError(tableEvidenceVO, true, row);
			}
			for (TableEvidenceVO tableEvidenceVO : evidenceAnalyze.getBeforeOnlyEvidenceList()) {
				row = sheet.createRow(rowPos++);
				this.outputTotalError(tableEvidenceVO, false, row);
			}
		}
		
		/**
		 * 概要シートのヘッダを出力します。
		 * @param row 出力先の行情報
		 */
		private void outputTotalHeader(Row row) {
			
			// Widths are in 1/256 of a character, so 4096 is 16 characters and 6144 is 24; columns
			// 2 and 4 onward keep the default width.
			Sheet sheet = row.getSheet();
			sheet.setColumnWidth(0, 4096);
			sheet.setColumnWidth(1, 6144);
			sheet.setColumnWidth(3, 6144);
			
			// The cast holds because every sheet here comes from an HSSFWorkbook.
			HSSFPrintSetup printSetting = (HSSFPrintSetup)sheet.getPrintSetup();
			printSetting.setLandscape(true);
			
			HSSFCellStyle centerStyle = styleMap.get(STYLE_HEAD_LGREEN_CENTER);
			
			int column = 0;
			Cell cell = row.createCell(column++);
			cell.setCellValue("取得パターン名");
			cell.setCellStyle(centerStyle);
			cell = row.createCell(column++);
			cell.setCellValue("テーブル名");
			cell.setCellStyle(centerStyle);
			cell = row.createCell(column++);
			cell.setCellValue("値");
			cell.setCellStyle(centerStyle);
			// In plain mode the header stops at three columns, matching outputTotalData.
			if (diffEvidence) {
				cell = row.createCell(column++);
				cell.setCellValue("比較状況");
				cell.setCellStyle(centerStyle);
				cell = row.createCell(column++);
				cell.setCellValue("追加");
				cell.setCellStyle(centerStyle);
				cell = row.createCell(column++);
				cell.setCellValue("変更");
				cell.setCellStyle(centerStyle);
				cell = row.createCell(column++);
				cell.setCellValue("削除");
				cell.setCellStyle(centerStyle);
			}
		}
		
		/**
		 * シンプルなテーブル用のスタイルを生成します。
		 * @param wb ワークブック
		 * @param borderType ボーダーの種類（BORDER_THIN、BORDER_NONE）
		 * @param position 文字の位置（CellStyle.ALIGN_CENTER、ALIGN_LEFT、ALIGN_RIGHT、ALIGN_GENERAL）
		 * @param fg 背景色
		 * @return スタイル
		 */
		private HSSFCellStyle getSimpleStyle(Workbook wb, short borderType, short position, short fg) {
			// Each call adds a new style to the workbook; the .xls format caps the number of cell
			// styles, which is why createStyle builds a fixed set once instead of one per cell.
			HSSFCellStyle style = (HSSFCellStyle) wb.createCellStyle();
			style.setAlignment(position);
			style.setBorderTop(borderType);
			style.setBorderLeft(borderType);
			style.setBorderBottom(borderType);
			style.setBorderRight(borderType);
			// Without a solid fill pattern the foreground colour would not be drawn as the cell
			// background.
			style.setFillPattern(CellStyle.SOLID_FOREGROUND);
			style.setFillForegroundColor(fg);
			return style;
		}
		
		/**
		 * 概要シートのデータ部を出力します。
		 * @param tableDiffVO 出力データ
		 * @param row 出力先の行情報
		 */
		private void outputTotalData(TableDiffVO tableDiffVO, Row row) {
			
			// Columns 0 to 2 are taken from the before side in both modes.
			HSSFCellStyle leftStyle = styleMap.get(STYLE_DATA_WHITE_LEFT);
			HSSFCellStyle rightStyle = styleMap.get(STYLE_DATA_WHITE_RIGHT);
			HSSFCellStyle centerStyle = styleMap.get(STYLE_DATA_WHITE_CENTER);
			
			int column = 0;
			Cell cell = row.createCell(column++);
			cell.setCellStyle(leftStyle);
			cell.setCellValue(tableDiffVO.getBefore().getPatternName());
			cell = row.createCell(column++);
			cell.setCellStyle(leftStyle);
			cell.setCellValue(tableDiffVO.getBefore().getTableName());
			cell = row.createCell(column++);
			cell.setCellStyle(rightStyle);
			cell.setCellValue(tableDiffVO.getBefore().getValuePos());
			
			if (diffEvidence) {
				cell = row.createCell(column++);
				cell.setCellStyle(leftStyle);
				String value = "比較成功";
				// A false evidenceStatus turns the status text into the failure label.
				if (!tableDiffVO.evidenceStatus()) {
					value = "比較失敗";
				}
				cell.setCellValue(value);
				
				cell = row.createCell(column++);
				cell.setCellStyle(centerStyle);
				// Each of the three flag columns shows a circle when its kind of record exists and
				// a dash otherwise.
				value = "－";
				if (tableDiffVO.isAppendRecord()) {
					value = "○";
				}
				cell.setCellValue(value);
				cell = row.createCell(column++);
				cell.setCellStyle(centerStyle);
				value = "－";
				if (tableDiffVO.isChangeRecord()) {
					value = "○";
				}
				cell.setCellValue(value);
				cell = row.createCell(column++);
				cell.setCellStyle(centerStyle);
				value = "－";
				if (tableDiffVO.isDeleteRecord()) {
					value = "○";
				}
				cell.setCellValue(value);
			}
		}

		/**
		 * 概要シートのデータ部を出力します。
		 * エビ前またはエビ後の片方にしか存在しないエビデンス情報を表示します。
		 * @param tableEvidenceVO 出力データ
		 * @param afterOnly true：エビ後にしか存在しないデータ false:エビ前にしか存在しないデータ
		 * @param row 出力先の行情報
		 */
		private void outputTotalError(TableEvidenceVO tableEvidenceVO, boolean afterOnly, Row row) {
			
			// Rows for tables present on only one side; they are written after the matched tables
			// and carry a status text in column 3 whatever the value of diffEvidence.
			HSSFCellStyle leftStyle = styleMap.get(STYLE_DATA_WHITE_LEFT);
			HSSFCellStyle rightStyle = styleMap.get(STYLE_DATA_WHITE_RIGHT);
			
			int column = 0;
			Cell cell = row.createCell(column++);
			cell.setCellValue(tableEvidenceVO.getPatternName());
			cell.setCellStyle(leftStyle);
			cell = row.createCell(column++);
			cell.setCellValue(tableEvidenceVO.getTableName());
			cell.setCellStyle(leftStyle);
			cell = row.createCell(column++);
			cell.setCellValue(tableEvidenceVO.getValuePos());
			cell.setCellStyle(rightStyle);
			
			cell = row.createCell(column++);
			String value = "比較失敗（変更後のみ）";
			if (!afterOnly) {
				value = "比較失敗（変更前のみ）";
			}
			cell.setCellValue(value);
			cell.setCellStyle(leftStyle);
			
			// The last three cells stay empty but get the bordered style so the grid lines
			// continue across the row.
			cell = row.createCell(column++);
			cell.setCellStyle(leftStyle);
			cell = row.createCell(column++);
			cell.setCellStyle(leftStyle);
			cell = row.createCell(column++);
			cell.setCellStyle(leftStyle);
		}
		
		/**
		 * 通常シートを出力します。
		 * @param sheet 出力先シート
		 * @param tableEvidenceVO 出力データ
		 * @param outFlag ファイル出力フラグ
		 */
		private void outputNormal(Sheet sheet, TableEvidenceVO tableEvidenceVO, boolean outFlag) {
			
			// The ordinary sheet is used for T, B and A sheets alike; only outFlag differs between
			// them.
			OutConfigVO outConfigVO = CommonVO.getInstance().getOutConfigVO();
			
			// diffFlag false leaves out the exclude-column and primary-key rows of the header.
			int rowPos = this.outputHeader(sheet, tableEvidenceVO, false);
			HSSFCellStyle headerStyle = styleMap.get(STYLE_HEAD_LGREEN_LEFT);
			// With no records, the sheet holds only the header block, without a column-name row.
			if (tableEvidenceVO.getRecordList().size() > 0) {
				Row row = sheet.createRow(rowPos++);
				// Data starts at column 1; column 0 stays free for the overflow notice.
				int columPos = 1;
				for (String column : tableEvidenceVO.getColumnList()) {
					Cell cell = row.createCell(columPos++);
					cell.setCellValue(column);
					cell.setCellStyle(headerStyle);
				}
				
				for (Map<String, String> record : tableEvidenceVO.getRecordList()) {
					row = sheet.createRow(rowPos++);
					columPos = 1;
					
					// 明細が最大行数を超える場合は以降を表示しない
					if (rowPos >= MAX_ROW_NUM) {
						Cell cell = row.createCell(0);
						cell.setCellValue("これ以上のデータは表示できません。");
						break;
					}
					
					for (String key : tableEvidenceVO.getColumnList()) {
						
						Cell cell = row.createCell(columPos++);
						String value = record.get(key);
						String oldValue = value;
						// The master lookup may turn a raw value into display text for this table
						// and column; the original is kept to detect that change.
						if (outConfigVO.isMasterUse()) {
							value = CommonVO.getInstance().getWorkVO().getMasterVO().getMasterValue(tableEvidenceVO.getTableName(), key, value);
						}
						HSSFCellStyle dataStyle;
						// defaultString makes null and empty compare equal, so a null raw value
						// mapped to an empty string is not shown bold.
						if (!StringUtils.defaultString(oldValue).equals(StringUtils.defaultString(value))) {
							dataStyle = styleMap.get(STYLE_DATA_WHITE_BOLD_GENERAL_THIN);
						} else {
							dataStyle = styleMap.get(STYLE_DATA_WHITE_LEFT);
						}

						// rowPos and columPos are both one past the cell's 0-based indexes here,
						// so side files are named by 1-based row and column; null text is
						// substituted only after the length check.
						cell.setCellValue(StringUtils.defaultString(this.changeOverValue(sheet.getSheetName(), rowPos, columPos, value, outFlag), outConfigVO.getNullValue()));
						cell.setCellStyle(dataStyle);
					}
				}
			}
		}
		
		/**
		 * 30000文字以上の値はセルに出力せず、ファイルへの出力に変更します。
		 * 
		 * @param sheetName シート名
		 * @param rowPos 行数
		 * @param columnPos 列数
		 * @param value セルの値
		 * @param outFlag ファイル出力フラグ
		 * @return セルに設定する文字列
		 */
		private String changeOverValue(String sheetName, int rowPos, int columnPos, String value, boolean outFlag) {
			// Values of 30000 characters or more are replaced in the cell by a notice, which keeps
			// the cell below the .xls limit of 32767 characters. Example: sheet "T3_EMP", row 10,
			// column 3 and output "out.xls" give the file "out.xls_data/T/3_EMP/10_3". The folder
			// is created even when outFlag is false, but only outFlag true writes the value and,
			// when the write succeeds, puts its path in the notice.
			if ((value != null) && (value.length() >= CELL_LEN_MAX)) {
				// E.g. sheet "T3_EMP" gives folder name "T" and subfolder "3_EMP".
				String prefixNm = sheetName.substring(0, 1);
				String mainNm = sheetName.substring(1);
				File valueFolder = new File(outFile.getAbsolutePath() + "_data" + File.separator + prefixNm + File.separator + mainNm);
				// The result of mkdirs is not checked; if the folder is missing, the FileWriter
				// below throws and the catch handles it.
				valueFolder.mkdirs();
				String valueFilePathStr = "";
				if (outFlag) {
					// The file has no extension, and the false flag on FileWriter overwrites an
					// existing file of the same name.
					String valueFilePath = valueFolder.getAbsolutePath() + File.separator + rowPos + "_" + columnPos;
					valueFilePathStr = "「" + valueFilePath + "」に出力しました。";
					FileWriter fw = null;
					PrintWriter pw = null;
					try {
						fw = new FileWriter(valueFilePath, false);
						pw = new PrintWriter(new BufferedWriter(fw));
						pw.write(value);
						// Closing the PrintWriter first flushes the buffer, so an error during
						// that flush is also reflected by checkError.
						pw.close();
						fw.close();
						// PrintWriterは書き込みエラーを例外にしないため、ここで確認する
						if (pw.checkError()) {
							throw new IOException(valueFilePath);
						}
					} catch (Exception ex) {
						// 出力できなかったファイルのパスはセルに書かない
						valueFilePathStr = "";
						// One error dialog is shown per value that could not be written.
						JOptionPane.showMessageDialog(null, "データの出力に失敗しました。", "エラー", JOptionPane.ERROR_MESSAGE);
						ComUtil.writeException(ex);
					}
				}
				// Returned whether or not a file was written; without outFlag, or when the write
				// fails, the notice carries no path.
				return "セルに出力可能な文字列の上限を超えました。\r\n" + valueFilePathStr;
			}
			// null and values shorter than CELL_LEN_MAX come back unchanged.
			return value;
		}
		
		/**
		 * 差分シートを出力します。
		 * @param sheet 出力先シート
		 * @param tableDiffVO 出力データ
		 */
		private void outputDiff(Sheet sheet, TableDiffVO tableDiffVO) {
			
			// diffFlag true adds the exclude-column and primary-key rows to the header.
			int rowPos = this.outputHeader(sheet, tableDiffVO.getBefore(), true);
			HSSFCellStyle headerStyle = styleMap.get(STYLE_HEAD_LGREEN_LEFT);
			HSSFCellStyle headerNoCmpStyle  = styleMap.get(STYLE_HEAD_GREY_LEFT);
			// Sizes of the key lists used for matching; both warnings below can appear together,
			// e.g. two keys before and none after.
			int beforePkSize = tableDiffVO.getBefore().getCmpPrimaryKeyList().size();
			int afterPkSize = tableDiffVO.getAfter().getCmpPrimaryKeyList().size();
			
			// どちらかがプライマリーキー未定義の場合
			if ((beforePkSize == 0) || (afterPkSize == 0)) {
				Row row = sheet.createRow(rowPos++);
				Cell cell = row.createCell(0);
				cell.setCellValue("プライマリキーが無い為、正しい差分比較は行えません。");
			}
			// プライマリキー数が異なる場合
			if (beforePkSize != afterPkSize) {
				Row row = sheet.createRow(rowPos++);
				Cell cell = row.createCell(0);
				cell.setCellValue("プライマリキーが一致しない為、正しい差分比較は行えません。");
			}
			
			// As in outputNormal, no column-name row is written when there are no diff records.
			if (tableDiffVO.getRecordList().size() > 0) {
				Row row = sheet.createRow(rowPos++);
				int columPos = 1;
				for (String column : tableDiffVO.getColumnList()) {
					Cell cell = row.createCell(columPos++);
					cell.setCellValue(column);
					// Excluded columns get a grey header and a cell comment instead of the green
					// style.
					if (columnChecker.isCompTarget(tableDiffVO.getBefore().getTableName(), column)) {
						cell.setCellStyle(headerStyle);
					} else {
						HSSFSheet targetSheet = (HSSFSheet)cell.getSheet();
						HSSFPatriarch patriarch = targetSheet.createDrawingPatriarch();
						// Every comment uses the same fixed anchor, columns 4 to 6 and rows 2 to
						// 5, which sets where its box is drawn, not which cell it belongs to.
						HSSFClientAnchor clientAnchor = new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5);
						
				        HSSFComment comment = patriarch.createComment(clientAnchor);
				        comment.setString(new HSSFRichTextString("このカラムは比較対象外です"));
				        cell.setCellComment(comment);
						cell.setCellStyle(headerNoCmpStyle);
					}
				}
				
				for (RecordDiffVO recordDiff : tableDiffVO.getRecordList()) {
					row = sheet.createRow(rowPos++);
					// Column 0 holds either the edit-type label or, past the row limit, the
					// overflow notice.
					Cell cell = row.createCell(0);
					
					// 明細が最大行数を超える場合は以降を表示しない
					if (rowPos >= MAX_ROW_NUM) {
						cell.setCellValue("これ以上のデータは表示できません。");
						break;
					}
					
					cell.setCellValue(recordDiff.getEditTypeStr());
					
					CellStyle style = null;
					// As in setCellValue, added, changed and deleted records get the matching
					// borderless colour on the label in column 0; any other type gets white.
					switch (recordDiff.getEditType()) {
					case RecordDiffVO.EDIT_TYPE_APPEND:
						style = styleMap.get(STYLE_DATA_RED_GENERAL_NONE);
						break;
					case RecordDiffVO.EDIT_TYPE_CHANGE:
						style = styleMap.get(STYLE_DATA_YELLOW_GENERAL_NONE);
						break;
					case RecordDiffVO.EDIT_TYPE_DELETE:
						style = styleMap.get(STYLE_DATA_GREY_GENERAL_NONE);
						break;
					default:
						style = styleMap.get(STYLE_DATA_WHITE_LEFT_NONE);
						break;
					}
					cell.setCellStyle(style);

					// Data cells start at column 1, matching the column-name row.
					columPos = 1;
					for (String key : tableDiffVO.getColumnList()) {
						cell = row.createCell(columPos++);
						setCellValue(recordDiff, cell, tableDiffVO.getBefore().getTableName(), key, sheet.getSheetName());
					}
				}
			}
		}
		
		/**
		 * 差分レコードのセル値を設定します。
		 *  
		 * @param recordDiff 差分レコード情報
		 * @param cell セル
		 * @param tableName テーブル名
		 * @param key カラム名
		 * @param sheetNm シート名
		 */
		private void setCellValue(RecordDiffVO recordDiff, Cell cell, String tableName, String key, String sheetNm) {
			// The cell shows the current value from the record map, while the previous value from
			// the before map is used only for changed records.
			boolean masterChangeFlag = false;
			OutConfigVO outConfigVO = CommonVO.getInstance().getOutConfigVO();
			String value = recordDiff.getRecordMap().get(key);
			String beforeValue = "";
			// Without a before map, beforeValue stays an empty string rather than null.
			if (recordDiff.getBeforeRecordMap() != null) {
				beforeValue = recordDiff.getBeforeRecordMap().get(key);
			}

			// Both values go through the master lookup; the cell is marked bold when either one
			// was rewritten.
			if (outConfigVO.isMasterUse()) {
				String oldValue = value;
				String oldBeforeValue = beforeValue;
				value = CommonVO.getInstance().getWorkVO().getMasterVO().getMasterValue(tableName, key, value);
				beforeValue = CommonVO.getInstance().getWorkVO().getMasterVO().getMasterValue(tableName, key, beforeValue);
				if (   !StringUtils.defaultString(oldValue).equals(StringUtils.defaultString(value))
					|| !StringUtils.defaultString(oldBeforeValue).equals(StringUtils.defaultString(beforeValue))) {
					masterChangeFlag = true;
				}
			}

			StringBuffer sb = new StringBuffer("");
			// White is the default for records and columns that match none of the cases below,
			// including unchanged columns of a changed record.
			CellStyle style = styleMap.get(STYLE_DATA_WHITE_GENERAL);
			if (masterChangeFlag) {
				style = styleMap.get(STYLE_DATA_WHITE_BOLD_GENERAL_THIN);
			}
			// The before value is measured and, when too long, written to a file under the B
			// folder name on every call, whether or not it is shown; e.g. sheet "D1_ORDERS"
			// becomes "B1_ORDERS".
			String outputBeforeValue = this.changeOverValue(
					"B" + sheetNm.substring(1),
					cell.getRowIndex() + 1,
					cell.getColumnIndex() + 1, beforeValue, true);
			// The current value goes to the A folder unless the record is a delete, in which case
			// the B folder is used.
			String valueOutType = "A";
			
			// 3：削除
			if (   (recordDiff.getEditType() == RecordDiffVO.EDIT_TYPE_DELETE)) {
				valueOutType = "B";
				if (masterChangeFlag) {
					style = styleMap.get(STYLE_DATA_GREY_BOLD_GENERAL);
				} else {
					style = styleMap.get(STYLE_DATA_GREY_GENERAL);
				}
			// 2：変更
			} else if (   (recordDiff.getEditType() == RecordDiffVO.EDIT_TYPE_CHANGE)
					   && (columnChecker.isCompTarget(tableName, key))
					   && (recordDiff.isChange(key))) {
				// beforeデータを表示する設定でかつ表示タイプがコメントの場合
				if (   outConfigVO.isShowBeforeValue()
					&& outConfigVO.isShowBeforeValueType()) {
					HSSFSheet sheet = (HSSFSheet)cell.getSheet();
					HSSFPatriarch patriarch = sheet.createDrawingPatriarch();
					HSSFClientAnchor clientAnchor = new HSSFClientAnchor(0, 0, 0, 0, (short) 4, 2, (short) 6, 5);
					
			        HSSFComment comment = patriarch.createComment(clientAnchor);
			        comment.setString(new HSSFRichTextString(StringUtils.defaultString(outputBeforeValue, outConfigVO.getNullValue())));
			        cell.setCellComment(comment);
			    // beforeデータを表示する設定でかつ表示タイプがセル内の場合
				} else if (   outConfigVO.isShowBeforeValue()
						   && !outConfigVO.isShowBeforeValueType()) {
					// E.g. before "10" and after "12" give the cell text
					// "[before]\r\n10\r\n[after]\r\n12".
					sb.append("[before]\r\n");
					sb.append(StringUtils.defaultString(outputBeforeValue, outConfigVO.getNullValue()));
					sb.append("\r\n[after]\r\n");
				}
				if (masterChangeFlag) {
					style = styleMap.get(STYLE_DATA_YELLOW_BOLD_GENERAL_THIN);
				} else {
					style = styleMap.get(STYLE_DATA_YELLOW_GENERAL);
				}
			// 1：追加
			} else if (recordDiff.getEditType() == RecordDiffVO.EDIT_TYPE_APPEND) {
				if (masterChangeFlag) {
					style = styleMap.get(STYLE_DATA_RED_BOLD_GENERAL_THIN);
				} else {
					style = styleMap.get(STYLE_DATA_RED_GENERAL);
				}
			}
			
			String outputValue = this.changeOverValue(
					valueOutType + sheetNm.substring(1),
					cell.getRowIndex() + 1,
					cell.getColumnIndex() + 1, value, true);

			// sb is empty unless the inline before-value option applied, so most cells hold just
			// the value or the configured null text.
			cell.setCellValue(sb.toString() + StringUtils.defaultString(outputValue, outConfigVO.getNullValue()));
			cell.setCellStyle(style);
		}
		
		/**
		 * シートのヘッダ情報を出力します。
		 * 
		 * @param sheet 出力先シート
		 * @param tableEvidenceVO 出力データ
		 * @param diffFlag true：差分シートの場合 false:通常シートの場合
		 * @return 次に出力すべき行の番号
		 */
		private int outputHeader(Sheet sheet, TableEvidenceVO tableEvidenceVO, boolean diffFlag) {
			
			// 5120 is 20 characters wide, for the label column.
			sheet.setColumnWidth(0, 5120);
			HSSFCellStyle headerStyle = styleMap.get(STYLE_HEAD_LGREEN_LEFT);
			HSSFCellStyle dataStyle = styleMap.get(STYLE_DATA_WHITE_LEFT_NONE);
			
			int rowPos = 0;
			// Six label rows always follow: pattern, table name, type, value, SQL result and SQL.
			Row row = sheet.createRow(rowPos++);
			Cell cell = row.createCell(0);
			cell.setCellValue("取得パターン");
			cell.setCellStyle(headerStyle);
			cell = row.createCell(1);
			cell.setCellValue(tableEvidenceVO.getPatternName());
			
			row = sheet.createRow(rowPos++);
			cell = row.createCell(0);
			cell.setCellValue("テーブル名");
			cell.setCellStyle(headerStyle);
			cell = row.createCell(1);
			cell.setCellValue(tableEvidenceVO.getTableName());
			
			row = sheet.createRow(rowPos++);
			cell = row.createCell(0);
			cell.setCellValue("テーブル種別");
			cell.setCellStyle(headerStyle);
			cell = row.createCell(1);
			String value = "VIEW";
			// Table, synonym, free SQL and file have their own labels; every other type, view
			// included, prints VIEW.
			if (tableEvidenceVO.getTableType() == TableEvidenceVO.TABLE_TYPE_TABLE) {
				value = "テーブル";
			} else if (tableEvidenceVO.getTableType() == TableEvidenceVO.TABLE_TYPE_SYNOMYM) {
				value = "シノニム";
			} else if (tableEvidenceVO.getTableType() == TableEvidenceVO.TABLE_TYPE_FREE) {
				value = "任意SQL";
			} else if (tableEvidenceVO.getTableType() == TableEvidenceVO.TABLE_TYPE_FILE) {
				value = "ファイル";
			}
			cell.setCellValue(value);
			
			row = sheet.createRow(rowPos++);
			cell = row.createCell(0);
			cell.setCellValue("値");
			cell.setCellStyle(headerStyle);
			cell = row.createCell(1);
			cell.setCellValue(tableEvidenceVO.getValuePos());
			
			row = sheet.createRow(rowPos++);
			cell = row.createCell(0);
			// The result row shows success or failure from isExecResult; on failure an extra error
			// row is filled below.
			String result = "成功";
			if (!tableEvidenceVO.isExecResult()) {
				result = "失敗";
			}
			cell.setCellValue("SQL実行結果");
			cell.setCellStyle(headerStyle);
			cell = row.createCell(1);
			cell.setCellValue(result);
			
			row = sheet.createRow(rowPos++);
			cell = row.createCell(0);
			cell.setCellValue("SQL");
			cell.setCellStyle(headerStyle);
			cell = row.createCell(1);
			cell.setCellValue(tableEvidenceVO.getSql());
			
			// Diff sheets get three more rows: excluded columns, primary keys and forced primary
			// keys.
			if (diffFlag) {
				
				row = sheet.createRow(rowPos++);
				cell = row.createCell(0);
				cell.setCellValue("比較対象外カラム");
				cell.setCellStyle(headerStyle);
				cell = row.createCell(1);
				String val = columnChecker.getExcludeColmusListStr(tableEvidenceVO.getTableName(), tableEvidenceVO.getColumnList());
				if (StringUtils.isEmpty(val)) {
					val = "未指定";
				}
				cell.setCellValue(val);
				
				row = sheet.createRow(rowPos++);
				cell = row.createCell(0);
				cell.setCellValue("プライマリーキー");
				cell.setCellStyle(headerStyle);
				cell = row.createCell(1);
				// List.toString gives "[A, B]", and cutting the first and last character leaves
				// "A, B"; an empty list gives an empty cell.
				val = tableEvidenceVO.getPrimaryKeyList().toString();
				cell.setCellValue(val.substring(1, val.length() - 1));

				row = sheet.createRow(rowPos++);
				cell = row.createCell(0);
				cell.setCellValue("強制プライマリーキー");
				cell.setCellStyle(headerStyle);
				cell = row.createCell(1);
				val = "未指定";
				// A null list shows the unspecified label, while an empty but non-null list shows
				// an empty cell.
				if (tableEvidenceVO.getForcePrimaryKeyList() != null) {
					val = tableEvidenceVO.getForcePrimaryKeyList().toString();
					val = val.substring(1, val.length() - 1);
				}
				cell.setCellValue(val);
			}

			// This row is created even on success, leaving one blank line before the column names;
			// e.g. plain mode returns 7, diff mode returns 10.
			row = sheet.createRow(rowPos++);
			if (!tableEvidenceVO.isExecResult()) {
				cell = row.createCell(0);
				cell.setCellValue("エラー内容");
				cell.setCellStyle(headerStyle);
				cell = row.createCell(1);
				cell.setCellValue(tableEvidenceVO.getSqlExceptionInfo());
				// The error text spans columns 1 to 10 like the value cells above.
				sheet.addMergedRegion(new CellRangeAddress(rowPos - 1, rowPos - 1, 1, 10));
			}
			
			// Every label row except the last row, which is merged above only on failure, has
			// columns 1 to 10 merged so long values are not cut off, and its value cell gets the
			// borderless white style.
			for (int cnt = 0; cnt < rowPos - 1; cnt++) {
				sheet.addMergedRegion(new CellRangeAddress(cnt, cnt, 1, 10));
				Row targetRow = sheet.getRow(cnt);
				if (targetRow != null) {
					Cell targetCell = targetRow.getCell(1);
					if (targetCell != null) {
						targetCell.setCellStyle(dataStyle);
					}
				}
			}
			
			// Callers write their column-name row at this index.
			return rowPos;
		}
		
		/**
		 * 出力後のクローズ処理を行います。
		 */
		@Override
		protected void done() {
			// Runs on the event dispatch thread after doInBackground ends, also after the early
			// return for a missing list.
			DiffEvidenceWorkDialog.this.dialogClose(false);
		}
	}

	/** diffEvidence true:比較エビデンスの時　false:テーブルエビデンスの場合. */
	private boolean diffEvidence = true;
	
	/** スタイルマップ. */
	private Map<String, HSSFCellStyle> styleMap = new HashMap<String, HSSFCellStyle>();
	
	/** スタイル定義：見出し用中央寄せ. */
	private static final String STYLE_HEAD_LGREEN_CENTER = "STYLE_HEAD_LGREEN_CENTER";
	
	/** スタイル定義：見出し用左寄せ. */
	private static final String STYLE_HEAD_LGREEN_LEFT = "STYLE_HEAD_LGREEN_LEFT";
	
	/** スタイル定義：見出し（比較対象外）用. */
	private static final String STYLE_HEAD_GREY_LEFT = "STYLE_HEAD_GREY_LEFT";
		
	/** スタイル定義：データ用中央寄せ. */
	private static final String STYLE_DATA_WHITE_CENTER = "STYLE_DATA_WHITE_CENTER";
	
	/** スタイル定義：データ用左寄せ. */
	private static final String STYLE_DATA_WHITE_LEFT = "STYLE_DATA_WHITE_LEFT";
	
	/** スタイル定義：データ用右寄せ. */
	private static final String STYLE_DATA_WHITE_RIGHT = "STYLE_DATA_WHITE_RIGHT";

	/** スタイル定義：データ（罫線なし）用左寄せ. */
	private static final String STYLE_DATA_WHITE_LEFT_NONE = "STYLE_DATA_WHITE_LEFT_NONE";
	
	/** スタイル定義：データ用標準寄せ. */
	private static final String STYLE_DATA_WHITE_GENERAL = "STYLE_DATA_WHITE_GENERAL";
	
	/** スタイル定義：データ用標準寄せ（削除レコード）. */
	private static final String STYLE_DATA_GREY_GENERAL = "STYLE_DATA_GREY_GENERAL";
	
	/** スタイル定義：データ用標準寄せ（罫線なし）（削除レコード）. */
	private static final String STYLE_DATA_GREY_GENERAL_NONE = "STYLE_DATA_GREY_GENERAL_NONE";
	
	/** スタイル定義：データ用標準寄せ（追加カラム）. */
	private static final String STYLE_DATA_RED_GENERAL = "STYLE_DATA_RED_GENERAL";

	/** スタイル定義：データ用標準寄せ（罫線なし）（追加カラム）. */
	private static final String STYLE_DATA_RED_GENERAL_NONE = "STYLE_DATA_RED_GENERAL_NONE";

	/** スタイル定義：データ用標準寄せ（更新カラム）. */
	private static final String STYLE_DATA_YELLOW_GENERAL = "STYLE_DATA_YELLOW_GENERAL";

	/** スタイル定義：データ用標準寄せ（罫線なし）（更新カラム）. */
	private static final String STYLE_DATA_YELLOW_GENERAL_NONE = "STYLE_DATA_YELLOW_GENERAL_NONE";

	/** スタイル定義：データ用標準寄せ（太字）（細い罫線あり）. */
	private static final String STYLE_DATA_WHITE_BOLD_GENERAL_THIN = "STYLE_DATA_WHITE_BOLD_GENERAL_THIN";

	/** スタイル定義：データ用標準寄せ（太字）（細い罫線あり）（追加カラム）. */
	private static final String STYLE_DATA_RED_BOLD_GENERAL_THIN = "STYLE_DATA_RED_BOLD_GENERAL_THIN";

	/** スタイル定義：データ用標準寄せ（太字）（細い罫線あり）（更新カラム）. */
	private static final String STYLE_DATA_YELLOW_BOLD_GENERAL_THIN = "STYLE_DATA_YELLOW_BOLD_GENERAL_THIN";

	/** スタイル定義：データ用標準寄せ（太字）（削除レコード）（細い罫線あり）. */
	private static final String STYLE_DATA_GREY_BOLD_GENERAL = "STYLE_DATA_GREY_BOLD_GENERAL";
	
	/** セルに出力する文字列の最大長. */
	private static final int CELL_LEN_MAX = 30000;
	
	/** 比較対象外カラムチェッカー. */
	private ExcludeColumnsChecker columnChecker;

	/** 強制プライマリーキーチェッカー. */
	private ForcePrimaryKeysChecker pkChecker;
	
	/**
	 * コンストラクタ.
	 * 
	 * @param frame フレーム
	 * @param modal true:モーダル false:モードレス
	 * */
	public DiffEvidenceWorkDialog(JFrame frame, boolean modal) {
		// All dialog set-up is left to AbstractWorkDialog.
		super(frame, modal);
	}

	/**
	 * ワーカークラスを生成します。
	 *
	 * @return ワーカークラス
	 */
	@Override
	protected SwingWorker createWorker() {
		// A SwingWorker runs only once, so each call returns a new Worker bound to this dialog's
		// fields.
		return new Worker();
	}

	/**
	 * @return beforeList
	 */
	public List<TableEvidenceVO> getBeforeList() {
		return beforeList;
	}

	/**
	 * @param beforeList セットする beforeList
	 */
	public void setBeforeList(List<TableEvidenceVO> beforeList) {
		// Must be set before the worker runs; null makes it show the missing-evidence dialog and
		// stop.
		this.beforeList = beforeList;
	}

	/**
	 * @return afterList
	 */
	public List<TableEvidenceVO> getAfterList() {
		return afterList;
	}

	/**
	 * @param afterList セットする afterList
	 */
	public void setAfterList(List<TableEvidenceVO> afterList) {
		// Leaving this null selects plain mode; any non-null list selects diff mode.
		this.afterList = afterList;
	}

	/**
	 * @return outFile
	 */
	public File getOutFile() {
		return outFile;
	}

	/**
	 * @param outFile セットする outFile
	 */
	public void setOutFile(File outFile) {
		// The workbook is written to this path, and side files for long values go under a folder
		// named after it with "_data" appended.
		this.outFile = outFile;
	}
}
