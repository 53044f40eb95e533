package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

/**
 * Base of a selection tool. A press first hit-tests the handles (paintHandles into a HitDetector;
 * not on the later presses of a multiple click, whose handles the earlier press put up), then
 * picks the topmost object of getIterator() by hit-painting it; without a hit it starts a box
 * select. A click selects the picked object (shift adds it), a click on empty space clears the
 * selection, dragging a picked object runs dragStart (given the press event)/dragPerformed/dragEnd, and a right click shows
 * the popup filled by addItemsToRightClick.
 */
public abstract class AbstractSelectionCommand<D extends Document> extends Command implements ChangeListener {

	/** Hit radius in pixels. */
	private static final int R = 3;
	private static final int NONE = 0, PENDING = 1, DRAGGING = 2, BOX = 3;

	protected D m_Document;
	private int m_ClickCount;
	private Object m_PickedObject;
	private int m_Mode = NONE;
	private Point m_PressPoint, m_CurrentPoint;
	private MouseEvent m_PressEvent;
	private JPopupMenu m_Popup;

	public AbstractSelectionCommand(D document, String name) {
		this(document, name, null);
	}

	public AbstractSelectionCommand(D document, String name, Icon icon) {
		super(document, name, icon);
		m_Document = document;
	}

	protected abstract Iterable<? extends Selectable> getIterator();

	protected void paintHandles(Graphics2D g, Transform2d tm, HitDetector hitTest) {
	}

	protected void handleClicked(MouseEvent e, Object object, Object handle) {
	}

	protected void dragStart(MouseEvent e) {
	}

	protected void dragPerformed(MouseEvent e) {
	}

	protected void dragEnd(boolean succesful) {
	}

	public void doubleClicked(MouseEvent e) {
	}

	public int getClickCount() {
		return m_ClickCount;
	}

	public Object getPickedObject() {
		return m_PickedObject;
	}

	public Selection getSelection() {
		return m_Document.getSelection();
	}

	/** The topmost object of getIterator() (which gives the topmost first) under p, or null. */
	protected Selectable pick(DocumentView view, Point p) {
		HitDetector hd = new HitDetector(p, R, view.getViewTransform());
		hd.getGraphics().setStroke(GraphicUtils.DEFAULT_STROKE);
		for (Selectable s : getIterator()) {
			Graphics2D g = (Graphics2D) hd.getGraphics().create();
			s.paint(g);
			g.dispose();
			if (hd.hitDetect(s, null))
				break;
		}
		return (Selectable) hd.getHitObject();
	}

	@SuppressWarnings("unchecked")
	public void mousePressed(MouseEvent e) {
		DocumentView view = getView();
		m_ClickCount = e.getClickCount();
		m_PressPoint = m_CurrentPoint = e.getPoint();
		m_PressEvent = e;
		m_Mode = NONE;
		if (view == null)
			return;
		Selection selection = getSelection();
		if (SwingUtilities.isRightMouseButton(e)) {
			Selectable s = pick(view, e.getPoint());
			if (s != null && !s.isSelected()) {
				selection.restoreSelection(new LinkedList<Selectable>());
				selection.add(s);
			}
			if (m_Popup == null)
				m_Popup = new JPopupMenu();
			addItemsToRightClick(m_Document, m_Popup);
			if (m_Popup.getComponentCount() > 0)
				m_Popup.show(e.getComponent(), e.getX(), e.getY());
			return;
		}
		HitDetector hd = new HitDetector(e.getPoint(), R, new Transform2d());
		paintHandles(hd.getGraphics(), view.getViewTransform(), hd);
		if (hd.getHitHandle() != null && m_ClickCount == 1) {
			handleClicked(e, hd.getHitObject(), hd.getHitHandle());
			return;
		}
		Selectable s = pick(view, e.getPoint());
		m_PickedObject = s;
		if (s != null) {
			if (!s.isSelected()) {
				if (!e.isShiftDown())
					selection.restoreSelection(new LinkedList<Selectable>());
				selection.add(s);
			}
			if (m_ClickCount == 2)
				doubleClicked(e);
			m_Mode = PENDING;
		} else {
			if (!e.isShiftDown())
				selection.clear();
			m_Mode = BOX;
		}
		updateFeedback();
	}

	public void mouseDragged(MouseEvent e) {
		m_CurrentPoint = e.getPoint();
		if (m_Mode == PENDING && m_CurrentPoint.distance(m_PressPoint) > R) {
			m_Mode = DRAGGING;
			dragStart(m_PressEvent);
		}
		if (m_Mode == DRAGGING)
			dragPerformed(e);
		if (m_Mode == BOX)
			updateFeedback();
	}

	@SuppressWarnings("unchecked")
	public void mouseReleased(MouseEvent e) {
		if (m_Mode == DRAGGING)
			dragEnd(true);
		DocumentView view = getView();
		Rectangle box = getBox();
		if (m_Mode == BOX && view != null && box.width > R && box.height > R) {
			LinkedList<Selectable> enclosed = new LinkedList<Selectable>();
			Transform2d tf = view.getViewTransform();
			for (Selectable s : getIterator()) {
				Rectangle2d r = s.getExtents(tf, true);
				if (r.x1 >= box.x && r.y1 >= box.y && r.x2 <= box.getMaxX() && r.y2 <= box.getMaxY())
					enclosed.add(s);
			}
			getSelection().addAll(enclosed);
		}
		m_Mode = NONE;
		updateFeedback();
	}

	private Rectangle getBox() {
		Rectangle box = new Rectangle(m_PressPoint == null ? new Point() : m_PressPoint);
		if (m_CurrentPoint != null)
			box.add(m_CurrentPoint);
		return box;
	}

	protected void setBoxSelectLineStyle(Graphics2D g) {
		g.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 3, 3 }, 0));
		g.setColor(Color.BLACK);
	}

	/** Draws the select box (device space) and the handles. */
	public void paint(Graphics2D g, DocumentView view) {
		if (m_Mode == BOX && view == getView()) {
			Graphics2D g2 = (Graphics2D) g.create();
			setBoxSelectLineStyle(g2);
			g2.draw(getBox());
			g2.dispose();
		}
		paintHandles(g, view.getViewTransform(), null);
	}
}
