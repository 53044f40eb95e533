package jApp;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * The application: its identity and document type from the properties resource beside the
 * subclass (<SimpleName>.properties: id, shortName, version, copyright, documentClass, extension,
 * description, defaultTemplate), the preference Variables kept in <base>.prefs, the open documents
 * and the New/Open actions. The constructor only reads; run() starts the application.
 */
public abstract class Application {

	private static Icon s_NullIcon;
	private static int s_MenuMask = -1;

	private Properties m_Properties = new Properties();
	private LinkedList<String> m_Files = new LinkedList<String>();
	private LinkedList<Document> m_Documents = new LinkedList<Document>();
	private Document m_ActiveDocument;
	/** Preference variables by name; values read from the file wait here until their variable is added. */
	private Hashtable<String, Variable> m_Variables = new Hashtable<String, Variable>();
	Variable m_LatestFile;
	private FileType m_FileType;
	private FileFilter m_FileFilter;
	private JFileChooser m_FileChooser;
	private Action m_AboutAction, m_PreferencesAction;

	protected boolean m_OnLaunchOpenLatestFile = false;
	/** Also open a new document when a latest file was opened. */
	protected boolean m_OnLaunchOpenNewFile = false;

	private Action m_NewAction = new MenuAction("New", menuKey(KeyEvent.VK_N)) {
		public void actionPerformed() {
			newDocument();
		}
	};

	private Action m_OpenAction = new MenuAction("Open...", menuKey(KeyEvent.VK_O)) {
		public void actionPerformed() {
			JFileChooser chooser = getDocumentFileChooser();
			if (chooser.showOpenDialog(getActiveWindow()) == JFileChooser.APPROVE_OPTION && chooser.getSelectedFile() != null)
				open(chooser.getSelectedFile().getPath());
		}
	};

