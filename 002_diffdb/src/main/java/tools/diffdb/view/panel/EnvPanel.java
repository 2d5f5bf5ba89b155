/*
 * Lets the user enter JDBC settings or pick them from a CSV list of connections, and opens or
 * closes the database connection kept in the shared CommonVO singleton. Edits in the fields are
 * copied into the shared JdbcInfoVO by setReflectJdbcInfo, which marks the data as edited when
 * anything changed. The connect button reads its values only from that JdbcInfoVO. refresh goes
 * the other way: it pushes JdbcInfoVO into the fields and locks the inputs while connected.
 * Registered EnvPanelListener objects hear each connect and disconnect, and the evidence listeners
 * are handed to the bulk search dialog.
 */
package tools.diffdb.view.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableModel;

import jp.gr.java_conf.warabi.commons.file.FileUtil;
import com.orangesignal.csv.Csv;
import com.orangesignal.csv.CsvConfig;
import com.orangesignal.csv.handlers.StringArrayListHandler;

import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.util.ApplicationClassLoader;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.JdbcInfoVO;
import tools.diffdb.view.dialog.BulkSearchDialog;

public class EnvPanel extends JPanel {
	/** Serial version id */
	private static final long serialVersionUID = 1L;

	/** JdbcUrlText */
	private JLabel jdbcUrlLabel = new JLabel();

	/** JdbcUrlText */
	private JTextField jdbcUrlText = new JTextField();

	/** ユーザ */
	private JLabel jdbcUserLabel = new JLabel();

	/** ユーザ */
	private JTextField jdbcUserText = new JTextField();

	/** パスワード */
	private JLabel jdbcPasswordLabel = new JLabel();

	/** パスワード */
	private JPasswordField jdbcPasswordText = new JPasswordField();

	/** JdbcDriver */
	private JLabel jdbcDriverLabel = new JLabel();

	/** JdbcDriver */
	private JTextField jdbcDriverText = new JTextField("");

	/** Jarファイルまでの相対パス */
	private JLabel jarPathLabel = new JLabel();

	/** Jarファイルまでの相対パス */
	private JTextField jarPathText = new JTextField("");

	/** 選択ボタン */
	private JButton btnJarFile = new JButton("選択");

	/** 接続先フィルタ */
	private JTextField conNameFiltText = new JTextField("");

	/** DB接続状況 */
	private JLabel jdbcStatusLabel = new JLabel();

	/** DB接続状況 */
	private JLabel jdbcStatusValueLabel = new JLabel();

	/** DB接続ボタン */
	private JButton btnConnect = new JButton("接続");

	/** 接続先一覧ファイル相対パス */
	private JLabel connectionListPathLabel = new JLabel();

	/** 接続先一覧ファイル相対パス */
	private JTextField connectionListPathText = new JTextField("");

	/** 接続先一覧スクロールパネル */
	private JScrollPane conListScPanel;

	/** 接続先一覧モデル */
	private DefaultTableModel conListModel;

	/** 接続先一覧 */
	private JTable conListTbl;

	/** 接続先一覧(実データ) */
	private Object[][] conListVector;

	/** 接続先一覧(表示データ) */
	private Object[][] conListVectorView;

	/** 読込ボタン */
	private JButton btnConList = new JButton("選択");

	/** 接続先適用ボタン */
	private JButton btnConSet = new JButton("接続先適用");

	/** 一括検索ボタン */
	private JButton btnBulkSearch = new JButton("一括検索");

	/** リスナーリスト */
	private List<EnvPanelListener> listenerList = new ArrayList<EnvPanelListener>();

	/** エビデンス出力用 */
	private List<EvidencePanelListener> evidenceListenerList = new ArrayList<EvidencePanelListener>();

	/** LISTENER接続 */
	private static final String LISTENER_CONNECT = "LISTENER_CONNECT";

	/** LISTENER切断 */
	private static final String LISTENER_DISCONNECT = "LISTENER_DISCONNECT";

	/** カラム数 */
	private static final int MAX_COLUMN_SIZE = 6;

	/** テーブルヘッダ */
	private static final String[] CONNECTION_LIST_HEADER = {"接続先名", "JDBC接続先", "ユーザ", "パスワード", "JDBCドライバー", "Jarファイル"};

