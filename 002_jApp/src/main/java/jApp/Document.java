/*
 * Several paths run through the document. Menu actions call the cut, copy, paste and delete hooks
 * and then updateActions, and listeners on the Undoer, the selection and the clipboard also call
 * updateActions, so enabled states follow every change. Saving goes from save or saveAs through
 * chooseFile to write, which renders the content into memory and, when kept, adopts the file and
 * clears the Undoer so the document is clean. Closing goes through confirmClose and then
 * removeWindow; when the last window goes, the current command is terminated and the application
 * is told. updateActions does nothing until the first window is added.
 */
package jApp;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.KeyEvent;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A document: its file, windows, variables, Undoer (which keeps the dirty state), selection, current
 * command and clipboard, and the File and Edit menu actions. Subclasses read and write the content
 * and make the windows.
 */
public abstract class Document {

	/**
	 * Shared by all documents and only ever increased, so an untitled number is never handed out
	 * twice.
	 */
	private static int s_Untitled;

	private Application m_Application;
	private File m_File;
	/**
	 * Zero means no untitled number has been taken yet; getTitle assigns one the first time it is
	 * asked while there is no file.
	 */
	private int m_Number;
	/**
	 * Order matters: getActiveWindow falls back to the first window when none is activated.
	 */
	private LinkedList<DocumentWindow> m_Windows = new LinkedList<DocumentWindow>();
	/**
	 * Keyed by name, so adding a name again replaces the earlier variable; Hashtable throws on a
	 * null name or variable.
	 */
	private Hashtable<String, Variable> m_Variables = new Hashtable<String, Variable>();
	private Selection m_Selection;
	private Command m_Command;
	/**
	 * Per-document clipboard handed out by getClipboard; its flavor changes re-enable or disable
	 * Paste through updateActions.
	 */
	private ProxyClipboard m_Clipboard = new ProxyClipboard();
	/** The view the last mouse or key event came from (Command.getView). */
	DocumentView m_EventView;

	/**
	 * Holds the dirty state: read and a kept write clear it, which makes the document clean.
	 */
	public Undoer m_Undoer;

	/**
	 * Built lazily by their getters, so each getter returns the same Action every time.
	 */
	private Action m_UndoAction, m_RedoAction, m_PrintAction;

	/**
	 * Each edit action runs its hook and then updateActions, because the hook may change the
	 * selection or what can be pasted.
	 */
	private Action m_CutAction = new MenuAction("Cut", Application.menuKey(KeyEvent.VK_X)) {
		public void actionPerformed() {
			cut();
			updateActions();
		}
	};

	private Action m_CopyAction = new MenuAction("Copy", Application.menuKey(KeyEvent.VK_C)) {
		public void actionPerformed() {
			copy();
			updateActions();
		}
	};

	private Action m_PasteAction = new MenuAction("Paste", Application.menuKey(KeyEvent.VK_V)) {
		public void actionPerformed() {
			paste();
			updateActions();
		}
	};

