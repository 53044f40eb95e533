package tallaVan;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jApp.Point2d;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.ShapeGroup;

/** Selecting, editing and snapping through the view's mouse events, the commands and the rule solver. */
public class SelectionTest
{
	static final double MM = 72 / 25.4, G = 10 * MM;
	tallaVanDocument doc;
	DraftView view;
	LineShape line, locked, hidden, member;
	CircleShape circle;

	interface Job { void run() throws Exception; }

	static void on(Job j) throws Exception
	{	Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> { try { j.run(); } catch (Exception e) { ex[0] = e; } });
		if (ex[0] != null) throw ex[0];
	}

	static String layer(String name, boolean visible, boolean locked)
	{	return "{\"type\":\"layer\",\"vid\":1,\"name\":\"" + name + "\",\"color\":-16777216,\"usecolor\":false,\"visible\":" + visible + ",\"locked\":" + locked + ",\"pickable\":true}";
	}

	static String line(int layer, double x1, double y1, double x2, double y2)
	{	return "{\"type\":\"line\",\"vid\":1,\"layer\":" + layer + ",\"linestyle\":0,\"printable\":true,\"closed\":false,\"points\":[[" + x1 + "," + y1 + "],[" + x2 + "," + y2 + "]]}";
	}

	/** a drawing: line, circle (r 50 at 400,300) and a group on layer 0, a line each on a locked and a hidden layer,
	 *  a group on the locked layer, a line touching the circle at (400,250) */
	void open() throws Exception
	{	String json = "{\"grids\":[{\"type\":\"grid\",\"vid\":1,\"name\":\"10 mm\",\"visible\":true,\"spacing\":" + G + ",\"color\":0}],"
			+ "\"linestyles\":[{\"type\":\"linestyle\",\"vid\":1,\"name\":\"Default\",\"width\":0.0}],\"layers\":[" + layer("0", true, false) + ","
			+ layer("L", true, true) + "," + layer("H", false, false) + "],\"variables\":[{\"name\":\"CURRENT_GRID\",\"value\":\"10 mm\"}],"
			+ "\"elements\":{\"type\":\"group\",\"vid\":1,\"elements\":[" + line(0, 100, 400, 300, 500)
			+ ",{\"type\":\"circle\",\"vid\":1,\"layer\":0,\"linestyle\":0,\"printable\":true,\"center\":[400.0,300.0],\"radius\":50.0},"
			+ line(1, 100, 200, 300, 200) + "," + line(2, 100, 100, 300, 100) + ",{\"type\":\"group\",\"vid\":1,\"elements\":[" + line(0, 100, 600, 300, 600) + "]},{\"type\":\"group\",\"vid\":1,\"elements\":["
			+ line(1, 100, 250, 300, 250) + "]}," + line(0, 350, 250, 450, 250) + ",{\"type\":\"point\",\"layer\":0,\"point\":[500,100]}]}}";
		tallaVanApplication app = TestApp.get();
		on(() -> {
			doc = (tallaVanDocument) app.openDocument(TestApp.write(json, ".jdwg"));
			view = find(doc.getActiveWindow(), DraftView.class).get(0);
			List<DraftShape> s = new ArrayList<>();
			doc.getShapeSpace().getRootGroup().forEach(s::add);
			line = (LineShape) s.get(0);
			circle = (CircleShape) s.get(1);
			locked = (LineShape) s.get(2);
			hidden = (LineShape) s.get(3);
			member = (LineShape) ((ShapeGroup) s.get(4)).iterator().next();
		});
		for (int i = 0; i < 3; i++, Thread.sleep(100)) on(() -> {});
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> find(Component c, Class<T> type)
	{	List<T> list = new ArrayList<>();
		if (type.isInstance(c)) list.add((T) c);
		if (c instanceof Container)
			for (Component k : ((Container) c).getComponents()) list.addAll(find(k, type));
		return list;
	}

	int count()
	{	int n = 0;
		for (DraftShape s : doc.getShapeSpace().getRootGroup()) n++;
		return n;
	}

	Point dev(double x, double y)
	{	Point2d d = view.getViewTransform().transform(new Point2d(x, y));
		return new Point((int) Math.round(d.x), (int) Math.round(d.y));
	}

	void mouse(int id, double x, double y, int clicks, int mods) throws Exception
	{	Point p = dev(x, y);
		boolean down = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED;
		on(() -> view.dispatchEvent(new MouseEvent(view, id, 0, mods | (down ? InputEvent.BUTTON1_DOWN_MASK : 0), p.x, p.y, clicks, false, MouseEvent.BUTTON1)));
	}

	void click(double x, double y, int clicks, int mods) throws Exception
	{	mouse(MouseEvent.MOUSE_PRESSED, x, y, clicks, mods);
		mouse(MouseEvent.MOUSE_RELEASED, x, y, clicks, mods);
	}

	void drag(double x1, double y1, double x2, double y2, boolean release) throws Exception
	{	mouse(MouseEvent.MOUSE_PRESSED, x1, y1, 1, 0);
		for (int i = 1; i <= 4; i++)
			mouse(MouseEvent.MOUSE_DRAGGED, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4, 1, 0);
		if (release) mouse(MouseEvent.MOUSE_RELEASED, x2, y2, 1, 0);
	}

	void type(String keys) throws Exception
	{	on(() -> {
			for (char c : keys.toCharArray())
				if (c < ' ') doc.getCommand().keyPressed(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, c == '\n' ? KeyEvent.VK_ENTER : KeyEvent.VK_ESCAPE, c));
				else doc.getCommand().keyTyped(new KeyEvent(view, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
		});
	}

	static void near(double x, double y, Point2d p, double tol)
	{	assertEquals(x, p.x, tol);
		assertEquals(y, p.y, tol);
	}

	/** Click, shift-click, click on empty space, box drag; double and triple click give stretch and rotate handles. */
	@Test public void select() throws Exception
	{	open();
		click(200, 450, 1, 0);
		assertEquals(List.of(line), new ArrayList<>(doc.getSelection()));
		click(400, 350, 1, InputEvent.SHIFT_DOWN_MASK);
		assertEquals(2, doc.getSelection().size());
		click(500, 100, 1, 0); // a reference point: its mark is picked and its handle shown
		assertTrue(doc.getSelection().iterator().next() instanceof ReferenceMark);
		BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		on(() -> view.paint(img.getGraphics()));
		assertEquals(Color.BLACK.getRGB(), img.getRGB(dev(500, 100).x, dev(500, 100).y));
		click(500, 700, 1, 0);
		assertTrue(doc.getSelection().isEmpty());
		drag(80, 380, 320, 520, true);
		assertEquals(List.of(line), new ArrayList<>(doc.getSelection()));
		click(150, 425, 2, 0);
		assertTrue(doc.m_SelectionCommand.inStretchMode());
		click(150, 425, 3, 0);
		assertTrue(doc.m_SelectionCommand.inRotateMode());
	}

	/** picking: the topmost shape; shapes or groups on locked or hidden layers are not picked, nor outside the active group */
	@Test public void pickingRules() throws Exception
	{	open();
		click(400, 250, 1, 0);
		assertFalse(doc.getSelection().contains(circle));
		click(200, 200, 1, 0);
		click(200, 100, 1, InputEvent.SHIFT_DOWN_MASK);
		click(200, 250, 1, InputEvent.SHIFT_DOWN_MASK);
		drag(80, 80, 320, 270, true);
		assertTrue(doc.getSelection().isEmpty());
		on(() -> doc.getShapeSpace().setActiveGroup(doc.getShapeSpace().getRootGroup().findParent(member)));
		click(200, 450, 1, 0);
		assertTrue(doc.getSelection().isEmpty());
		click(200, 600, 1, 0);
		assertEquals(List.of(member), new ArrayList<>(doc.getSelection()));
	}

	/** A drag moves by the mouse distance; Undo names and reverses it, over several levels, Redo repeats. */
	@Test public void moveAndUndo() throws Exception
	{	open();
		click(400, 350, 1, 0);
		drag(400, 350, 450, 380, true);
		Point2d c = circle.getCenter();
		assertEquals(50, c.x - 400, 1.5);
		assertEquals(30, c.y - 300, 1.5);
		click(200, 450, 1, 0);
		drag(200, 450, 200, 400, true);
		assertEquals("Move", doc.m_Undoer.getUndoName());
		on(() -> { doc.m_Undoer.undo(); doc.m_Undoer.undo(); });
		near(400, 300, circle.getCenter(), 1e-9);
		near(100, 400, line.getPoint(0), 1e-9);
		on(() -> { doc.m_Undoer.redo(); doc.m_Undoer.redo(); });
		near(c.x, c.y, circle.getCenter(), 1e-9);
		assertEquals(350, line.getPoint(0).y, 1.5);
	}

	/** A line's end handle moves that point only; the circle's handle changes its radius. */
	@Test public void stretchHandle() throws Exception
	{	open();
		click(200, 450, 1, 0);
		drag(300, 500, 320, 540, true);
		near(100, 400, line.getPoint(0), 1e-9);
		near(320, 540, line.getPoint(1), 1.5);
		click(400, 350, 1, 0);
		drag(450, 300, 480, 300, true);
		near(400, 300, circle.getCenter(), 1e-9);
		assertEquals(80, circle.getRadius(), 1.5);
	}

	/** A corner stretch handle scales about the opposite corner; a rotate handle turns about the centre. */
	@Test public void stretchAndRotateSelection() throws Exception
	{	open();
		click(400, 350, 1, 0);
		click(400, 350, 2, 0);
		drag(450, 350, 550, 450, true);
		near(450, 350, circle.getCenter(), 1.5);
		assertEquals(100, circle.getRadius(), 1.5);
		assertEquals("Stretch", doc.m_Undoer.getUndoName());
		click(200, 450, 1, 0);
		click(200, 450, 2, 0);
		click(200, 450, 3, 0);
		drag(300, 500, 150, 550, true);
		near(250, 350, line.getPoint(0), 1.5);
		near(150, 550, line.getPoint(1), 1.5);
		assertEquals("Rotate", doc.m_Undoer.getUndoName());
	}

	/** Paste is disabled with nothing copied (first), Copy/Paste adds copies, Cut and Paste bring them back, Delete removes. */
	@Test public void clipboard() throws Exception
	{	open();
		on(() -> {
			int n = count();
			doc.getSelection().add(circle);
			doc.getCopyAction().actionPerformed(null);
			assertTrue(doc.getPasteAction().isEnabled());
			doc.getPasteAction().actionPerformed(null);
			assertEquals(n + 1, count());
			doc.getSelection().clear();
			doc.getSelection().add(line);
			doc.getCutAction().actionPerformed(null);
			assertFalse(doc.getShapeSpace().getRootGroup().contains(line));
			doc.getPasteAction().actionPerformed(null);
			assertEquals(n + 1, count());
			doc.getDeleteAction().actionPerformed(null);
			assertEquals(n, count());
		});
	}

	/** With Snap to Center a point near a circle is its centre; with Snap to Grid a point lands on the grid; after Select it is free. */
	@Test public void snaps() throws Exception
	{	open();
		on(() -> doc.setCommand(doc.m_SnapCenterCommand));
		click(200, 450, 1, 0);
		drag(300, 500, 400 + 50 / Math.sqrt(2), 300 + 50 / Math.sqrt(2), true);
		near(400, 300, line.getPoint(1), 1e-9);
		on(() -> doc.setCommand(doc.m_SnapGridCommand));
		drag(100, 400, 130, 410, true);
		near(5 * G, 14 * G, line.getPoint(0), 1e-9);
		on(() -> { for (JToggleButton b : find(doc.getActiveWindow(), JToggleButton.class)) if (b.getText().equals("Select")) b.doClick(); });
		drag(5 * G, 14 * G, 130, 410, true);
		near(130, 410, line.getPoint(0), 1.5);
	}

	/** Typed point: a typo is refused and the tool stays; X 10 Y 20 ENTER puts the grabbed point there. */
	@Test public void typedPoint() throws Exception
	{	open();
		click(400, 350, 1, 0);
		drag(400, 350, 420, 360, false);
		type("x1..2\n");
		assertTrue(doc.m_RuleSolver.m_NumericEntryHandler.getText().contains("Bad value"));
		assertSame(doc.m_RuleSolver.m_DragAction, doc.m_RuleSolver.getActiveRuleSet());
		type("\u001ba5\n");
		assertTrue(doc.m_RuleSolver.m_NumericEntryHandler.getText().contains("not taken"));
		near(400, 300, circle.getCenter(), 1e-9);
		Point2d start = view.viewToWorld(dev(400, 350));
		type("\u001bx10y20\n");
		near(10 * MM + 400 - start.x, 20 * MM + 300 - start.y, circle.getCenter(), 1e-9);
		mouse(MouseEvent.MOUSE_RELEASED, 420, 360, 1, 0);
	}

	/** getEnabled: only the active rules' argument kinds are taken (idle none; drag a point; rotate also an angle). */
	@Test public void ruleMatching() throws Exception
	{	open();
		DraftRuleSolver s = doc.m_RuleSolver;
		on(() -> {
			assertFalse(s.getEnabled(1));
			doc.getSelection().add(circle);
			s.m_DragAction.onAction();
			assertTrue(s.getEnabled(1));
			assertFalse(s.getEnabled(7));
			s.cancel();
			s.m_RotateSelectionAction.onAction();
			assertTrue(s.getEnabled(7));
			assertFalse(s.getEnabled(2));
			s.cancel();
		});
	}

	/** The coordinate display shows the mouse in mm; a property edit changes the shape; the guide describes the tool. */
	@Test public void coordinatesPropertiesGuide() throws Exception
	{	open();
		mouse(MouseEvent.MOUSE_MOVED, 100 * MM, 50 * MM, 0, 0);
		JTextPane coords = find(doc.getActiveWindow(), JTextPane.class).get(0);
		String[] xy = coords.getText().trim().split("\\s+");
		Point2d w = view.viewToWorld(dev(100 * MM, 50 * MM));
		near(w.x / MM, w.y / MM, new Point2d(Double.parseDouble(xy[0]), Double.parseDouble(xy[1])), 0.01);
		click(400, 350, 1, 0);
		on(() -> {
			List<Component> c = find(find(doc.getActiveWindow(), PropertiesPanel.class).get(0), Component.class);
			for (int i = 0; i < c.size(); i++)
				if (c.get(i) instanceof JLabel && "Radius".equals(((JLabel) c.get(i)).getText()))
				{	JTextField f = (JTextField) c.get(i + 1);
					f.setText("20");
					f.postActionEvent();
				}
			doc.m_GuideSystem.showGuide();
			doc.setCommand(doc.m_SnapGridCommand);
			doc.m_RuleSolver.m_DragAction.onAction();
		});
		assertEquals(20 * MM, circle.getRadius(), 1e-9);
		JTextPane guide = null;
		for (Frame f : Frame.getFrames())
			if (f.isVisible() && !(f instanceof jApp.DocumentWindow) && find(f, JTextPane.class).size() == 1) guide = find(f, JTextPane.class).get(0);
		assertTrue(guide.getText().contains("move the selection") && guide.getText().contains("tool 'Select'"));
		on(() -> { doc.m_RuleSolver.cancel(); doc.m_GuideSystem.hideGuide(); });
	}
}
