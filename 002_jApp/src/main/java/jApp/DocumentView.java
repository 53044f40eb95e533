package jApp;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * A view onto its window's document. World coordinates map to the device through the centre, zoom
 * (pixels per unit) and rotation, with y flipped. The drawing is painted into a regen buffer, which
 * causeRegen marks stale; the current command's feedback is painted over it on every repaint.
 * Mouse and key events go to the document's current command.
 */
public class DocumentView extends JPanel {

	private static final Command NO_COMMAND = new Command(null, null, null) {};

	private DocumentWindow m_Window;
	private Point2d m_Center = new Point2d();
	private double m_Zoom = 1.0;
	private double m_Rotation = 0.0;
	private BufferedImage m_Buffer;
	private boolean m_RegenNeeded = true;

	public DocumentView() {
		setFocusable(true);
		MouseAdapter mouse = new MouseAdapter() {
			public void mouseMoved(MouseEvent e) {
				command().mouseMoved(e);
			}

			public void mouseDragged(MouseEvent e) {
				command().mouseDragged(e);
			}

			public void mousePressed(MouseEvent e) {
				requestFocusInWindow();
				command().mousePressed(e);
			}

			public void mouseReleased(MouseEvent e) {
				command().mouseReleased(e);
			}

			public void mouseClicked(MouseEvent e) {
				command().mouseClicked(e);
			}

			public void mouseEntered(MouseEvent e) {
				if (m_Window != null) m_Window.setMouseView(DocumentView.this);
				updateFeedback();
			}

			public void mouseExited(MouseEvent e) {
				if (hasMouse()) m_Window.setMouseView(null);
				updateFeedback();
			}
		};
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				command().keyPressed(e);
			}

			public void keyTyped(KeyEvent e) {
				command().keyTyped(e);
			}
		});
	}

	/** The document's current command (else one that does nothing); this view becomes the one its events come from. */
	private Command command() {
		Document doc = getDocument();
		if (doc == null || doc.getCommand() == null)
			return NO_COMMAND;
		doc.m_EventView = this;
		return doc.getCommand();
	}

	public void setWindow(DocumentWindow window) {
		m_Window = window;
	}

	public DocumentWindow getWindow() {
		return m_Window;
	}

	public Document getDocument() {
		return m_Window == null ? null : m_Window.getDocument();
	}

	public boolean hasMouse() {
		return m_Window != null && m_Window.getMouseView() == this;
	}

	public Point2d getCenter() {
		return new Point2d(m_Center);
	}

	public double getZoom() {
		return m_Zoom;
	}

	public double getRotation() {
		return m_Rotation;
	}

	public void setView(Point2d center, double zoom, double rotation) {
		m_Center = new Point2d(center);
		m_Zoom = zoom;
		m_Rotation = rotation;
		causeRegen();
	}

	/** Centres the rectangle and zooms so that it fills the view at the current rotation. */
	public void fitToView(Rectangle2d r) {
		java.awt.geom.Rectangle2D b = AffineTransform.getRotateInstance(m_Rotation)
				.createTransformedShape(r.asRectangle2D()).getBounds2D();
		double zoom = Math.min(Math.max(getWidth(), 1) / Math.max(b.getWidth(), 1e-9),
				Math.max(getHeight(), 1) / Math.max(b.getHeight(), 1e-9));
		setView(new Point2d((r.x1 + r.x2) / 2, (r.y1 + r.y2) / 2), zoom, m_Rotation);
	}

	/** World to device. */
	public Transform2d getViewTransform() {
		Transform2d t = new Transform2d();
		t.translate(getWidth() / 2.0, getHeight() / 2.0);
		t.scale(m_Zoom, -m_Zoom);
		t.rotate(m_Rotation);
		t.translate(-m_Center.x, -m_Center.y);
		return t;
	}

	/** Device to world. */
	public AffineTransform getInverseViewTransform() {
		try {
			return getViewTransform().createInverse();
		} catch (NoninvertibleTransformException e) {
			return new AffineTransform();
		}
	}

	public Point2d viewToWorld(Point p) {
		java.awt.geom.Point2D w = getInverseViewTransform().transform(p, null);
		return new Point2d(w.getX(), w.getY());
	}

	/** Draws the image unscaled at the device position of p, moved by (dx, dy). g is in device space. */
	public static void paintIcon(Graphics2D g, DocumentView view, Point2d p, BufferedImage image, int dx, int dy) {
		Point2d d = view.getViewTransform().transform(p);
		g.drawImage(image, (int) Math.round(d.x) + dx, (int) Math.round(d.y) + dy, null);
	}

	public void causeRegen() {
		m_RegenNeeded = true;
		repaint();
	}

	public void updateFeedback() {
		repaint();
	}

	public void disposeRegenBuffer() {
		if (m_Buffer != null)
			m_Buffer.flush();
		m_Buffer = null;
	}

	public void resize() {
		disposeRegenBuffer();
		causeRegen();
	}

	/** Paints the document; g2 already holds the world to device transform. */
	protected void paintDocument(Graphics2D g2) {
	}

	protected void paintComponent(Graphics g) {
		int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
		if (m_Buffer == null || m_Buffer.getWidth() != w || m_Buffer.getHeight() != h) {
			GraphicsConfiguration gc = getGraphicsConfiguration();
			m_Buffer = gc != null ? gc.createCompatibleImage(w, h) : new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			m_RegenNeeded = true;
		}
		if (m_RegenNeeded) {
			m_RegenNeeded = false;
			Graphics2D b = m_Buffer.createGraphics();
			b.setColor(getBackground());
			b.fillRect(0, 0, w, h);
			b.transform(getViewTransform());
			paintDocument(b);
			b.dispose();
		}
		g.drawImage(m_Buffer, 0, 0, null);
		Document doc = getDocument();
		if (doc != null && doc.getCommand() != null) {
			Graphics2D g2 = (Graphics2D) g.create();
			doc.getCommand().paint(g2, this);
			g2.dispose();
		}
	}
}