	private Action m_DeleteAction = new MenuAction("Delete", KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0)) {
		public void actionPerformed() {
			delete();
			updateActions();
		}
	};

	/**
	 * No updateActions here: a successful write calls setFile, which refreshes the actions.
	 */
	private Action m_SaveAction = new MenuAction("Save", Application.menuKey(KeyEvent.VK_S)) {
		public void actionPerformed() {
			save();
		}
	};

	private Action m_SaveAsAction = new MenuAction("Save As...") {
		public void actionPerformed() {
			saveAs();
		}
	};

	private Action m_SaveCopyAction = new MenuAction("Save Copy...") {
		public void actionPerformed() {
			saveCopy();
		}
	};

	private Action m_RevertAction = new MenuAction("Revert") {
		public void actionPerformed() {
			try {
				// Only a dirty document asks first; a clean one reverts at once, and a failed read
				// is shown in a dialog.
				if (!isDirty() || showConfirmDialog("Drop the changes to " + getTitle() + "?", "Revert",
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					revert();
			} catch (Exception e) {
				reportException(e);
			}
		}
	};

	private Action m_CloseAction = new MenuAction("Close", Application.menuKey(KeyEvent.VK_W)) {
		public void actionPerformed() {
			if (getActiveWindow() != null)
				getActiveWindow().close();
		}
	};

	private Action m_ExitAction = new MenuAction("Exit", Application.menuKey(KeyEvent.VK_Q)) {
		public void actionPerformed() {
			getApplication().tryExit();
		}
	};

	/** The Undoer is made here from getSelection(), so a subclass's getSelection must make its selection lazily. */
	public Document(Application app) {
		m_Application = app;
		// Field initialisers have already run, so the clipboard exists here; getSelection creates
		// the selection on demand for the Undoer.
		m_Undoer = new Undoer(getSelection(), 50);
		// One listener serves both the Undoer and the selection, so an undo step or a selection
		// change refreshes the enabled states.
		ChangeListener update = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				updateActions();
			}
		};
		m_Undoer.addChangeListener(update);
		getSelection().addChangeListener(update);
		// Clipboard content can change what canPaste reports, so Paste is re-checked.
		m_Clipboard.addFlavorListener(new FlavorListener() {
			public void flavorsChanged(FlavorEvent e) {
				updateActions();
			}
		});
	}

	public Application getApplication() {
		return m_Application;
	}

	public FileType getFileType() {
		return m_Application.getFileType();
	}

	public File getFile() {
		return m_File;
	}

	/** Also retitles the windows. */
	public void setFile(File file) {
		m_File = file;
		for (DocumentWindow w : m_Windows)
			w.setTitle(getTitle());
		updateActions();
	}

	public String getTitle() {
		// The file name wins; otherwise a number is taken lazily. Example: if two untitled
		// documents are asked for titles in turn they become Untitled 1 and Untitled 2, and a
		// document given a file first never takes a number.
		if (m_File != null)
			return m_File.getName();
		if (m_Number == 0)
			m_Number = ++s_Untitled;
		return "Untitled " + m_Number;
	}

	protected abstract void readFrom(InputStream in) throws Exception;

	protected abstract void writeTo(OutputStream out) throws Exception;

	protected abstract DocumentWindow createWindow();

	/** Reads the file into this document; the result is clean, with no undo history. */
	public void read(File file) throws Exception {
		// try-with-resources closes the stream even when readFrom throws; in that case the
		// exception propagates and the undo history is not cleared.
		try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
			readFrom(in);
		}
		m_Undoer.clear();
	}

	/** Makes a window, adds it and shows it. */
	public void openWindow() {
		DocumentWindow w = createWindow();
		// The window joins m_Windows before its init and showing, so getActiveWindow and
		// updateActions can already see it.
		addWindow(w);
		w.initDocumentWindow();
		w.setVisible(true);
	}

	/** The first window joins the document to the application's list. */
	public void addWindow(DocumentWindow window) {
		m_Windows.add(window);
		// The check keeps a second window from listing the document twice.
		if (!m_Application.getDocuments().contains(this))
			m_Application.getDocuments().add(this);
		// Adding any window makes this the application's active document.
		m_Application.setActiveDocument(this);
		updateActions();
	}

	public LinkedList<DocumentWindow> getWindows() {
		return m_Windows;
	}

	public DocumentWindow getActiveWindow() {
		for (DocumentWindow w : m_Windows)
			if (w.isActivated())
				return w;
		// No activated window gives the first one; no windows gives null.
		return m_Windows.isEmpty() ? null : m_Windows.getFirst();
	}

	public KeyStroke getNextWindowShortcut() {
		return Application.menuKey(KeyEvent.VK_BACK_QUOTE);
	}

	/** Closing the last window asks to save a dirty document first. */
	public boolean tryCloseWindow(DocumentWindow window) throws Exception {
		// Only the last window prompts; with two or more open the window closes at once. A refused
		// prompt leaves the window open and returns false.
		if (m_Windows.size() <= 1 && !confirmClose())
			return false;
		removeWindow(window);
		return true;
	}

	/** Asks to save a dirty document, then closes all its windows. */
	public boolean tryClose() throws Exception {
		if (!confirmClose())
			return false;
		// A copy is walked because removeWindow removes from m_Windows.
		for (DocumentWindow w : new LinkedList<DocumentWindow>(m_Windows))
			removeWindow(w);
		return true;
	}

	private boolean confirmClose() {
		if (!isDirty())
			return true;
		int r = showConfirmDialog("Save the changes to " + getTitle() + "?", "Close", JOptionPane.YES_NO_CANCEL_OPTION);
		// No closes without saving; Yes closes only when the save succeeds, so cancelling the file
		// chooser keeps the document open; Cancel or a dismissed dialog gives false.
		return r == JOptionPane.NO_OPTION || (r == JOptionPane.YES_OPTION && save());
	}

	private void removeWindow(DocumentWindow window) {
		m_Windows.remove(window);
		window.dispose();
		// Only the last window ends the command and hands the document back to the application.
		if (m_Windows.isEmpty()) {
			if (m_Command != null)
				m_Command.terminate();
			m_Application.documentClosed(this);
		}
		// Runs for every removal, so the Window menus drop the closed window.
		m_Application.updateWindowsMenu();
	}

	public boolean isDirty() {
		return m_Undoer.isDirty();
	}

	/** Ends the current change as one undo step named name. */
	public void markDirty(String name) {
		// causeRegen follows so every view redraws from the changed content.
		m_Undoer.markDirty(name);
		causeRegen();
	}

	public void causeRegen() {
		// Marks each window's drawing stale; updateFeedback only repaints the command overlay over
		// the cached drawing.
		for (DocumentWindow w : m_Windows)
			w.causeRegen();
	}

	public void updateFeedback() {
		for (DocumentWindow w : m_Windows)
			w.updateFeedback();
	}

	public Selection getSelection() {
		if (m_Selection == null)
			m_Selection = new Selection();
		return m_Selection;
	}

	public Command getCommand() {
		return m_Command;
	}

	public void setCommand(Command command) {
		// Setting the same command again does nothing, so it is not terminated and re-inited. The
		// old command ends before the new one starts, and a null command just ends the old one.
		if (command == m_Command)
			return;
		if (m_Command != null)
			m_Command.terminate();
		m_Command = command;
		if (command != null)
			command.init();
		updateFeedback();
	}

	public void addItemsToRightClick(JPopupMenu popupMenu) {
		if (m_Command != null)
			m_Command.addItemsToRightClick(this, popupMenu);
	}

	public void addVariable(String name, Variable variable) {
		// Undoer and Selection are built before any variable is added, so variables play no part
		// in construction.
		m_Variables.put(name, variable);
	}

	/**
	 * The first argument is not used.
	 */
	public void addVariable(Object ignored, String name, Variable variable) {
		addVariable(name, variable);
	}

	public Hashtable<String, Variable> getVariables() {
		return m_Variables;
	}

	public Clipboard getClipboard() {
		return m_Clipboard;
	}

	protected void cut() {
	}

	protected void copy() {
	}

	protected void paste() {
	}

	protected void delete() {
	}

	/**
	 * With this default Paste stays disabled unless a subclass overrides it.
	 */
	protected boolean canPaste() {
		return false;
	}

	/** Refreshes the enabled states and the Window menus; nothing before the first window. */
	protected void updateActions() {
		// The constructor's listeners can fire before any window exists; this return keeps those
		// calls harmless.
		if (m_Windows.isEmpty())
			return;
		// An empty selection disables Cut, Copy and Delete; Revert needs a file. Save, Save As,
		// Undo and Redo are not touched here.
		boolean sel = !getSelection().isEmpty();
		m_CutAction.setEnabled(sel);
		m_CopyAction.setEnabled(sel);
		m_DeleteAction.setEnabled(sel);
		m_PasteAction.setEnabled(canPaste());
		m_RevertAction.setEnabled(m_File != null);
		m_Application.updateWindowsMenu();
	}

	public Action getUndoAction() {
		// The Undoer makes the Action, so its enabled state is left to the Undoer.
		if (m_UndoAction == null)
			m_UndoAction = m_Undoer.createUndoAction("Undo", null, Application.menuKey(KeyEvent.VK_Z));
		return m_UndoAction;
	}

	public Action getRedoAction() {
		if (m_RedoAction == null)
			m_RedoAction = m_Undoer.createRedoAction("Redo", null, Application.menuKey(KeyEvent.VK_Y));
		return m_RedoAction;
	}

	public Action getCutAction() {
		return m_CutAction;
	}

	public Action getCopyAction() {
		return m_CopyAction;
	}

	public Action getPasteAction() {
		return m_PasteAction;
	}

	public Action getDeleteAction() {
		return m_DeleteAction;
	}

	public Action getSaveAction() {
		return m_SaveAction;
	}

	public Action getSaveAsAction() {
		return m_SaveAsAction;
	}

	public Action getSaveCopyAction() {
		return m_SaveCopyAction;
	}

	public Action getRevertAction() {
		return m_RevertAction;
	}

	public Action getCloseAction() {
		return m_CloseAction;
	}

	public Action getExitAction() {
		return m_ExitAction;
	}

	/** Disabled when getDocumentPrinter() gives null. */
	public Action getPrintAction() {
		if (m_PrintAction == null) {
			m_PrintAction = new MenuAction("Print...", Application.menuKey(KeyEvent.VK_P)) {
				public void actionPerformed() {
					try {
						tryPrint(getDocumentPrinter(), true, true);
					} catch (Exception e) {
						reportException(e);
					}
				}
			};
			// The enabled state is decided once, on the first call; each print asks
			// getDocumentPrinter again.
			m_PrintAction.setEnabled(getDocumentPrinter() != null);
		}
		return m_PrintAction;
	}

	public Printable getDocumentPrinter() {
		return null;
	}

	/** Runs before a print from the menu, e.g. to show print options; false cancels. */
	protected boolean preparePrint() {
		return true;
	}

	/** Prints through a PrinterJob (as Pageable when the printer is one); false when not printed. */
	public boolean tryPrint(Printable printer, boolean prepare, boolean showDialog) throws Exception {
		// A null printer or a refused preparePrint returns false before any job exists.
		if (printer == null || (prepare && !preparePrint()))
			return false;
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setJobName(getTitle());
		// A Pageable printer gives the job its own pages and formats; otherwise the job drives a
		// single Printable.
		if (printer instanceof Pageable)
			job.setPageable((Pageable) printer);
		else
			job.setPrintable(printer);
		// Cancelling the print dialog returns false; errors from print propagate to the caller.
		if (showDialog && !job.printDialog())
			return false;
		job.print();
		return true;
	}

	/** Saves to the file, or asks for one; false when not saved. */
	public boolean save() {
		// A document with no file goes through the chooser, as Save As.
		return m_File == null ? saveAs() : write(m_File, true);
	}

	public boolean saveAs() {
		File f = chooseFile();
		return f != null && write(f, true);
	}

	/** Writes to a chosen file, leaving this document's file and dirty state as they are. */
	public boolean saveCopy() {
		File f = chooseFile();
		return f != null && write(f, false);
	}

	/**
	 * A document with no file has nothing to revert to.
	 */
	public void revert() throws Exception {
		if (m_File == null)
			return;
		// Cleared before reading so nothing stays selected from the old content; read then clears
		// the undo history and causeRegen redraws.
		getSelection().clear();
		read(m_File);
		causeRegen();
	}

	/** Writes into memory first, so a failed write leaves the file whole. */
	private boolean write(File file, boolean keep) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			writeTo(out);
			Files.write(file.toPath(), out.toByteArray());
		} catch (Exception e) {
			// The error is shown and false returned, so save, saveAs and confirmClose see the
			// failure.
			reportException(e);
			return false;
		}
		// Only a kept write adopts the file: setFile retitles the windows, the cleared Undoer
		// marks it clean and the path becomes the application's latest file.
		if (keep) {
			setFile(file);
			m_Undoer.clear();
			m_Application.m_LatestFile.setValue(file.getPath());
		}
		return true;
	}

	private File chooseFile() {
		// The chooser is shared through the application; the current file is preselected when
		// there is one.
		JFileChooser chooser = m_Application.getDocumentFileChooser();
		if (m_File != null)
			chooser.setSelectedFile(m_File);
		if (chooser.showSaveDialog(getActiveWindow()) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null)
			return null;
		File f = chooser.getSelectedFile();
		String ext = getFileType().getExtension();
		// A missing extension is appended, e.g. with the extension ".txt" a chosen "notes" becomes
		// "notes.txt".
		if (!f.getName().endsWith(ext))
			f = new File(f.getPath() + ext);
		// Only an existing file other than the document's own asks to be replaced; File.equals
		// compares path names.
		if (f.exists() && !f.equals(m_File) && showConfirmDialog(f.getName() + " exists. Replace it?", "Save",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return null;
		return f;
	}

	public int showConfirmDialog(String message, String title, int optionType) {
		// Centred on the active window, or on a default frame when there is none.
		return JOptionPane.showConfirmDialog(getActiveWindow(), message, title, optionType);
	}

	public void reportException(Exception e) {
		e.printStackTrace();
		// The message falls back to toString when the exception has none, so the dialog is never
		// blank.
		JOptionPane.showMessageDialog(getActiveWindow(), e.getMessage() != null ? e.getMessage() : e.toString(),
				getTitle(), JOptionPane.ERROR_MESSAGE);
	}
}
