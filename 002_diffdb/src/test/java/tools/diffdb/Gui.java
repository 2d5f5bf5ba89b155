/*
 * Drives the application's Swing screens from tests the way a user would. start() loads
 * target/diffdb.jar as an agent into the running JVM and opens the main window over a fresh
 * CommonVO, while createDatabase() and connect() prepare a JDBC database and attach the window to
 * it. The find, field, click and answer helpers locate components in the window tree and press or
 * fill them. Changes to components go through edt() or call(), which block until the event
 * dispatch thread has run them; waitWindow() and waitFor() poll from the test thread every 50 ms,
 * up to 300 times (about 15 seconds). Tests call stop() afterwards because the windows and the
 * connection sit in static state shared across tests.
 */
package tools.diffdb;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import com.sun.tools.attach.VirtualMachine;

import tools.diffdb.model.util.ApplicationClassLoader;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.view.dialog.PatternDialog;
import tools.diffdb.view.panel.MainTreePanel;

/**
 * テスト用：プログラムを起動し、利用者と同じようにボタンやダイアログを操作する
 */
public class Gui {

	/** Oracleの代替のjar（002_diffdbから見たパス） */
	public static final String STAND_IN_JAR = "../stubs/target/oracle-standin.jar";
	public static final String STAND_IN_DRIVER = "stubs.oracle.OracleStandInDriver";

	/**
	 * Keeps the agent to one load per JVM; the method is synchronized so two callers cannot both
	 * attach before this flag is set.
	 */
	private static boolean agentLoaded = false;

	/** java -jarで起動したときと同じく、diffdb.jarをエージェントとして読み込む */
	public static synchronized void loadAgent() throws Exception {
		if (agentLoaded) {
			return;
		}
		// Attaches to this same process by its own pid; the jar path is relative to the working
		// directory, so the tests must run from 002_diffdb.
		VirtualMachine vm = VirtualMachine.attach(String.valueOf(ProcessHandle.current().pid()));
		vm.loadAgent(new File("target/diffdb.jar").getAbsolutePath());
		vm.detach();
		// Set only after detach succeeds, so a failed attach is tried again on the next call.
		agentLoaded = true;
	}

	/** 空のプロジェクトでメインウィンドウを開く */
	public static DiffDataBase start() throws Exception {
		loadAgent();
		// Replaces the shared model before the frame is built, so each test starts with an empty
		// project rather than the previous test's patterns.
		CommonVO.changeInstance(new CommonVO());
		DiffDataBase frame = call(() -> {
			DiffDataBase f = new DiffDataBase();
			f.setVisible(true);
			return f;
		});
		return frame;
	}