	/** カラムサイズ */
	private int[] columnSize = {20, 80, 130, 130, 130};

	/** 再表示フラグ */
	private boolean tableRefresh = false;

	/**
	 * コンストラクタ
	 */
	public EnvPanel() {

		// レイアウトリセット
		this.setLayout(null);

		// 接続情報パネル作成
		this.createConInfoPanel();

		// 接続先リストパネル作成
		this.createConListPanel();
	}

	/**
	 * 接続情報パネル作成
	 */
	private void createConInfoPanel() {

		// JdbcUrlラベル
		this.jdbcUrlLabel.setBounds(10, 10, 100, 20);
		// Positions are absolute because the constructor sets a null layout; label texts stay
		// empty until refresh sets them.
		this.add(this.jdbcUrlLabel);

		// Jdbcテキスト
		this.jdbcUrlText.setBounds(130, 10, 300, 20);
		// Copying happens on focus loss, not on each keystroke, so JdbcInfoVO trails the typed
		// text until the field loses focus; the user, password and driver fields get the same
		// handler.
		this.jdbcUrlText.addFocusListener(new FocusListener() {

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusGained(final FocusEvent e) {
			}

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusLost(final FocusEvent e) {

				// JdbcInfoVOへ転記
				EnvPanel.this.setReflectJdbcInfo();
			}
		});
		this.add(this.jdbcUrlText);

		// ユーザラベル
		this.jdbcUserLabel.setBounds(10, 40, 100, 20);
		this.add(this.jdbcUserLabel);

		// ユーザテキスト
		this.jdbcUserText.setBounds(130, 40, 300, 20);
		this.jdbcUserText.addFocusListener(new FocusListener() {

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusGained(final FocusEvent e) {
			}

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusLost(final FocusEvent e) {

				// JdbcInfoVOへ転記
				EnvPanel.this.setReflectJdbcInfo();
			}
		});
		this.add(this.jdbcUserText);

		// パスワードラベル
		this.jdbcPasswordLabel.setBounds(10, 70, 100, 20);
		this.add(this.jdbcPasswordLabel);

		// パスワードテキスト
		this.jdbcPasswordText.setBounds(130, 70, 300, 20);
		this.jdbcPasswordText.addFocusListener(new FocusListener() {

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusGained(final FocusEvent e) {
			}

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusLost(final FocusEvent e) {

				// JdbcInfoVOへ転記
				EnvPanel.this.setReflectJdbcInfo();
			}
		});
		this.add(this.jdbcPasswordText);

		// JdbcDriverラベル
		this.jdbcDriverLabel.setBounds(10, 100, 100, 20);
		this.add(this.jdbcDriverLabel);

		// JdbcDriverテキスト
		this.jdbcDriverText.setBounds(130, 100, 300, 20);
		this.add(this.jdbcDriverText);
		this.jdbcDriverText.addFocusListener(new FocusListener() {

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusGained(final FocusEvent e) {
			}

			/*
			 * (非 Javadoc)
			 * 
			 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)}
			 */
			@Override
			public void focusLost(final FocusEvent e) {

				// JdbcInfoVOへ転記
				EnvPanel.this.setReflectJdbcInfo();
			}
		});

		// Jarファイル相対パスラベル
		this.jarPathLabel.setBounds(10, 130, 100, 20);
		this.add(this.jarPathLabel);

		// Jarファイル相対パステキスト
		this.jarPathText.setBounds(130, 130, 300, 20);
		// Read-only, so the jar path changes only through the chooser button, an applied list row
		// or refresh.
		this.jarPathText.setEditable(false);
		this.add(this.jarPathText);

		// パス選択ボタン
		this.btnJarFile.setBounds(440, 130, 60, 20);
		this.btnJarFile.addActionListener(new ActionListener() {

			/*
			 * (非 Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {

				File file;
				String filePath;
				// The chooser opens at the jar path currently held in JdbcInfoVO, and directories
				// may be chosen as well as files, so the stored value can name a folder.
				JFileChooser fileChooser = new JFileChooser(CommonVO.getInstance().getJdbcInfoVO().getJarPath());

				// ファイル・ディレクトリ選択モード設定
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

				// ファイル選択ダイアログ表示
				int selected = fileChooser.showOpenDialog(null);
				// Cancel or error leaves both the field and JdbcInfoVO untouched.
				if (selected == JFileChooser.APPROVE_OPTION) {
					file = fileChooser.getSelectedFile();
				} else {
					return;
				}

				// 相対パス取得
				filePath = ComUtil.getRelativePath(null, file.getAbsolutePath());
				// The chosen path is made relative by ComUtil.getRelativePath before it is shown
				// and copied into JdbcInfoVO.
				EnvPanel.this.jarPathText.setText(filePath);

				// JdbcInfoVOへ転記
				EnvPanel.this.setReflectJdbcInfo();
			}
		});
		this.add(this.btnJarFile);

		// JDBC接続状況ラベル
		this.jdbcStatusLabel.setBounds(10, 160, 100, 20);
		this.add(this.jdbcStatusLabel);

		// JDBC接続状況ラベル(値)
		this.jdbcStatusValueLabel.setBounds(130, 160, 200, 20);
		this.add(this.jdbcStatusValueLabel);

		// ステータスボタン
		this.btnConnect.setBounds(10, 190, 100, 20);
		// ConnectAction toggles: it connects when JdbcInfoVO holds no connection and disconnects
		// otherwise.
		this.btnConnect.addActionListener(new ConnectAction());
		this.add(this.btnConnect);
	}

	/**
	 * 接続先パネル作成
	 */
	private void createConListPanel() {

		// モデル作成
		this.conListModel = new DefaultTableModel();
		this.conListTbl = new JTable(this.conListModel);
		this.conListTbl.setColumnSelectionAllowed(false);
		this.conListTbl.setRowSelectionAllowed(true);
		// Auto resize is off so the widths kept in columnSize apply as given and the table scrolls
		// sideways instead of squeezing columns.
		this.conListTbl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Columns cannot be dragged, so view column order stays fixed, which the width saving in
		// TableColumnModelImpl relies on.
		this.conListTbl.getTableHeader().setReorderingAllowed(false);
		// With no default editor for Object, the type DefaultTableModel reports for every column,
		// no cell can be edited.
		this.conListTbl.setDefaultEditor(Object.class, null);
		// Widths the user drags are caught here and remembered in columnSize, so
		// refreshConnectionList can restore them after rebuilding the columns.
		this.conListTbl.getColumnModel().addColumnModelListener(new TableColumnModelImpl());

		// フィルタラベル
		JLabel filterLabel = new JLabel();
		// Only draws a titled frame behind the filter controls; the components are added to the
		// panel, not to this label.
		filterLabel.setBorder(new TitledBorder(new EtchedBorder(), "フィルタ"));
		filterLabel.setBounds(10, 220, 500, 50);
		this.add(filterLabel);

		// ラベル
		JLabel confilLabel = new JLabel("接続先名");
		confilLabel.setBounds(20, 240, 100, 20);
		this.add(confilLabel);

		// 接続先名テキスト
		this.conNameFiltText.setBounds(130, 240, 100, 20);
		// Caret events fire on every typed character and also on plain caret moves, so the list is
		// refiltered that often; nothing happens until a list has been loaded.
		this.conNameFiltText.addCaretListener(new CaretListener() {

			/*
			 * (非 Javadoc)
			 * @see javax.swing.event.CaretListener#caretUpdate(javax.swing.event.CaretEvent)
			 */
			@Override
			public void caretUpdate(final CaretEvent e) {
				refreshConnectionList();
			}
		});
		this.add(this.conNameFiltText);

		// 接続先一覧
		this.conListScPanel = new JScrollPane(this.conListTbl);
		this.conListScPanel.setBounds(10, 280, 500, 190);
		this.add(this.conListScPanel);

		// 接続先ファイル相対パスラベル
		this.connectionListPathLabel.setBounds(10, 480, 120, 20);
		this.add(this.connectionListPathLabel);

		// 接続先指定ファイル相対パステキスト
		this.connectionListPathText.setBounds(130, 480, 300, 20);
		// Read-only; it is changed only by setConList and refresh.
		this.connectionListPathText.setEditable(false);
		this.add(this.connectionListPathText);

		// 読込ボタン
		this.btnConList.setBounds(440, 480, 60, 20);
		this.add(this.btnConList);
		this.btnConList.addActionListener(new ActionListener() {

			/*
			 * (非 Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {

				File file;
				String filePath;
				// This chooser also starts at the jar path held in JdbcInfoVO.
				JFileChooser fileChooser = new JFileChooser(CommonVO.getInstance().getJdbcInfoVO().getJarPath());

				// ファイル・ディレクトリ選択モード設定
				fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

				// ファイル選択ダイアログ表示
				int selected = fileChooser.showOpenDialog(null);
				if (selected == JFileChooser.APPROVE_OPTION) {
					file = fileChooser.getSelectedFile();
				} else {
					// Only an approved choice reaches setConList, which clears the table before
					// loading, so cancelling keeps the current list.
					return;
				}

				// 相対パス取得
				filePath = ComUtil.getRelativePath(null, file.getAbsolutePath());

				// 接続先リスト設定
				setConList(filePath);
			}
		});

		// 接続先適用ボタン
		this.btnConSet.setBounds(10, 510, 100, 20);
		this.add(this.btnConSet);
		this.btnConSet.addActionListener(new ActionListener() {

			/*
			 * (非 Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {

				// 選択行取得
				int row = conListTbl.getSelectedRow();
				// getSelectedRow gives -1 when no row is selected.
				if (row < 0) {
					JOptionPane.showMessageDialog(null, "接続先が選択されていません", "警告", JOptionPane.WARNING_MESSAGE);
					return;
				}

				// JDBC設定流し込み
				EnvPanel.this.jdbcUrlText.setText(conListVectorView[row][1].toString());
				EnvPanel.this.jdbcUserText.setText(conListVectorView[row][2].toString());
				EnvPanel.this.jdbcPasswordText.setText(conListVectorView[row][3].toString());
				EnvPanel.this.jdbcDriverText.setText(conListVectorView[row][4].toString());
				EnvPanel.this.jarPathText.setText(conListVectorView[row][5].toString());

				// JdbcInfoVOへ転記
				EnvPanel.this.setReflectJdbcInfo();
			}
		});

		// 一括検索ボタン
		this.btnBulkSearch.setBounds(120, 510, 100, 20);
		this.add(this.btnBulkSearch);
		this.btnBulkSearch.addActionListener(new ActionListener() {

			/*
			 * (非 Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(final ActionEvent e) {

				// 選択行取得
				int[] rows = conListTbl.getSelectedRows();
				// Several rows may be chosen because row selection is allowed and no
				// single-selection mode is set.
				if (rows.length < 1) {
					JOptionPane.showMessageDialog(null, "接続先が選択されていません", "警告", JOptionPane.WARNING_MESSAGE);
					return;
				}

				// 選択データ取得
				List<Object[]> selectConnection = new ArrayList<Object[]>();
				for (int row : rows) {
					// Each entry is the full six-field row, password included.
					selectConnection.add(conListVectorView[row]);
				}

				// ダイアログ表示
				JFrame f = (JFrame) SwingUtilities.getWindowAncestor((JButton) e.getSource());
				BulkSearchDialog bulkSearchDialog = new BulkSearchDialog(f, selectConnection);
				bulkSearchDialog.setLocationRelativeTo(f);
				bulkSearchDialog.setListenerList(evidenceListenerList);
				bulkSearchDialog.setVisible(true);
			}
		});
	}

	/**
	 * 接続先リスト設定
	 * @param filePath 接続先指定ファイル相対パス
	 */
	private void setConList(final String filePath) {

		// 接続先一覧テーブルクリア
		this.conListModel.setRowCount(0);
		// Clearing first means that on an empty name, an empty file or a read failure the table
		// and the path field are left blank.
		this.connectionListPathText.setText("");

		// ファイル名チェック
		if (StringUtils.isEmpty(filePath)) {
			// Returns before setReflectJdbcInfo, so JdbcInfoVO keeps its previous list path.
			return;
		}

		// CSVロード
		CsvConfig cfg = new CsvConfig();
		// Quotes and escapes are honoured, and whitespace around each field is trimmed.
		cfg.setQuoteDisabled(false);
		cfg.setIgnoreLeadingWhitespaces(true);
		cfg.setIgnoreTrailingWhitespaces(true);
		cfg.setEscapeDisabled(false);
		List<String[]> list = null;
		try {
			// The file is read as UTF-8, each line becoming one String array.
			list = Csv.load(new File(filePath), "UTF-8", cfg, new StringArrayListHandler());
			if (list.isEmpty()) {
				JOptionPane.showMessageDialog(null, "接続先一覧ファイルにデータがありません", "警告", JOptionPane.WARNING_MESSAGE);
				// The path field was just cleared, so this writes an empty list path into
				// JdbcInfoVO, and refresh will then clear rather than reload.
				this.setReflectJdbcInfo();
				return;
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(null, "接続先一覧ファイルの読み込みに失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
			// Any load exception, such as a missing file, ends like an empty file, but with an
			// error dialog instead of a warning.
			ComUtil.writeException(e);
			this.setReflectJdbcInfo();
			return;
		}

		// テーブルデータ作成
		this.conListVectorView = this.createConnectionListVector(list);
		// Both fields point at the same array until the first filter run replaces
		// conListVectorView; after that, conListVector alone keeps the full list.
		this.conListVector = this.conListVectorView;

		// テーブルデータセット
		this.conListModel.setDataVector(this.conListVectorView, CONNECTION_LIST_HEADER);

		// カラムサイズ再設定
		this.conListTbl.getColumnModel().getColumn(0).setPreferredWidth(190);

		// 「パスワード」カラムは削除
		this.conListTbl.removeColumn(this.conListTbl.getColumn("パスワード"));

		// 接続先パス設定
		this.connectionListPathText.setText(FileUtil.getRelativePath(null, filePath));

		// JdbcInfoVOへ転記
		this.setReflectJdbcInfo();
	}

	/**
	 * テーブル再作成
	 */
	private void refreshConnectionList() {

		// 接続先一覧ファイルが未読み込みの場合は何もしない
		if (this.conListVector == null) {
			// conListVector stays null until a list file loads successfully.
			return;
		}

		// Raised so columnMarginChanged ignores the width events that rebuilding the columns
		// fires; the finally block lowers it even if rebuilding throws.
		this.tableRefresh = true;
		try {

			// 表示データ作成
			String filterText = this.conNameFiltText.getText().toUpperCase().trim();
			List<Integer> targetList = new ArrayList<Integer>();
			int row = 0;
			for (Object[] values : this.conListVector) {
				if (values[0].toString().toUpperCase().contains(filterText)) {
					targetList.add(row);
				}

				// 行カウントアップ
				row++;
			}

			// 表示データ作成
			if (targetList.size() > 0) {
				// Matches are copied into a new array, so conListVector itself is never changed by
				// filtering.
				this.conListVectorView = new Object[targetList.size()][MAX_COLUMN_SIZE];
				row = 0;
				for (Integer targetRow : targetList) {
					for (int column = 0; column < MAX_COLUMN_SIZE; column++) {
						this.conListVectorView[row][column] = this.conListVector[targetRow][column];
					}
					row++;
				}
			} else {
				// With no matches, setDataVector still builds the six header columns, so the
				// password column exists to be removed next.
				this.conListVectorView = new Object[0][0];
			}

			// テーブルデータセット
			this.conListModel.setDataVector(this.conListVectorView, CONNECTION_LIST_HEADER);

			// 「パスワード」カラムは削除
			this.conListTbl.removeColumn(this.conListTbl.getColumn("パスワード"));

			// カラムサイズ再設定
			for (int i = 0; i < this.conListTbl.getColumnCount(); i++) {
				// After the removal the view has five columns, matching the five entries of
				// columnSize; i here is a view index.
				this.conListTbl.getColumnModel().getColumn(i).setPreferredWidth(this.columnSize[i]);
			}
		} finally {
			this.tableRefresh = false;
		}
	}

	/**
	 * 接続先一覧作成
	 * @param list 一覧データ
	 * @return テーブルデータ(Object[][])
	 */
	private Object[][] createConnectionListVector(final List<String[]> list) {

		// 有効データ数
		int validSize = list.size();

		// レコードチェック
		boolean inValidRecord = false;
		// Two passes: this one counts usable rows to size the array, and the second fills it.
		// Example: two six-field rows, one blank line and one three-field row give validSize 2 and
		// one warning.
		for (String[] strList : list) {
			if (strList.length == MAX_COLUMN_SIZE) {
				continue;
			}

			// カラム数が6以外でカラム数が1、且つ、最初の文字列長が0の場合は無視
			if (strList.length != 1 || strList[0].length() != 0) {
				inValidRecord = true;
			}

			// 有効データ数カウントダウン
			validSize--;
		}
		// The warning is shown once, however many rows were skipped.
		if (inValidRecord) {
			JOptionPane.showMessageDialog(null, "接続先一覧ファイルの不適切な行を読み飛ばしました", "警告", JOptionPane.WARNING_MESSAGE);
		}

		// テーブルデータ作成
		Object[][] dataVector = new Object[validSize][MAX_COLUMN_SIZE];
		int row = 0;
		int column = 0;
		for (String[] strList : list) {

			// カラムサイズが6以外はロードしない
			if (strList.length != MAX_COLUMN_SIZE) {
				continue;
			}

			// カラムチェック
			column = 0;
			// Fields fill columns 0 to 5 in file order: name, URL, user, password, driver, jar
			// path.
			for (String value : strList) {
				// row stays below validSize because this pass skips exactly the rows the first
				// pass subtracted.
				dataVector[row][column] = value;
				column++;
			}

			// 行カウントアップ
			row++;
		}
		return dataVector;
	}

	/**
	 * 接続ボタン押下
	 */
	private class ConnectAction implements ActionListener {

		/*
		 * (非 Javadoc)
		 * 
		 * @see
		 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)}
		 */
		@Override
		public void actionPerformed(final ActionEvent e) {
			try {
				JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();
				// A null connection means this click connects; otherwise it disconnects.
				if (jdbcInfoVO.getConnection() == null) {

					// Jarファイル未指定
					if (StringUtils.isBlank(jdbcInfoVO.getJarPath())) {
						// A jar path is required, and this check runs before anything is loaded.
						JOptionPane.showMessageDialog(null, "JDBCのjarファイルを指定してください。", "エラー", JOptionPane.ERROR_MESSAGE);
						return;
					}

					// バイナリロード
					ApplicationClassLoader.addClassPath(jdbcInfoVO.getJarPath());

					// ドライバーロード
					Class.forName(jdbcInfoVO.getJdbcDriver());

					// 接続実行
					Connection con = DriverManager.getConnection(jdbcInfoVO.getJdbcUrl(), jdbcInfoVO.getJdbcUser(),
							jdbcInfoVO.getJdbcPassword());
					// Auto-commit is off, so changes through this connection wait for an explicit
					// commit; the transaction flag starts cleared to match.
					con.setAutoCommit(false);
					CommonVO.getInstance().getWorkVO().setDbTransactionFlag(false);
					// The connection is stored before refresh, so refresh shows the connected
					// state and locks the inputs.
					jdbcInfoVO.setConnection(con);

					// 表示更新
					EnvPanel.this.refresh();

					// リスナー接続
					EnvPanel.this.sendListener(LISTENER_CONNECT);

				} else {

					// ロールバック
					try {
						// Rollback and close each have their own try, so a failed rollback still
						// lets the close run, and the connection is cleared either way.
						jdbcInfoVO.getConnection().rollback();
					} catch (Exception ex) {
						ComUtil.writeException(ex);
					}
					CommonVO.getInstance().getWorkVO().setDbTransactionFlag(false);

					// DB切断
					try {
						jdbcInfoVO.getConnection().close();
					} catch (Exception ex) {
						ComUtil.writeException(ex);
					}
					// Cleared even if close failed, so the next click makes a fresh connection.
					jdbcInfoVO.setConnection(null);

					// 表示更新
					EnvPanel.this.refresh();

					// リスナー切断
					EnvPanel.this.sendListener(LISTENER_DISCONNECT);
				}
			} catch (Exception ex) {
				// Any failure while connecting, such as a bad driver name, URL or credentials,
				// lands here. JdbcInfoVO keeps no connection because setConnection is reached only
				// after success.
				JOptionPane.showMessageDialog(null, "データベースの接続に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
				ComUtil.writeException(ex);
			}
		}
	}

	/**
	 * JdbcInfoVOへ転記
	 */
	private void setReflectJdbcInfo() {
		// Called on focus loss, after a jar is chosen, after a list row is applied and after a
		// list load.
		JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();

		// 転記前の値を保持
		String oldValues = jdbcInfoVO.getAllValues();

		// 値セット
		jdbcInfoVO.setJdbcUrl(this.jdbcUrlText.getText());
		jdbcInfoVO.setJdbcUser(this.jdbcUserText.getText());
		// getPassword returns a char array, turned into a String for JdbcInfoVO.
		jdbcInfoVO.setJdbcPassword(new String(this.jdbcPasswordText.getPassword()));
		jdbcInfoVO.setJdbcDriver(this.jdbcDriverText.getText());
		jdbcInfoVO.setJarPath(this.jarPathText.getText());
		jdbcInfoVO.setConectionListPath(this.connectionListPathText.getText());

		// 値に変化があった場合にデータ編集フラグを立てる
		if (!oldValues.equals(jdbcInfoVO.getAllValues())) {
			// The flag is only set here, never cleared.
			CommonVO.getInstance().setDataEdit(true);
		}
	}

	/**
	 * リスナー(EnvPanelListener)追加
	 * @param listener EnvPanelListener
	 */
	public void addListener(final EnvPanelListener listener) {
		// Null is ignored; the same listener may be added more than once.
		if (listener != null) {

			// リスト追加
			this.listenerList.add(listener);
		}
	}

	/**
	 * リスナー(EnvPanelListener)削除
	 * @param listener EnvPanelListener
	 */
	public void removeListener(final EnvPanelListener listener) {

		// リスト削除(走査中の削除はイテレータ経由で行う)
		Iterator<EnvPanelListener> iterator = this.listenerList.iterator();
		while (iterator.hasNext()) {
			// Compares by identity and removes every occurrence of the listener.
			if (iterator.next() == listener) {
				iterator.remove();
			}
		}
	}

	/**
	 * リスナーへ通知
	 * @param message メッセージ
	 */
	private void sendListener(final String message) {
		for (EnvPanelListener targetListener : this.listenerList) {
			// Any other message calls nothing.
			if (LISTENER_CONNECT.equals(message)) {

				// DBとの接続開始
				targetListener.connect();

			} else if (LISTENER_DISCONNECT.equals(message)) {

				// DBとの接続終了
				targetListener.disConnect();
			}
		}
	}

	/**
	 * データ画面表示
	 */
	public void refresh() {
		// Fields are filled from JdbcInfoVO before setConList may run, so its closing
		// setReflectJdbcInfo writes back these same values rather than older field text.
		JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();

		// データ設定
		this.jdbcUrlText.setText(StringUtils.defaultString(jdbcInfoVO.getJdbcUrl()));
		this.jdbcUserText.setText(StringUtils.defaultString(jdbcInfoVO.getJdbcUser()));
		// Null values become empty strings through defaultString.
		this.jdbcPasswordText.setText(StringUtils.defaultString(jdbcInfoVO.getJdbcPassword()));
		this.jdbcDriverText.setText(StringUtils.defaultString(jdbcInfoVO.getJdbcDriver()));
		this.jarPathText.setText(StringUtils.defaultString(jdbcInfoVO.getJarPath()));

		// 固定文言
		this.jdbcUrlLabel.setText("JDBC接続先");
		this.jdbcUserLabel.setText("ユーザ");
		this.jdbcPasswordLabel.setText("パスワード");
		this.jdbcDriverLabel.setText("JDBCドライバー");
		this.jarPathLabel.setText("Jarファイル");
		this.jdbcStatusLabel.setText("接続状況");
		this.connectionListPathLabel.setText("接続先一覧ファイル");

		// 接続状態
		this.jdbcStatusValueLabel.setText(jdbcInfoVO.getConnectionStatus());

		// 接続先指定ファイル名
		if (!StringUtils.isEmpty(jdbcInfoVO.getConectionListPath())
				&& !jdbcInfoVO.getConectionListPath().equals(this.connectionListPathText.getText())) {

			// リスト設定
			this.setConList(CommonVO.getInstance().getJdbcInfoVO().getConectionListPath());

		} else if (StringUtils.isEmpty(jdbcInfoVO.getConectionListPath())) {

			// テーブルクリア
			this.conListModel.setRowCount(0);
			// An empty list path clears the table. A non-empty path that differs from the shown
			// text reloads the file. A matching path leaves the current, possibly filtered, table
			// alone.
			this.connectionListPathText.setText("");
		}

		// 未接続状態
		if (jdbcInfoVO.getConnection() == null) {
			// Disconnected: inputs and list controls are enabled. The jar path field stays
			// read-only in both states, as it was made non-editable at creation.
			this.btnConnect.setText("接続");
			this.jdbcUrlText.setEditable(true);
			this.jdbcUserText.setEditable(true);
			this.jdbcPasswordText.setEditable(true);
			this.jdbcDriverText.setEditable(true);
			this.btnJarFile.setEnabled(true);
			this.btnConList.setEnabled(true);
			this.btnConSet.setEnabled(true);
			this.conListTbl.setEnabled(true);
			this.conNameFiltText.setEditable(true);
			this.btnBulkSearch.setEnabled(true);

			// 接続状態
		} else {
			// While connected the button disconnects, and all inputs and list controls are locked,
			// so the settings cannot drift from the open connection.
			this.btnConnect.setText("切断");
			this.jdbcUrlText.setEditable(false);
			this.jdbcUserText.setEditable(false);
			this.jdbcPasswordText.setEditable(false);
			this.jdbcDriverText.setEditable(false);
			this.btnJarFile.setEnabled(false);
			this.btnConList.setEnabled(false);
			this.btnConSet.setEnabled(false);
			this.conListTbl.setEnabled(false);
			this.conNameFiltText.setEditable(false);
			this.btnBulkSearch.setEnabled(false);
		}
	}

	/**
	 * エビデンス出力パネルのリスナ登録
	 * @param listener EvidencePanelListener
	 */
	public void addListener(final EvidencePanelListener listener) {
		// Null is ignored; this list is handed to each BulkSearchDialog when it opens.
		if (listener != null) {

			// リスト追加
			this.evidenceListenerList.add(listener);
		}
	}

	/**
	 * テーブルカラムリスナー処理
	 */
	private class TableColumnModelImpl implements TableColumnModelListener {

		/*
		 * (非 Javadoc)
		 * @see javax.swing.event.TableColumnModelListener
		 * #columnSelectionChanged(javax.swing.event.ListSelectionEvent)
		 */
		@Override
		public void columnSelectionChanged(final ListSelectionEvent e) {

		}

		/*
		 * (非 Javadoc)
		 * @see javax.swing.event.TableColumnModelListener
		 * #columnRemoved(javax.swing.event.TableColumnModelEvent)
		 */
		@Override
		public void columnRemoved(final TableColumnModelEvent e) {

		}

		/*
		 * (非 Javadoc)
		 * @see javax.swing.event.TableColumnModelListener
		 * #columnMoved(javax.swing.event.TableColumnModelEvent)
		 */
		@Override
		public void columnMoved(final TableColumnModelEvent e) {

		}

		/*
		 * (非 Javadoc)
		 * @see javax.swing.event.TableColumnModelListener
		 * #columnMarginChanged(javax.swing.event.ChangeEvent)
		 */
		@Override
		public void columnMarginChanged(final ChangeEvent e) {

			// テーブル再表示中は何もしない
			if (tableRefresh) {
				// Skips the width events fired while refreshConnectionList rebuilds columns, which
				// would otherwise overwrite the saved widths with default widths.
				return;
			}

			// カラムサイズ退避
			for (int i = 0; i < columnSize.length; i++) {
				// Records the current width of each of the first five view columns so the next
				// refilter can restore them.
				columnSize[i] = conListTbl.getColumnModel().getColumn(i).getWidth();
			}
		}

		/* (非 Javadoc)
		 * @see
		 * javax.swing.event.TableColumnModelListener#columnAdded(javax.swing.event.
		 * TableColumnModelEvent) */
		@Override
		public void columnAdded(final TableColumnModelEvent e) {

		}
	}
}
