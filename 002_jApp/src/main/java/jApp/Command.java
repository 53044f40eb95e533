package jApp;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * A tool bound to a document. The document's views send their mouse and key events to the
 * document's current command, and paint its feedback in device space over the drawing. init and
 * terminate run when the command becomes or stops being the current one.
 */
public abstract class Command {

	/** Private: subclasses may declare their own, narrower m_Document. */
	private Document m_Doc;
	private String m_Name;
	private Icon m_Icon;

	public Command(Document document, String name, Icon icon) {
		m_Doc = document;
		m_Name = name;
		m_Icon = icon;
	}

	public Document getDocument() {
		return m_Doc;
	}

	public String getName() {
		return m_Name;
	}

	public Icon getIcon() {
		return m_Icon;
	}

	public String getToolTipText() {
		return m_Name;
	}

	/**
	 * The view the last mouse or key event came from; else the mouse view or first view of the
	 * document's active window.
	 */
	public DocumentView getView() {
		DocumentView v = m_Doc.m_EventView;
		if (v != null && v.getWindow() != null)
			return v;
		DocumentWindow w = m_Doc.getActiveWindow();
		if (w == null)
			return null;
		if (w.getMouseView() != null)
			return w.getMouseView();
		return w.getViews().isEmpty() ? null : w.getViews().getFirst();
	}

	public void init() {
	}

	public void terminate() {
	}

	/** Paints the feedback; g is in device space. */
	public void paint(Graphics2D g, DocumentView view) {
	}

	public void updateFeedback() {
		m_Doc.updateFeedback();
	}

	public void clearFeedback() {
	}

	public void mouseMoved(MouseEvent e) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	protected void addItemsToRightClick(Document document, JPopupMenu popupMenu) {
	}
}