	/** "-noconsole" and "-developmode" are skipped, the other arguments are files to open. */
	public Application(String[] args) {
		for (String arg : args)
			if (!arg.equals("-noconsole") && !arg.equals("-developmode"))
				m_Files.add(arg);
		Class<?> app = getClass();
		while (app.isAnonymousClass())
			app = app.getSuperclass();
		try (InputStream in = app.getResourceAsStream(app.getSimpleName() + ".properties")) {
			if (in != null)
				m_Properties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		File prefs = new File(getApplicationFileNameBase() + ".prefs");
		if (prefs.isFile()) {
			// Every stored name gets a placeholder variable that holds its value until addVariable.
			Hashtable<String, Variable> stored = new Hashtable<String, Variable>() {
				public synchronized boolean containsKey(Object key) {
					if (!super.containsKey(key))
						put((String) key, new Variable());
					return true;
				}
			};
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(prefs))) {
				Variable.readVariables(in, stored);
			} catch (Exception e) {
				e.printStackTrace();
			}
			m_Variables.putAll(stored);
		}
		m_LatestFile = addVariable("LATEST_FILE", new Variable(""));
	}

	/** Start: look and feel, About/Preferences actions, MacStuff on macOS, templates, init, documents. */
	public void run() {
		setLookAndFeel();
		m_AboutAction = createAboutMenuAction();
		m_PreferencesAction = createPreferencesMenuAction();
		if (inMacOS())
			MacStuff.setUp(this);
		installTemplates();
		initApplication();
		openDocuments();
		initialized();
		if (m_Documents.isEmpty() && !inMacOS())
			exit();
	}

	protected void setLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void installTemplates() {
	}

	protected void initApplication() {
	}

	/** The files named as arguments; else the latest file (if wanted) and/or a new document. */
	protected void openDocuments() {
		for (String f : m_Files)
			open(f);
		if (!m_Files.isEmpty())
			return;
		if (m_OnLaunchOpenLatestFile && new File(m_LatestFile.stringValue()).isFile())
			open(m_LatestFile.stringValue());
		if (m_Documents.isEmpty() || m_OnLaunchOpenNewFile)
			newDocument();
	}

	protected void initialized() {
	}

	public Action createAboutMenuAction() {
		return null;
	}

	public Action createPreferencesMenuAction() {
		return null;
	}

	public Action getAboutMenuAction() {
		return m_AboutAction;
	}

	public Action getPreferencesMenuAction() {
		return m_PreferencesAction;
	}

	// ---------------------------------------------------------------- identity and files

	private String property(String key, String def) {
		return m_Properties.getProperty(key, def);
	}

	public String getApplicationID() {
		return property("id", getClass().getSimpleName().replace("Application", ""));
	}

	public String getShortName() {
		return property("shortName", getApplicationID());
	}

	public String getVersion() {
		return property("version", "1.0");
	}

	/** Lines separated by "/". */
	public String getCopyright() {
		return property("copyright", "");
	}

	/** <user.home>/.<id>; the preferences are <base>.prefs. */
	public String getApplicationFileNameBase() {
		return System.getProperty("user.home") + File.separator + "." + getApplicationID();
	}

	public FileType getFileType() {
		if (m_FileType == null)
			m_FileType = new FileType(property("extension", ".dat"), null, 7, property("description", getShortName()), null);
		return m_FileType;
	}

	/** Copies in to path unless that file exists. */
	public void installFile(String path, InputStream in) {
		if (in == null)
			return;
		try (InputStream i = in) {
			File f = new File(path);
			if (!f.exists())
				Files.copy(i, f.toPath());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Templates are installed beside the base, in the user's home folder. */
	public void installTemplate(String name, InputStream in) {
		installFile(getTemplateFile(name).getPath(), in);
	}

	public File getTemplateFile(String name) {
		return new File(new File(getApplicationFileNameBase()).getParentFile(), name);
	}

	public JFileChooser getFileChooser() {
		if (m_FileChooser == null) {
			File latest = new File(m_LatestFile.stringValue());
			m_FileChooser = new JFileChooser(latest.getParentFile());
		}
		return m_FileChooser;
	}

	/** getFileChooser() with the document type's filter. */
	JFileChooser getDocumentFileChooser() {
		if (m_FileFilter == null)
			m_FileFilter = getFileType().getFileFilter();
		JFileChooser chooser = getFileChooser();
		chooser.addChoosableFileFilter(m_FileFilter);
		chooser.setFileFilter(m_FileFilter);
		return chooser;
	}

	// ---------------------------------------------------------------- preferences

	/** Registers a preference variable; a value stored for its name is applied to it. */
	public <V extends Variable> V addVariable(String name, V variable) {
		Variable old = m_Variables.put(name, variable);
		if (old != null && old != variable && old.getValue() != null
				&& (variable.getValue() == null || variable.getValue().getClass() == old.getValue().getClass()))
			variable.setValue(old.getValue());
		return variable;
	}

	public void savePreferences() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getApplicationFileNameBase() + ".prefs"))) {
			Variable.writeVariables(out, m_Variables);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- documents

	public LinkedList<Document> getDocuments() {
		return m_Documents;
	}

	public Document getActiveDocument() {
		return m_ActiveDocument;
	}

	public void setActiveDocument(Document document) {
		m_ActiveDocument = document;
	}

	public Frame getActiveWindow() {
		return m_ActiveDocument == null ? null : m_ActiveDocument.getActiveWindow();
	}

	/** Makes an empty document of the documentClass property, by its (Application) constructor. */
	protected Document createDocument() throws Exception {
		try {
			return (Document) Class.forName(property("documentClass", null)).getConstructor(Application.class).newInstance(this);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	/** A new untitled document in a window, read from the default template when installed. */
	public Document newDocument() {
		try {
			Document doc = createDocument();
			File template = getTemplateFile(property("defaultTemplate", "Default" + getFileType().getExtension()));
			if (template.isFile()) {
				try {
					doc.read(template);
				} catch (Exception e) {
					e.printStackTrace();
					doc = createDocument();
				}
			}
			doc.openWindow();
			return doc;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Reads the file into a new document, then shows it in a window. */
	public Document openDocument(File file) throws Exception {
		Document doc = createDocument();
		doc.setFile(file);
		doc.read(file);
		doc.openWindow();
		m_LatestFile.setValue(file.getPath());
		return doc;
	}

	/** Fronts the document already open on that file unless reopen, else opens it. */
	public Document tryOpenOldDocument(String path, boolean reopen) throws Exception {
		File file = new File(path).getAbsoluteFile();
		for (Document doc : m_Documents) {
			if (!reopen && file.equals(doc.getFile()) && doc.getActiveWindow() != null) {
				doc.getActiveWindow().toFront();
				return doc;
			}
		}
		return openDocument(file);
	}

	/** Opens a file; a failure gives an error message and no window. */
	private void open(String path) {
		try {
			tryOpenOldDocument(path, false);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(getActiveWindow(), "Could not open " + path + ":\n" + e, getShortName(),
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** The last window of the document closed: off macOS, the last document ends the program. */
	void documentClosed(Document document) {
		m_Documents.remove(document);
		if (m_ActiveDocument == document)
			m_ActiveDocument = m_Documents.isEmpty() ? null : m_Documents.getLast();
		if (m_Documents.isEmpty() && !inMacOS())
			exit();
	}

	/** Closes every document (asking to save the dirty ones), then exits; false when one stays open. */
	public boolean tryExit() {
		for (Document doc : new LinkedList<Document>(m_Documents)) {
			try {
				if (!doc.tryClose())
					return false;
			} catch (Exception e) {
				doc.reportException(e);
				return false;
			}
		}
		exit();
		return true;
	}

	/** Saves the preferences and ends the program. */
	protected void exit() {
		savePreferences();
		System.exit(0);
	}

	// ---------------------------------------------------------------- windows and menus

	public void updateWindowsMenu() {
		LinkedList<DocumentWindow> list = new LinkedList<DocumentWindow>();
		for (Document doc : m_Documents)
			list.addAll(doc.getWindows());
		for (DocumentWindow w : list)
			w.updateWindowsMenu(list);
	}

	public void addNewItemsToFileMenu(JMenu menu) {
		menu.add(m_NewAction);
	}

	public void addOpenItemsToFileMenu(JMenu menu) {
		menu.add(m_OpenAction);
	}

	/** File associations are not supported: a disabled action. */
	public Action getRegisterFileAssociationsAction(boolean install) {
		Action a = new MenuAction(install ? "Install" : "Uninstall") {
			public void actionPerformed() {
			}
		};
		a.setEnabled(false);
		return a;
	}

	public void showInfoMessage(String message, String title) {
		JOptionPane.showMessageDialog(getActiveWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);
	}

	/** Keeps at least 100 pixels of a window placed at p on the screen. */
	public Point ensureWindowOnScreen(Point p) {
		Rectangle b = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		return new Point(Math.max(b.x, Math.min(p.x, b.x + b.width - 100)), Math.max(b.y, Math.min(p.y, b.y + b.height - 100)));
	}

	public static void centerWindow(Window window) {
		window.setLocationRelativeTo(null);
	}

	public static boolean inMacOS() {
		return System.getProperty("os.name", "").toLowerCase().startsWith("mac");
	}

	public static boolean isFileAssociationsEnabled() {
		return false;
	}

	public static JMenu newMenu(String title) {
		return new JMenu(title);
	}

	/** A blank 16x16 icon, to line up menu items. */
	public static Icon getNullIcon() {
		if (s_NullIcon == null)
			s_NullIcon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		return s_NullIcon;
	}

	/** The key with the platform's menu shortcut modifier. */
	static KeyStroke menuKey(int keyCode) {
		if (s_MenuMask < 0) {
			try {
				s_MenuMask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			} catch (Exception e) {
				s_MenuMask = InputEvent.CTRL_DOWN_MASK;
			}
		}
		return KeyStroke.getKeyStroke(keyCode, s_MenuMask);
	}
}
