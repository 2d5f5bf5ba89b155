/*
 * Keeps the Instrumentation handed over at startup in a static field and later uses it to append
 * jar files to the system class loader's search path. agentmain must have run before addClassPath,
 * and a set of canonical paths turns repeated additions of one jar into a no-op.
 */
package tools.diffdb.model.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.instrument.Instrumentation;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.JarFile;

/**
 * <p>クラスパス追加クラス</p>
 * <p>実行可能jarのマニフェスト（Launcher-Agent-Class）で起動時に呼ばれ、
 * JVMから渡されたInstrumentationを使い、アプリケーションのクラスローダーにjarを追加する</p>
 */
public class ApplicationClassLoader {

	/** JVMから渡されたInstrumentation */
	private static Instrumentation instrumentation;

	/** 追加済みのjarファイル */
	private static Set<String> addedPathSet = new HashSet<String>();

	/**
	 * <p>起動時にJVMから呼ばれる</p>
	 * @param args 引数
	 * @param inst Instrumentation
	 */
	public static void agentmain(String args, Instrumentation inst) {
		instrumentation = inst;
	}

	/**
	 * <p>jarファイルをクラスパスに追加する</p>
	 * @param path jarファイルのパス
	 * @throws Exception 追加できないエラー
	 */
	public static synchronized void addClassPath(String path) throws Exception {
		File file = new File(path);
		if (! file.isFile()) {
			throw new FileNotFoundException(path);
		}
		// Canonical form makes relative and absolute spellings of one jar the same key.
		String canonicalPath = file.getCanonicalPath();
		if (addedPathSet.contains(canonicalPath)) {
			return;
		}
		if (instrumentation == null) {
			throw new IllegalStateException("jarファイルを追加できません。java -jarで起動して下さい。（" + path + "）");
		}
		instrumentation.appendToSystemClassLoaderSearch(new JarFile(canonicalPath));
		// Recorded only after the append succeeds, so a jar that failed to open can be tried
		// again.
		addedPathSet.add(canonicalPath);
	}
}
