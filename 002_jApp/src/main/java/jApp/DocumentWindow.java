/*
 * Presents a Document in a Swing frame that holds an ordered list of DocumentView objects and
 * forwards regeneration and feedback requests to them. The constructor positions the window, picks
 * an icon and routes close and activation events back to the document and application, so closing
 * can be vetoed and the application learns which document is active. createMenuBar assembles File,
 * Edit, subclass menus, Window and Help from overridable hook methods, mostly filled with the
 * document's actions. The Window menu is not built here: the application passes in the current
 * window list through updateWindowsMenu, which keeps one check-box item per window in step with
 * it.
 */
package jApp;

import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class DocumentWindow extends JFrame {

	/** Back link to the document object that this is a window onto */
	private Document m_Document;

    public Application getApplication(){
		return m_Document.getApplication();
	}

    /** Collection of views. */
	private LinkedList<DocumentView> m_Views = new LinkedList<DocumentView>();

    /** Window's menubar */
	private JMenuBar m_MenuBar;

	/** Is this window active? */
	private boolean m_Activated = false;
	
	/** Menu listing recently opened files */
	private JMenu m_RecentFilesMenu;
	
	/** Menu to list other opened files */
	private JMenu m_WindowsMenu;

	/**
	 * View currently under the mouse, set package-internally through setMouseView; null until a
	 * view sets it.
	 */
	private DocumentView m_CurrentMouseView;
	
	void setMouseView(DocumentView vw){ m_CurrentMouseView= vw;};
	
	public DocumentView getMouseView(){ return m_CurrentMouseView;};

	public boolean isActivated(){ return m_Activated; };

    public Document getDocument(){
		return m_Document;
	}

    /**
     * The back link is set before the view joins the list, and insertion order is the order in
     * which causeRegen and updateFeedback reach the views.
     */
    public void addView(DocumentView vw){
		vw.setWindow(this);
		m_Views.addLast(vw);
	}

    /**
     * The view is taken out of the list before its back link is cleared, so no pass over m_Views
     * sees a view whose window is null.
     */
    public void removeView(DocumentView vw){
		m_Views.remove(vw);
		vw.setWindow(null);
	}

	public void causeRegen(){
		for(DocumentView vw : m_Views){
			vw.causeRegen();
		}
	}

	public void updateFeedback(){
		for(DocumentView vw : m_Views){
			vw.updateFeedback();
		}
	}

	/**
	 * Raising the topmost modal dialog whenever this frame is activated keeps the dialog from
	 * being hidden behind the document window.
	 */
	private void activateModalDialogs(){
		ModalDialog dialog = ModalDialog.getTopModalDialog();
		if (dialog != null)
			dialog.toFront();
	}

	/**
	 * Only activation changes the application's active document; deactivation leaves it as it is,
	 * but both refresh the Windows menus so the check marks move.
	 */
	private void activate(boolean activate){

		m_Activated = activate;
		if (activate) {
			getApplication().setActiveDocument(m_Document);
		}
		getApplication().updateWindowsMenu();
	}
	
	/**
	 * Centers first, then cascades 20 pixels down and right from the active document's active
	 * window if there is one, e.g. a window at (100, 50) puts this one at (120, 70).
	 */
	public void defaultPosition() {
		Application.centerWindow(this);
		Document doc = getApplication().getActiveDocument();
		if (doc != null) {
			DocumentWindow wnd = doc.getActiveWindow();
			if (wnd != null) {
				Point p = wnd.getBounds().getLocation();
				p.x += 20;
				p.y += 20;
				setLocation(p);
			}
		}

	}
	
	public JMenuBar createMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(createFileMenu());
		menuBar.add(createEditMenu());
		addMenusToMenuBar(menuBar);
		// Until this assignment runs, m_WindowMenu is null and updateWindowsMenu returns without
		// doing anything.
		menuBar.add(m_WindowMenu= createWindowMenu());
		// Records how many fixed items the Window menu has before any per-window entries are
		// added.
		m_WindowMenuSize = m_WindowMenu.getItemCount();
		menuBar.add(createHelpMenu());
		return menuBar;
	}
	
	protected void setWindowIcon() {
		String appname = getApplication().getApplicationID();
		// FileType guarantees a leading dot, so substring(1) strips it: ".txt" gives "txt", and
		// application ID "demo" then looks for "demo-doc-txt.png" first.
		String filetype = m_Document.getFileType().getExtension().substring(1);
		// The icon resources are looked for sequentially as
		// appName-doc-<ext>.png, appName-wnd.gif, appName-app.png
		// relative to the application class, in this order.
		String iconname1 = appname+"-doc-"+filetype+".png";
		String iconname2 = appname+"-wnd"+".gif";
		String iconname3 = appname+"-app"+".png";
		// Class.getResource resolves these plain names relative to the package of the
		// application's concrete class.
		Class source = getApplication().getClass();
		URL icon = source.getResource(iconname1);
		if(icon==null) icon = source.getResource(iconname2);
		if(icon==null) icon = source.getResource(iconname3);
		if(icon!=null)
		{
		    setIconImage(new ImageIcon(icon).getImage());
		}
		else
		{
			// When none of the three resources exists, the frame keeps its default icon and the
			// names tried are logged.
			System.err.println("Could not load from class '" + source + "'  any of resources:");
			System.err.println("   '" + iconname1 + "'");
			System.err.println("   '" + iconname2 + "'");
			System.err.println("   '" + iconname3 + "'");
		}
	}

	/**
	 * Cascades 32 pixels from the application's active window when it is visible; otherwise starts
	 * from (20, 20), giving (52, 52), and the application then adjusts the point so the window
	 * stays on screen.
	 */
	protected void initiallyPositionWindow()
	{
		Point location = new Point(20, 20);
		Frame activeWindow = m_Document.getApplication().getActiveWindow();
		if (activeWindow != null && activeWindow.isVisible())
			location = activeWindow.getLocationOnScreen();
		location = new Point(location.x + 32, location.y + 32);
		setLocation(getApplication().ensureWindowOnScreen(location));
	}
	

	public DocumentWindow(Document document){
		super();

		// Must be assigned before positioning and icon lookup, since both reach the application
		// through the document.
		m_Document= document;

		initiallyPositionWindow();
		setWindowIcon();
		final DocumentWindow me=this;

		// With DO_NOTHING_ON_CLOSE, the close box only reaches close() through windowClosing, so
		// the document decides whether the frame actually goes away.
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);

		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter(){

			@Override
			public void windowClosing(WindowEvent e){
				me.close();
			}

			@Override
			public void windowActivated(WindowEvent e){
				// Activation runs first, so the active document is already updated when the modal
				// dialog is raised and the clipboard flavors are refreshed.
				me.activate(true);
				me.activateModalDialogs();

				// Trigger an update of the flavors in the Edit menu for document
				// pasting.
				if (m_Document.getClipboard() instanceof ProxyClipboard)
					((ProxyClipboard)m_Document.getClipboard()).fireFlavorsChanged();
			}

			@Override
			public void windowDeactivated(WindowEvent e){
				me.activate(false);
			}
		});
	}

	protected JMenu createFileMenu()
	{
		JMenu fileMenu = Application.newMenu("File");
		getApplication().addNewItemsToFileMenu(fileMenu);
		getApplication().addOpenItemsToFileMenu(fileMenu);
		addCloseItemsToFileMenu(fileMenu);
		addSaveItemsToFileMenu(fileMenu);
		addPrintItemsToFileMenu(fileMenu);

		// The Associations submenu appears only when file associations are enabled and the
		// platform is not macOS, and Exit is likewise omitted on macOS.
		if (Application.isFileAssociationsEnabled() && !Application.inMacOS())
			addAssociationsToFileMenu(fileMenu);

		addOtherItemsToFileMenu(fileMenu);
		if (!Application.inMacOS())
		{
			fileMenu.add(new JSeparator());
			fileMenu.add(m_Document.getExitAction());
		}

		return fileMenu;
	}

	protected void addCloseItemsToFileMenu(JMenu fileMenu)
	{
		fileMenu.add(new JSeparator());
		fileMenu.add(m_Document.getCloseAction());
	}

	protected void addSaveItemsToFileMenu(JMenu fileMenu)
	{
		fileMenu.add(new JSeparator());
		fileMenu.add(m_Document.getSaveAction());
		fileMenu.add(m_Document.getSaveAsAction());
		fileMenu.add(m_Document.getSaveCopyAction());
		fileMenu.add(m_Document.getRevertAction());
	}

	protected void addPrintItemsToFileMenu(JMenu fileMenu)
	{
		fileMenu.add(new JSeparator());
		fileMenu.add(m_Document.getPrintAction());
	}
		
	protected void addAssociationsToFileMenu(JMenu fileMenu)
	{
		fileMenu.add(new JSeparator());
		JMenu associations = Application.newMenu("Associations");
		associations.setIcon(Application.getNullIcon());
		fileMenu.add(associations);
		Action install = getApplication().getRegisterFileAssociationsAction(true);
		Action uninstall = getApplication().getRegisterFileAssociationsAction(false);
		associations.add(install);
		associations.add(uninstall);
	}

	/**
	 * Empty hook for subclasses; it runs after the associations and before the Exit separator.
	 */
	protected void addOtherItemsToFileMenu(JMenu fileMenu)
	{
	}

	protected JMenu createEditMenu()
	{
		JMenu editMenu = Application.newMenu("Edit");
		addUndoItemsToEditMenu(editMenu);
		addCopyPasteItemsToEditMenu(editMenu);
		addOtherItemsToEditMenu(editMenu);

		// A separator and Preferences are added only outside macOS and only when the application
		// supplies a preferences action.
		if (!Application.inMacOS() && getApplication().getPreferencesMenuAction() != null)
		{
			editMenu.add(new JSeparator());
			editMenu.add(getApplication().getPreferencesMenuAction());
		}

		return editMenu;
	}

	protected void addUndoItemsToEditMenu(JMenu editMenu)
	{
		editMenu.add(m_Document.getUndoAction());
		editMenu.add(m_Document.getRedoAction());
	}
	
	protected void addCopyPasteItemsToEditMenu(JMenu editMenu)
	{
		editMenu.add(new JSeparator());
		editMenu.add(m_Document.getCutAction());
		editMenu.add(m_Document.getCopyAction());
		editMenu.add(m_Document.getPasteAction());
	}

	protected void addOtherItemsToEditMenu(JMenu editMenu)
	{
		editMenu.add(new JSeparator());
		editMenu.add(m_Document.getDeleteAction());
	}
	
	protected JMenu createHelpMenu()
	{
		JMenu helpMenu = Application.newMenu("Help");
		addItemsToHelpMenu(helpMenu);

		if (!Application.inMacOS())
			helpMenu.add(getApplication().getAboutMenuAction());

		return helpMenu;
	}

	protected JMenu createWindowMenu()
	{
		JMenu windowMenu = Application.newMenu("Window");
		addItemsToWindowMenu(windowMenu);
		return windowMenu;
	}

	protected void addItemsToHelpMenu(JMenu menu)
	{
	}

	protected void addItemsToWindowMenu(JMenu menu) {

		menu.add(getMaximizeAllAction());
		menu.add(getMaximizeWindowAction());
		menu.add(new JSeparator());

		menu.add(getNextWindowAction());
		menu.add(new JSeparator());
	}

	protected void addMenusToMenuBar(JMenuBar menubar)
	{
	}

	/**
	 * Returns the document's verdict; any exception is reported through the document and counts as
	 * a refused close, so the window stays open.
	 */
	public boolean close(){

		try{
			return m_Document.tryCloseWindow(this);
		}
		catch(Exception exc){
			m_Document.reportException(exc);
		}

		return false;
	}

	/**
	 * Hands out the live list itself, so changes by callers affect which views later receive regen
	 * and feedback calls.
	 */
	public LinkedList<DocumentView> getViews(){ return m_Views; }

	@Override
	public void setVisible(boolean visible) {
		if (visible)
			SplashScreen.closeSplash();

		super.setVisible(visible);
	}

	protected WindowState getWindowState() {
		return new WindowState(this, null);
	}

	private LinkedHashMap<DocumentWindow, JCheckBoxMenuItem> m_WindowMenuItems = new LinkedHashMap<DocumentWindow, JCheckBoxMenuItem>();
	private JMenu m_WindowMenu;
	private int m_WindowMenuSize;

	/**
	 * Runs three passes: adds an item for each window not yet listed, removes items whose window
	 * is no longer in list, then refreshes every item's check state and title. LinkedHashMap keeps
	 * first-seen order, so new windows are appended at the end of the menu.
	 */
	void updateWindowsMenu(LinkedList<DocumentWindow> list) {
		if (m_WindowMenu == null)
			return;

		for (final DocumentWindow window : list) {
			if (!m_WindowMenuItems.containsKey(window)) {
				// Add this menu item.
				final DocumentWindow activateWindow = window;
				// Text starts empty and is filled in by the last pass below.
				JCheckBoxMenuItem item = new JCheckBoxMenuItem("", Application.getNullIcon());
				item.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						activateWindow.toFront();
					}	
				});
				m_WindowMenu.add(item);
				m_WindowMenuItems.put(window, item);
			}
		}

		// Removals are gathered first because removing keys while iterating keySet would throw
		// ConcurrentModificationException.
		LinkedList<DocumentWindow> removeList = new LinkedList<DocumentWindow>();
		for (DocumentWindow window : m_WindowMenuItems.keySet()) {
			if (!list.contains(window))
				removeList.add(window);
		}

		for (DocumentWindow window : removeList) {
			m_WindowMenu.remove(m_WindowMenuItems.get(window));
			m_WindowMenuItems.remove(window);
		}

		for (DocumentWindow window : m_WindowMenuItems.keySet()) {
			JCheckBoxMenuItem item = m_WindowMenuItems.get(window);
			// Each window owns its own menu, so the only checked item is the one for this window;
			// a leading "*" marks a dirty document.
			item.setState(window == this);
			item.setText((window.getDocument().isDirty() ? "*" : "") + window.getTitle());
		}
	}

	/**
	 * Walks the map in menu order, noting this window's index, then raises the next one with
	 * wrap-around: with three windows and this one at index 2, i becomes 3 and wraps to 0. If this
	 * window is not listed, i stays 0 and the second entry is raised.
	 */
	protected Action getNextWindowAction() {
		return new MenuAction("Cycle Through Windows", m_Document.getNextWindowShortcut()) {
			public void actionPerformed() {
				// Bring the window after this one (wrapping around) to the front.
				int n = 0, i = 0;
				DocumentWindow[] windows = new DocumentWindow[m_WindowMenuItems.keySet().size()];
				// An empty map gives a zero-length array, and returning here keeps windows[0] from
				// being indexed.
				if (windows.length < 1)
					return;

				for (DocumentWindow window : m_WindowMenuItems.keySet()) {
					if (window == DocumentWindow.this)
						i = n;
					windows[n++] = window;
				}
				 
				i++;
				if (i >= n) i = 0;

				windows[i].toFront();
			}
		};
	}
	
	protected Action getMaximizeAllAction() {
		return new MenuAction("Maximize All", null) {
			public void actionPerformed() {
				// Covers every window currently listed in this frame's Window menu, not only this
				// one.
				for (DocumentWindow window : m_WindowMenuItems.keySet()) {
					window.setExtendedState(Frame.MAXIMIZED_BOTH);
				}
			}
		};
	}

	protected Action getMaximizeWindowAction() {
		return new MenuAction("Maximize", null) {
			public void actionPerformed() {
				DocumentWindow.this.setExtendedState(Frame.MAXIMIZED_BOTH);
			}
		};
	}
	
	/**
	 * Empty hooks for subclasses; this class does nothing for them.
	 */
	protected void restoreWindow(WindowState state) {

	}
	
	public void initDocumentWindow()
	{
	}

	/**
	 * Right-click items come entirely from the document.
	 */
	public void addItemsToRightClick(JPopupMenu popupMenu) {
		getDocument().addItemsToRightClick(popupMenu);
	}
	
}
