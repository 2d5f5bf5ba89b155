/*
 * Swing main window of a database tool. At startup it loads the application settings from an XML
 * file, applies fonts, checks the license and shows a frame with a tree on the left and a
 * CardLayout panel on the right. Tree listener callbacks choose which card is shown and create the
 * per-pattern cards lazily. Work files are read and written with XMLDecoder/XMLEncoder into the
 * CommonVO singleton, which every panel and helper here shares; its WorkVO carries the live table,
 * synonym, view and evidence data. Closing the window offers to save unsaved edits, rolls back and
 * closes the JDBC connection, saves the application settings and removes the temporary evidence
 * folder.
 */
package tools.diffdb;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import jp.gr.java_conf.warabi.commons.util.LicenseUtil;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

import tools.diffdb.model.dao.TableDao;
import tools.diffdb.model.util.ComUtil;
import tools.diffdb.model.vo.ApplicationConfigVO;
import tools.diffdb.model.vo.CommonVO;
import tools.diffdb.model.vo.FreeSqlVO;
import tools.diffdb.model.vo.JdbcInfoVO;
import tools.diffdb.model.vo.PatternVO;
import tools.diffdb.model.vo.SynomymInfoVO;
import tools.diffdb.model.vo.TableEvidenceVO;
import tools.diffdb.model.vo.TableExecPlanVO;
import tools.diffdb.model.vo.TableInfoVO;
import tools.diffdb.model.vo.ViewInfoVO;
import tools.diffdb.model.vo.WorkVO;
import tools.diffdb.view.dialog.LicenseDialog;
import tools.diffdb.view.panel.ConditionPanel;
import tools.diffdb.view.panel.EnvPanel;
import tools.diffdb.view.panel.EnvPanelListener;
import tools.diffdb.view.panel.EvidencePanel;
import tools.diffdb.view.panel.EvidencePanelListener;
import tools.diffdb.view.panel.EvidenceViewPanel;
import tools.diffdb.view.panel.ExecSqlPanel;
import tools.diffdb.view.panel.FreeSqlPanel;
import tools.diffdb.view.panel.MainTreePanel;
import tools.diffdb.view.panel.MainTreePanelListener;
import tools.diffdb.view.panel.ParameterPanel;
import tools.diffdb.view.panel.PatternExecPanel;
import tools.diffdb.view.panel.PatternPanel;
import tools.diffdb.view.panel.PatternPanelListener;