	/** 開いたウィンドウをすべて閉じ、接続を切る */
	public static void stop() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
		// Closed after the windows are gone so a connection from one test does not carry into the
		// next; it is null when the test never connected.
		Connection con = CommonVO.getInstance().getJdbcInfoVO().getConnection();
		if (con != null) {
			con.close();
		}
	}

	/** 代替のデータベースを新しく作り、SQLを実行する */
	public static String createDatabase(File dir, String... sqls) throws Exception {
		loadAgent();
		// The jar must be on the application class loader before Class.forName, otherwise the
		// driver class named by STAND_IN_DRIVER cannot be found.
		ApplicationClassLoader.addClassPath(STAND_IN_JAR);
		Class.forName(STAND_IN_DRIVER);
		// Each directory yields its own database under dir/db, so every temporary folder starts
		// empty; the URL is returned for connect().
		String url = "jdbc:oracle-standin:" + new File(dir, "db").getAbsolutePath();
		// Statements run in the given order on one connection; the first failure throws and stops
		// setup, and try-with-resources closes both the statement and the connection.
		try (Connection con = DriverManager.getConnection(url, "scott", "tiger"); Statement st = con.createStatement()) {
			for (String sql : sqls) {
				st.execute(sql);
			}
		}
		return url;
	}

	/** 接続情報を設定し、環境設定の「接続」を押す */
	public static void connect(JFrame frame, String url) throws Exception {
		// The settings are written into the shared JdbcInfoVO on the event dispatch thread, then
		// the "接続" button is pressed and waited on; the frame must already be showing.
		edt(() -> {
			CommonVO.getInstance().getJdbcInfoVO().setJdbcUrl(url);
			CommonVO.getInstance().getJdbcInfoVO().setJdbcUser("scott");
			CommonVO.getInstance().getJdbcInfoVO().setJdbcPassword("tiger");
			CommonVO.getInstance().getJdbcInfoVO().setJdbcDriver(STAND_IN_DRIVER);
			CommonVO.getInstance().getJdbcInfoVO().setJarPath(STAND_IN_JAR);
		});
		clickAndWait(frame, "接続");
	}

	/** ツリーのノードを見出しでたどって選択する */
	public static JTree selectNode(JFrame frame, String... labels) throws Exception {
		JTree tree = find(frame, JTree.class, t -> true);
		edt(() -> {
			// Walks the labels from the root, matching each against the toString of the previous
			// node's children. For example, ("環境設定", "P1") gives root/環境設定/P1. With duplicate
			// labels the last match wins because the loop does not break. The AssertionError for a
			// missing label reaches the caller wrapped in the InvocationTargetException thrown by
			// invokeAndWait.
			TreeNode node = (TreeNode) tree.getModel().getRoot();
			TreePath path = new TreePath(node);
			for (String label : labels) {
				TreeNode parent = node;
				node = null;
				for (int i = 0; i < parent.getChildCount(); i++) {
					if (label.equals(parent.getChildAt(i).toString())) {
						node = parent.getChildAt(i);
					}
				}
				if (node == null) {
					throw new AssertionError("ノードがありません: " + label);
				}
				path = path.pathByAddingChild(node);
			}
			tree.setSelectionPath(path);
		});
		return tree;
	}

	/** 「環境設定」の右クリックメニューから取得パターンを追加する */
	public static void addPattern(JFrame frame, String name) throws Exception {
		selectNode(frame, "環境設定");
		// envPopup is a private field read by reflection. click() is used instead of
		// clickAndWait() because the menu item opens a modal dialog, which would block
		// invokeAndWait until the dialog closed.
		click(field(find(frame, MainTreePanel.class, p -> true), "envPopup"), "取得パターンの追加");
		PatternDialog dialog = waitWindow(PatternDialog.class, d -> true);
		edt(() -> find(dialog, JTextField.class, t -> true).setText(name));
		clickAndWait(dialog, "登録");
		// Registration runs on the event dispatch thread, but the dialog may close afterwards, so
		// the test polls until it is hidden.
		waitFor(() -> !dialog.isShowing());
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Runs the callable on the event dispatch thread and returns its result to the test thread.
	 * Exceptions are captured and rethrown unwrapped; errors such as AssertionError are not caught
	 * here and arrive wrapped in InvocationTargetException.
	 */
	public static <T> T call(Callable<T> c) throws Exception {
		AtomicReference<T> ref = new AtomicReference<T>();
		AtomicReference<Exception> err = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				ref.set(c.call());
			} catch (Exception e) {
				err.set(e);
			}
		});
		if (err.get() != null) {
			throw err.get();
		}
		return ref.get();
	}

	/** コンポーネントツリーから条件に合うものを探す */
	public static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
		List<T> list = findAll(root, type, p);
		return list.isEmpty() ? null : list.get(0);
	}

	/** コンポーネントツリーから条件に合うものをすべて探す */
	public static <T extends Component> List<T> findAll(Component root, Class<T> type, Predicate<T> p) {
		// Searches depth first in pre-order, so find() returns the first match met from the root
		// downward.
		List<T> list = new ArrayList<T>();
		if (type.isInstance(root) && p.test(type.cast(root))) {
			list.add(type.cast(root));
		}
		// A JMenu keeps its items in its popup menu rather than as its own children, so
		// getMenuComponents is needed to reach them.
		Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
				: root instanceof Container ? ((Container) root).getComponents() : new Component[0];
		for (Component c : children) {
			list.addAll(findAll(c, type, p));
		}
		return list;
	}

	/** 画面の部品をフィールド名で取り出す */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	public static AbstractButton button(Component root, String text) {
		// Matches the exact text. Buttons must be showing, except menu items, which live in a
		// popup that is closed until opened yet can still be clicked.
		AbstractButton b = find(root, AbstractButton.class, x -> text.equals(x.getText()) && (x.isShowing() || x instanceof JMenuItem));
		if (b == null) {
			throw new AssertionError("ボタンがありません: " + text);
		}
		return b;
	}

	/** ボタンを押す（モーダルダイアログが開いても待たない） */
	public static void click(Component root, String text) {
		AbstractButton b = button(root, text);
		// The press is queued and the test thread continues at once, so a modal dialog it opens
		// can then be handled with answer(), choose() or waitWindow().
		SwingUtilities.invokeLater(b::doClick);
	}

	/** ツールチップで探したボタンを押す（画像だけのボタン用） */
	public static void clickTooltip(Component root, String tooltip) throws Exception {
		// The tooltip search runs on the event dispatch thread through call(), and the press is
		// queued without waiting, as in click().
		AbstractButton b = call(() -> find(root, AbstractButton.class, x -> tooltip.equals(x.getToolTipText())));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** ボタンを押し、その処理が終わるのを待つ */
	public static void clickAndWait(Component root, String text) throws Exception {
		// Finds the button and then presses it through invokeAndWait, so the action listener has
		// finished when this returns. It must not be used for actions that open a modal dialog,
		// because the wait would last until the dialog closed.
		AbstractButton b = call(() -> button(root, text));
		edt(b::doClick);
	}

	/** 表示されたウィンドウを待つ */
	public static <T extends Window> T waitWindow(Class<T> type, Predicate<T> p) throws Exception {
		// 300 tries at 50 ms give about 15 seconds. isShowing skips windows that were created but
		// hidden or disposed, and the predicate runs on the test thread.
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && p.test(type.cast(w))) {
					return type.cast(w);
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("ウィンドウが表示されません: " + type.getSimpleName());
	}

	/** 表示されたメッセージを読み、指定の選択肢（JOptionPane.OK_OPTIONなど）で閉じる */
	public static String answer(int option) throws Exception {
		// Finds a dialog that holds a JOptionPane. Setting the pane's value closes the dialog and
		// becomes the return value of the showXxxDialog call waiting inside the application.
		// String.valueOf also covers messages that are not strings.
		JDialog dialog = waitWindow(JDialog.class, d -> find(d, JOptionPane.class, x -> true) != null);
		JOptionPane pane = find(dialog, JOptionPane.class, x -> true);
		String message = String.valueOf(pane.getMessage());
		edt(() -> pane.setValue(Integer.valueOf(option)));
		return message;
	}

	/** 表示されたファイル選択ダイアログでファイルを選ぶ */
	public static void choose(File file) throws Exception {
		JDialog dialog = waitWindow(JDialog.class, d -> find(d, JFileChooser.class, x -> true) != null);
		JFileChooser chooser = find(dialog, JFileChooser.class, x -> true);
		edt(() -> {
			// Selecting a file and approving makes the application's chooser call return
			// APPROVE_OPTION with that file.
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/** 条件が満たされるのを待つ */
	public static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 300; i++) {
			// The condition is evaluated on the test thread, and null or FALSE both count as not
			// yet met.
			if (Boolean.TRUE.equals(c.call())) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("待ち時間を過ぎました");
	}
}