public class DiffDataBase extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final String FRAME_TITLE = "DEC ";
	private static final String FRAME_VERSION = "Ver 1.13.0";
	/**
	 * Single license helper shared by main, the title, the menu and the close handler. Its trial
	 * state disables the file menus, the save prompt on exit and reopening the last file.
	 */
	private static LicenseUtil license = new LicenseUtil(1);
	private static final String APP_ID = "YOUR_APP_ID";


	private static final int FRAME_INIT_WIDTH = 800;
	private static final int FRAME_INIT_HIGHT = 610;
	private static final int FRAME_MAIN_PANEL_INIT_WIDTH = 515;
	private static final int FRAME_MAIN_PANEL_INIT_HIGHT = 540;

	/**
	 * Card names for the fixed cards. Pattern cards add "_" and the pattern's hash code to a
	 * prefix, and evidence view cards add "_" and the evidence name.
	 */
	private static final String PANEL_ENV = "PANEL_ENV";
	private static final String PANEL_PATTERN = "PNEL_PATTERN";
	private static final String PANEL_PARAMETER = "PANEL_PARAMETER";
	private static final String PANEL_EVIDENCE_VIEW  = "PANEL_EVIDENCE_VIEW";
	private static final String PANEL_CONDITION = "PANEL_CONDITION";
	private static final String PANEL_FREE_SQL = "PANEL_FREE_SQL";
	private static final String PANEL_PATTERN_EXEC = "PANEL_PATTERN_EXEC";
	private static final String PANEL_EVIDENCE = "PANEL_EVIDENCE";
	private static final String PANEL_EXEC_SQL = "PANEL_EXEC_SQL";

	/**
	 * Resolved against the working directory. It is read once in main and rewritten on every
	 * window close.
	 */
	private static final String APL_CONFIG_FILE_PATH = "./decConfig.xml";

	private MainTreePanel mainTreePanel;
	private JPanel mainPanel = new JPanel();
	private EnvPanel envPanel = new EnvPanel();
	/**
	 * Per-pattern panel caches keyed by the PatternVO object itself, so lookups depend on
	 * PatternVO's equals and hashCode. addPattern fills all five, and a pattern panel's remove
	 * callback empties all five.
	 */
	private Map<PatternVO, PatternPanel> patternPanelMap = new HashMap<PatternVO, PatternPanel>();
	private Map<PatternVO, ParameterPanel> parameterPanelMap = new HashMap<PatternVO, ParameterPanel>();
	private Map<PatternVO, ConditionPanel> conditionPanelMap = new HashMap<PatternVO, ConditionPanel>();
	private Map<PatternVO, FreeSqlPanel> freeSqlPanelMap = new HashMap<PatternVO, FreeSqlPanel>();
	private Map<PatternVO, PatternExecPanel> patternExecPanelMap = new HashMap<PatternVO, PatternExecPanel>();
	private EvidencePanel evidencePanel = new EvidencePanel();
	private ExecSqlPanel execSqlPanel = new ExecSqlPanel();
	/**
	 * Keyed by the full card name, the same string passed to CardLayout, so the map key and the
	 * card name always match.
	 */
	private Map<String, EvidenceViewPanel> evidenceViewPaneMap = new HashMap<String, EvidenceViewPanel>();

	public static void main(String[] args) {

        // If the settings file cannot be opened, a message is printed and startup continues with
        // whatever ApplicationConfigVO.getInstance() already holds. Other read errors are only
        // logged.
        try(XMLDecoder dec =  new XMLDecoder(new BufferedInputStream(new FileInputStream(APL_CONFIG_FILE_PATH)))){
        	ApplicationConfigVO readApplicationConfigVO = (ApplicationConfigVO)dec.readObject();
        	// changeInstance must run before the font lookups below, which read from the
        	// singleton.
        	ApplicationConfigVO.changeInstance(readApplicationConfigVO);
        }catch(FileNotFoundException e){
        	System.out.println("ファイルが見つからない");
        }catch(Exception e){
        	ComUtil.writeException(e);
        }

        String fontName = ApplicationConfigVO.getInstance().getFontName();
        int fontSize = ApplicationConfigVO.getInstance().getFontSize();

        // These UI defaults are set before any component is built so the panels pick them up.
        // Buttons use a fixed size of 12, while everything else follows the configured size.
        UIManager.put("TextField.font", new Font(fontName, Font.PLAIN, fontSize));
        UIManager.put("TextArea.font", new Font(fontName, Font.PLAIN, fontSize));
        UIManager.put("List.font", new Font(fontName, Font.PLAIN, fontSize));
        UIManager.put("Table.font", new Font(fontName, Font.PLAIN, fontSize));
        UIManager.put("ComboBox.font", new Font(fontName, Font.PLAIN, fontSize));
        UIManager.put("Button.font", new Font(fontName, Font.PLAIN, 12));
        UIManager.put("Label.font", new Font(fontName, Font.PLAIN, fontSize));

        try{
	        // In shared mode, a stored user id and code that fail the check open the license
	        // dialog. If the license is valid afterwards, the id and a code derived from it are
	        // written into the settings, which the close handler later saves to decConfig.xml.
	        // Outside shared mode, any stored id and code are cleared.
	        if(getLicense().isShare()){
		        boolean ret = getLicense().checkLicenseCode(ApplicationConfigVO.getInstance().getUserId(), APP_ID, ApplicationConfigVO.getInstance().getLicenseCode());
		        if(!ret){
		       		LicenseDialog licenseDlg = new LicenseDialog(null, APP_ID);
		        	licenseDlg.setLocationRelativeTo(null);
		        	licenseDlg.setVisible(true);
		        	if(license.isLicense()){
	        			ApplicationConfigVO.getInstance().setUserId(licenseDlg.getUserId());
		        		ApplicationConfigVO.getInstance().setLicenseCode(getLicense().getLicenseCode(licenseDlg.getUserId(), APP_ID));
		        	}
		        }
	        }else{
	        	ApplicationConfigVO.getInstance().setUserId(null);
	        	ApplicationConfigVO.getInstance().setLicenseCode(null);
	        }

        }catch (Exception e) {
        	// Any license error ends startup here, before the frame is built.
        	ComUtil.writeException(e);
        	return;
		}

        DiffDataBase diffDataBase = new DiffDataBase();
        diffDataBase.setLocationRelativeTo(null);
        diffDataBase.setVisible(true);

        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        // Tooltips stay up for 120000 ms, which is two minutes.
        toolTipManager.setDismissDelay(120000);
	}

	public DiffDataBase() {
		setMinimumSize(new Dimension(FRAME_INIT_WIDTH, FRAME_INIT_HIGHT));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// FlowLayout sizes children from their preferred sizes, which is why the resize listener
		// below keeps setting preferred sizes.
		setLayout(new FlowLayout(FlowLayout.LEFT));

		JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		createMenuBar();

		mainTreePanel = new MainTreePanel();
		splitpane.add(mainTreePanel);

		// Only the settings, evidence list and SQL cards exist from the start. Pattern and
		// evidence view cards are added later by the tree listener.
		mainPanel.setLayout(new CardLayout());
		mainPanel.add(envPanel, PANEL_ENV);
		mainPanel.add(evidencePanel, PANEL_EVIDENCE);
		mainPanel.add(execSqlPanel, PANEL_EXEC_SQL);

		mainPanel.setMinimumSize(new Dimension(FRAME_MAIN_PANEL_INIT_WIDTH, FRAME_MAIN_PANEL_INIT_HIGHT));
		splitpane.add(mainPanel);

		add(splitpane);

		//FrameListener
		addComponentListener(new ComponentListener() {

			@Override
			public void componentShown(ComponentEvent e) {}

			@Override
			public void componentResized(ComponentEvent e) {
				// The tree keeps its current width and the right panel gets what remains. Example:
				// a 1000x700 frame with a 250-wide tree gives the tree 250x630 and the right panel
				// 1000-250-40 = 710 by 630.
				int width = ((DiffDataBase)e.getSource()).getWidth();
				int height = ((DiffDataBase)e.getSource()).getHeight() - 70;

				Dimension dimension = mainTreePanel.getSize();
				dimension.setSize(dimension.width, height);
				mainTreePanel.setPreferredSize(dimension);
				mainTreePanel.invalidate();

				Dimension mainPanelSize = mainPanel.getSize();
				mainPanelSize.setSize(width - dimension.width - 40, height);
				mainPanel.setPreferredSize(mainPanelSize);
				mainPanel.invalidate();
				validate();
			}

			@Override
			public void componentMoved(ComponentEvent e) {}

			@Override
			public void componentHidden(ComponentEvent e) {}
		});

		mainTreePanel.setListener(new MainTreePanelListenerImpl());
		// initDbInfo reports its own errors, so this catch only sees failures that escape it.
		// Disconnecting clears the cached table, synonym and view lists.
		envPanel.addListener(new EnvPanelListener() {
			public void connect() {
				try {
					initDbInfo();
				} catch (Exception e) {
			    	JOptionPane.showMessageDialog(null, "初期化処理に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
			    	ComUtil.writeException(e);
				}
			}
			public void disConnect() {
				cleanDbInfo();
			}
		});
		// The same evidence listener object is registered with both the evidence panel and the
		// settings panel. Either one can therefore ask for the evidence tree to be rebuilt or the
		// evidence folder to be reloaded.
		EvidencePanelListenerImpl evidencePanelListenerImpl = new EvidencePanelListenerImpl();
		evidencePanel.addListener(evidencePanelListenerImpl);
		addWindowListener(new  WindowListenerImpl());
		envPanel.refresh();
		envPanel.addListener(evidencePanelListenerImpl);
		setTitle(getFrameTitle());

		// The last work file is reopened only for non-trial licenses, when the start flag is set
		// and a non-blank path was stored. init reports a missing file itself.
		if(!license.isTrial() && ApplicationConfigVO.getInstance().getStartFileReadFlag()){
			String lastFile = ApplicationConfigVO.getInstance().getLastReadFilePath();
			if(!StringUtils.isBlank(lastFile)){
				init(lastFile);
			}
		}
	}

	public class EvidencePanelListenerImpl implements EvidencePanelListener{
		@Override
		public void getEvidence() {
			mainTreePanel.refreshEvidenceNode();
		}
		/**
		 * Reloads every evidence file from the current output folder before rebuilding the tree
		 * node, so the tree reflects the new folder.
		 */
		public void changeOutPath() {
			loadEvidence();
			mainTreePanel.refreshEvidenceNode();
		}
	}

	//MainTreePanelListener
	private class MainTreePanelListenerImpl implements MainTreePanelListener{
		public void selectTableInfo(){
		}
		public void selectSetting(){
			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, PANEL_ENV);
		}
		/**
		 * Each select method looks the pattern up by name and does nothing for an unknown name.
		 * The methods that refresh a panel expect addPattern to have created it, because the map
		 * result is used without a null check.
		 */
		public void selectPattern(String patternName){
			PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(patternName);
			if(patternVO == null){return;}

			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, getCardLayoutKey(patternVO,PANEL_PATTERN));
		}
		public void selectParameter(String patternName){
			PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(patternName);
			if(patternVO == null){return;}

			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, getCardLayoutKey(patternVO,PANEL_PARAMETER));
			parameterPanelMap.get(patternVO).refresh();
		}
		public void selectCondition(String patternName){
			PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(patternName);
			if(patternVO == null){return;}

			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, getCardLayoutKey(patternVO, PANEL_CONDITION));
			conditionPanelMap.get(patternVO).refresh();
		}
		public void selectFreeSql(String patternName){
			PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(patternName);
			if(patternVO == null){return;}

			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, getCardLayoutKey(patternVO, PANEL_FREE_SQL));
			freeSqlPanelMap.get(patternVO).refresh();
		}
		/**
		 * Both refresh calls run on every selection, so the execution card is brought up to date
		 * each time it is shown.
		 */
		public void selectPatternExec(String patternName){
			PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(patternName);
			if(patternVO == null){return;}

			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, getCardLayoutKey(patternVO, PANEL_PATTERN_EXEC));
			patternExecPanelMap.get(patternVO).refresh();
			patternExecPanelMap.get(patternVO).refreshCondition();
		}
		public void selectEvidence(){
			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, PANEL_EVIDENCE);
			evidencePanel.refresh();
		}
		/**
		 * Creates any of the five cards still missing for the pattern and registers each under its
		 * card name. Calling it again for the same pattern adds nothing.
		 */
		public void addPattern(String patternName){
			PatternVO patternVO = CommonVO.getInstance().getPatternVObyKey(patternName);
			if(patternVO == null){return;}
			PatternPanel patternPanel = patternPanelMap.get(patternVO);
			if(patternPanel == null){
				patternPanel = new PatternPanel(PatternPanel.TYPE_CHANGE, patternVO.getPatternName(), false);
				patternPanel.addPatternListener(new PatternPanelListener() {
					@Override
					public void execRemove(PatternVO patternVO) {
						mainTreePanel.refreshEnvNode();
						mainTreePanel.treeInitSelected();
						patternPanelMap.remove(patternVO);
						parameterPanelMap.remove(patternVO);
						conditionPanelMap.remove(patternVO);
						freeSqlPanelMap.remove(patternVO);
						patternExecPanelMap.remove(patternVO);
					}
					@Override
					public void execRegist() {
					}
					@Override
					public void execChange() {
						mainTreePanel.refreshEnvNode();
					}
					@Override
					public void execCancel() {
					}

				});

				patternPanelMap.put(patternVO, patternPanel);
				mainPanel.add(patternPanel, getCardLayoutKey(patternVO, PANEL_PATTERN));
			}

			PatternExecPanel patternExecPanel = patternExecPanelMap.get(patternVO);
			if(patternExecPanel == null){
				patternExecPanel = new PatternExecPanel(patternVO);
				patternExecPanelMap.put(patternVO, patternExecPanel);
				mainPanel.add(patternExecPanel, getCardLayoutKey(patternVO, PANEL_PATTERN_EXEC));
			}

			FreeSqlPanel freeSqlPanel = freeSqlPanelMap.get(patternVO);
			if(freeSqlPanel == null){
				freeSqlPanel = new FreeSqlPanel(patternVO);
				freeSqlPanelMap.put(patternVO, freeSqlPanel);
				mainPanel.add(freeSqlPanel, getCardLayoutKey(patternVO, PANEL_FREE_SQL));
			}

			ConditionPanel conditionPanel = conditionPanelMap.get(patternVO);
			if(conditionPanel == null){
				conditionPanel = new ConditionPanel(patternVO);
				conditionPanelMap.put(patternVO, conditionPanel);
				mainPanel.add(conditionPanel, getCardLayoutKey(patternVO, PANEL_CONDITION));
			}

			ParameterPanel parameterPanel = parameterPanelMap.get(patternVO);
			if(parameterPanel == null){
				parameterPanel = new ParameterPanel(patternVO);
				parameterPanelMap.put(patternVO, parameterPanel);
				mainPanel.add(parameterPanel, getCardLayoutKey(patternVO, PANEL_PARAMETER));
			}
		}
		/**
		 * Evidence view cards are built on first selection and reused after that. The key
		 * "PANEL_EVIDENCE_VIEW_" plus the name, e.g. "PANEL_EVIDENCE_VIEW_run1", serves as both
		 * map key and card name.
		 */
		public void selectEvidenceData(String evidenceName){
			String evidenceViewKey = PANEL_EVIDENCE_VIEW + "_" + evidenceName;
			EvidenceViewPanel evidenceViewPanel = evidenceViewPaneMap.get(evidenceViewKey);
			if(evidenceViewPanel == null){
				evidenceViewPanel = new EvidenceViewPanel(evidenceName);
				evidenceViewPaneMap.put(evidenceViewKey, evidenceViewPanel);
				mainPanel.add(evidenceViewPanel, evidenceViewKey);
			}

			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, evidenceViewKey);
		}
		/**
		 * Removes the card from the container as well as from the cache, so a later selection
		 * builds a fresh view. Unknown names are ignored.
		 */
		public void deleteEvidenceData(String evidenceName){
			String evidenceViewKey = PANEL_EVIDENCE_VIEW + "_" + evidenceName;

			if(evidenceViewPaneMap.get(evidenceViewKey) == null) return;
			mainPanel.remove(evidenceViewPaneMap.get(evidenceViewKey));
			evidenceViewPaneMap.remove(evidenceViewKey);
		}
		public void selectExecSql(){
			CardLayout cl = (CardLayout)(mainPanel.getLayout());
			cl.show(mainPanel, PANEL_EXEC_SQL);
			execSqlPanel.refresh();
		}
	}

	/**
	 * Example: prefix PANEL_PARAMETER and a pattern whose hashCode is 12345 give
	 * "PANEL_PARAMETER_12345". A null argument gives null.
	 */
	private String getCardLayoutKey(PatternVO patternVO, String prefix){
		if(patternVO == null || prefix == null)return null;
		return prefix + "_" + patternVO.hashCode();
	}

	//WindowListener
	private class WindowListenerImpl implements WindowListener{
		@Override
		public void windowOpened(WindowEvent e) {}
		@Override
		public void windowIconified(WindowEvent e) {}
		@Override
		public void windowDeiconified(WindowEvent e) {}
		@Override
		public void windowDeactivated(WindowEvent e) {}

		@Override
		public void windowClosing(WindowEvent e) {
			// JFrame applies the default close operation after this listener returns. The
			// operation is therefore reset to exit first, and switched to do-nothing only when the
			// user cancels or the save fails, which keeps the window open.
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			// Trial users get no save prompt, matching their disabled save menus.
			if(CommonVO.getInstance().isDataEdit() && !license.isTrial()){
		        int option = JOptionPane.showConfirmDialog(null, "ファイルは変更されていますが、保存しますか？", "ファイルの保存", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
		        if(option == JOptionPane.CANCEL_OPTION || (option == JOptionPane.YES_OPTION && !save(false))){
					setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
					return;
		        }
			}
			// The connection is closed only after the save prompt, so a cancelled close leaves it
			// open.
			dbClose();

			try(XMLEncoder xmlEncoder = new XMLEncoder(new BufferedOutputStream( new FileOutputStream(APL_CONFIG_FILE_PATH)))){
				// The current work file path is stored so the next start can reopen it. This is
				// whatever the singleton holds, including null after the Close menu.
				ApplicationConfigVO.getInstance().setLastReadFilePath(CommonVO.getInstance().getConfigFilePath());
	            xmlEncoder.writeObject(ApplicationConfigVO.getInstance());
	        }catch (Exception exception) {
	        	ComUtil.writeException(exception);
			}

			// The temporary evidence folder is removed with its contents. Failures are logged and
			// do not stop the exit.
			File tmpDir = new File(CommonVO.getInstance().getEvidenceOutTempDir());
			if(tmpDir.isDirectory()){
				tmpDir.delete();
				try {
					FileUtils.deleteDirectory(tmpDir);
				} catch (Exception exception) {
					ComUtil.writeException(exception);
				}
			}
		}

		@Override
		public void windowClosed(WindowEvent e) {}
		@Override
		public void windowActivated(WindowEvent e) {}
	}

	/**
	 * Opens a work file. The decoded CommonVO is not installed as a whole; only selected fields
	 * are copied into the current singleton, so the existing WorkVO and its loaded database lists
	 * stay. The edit flag is cleared and evidence is reloaded before the panels are refreshed.
	 * Both Exception and Error failures show a dialog and are logged, and the title is refreshed
	 * in every case.
	 */
	private void init(String filePath){
		try {
			File file = new File(filePath);
			// Directories are rejected here too, which matters because the Open dialog also lets
			// the user pick a folder.
			if (file.exists() == false || file.isFile() == false) {
				JOptionPane.showMessageDialog(null, "前回、読み込んだファイルが存在しません。", "エラー", JOptionPane.ERROR_MESSAGE);
				return;
			}

            CommonVO readCommonVO;
            try(XMLDecoder dec =  new XMLDecoder(new BufferedInputStream(new FileInputStream(filePath)))){
            	readCommonVO = (CommonVO)dec.readObject();
            }

			// The path is recorded only after decoding succeeds, so a failed read leaves the
			// previous path in place.
			CommonVO.getInstance().setConfigFilePath(filePath);
			CommonVO.getInstance().setJdbcInfoVO(readCommonVO.getJdbcInfoVO());
			CommonVO.getInstance().setPatternList(readCommonVO.getPatternList());
			CommonVO.getInstance().setEvidenceOutDir(readCommonVO.getEvidenceOutDir());
			CommonVO.getInstance().setOutConfigVO(readCommonVO.getOutConfigVO());
			CommonVO.getInstance().setDataEdit(false);
			CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(true);

			loadEvidence();
			panelRefresh();
		} catch (Exception e) {
	    	JOptionPane.showMessageDialog(null, "初期化処理に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
	    	ComUtil.writeException(e);
		} catch (Error e) {
	    	JOptionPane.showMessageDialog(null, "初期化処理に失敗しました（致命的エラー）", "エラー", JOptionPane.ERROR_MESSAGE);
	    	ComUtil.writeException(e);
	    }finally{
			setTitle(getFrameTitle());
		}

	}

	private void panelRefresh(){
		mainTreePanel.refreshEnvNode();
		// Rebuilds both tree branches and resets the selection before refreshing the settings and
		// evidence cards, so the right side matches the reloaded singleton.
		mainTreePanel.refreshEvidenceNode();
		mainTreePanel.treeInitSelected();
		envPanel.refresh();
		evidencePanel.refresh();
	}

	/**
	 * Loads tables, synonyms and views from the open connection and makes sure every pattern has
	 * an execution plan entry for each name. It stores the lists in WorkVO, shows the user and URL
	 * in the title, then prunes entries no longer backed by a name.
	 */
	private void initDbInfo(){
		try {
			//テーブル情報の取得
			TableDao tableDao = new TableDao();
			List<TableInfoVO> tableList = tableDao.getTableList();
			for (TableInfoVO tableInfoVO : tableList) {
				addTableExecPlan(tableInfoVO.getTableName());
			}
			CommonVO.getInstance().getWorkVO().setTableList(tableList);

			//シノニム情報の設定
			List<SynomymInfoVO> synomymList = tableDao.getSynonymList();
			for (SynomymInfoVO synonymInfoVO : synomymList) {
				addTableExecPlan(synonymInfoVO.getSynonymName());
			}
			CommonVO.getInstance().getWorkVO().setSynomymList(synomymList);

			//ビュー情報の設定
			List<ViewInfoVO> viewList = tableDao.getViewList();
			for (ViewInfoVO viewInfoVO : viewList) {
				addTableExecPlan(viewInfoVO.getViewName());
			}
			CommonVO.getInstance().getWorkVO().setViewList(viewList);

			JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();
			setTitle(getFrameTitle() + "(" + jdbcInfoVO.getJdbcUser() + " " + jdbcInfoVO.getJdbcUrl() + ")");

			// Must run after the three lists are stored, because the pruning reads them back from
			// WorkVO.
			cleanTableExecPlan();

		} catch (Exception e) {
	    	JOptionPane.showMessageDialog(null, "初期化処理に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
	    	ComUtil.writeException(e);
		}
	}

	private void cleanDbInfo(){
		CommonVO.getInstance().getWorkVO().setTableList(new ArrayList<TableInfoVO>());
		CommonVO.getInstance().getWorkVO().setSynomymList(new ArrayList<SynomymInfoVO>());
		CommonVO.getInstance().getWorkVO().setViewList(new ArrayList<ViewInfoVO>());
	}

	/**
	 * Example: a pattern whose plan map holds EMP, OLD_T and Q1, with only EMP in the database and
	 * Q1 as one of its free SQL names, keeps EMP and Q1 and loses OLD_T. Keys are gathered first
	 * and removed afterwards, because removing from the map while iterating its keySet would throw
	 * ConcurrentModificationException.
	 */
	private void cleanTableExecPlan(){
		List<String> allTableNameList = new ArrayList<String>();
		for(TableInfoVO tableInfoVO:CommonVO.getInstance().getWorkVO().getTableList()){
			allTableNameList.add(tableInfoVO.getTableName());
		}
		for(SynomymInfoVO synomymInfoVO:CommonVO.getInstance().getWorkVO().getSynomymList()){
			allTableNameList.add(synomymInfoVO.getSynonymName());
		}
		for(ViewInfoVO viewInfoVO:CommonVO.getInstance().getWorkVO().getViewList()){
			allTableNameList.add(viewInfoVO.getViewName());
		}

		for(PatternVO patternVO:CommonVO.getInstance().getPatternList()){
			List<String> freeSqlList = new ArrayList<String>();
			for(FreeSqlVO freeSqlVO:patternVO.getFreeSqlList()){
				freeSqlList.add(freeSqlVO.getFreeSqlName());
			}

			List<String> deleteList = new ArrayList<String>();
			for(String key:patternVO.getTableExecPlanMap().keySet()){
				if(allTableNameList.contains(key) || freeSqlList.contains(key)) continue;
				deleteList.add(key);
			}

			for(String key:deleteList){
				patternVO.getTableExecPlanMap().remove(key);
			}
		}
	}

	/**
	 * 証跡ファイルの一括取得を行う
	 */
	private void loadEvidence(){
		// The map is replaced before any check, so a blank or missing folder leaves no evidence
		// from a previous folder behind.
		CommonVO.getInstance().getWorkVO().setEvidenceMap(new HashMap<String, List<TableEvidenceVO>>());
		String path = CommonVO.getInstance().getEvidenceOutDir();
		if(StringUtils.isBlank(path)){return;}

		File dir = new File(path);
		if(!dir.exists() || !dir.isDirectory()){
	    	JOptionPane.showMessageDialog(null, "エビデンスフォルダが見つかりません。","エラー", JOptionPane.ERROR_MESSAGE);
			return;
		}

		File[] files = dir.listFiles();
		for(File file : files){
			// File names must be "evidence_", then exactly 17 digits, then the configured postfix,
			// e.g. evidence_12345678901234567 followed by the postfix. The postfix is inserted
			// into the regular expression unescaped, so any regex characters in it keep their
			// meaning.
			if(!file.getName().matches("(evidence_)[0-9]{17}(" + ApplicationConfigVO.getInstance().getEvidencePostfix() + ")")){continue;}

			try{
				// The zip flag picks the reader: raw bytes expanded by ComUtil.expandObject, or
				// otherwise an XMLDecoder.
				if(ApplicationConfigVO.getInstance().getEvidenceZipFlag()){
					byte[] bytes = ComUtil.readByteAll(file.getPath());
					List<TableEvidenceVO> recordList = (List<TableEvidenceVO>)ComUtil.expandObject(bytes);
					// Each file is keyed by the key value of its first record. An empty list
					// throws here and is reported like any unreadable file, and a later file with
					// the same key replaces an earlier one.
					CommonVO.getInstance().getWorkVO().getEvidenceMap().put(recordList.get(0).getKeyValue(), recordList);
				}else{
		            try(XMLDecoder dec =  new XMLDecoder(new BufferedInputStream(new FileInputStream(file.getPath())))){
		            	List<TableEvidenceVO> recordList = (List<TableEvidenceVO>)dec.readObject();
		            	CommonVO.getInstance().getWorkVO().getEvidenceMap().put(recordList.get(0).getKeyValue(), recordList);
		            }
				}

			}catch (Exception e) {
		    	// A bad file is only reported in a dialog, not logged, and the loop goes on with
		    	// the next file.
		    	JOptionPane.showMessageDialog(null, file.getPath() + "の読み込みに失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Adds an empty plan only where a pattern has none for the name, so plans already configured
	 * are kept. With no patterns, nothing happens.
	 */
	private void addTableExecPlan(String key){
		for(PatternVO patternVO : CommonVO.getInstance().getPatternList()){
			if(patternVO.getTableExecPlanMap().get(key) == null){
				TableExecPlanVO tableExecPlanVO = new TableExecPlanVO();
				tableExecPlanVO.setTableName(key);
				patternVO.getTableExecPlanMap().put(key, tableExecPlanVO);
			}
		}

	}
	private void createMenuBar(){
		JMenuBar menubar = new JMenuBar();
		JMenu menu =  new JMenu("ファイル");
		menubar.add(menu);

		JMenuItem openMenu = new JMenuItem("開く");
		openMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Any answer other than Yes, including closing the dialog, keeps the edits and
				// cancels opening.
				if(CommonVO.getInstance().isDataEdit()){
			        int option = JOptionPane.showConfirmDialog(null, "ファイルは変更されていますが、内容を破棄しますか？", "編集内容の破棄", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			        if(option != JOptionPane.YES_OPTION){return;}
				}

				JFileChooser filechooser = new JFileChooser(CommonVO.getInstance().getConfigFilePath());
		        filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		        int selected = filechooser.showOpenDialog(null);
		        if (selected == JFileChooser.APPROVE_OPTION){
		        	File file = filechooser.getSelectedFile();
		        	// The chosen file is passed through ComUtil.getRelativePath before being
		        	// opened and stored.
		        	String filePath = ComUtil.getRelativePath(null, file.getAbsolutePath());
		        	init(filePath);
		        } else if (selected == JFileChooser.CANCEL_OPTION){
		          return;
		        } else if (selected == JFileChooser.ERROR_OPTION){
		        	return;
		        }
			}
        });
		JMenuItem saveMenu = new JMenuItem("保存");
		saveMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save(false);
			}
        });
		JMenuItem newSaveMenu = new JMenuItem("別名で保存");
		newSaveMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save(true);
			}
        });
		JMenuItem closeMenu = new JMenuItem("閉じる");
		closeMenu.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				close();
			}
        });

		menu.add(openMenu);
		menu.addSeparator();

		menu.add(saveMenu);
		menu.add(newSaveMenu);
		menu.addSeparator();

		menu.add(closeMenu);

		// Trial mode disables all four file actions.
		if(license.isTrial()){
			openMenu.setEnabled(false);
			saveMenu.setEnabled(false);
			newSaveMenu.setEnabled(false);
			closeMenu.setEnabled(false);
		}

		setJMenuBar(menubar);
	}

	/**
	 * Clears the current work file. Unsaved edits are offered for saving, and Cancel or a failed
	 * save stops here. The connection is then rolled back and closed, and a new empty CommonVO
	 * replaces the singleton before the panels and title are refreshed.
	 */
	private void close(){
		if(CommonVO.getInstance().isDataEdit()){
	        int option = JOptionPane.showConfirmDialog(null, "ファイルは変更されていますが、保存しますか？", "ファイルの保存" , JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
	        if(option == JOptionPane.CANCEL_OPTION || (option == JOptionPane.YES_OPTION && !save(false))){
	        	return;
	        }
		}

		dbClose();

		CommonVO newInstance = new CommonVO();
		CommonVO.changeInstance(newInstance);
		CommonVO.getInstance().getWorkVO().setEvidencePanelTableRefreshFlag(true);
		panelRefresh();
		setTitle(getFrameTitle());
	}

	/**
	 * Example: a licensed user with ./conf/a.xml open gets FRAME_TITLE + " Pro " + FRAME_VERSION +
	 * " [a.xml]". With no file open and neither licensed nor trial, the title is only FRAME_TITLE
	 * + FRAME_VERSION.
	 */
	private String getFrameTitle(){
		String sfix = "";
		if(license.isLicense()){
			sfix = " Pro ";
		}else if(license.isTrial()){
			sfix = " Pro（試用中） ";
		}

		String fileName ="";
		String filePath = CommonVO.getInstance().getConfigFilePath();
		if (filePath != null){
			File file = new File(filePath);
			fileName = file.getName();
		}
    	if(!StringUtils.isEmpty(fileName)){
    		fileName = " [" + fileName + "]";
    	}
		return FRAME_TITLE + sfix + FRAME_VERSION + fileName;
	}

	private void dbClose(){
		try{
	        JdbcInfoVO jdbcInfoVO = CommonVO.getInstance().getJdbcInfoVO();

	        if(jdbcInfoVO.getConnection() != null){
	        	// Rolling back before closing discards any uncommitted changes. Errors are logged,
	        	// and the transaction flag is cleared regardless.
	        	jdbcInfoVO.getConnection().rollback();
	        	jdbcInfoVO.getConnection().close();
	        }
		}catch(Exception exception){
			ComUtil.writeException(exception);
		}
		CommonVO.getInstance().getWorkVO().setDbTransactionFlag(false);
	}

	/**
	 * commonVOを保存する
	 * Connectionは一時的にCommonVOから除去する
	 * @return 成功したかどうか
	 */
	private boolean save(boolean forceOpenFlag){
        // A dialog is shown when no file is set yet or for save-as, and cancelling returns false
        // without changing the path. The new path is recorded before writing, so it stays even if
        // the write fails.
        if(CommonVO.getInstance().getConfigFilePath() == null || forceOpenFlag){
    		JFileChooser filechooser = new JFileChooser(CommonVO.getInstance().getConfigFilePath());
			filechooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			int selected = filechooser.showSaveDialog(null);
			if (selected != JFileChooser.APPROVE_OPTION){
	        	return false;
	        }

			File file = filechooser.getSelectedFile();
			String filePath = ComUtil.getRelativePath(null, file.getAbsolutePath());
			CommonVO.getInstance().setConfigFilePath(filePath);
        }

		Connection con = CommonVO.getInstance().getJdbcInfoVO().getConnection();
		WorkVO work = CommonVO.getInstance().getWorkVO();
		try{
			CommonVO.getInstance().getJdbcInfoVO().setConnection(null);
			// WorkVO is detached as well, so the live database lists and evidence are not written
			// into the file. The finally block puts both back whether or not the write succeeds.
			CommonVO.getInstance().setWorkVO(null);

			try(XMLEncoder xmlEncoder = new XMLEncoder(new BufferedOutputStream( new FileOutputStream(CommonVO.getInstance().getConfigFilePath())))){
            	xmlEncoder.writeObject(CommonVO.getInstance());
			}

            // The edit flag is cleared only on a successful write. The return value lets the close
            // paths abort when saving fails.
            CommonVO.getInstance().setDataEdit(false);
		}catch(Exception ex){
	    	JOptionPane.showMessageDialog(null, "ファイルの保存に失敗しました", "エラー", JOptionPane.ERROR_MESSAGE);
	    	ComUtil.writeException(ex);
	    	return false;
		}finally{
			CommonVO.getInstance().getJdbcInfoVO().setConnection(con);
			CommonVO.getInstance().setWorkVO(work);
		}
		return true;
	}

	/**
	 * Static so main can check the license before the frame exists.
	 */
	public static LicenseUtil getLicense() {
		return license;
	}
}
