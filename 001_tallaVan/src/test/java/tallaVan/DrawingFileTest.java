/*
 * Checks how a drawing file is opened, drawn, saved, reopened and refused, using the hand-written
 * `shapes.jdwg` resource copied to a temporary file. Every call that touches documents or views
 * runs on the Swing event thread through `edt()`, which hands results and exceptions back to the
 * test thread. Saved output is compared with the original in two ways: as parsed JSON, where the
 * saved file must hold every value of the original, and as text between two documents with window
 * states and log entries stripped. Modal dialogs are answered by a repeating timer from
 * `onDialog()`, which the test must stop after the dialog returns.
 */
package tallaVan;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;
import tallaVan.e2.*;
import tallaVan.json.JSONReader;

/** Opening, saving, the view and the properties on the hand-written drawing shapes.jdwg (current UCS "Turned": origin 100,100, 0.5 rad, scale 2). */
public class DrawingFileTest
{
	/**
	 * Runs `c` on the event thread and waits; any `Exception` it throws is rethrown on the calling
	 * thread instead of being lost inside the `Runnable`.
	 */
	static <T> T edt(Callable<T> c) throws Exception
	{	Object[] r = new Object[2];
		SwingUtilities.invokeAndWait(() -> { try { r[0] = c.call(); } catch (Exception e) { r[1] = e; } });
		if (r[1] != null) throw (Exception) r[1];
		return (T) r[0];
	}

	static String hand() throws Exception
	{	return new String(DrawingFileTest.class.getResourceAsStream("shapes.jdwg").readAllBytes(), "UTF-8");
	}

	static tallaVanDocument open(File f) throws Exception
	{	tallaVanApplication app = TestApp.get();
		tallaVanDocument doc = edt(() -> (tallaVanDocument) app.openDocument(f));
		// Queues an empty task behind the events raised by opening, so the view has sized and
		// fitted itself before the test looks at it.
		edt(() -> null); // the view fits itself once it has a size
		return doc;
	}

	/** While a modal dialog runs: acts on the showing dialog of that title. */
	static Timer onDialog(String title, Consumer<JDialog> act)
	{	Timer t = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
					act.accept((JDialog) w);
		});
		t.start();
		return t;
	}

	/**
	 * Collects every component of `type` under `c`, in depth-first order, into `out`.
	 */
	static void find(Container c, Class<?> type, LinkedList<Component> out)
	{	for (Component k : c.getComponents())
		{	if (type.isInstance(k)) out.add(k);
			if (k instanceof Container) find((Container) k, type, out);
		}
	}

	static void click(JDialog d, String text)
	{	LinkedList<Component> l = new LinkedList<>();
		find(d, AbstractButton.class, l);
		// Clicks every button in the dialog with this text, not only the first.
		for (Component b : l) if (text.equals(((AbstractButton) b).getText())) ((AbstractButton) b).doClick();
	}

	/**
	 * Maps the drawing point to a pixel and accepts an exact colour match anywhere in the 3 by 3
	 * pixels around it, allowing for rounding of the transform.
	 */
	static boolean painted(BufferedImage img, Transform2d t, double x, double y, Color c)
	{	Point2d d = t.transform(new Point2d(x, y));
		for (int i = -1; i <= 1; i++) for (int j = -1; j <= 1; j++)
			if (img.getRGB((int) d.x + i, (int) d.y + j) == c.getRGB()) return true;
		return false;
	}

	static String text(tallaVanDocument doc) throws Exception
	{	ByteArrayOutputStream out = new ByteArrayOutputStream();
		edt(() -> { doc.writeTo(out); return null; });
		// Removes lines mentioning window states or log entries, so two documents can be compared
		// on the rest of their saved text.
		return out.toString("UTF-8").replaceAll("(?m)^.*(WINDOW_STATES|logentry).*$", "");
	}

	/**
	 * Counts only the shapes the root group iterates over directly.
	 */
	static int count(tallaVanDocument doc)
	{	int n = 0;
		for (DraftShape s : doc.getShapeSpace().getRootGroup()) n++;
		return n;
	}

	@Test public void openDrawsEachShapeInItsColourAllInView() throws Exception
	{	tallaVanDocument doc = open(TestApp.write(hand(), ".jdwg"));
		assertEquals(15, count(doc));
		assertEquals("[0, Red, Hidden]", doc.getShapeSpace().getLayers().toString());
		DraftView view = (DraftView) doc.getActiveWindow().getViews().getFirst();
		BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
		Transform2d t = edt(() -> { view.paint(img.getGraphics()); return view.getViewTransform(); });
		for (Point2d corner : new Point2d[] { new Point2d(0, 0), new Point2d(595, 842) })
		{	Point2d d = t.transform(corner);
			// Both corners of the page area must land inside the view, showing that it fitted the
			// drawing on opening.
			assertTrue(d.x > 0 && d.y > 0 && d.x < img.getWidth() && d.y < img.getHeight());
		}
		assertTrue(painted(img, t, 150, 50, Color.RED));    // line on layer Red
		assertTrue(painted(img, t, 150, 150, Color.BLUE));  // polyline in line style Blue thick
		assertTrue(painted(img, t, 210, 300, Color.BLACK)); // circle on layer 0
		assertFalse(painted(img, t, 450, 400, Color.CYAN)); // circle on the hidden layer
		assertTrue(painted(img, t, 520, 570, Color.ORANGE)); // background image
		Point2d p = t.transform(new Point2d(300, 600));      // reference point's mark
		assertNotEquals(Color.WHITE.getRGB(), img.getRGB((int) p.x, (int) p.y));
		// At zoom 1 and no rotation, with the centre's x set to half the width minus 100, drawing
		// x = 0 falls on pixel column 100.
		edt(() -> { view.setView(new Point2d(view.getWidth() / 2.0 - 100, -20), 1, 0); view.paint(img.getGraphics()); return null; });
		assertEquals(-3355444, img.getRGB(100, view.getHeight() / 2)); // grid line x = 0 on a pixel edge
	}

	/** Choosing the WCS in the UCS combo shows the selected circle's centre there; leaving the fields moves nothing */
	@Test public void propertiesFollowTheUCS() throws Exception
	{	tallaVanDocument doc = open(TestApp.write(hand(), ".jdwg"));
		// Gathers the combo boxes first and then the properties panels, so the properties panel is
		// the last element of `l`.
		LinkedList<Component> l = new LinkedList<>(), fields = new LinkedList<>();
		find(doc.getActiveWindow(), JComboBox.class, l);
		find(doc.getActiveWindow(), PropertiesPanel.class, l);
		CircleShape c = edt(() -> { for (DraftShape s : doc.getShapeSpace().getRootGroup()) if (s instanceof CircleShape) return (CircleShape) s; return null; });
		edt(() -> { doc.getSelection().add(c);
			// Index 0 of the coordinate system combo is the WCS.
			for (Component b : l) if (b instanceof JComboBox && ((JComboBox<?>) b).getSelectedItem() instanceof CoordinateSystem) ((JComboBox<?>) b).setSelectedIndex(0);
			find((Container) l.getLast(), JTextField.class, fields);
			// Posting an action event on each field commits the value it shows; the centre checks
			// below prove that nothing moved.
			for (Component f : fields) ((JTextField) f).postActionEvent();
			return null; });
		// 150 pt is 150 × 25.4 / 72 = 52.9166… mm, shown rounded to two decimals.
		assertEquals("52.92", ((JTextField) fields.getFirst()).getText()); // 150 pt in mm
		assertEquals(150, c.getCenter().x, 1e-9);
		assertEquals(300, c.getCenter().y, 1e-9);
	}

	/**
	 * Parses the drawing JSON and turns the variables list into a name-to-value map, so variables
	 * compare by name whatever their order.
	 */
	static Map<?, ?> json(String s) throws Exception
	{	Map<Object, Object> m = (Map<Object, Object>) new JSONReader(new ByteArrayInputStream(s.getBytes("UTF-8"))).parseValue();
		Map<Object, Object> vars = new HashMap<>();
		for (Object v : (List<?>) m.get("variables")) vars.put(((Map<?, ?>) v).get("name"), ((Map<?, ?>) v).get("value"));
		m.put("variables", vars);
		return m;
	}

	/** b holds every value of a (lists may go on; the RTF is rewritten, its length is kept) */
	static void same(String at, Object a, Object b)
	{	if (a instanceof Map)
		{	for (Object k : ((Map<?, ?>) a).keySet())
				if (!"rtf".equals(k)) same(at + "." + k, ((Map<?, ?>) a).get(k), ((Map<?, ?>) b).get(k));
		}
		else if (a instanceof List)
		{	List<?> l = (List<?>) a, m = (List<?>) b;
			// The saved list may be longer, as when a new shape is appended; only the original
			// entries are compared.
			assertTrue(at, m.size() >= l.size());
			for (int i = 0; i < l.size(); i++) same(at + "." + i, l.get(i), m.get(i));
		}
		else if (a instanceof Number) assertEquals(at, ((Number) a).doubleValue(), ((Number) b).doubleValue(), 1e-9);
		else assertEquals(at, a, b);
	}

	@Test public void saveKeepsEverythingReopenRevert() throws Exception
	{	tallaVanDocument doc = open(TestApp.write(hand(), ".jdwg"));
		LineShape line = new LineShape(doc.getShapeSpace().getLineStyles().getFirst());
		line.addPoint(new Point2d(1, 1));
		line.addPoint(new Point2d(2, 2));
		// Inserting through the document makes it dirty, which the next line checks.
		edt(() -> { doc.insertNewShape("Line", line); return null; });
		assertTrue(doc.isDirty());
		File f = TestApp.write("", ".jdwg");
		doc.setFile(f);
		assertTrue(edt(() -> doc.save()));
		assertFalse(doc.isDirty());
		// The saved file must still hold every value of the hand-written drawing.
		same("", json(hand()), json(new String(Files.readAllBytes(f.toPath()), "UTF-8")));
		tallaVanDocument again = open(f);
		assertEquals(text(doc), text(again));
		assertEquals(16, count(again));
		edt(() -> { ShapeGroup root = again.getShapeSpace().getRootGroup();
			root.remove(root.iterator().next());
			// Revert rereads the file, so the removed shape is back and the saved current UCS is
			// restored.
			again.revert(); return null; });
		assertEquals(16, count(again));
		assertEquals("Turned", again.getCoordinateSystem().getName());
		assertFalse(again.isDirty());
	}

	@Test public void reopenBringsBackTheSavedWindow() throws Exception
	{	tallaVanDocument doc = open(TestApp.write(hand(), ".jdwg"));
		DraftView view = (DraftView) doc.getActiveWindow().getViews().getFirst();
		// Changes the window size and view, then saves, so the reopened document must take them
		// from the file.
		edt(() -> { doc.getActiveWindow().setSize(900, 700); view.setView(new Point2d(100, 200), 2.24, 0.3); return doc.save(); });
		tallaVanDocument again = open(doc.getFile());
		DraftView v = (DraftView) again.getActiveWindow().getViews().getFirst();
		assertArrayEquals(new double[] {100, 200, 2.24, 0.3}, new double[] {v.getCenter().x, v.getCenter().y, v.getZoom(), v.getRotation()}, 1e-9);
		assertEquals(new java.awt.Dimension(900, 700), again.getActiveWindow().getSize());
		assertFalse(again.isDirty());
	}

	@Test public void newFromTemplateAndCloseAsks() throws Exception
	{	tallaVanDocument doc = TestApp.newDocument();
		assertNull(doc.getFile());
		assertTrue(doc.getTitle().startsWith("Untitled"));
		LineShape frame = (LineShape) doc.getShapeSpace().getRootGroup().iterator().next();
		// A new document starts from the template: the frame's third point lies at y = 841.89.
		assertEquals(841.89, frame.getPoint(2).y, 0.01);
		edt(() -> { doc.markDirty("Edit"); return null; });
		// Answers No in the Close dialog raised by the dirty document, closing it without saving.
		Timer t = onDialog("Close", d -> click(d, "No"));
		assertTrue(edt(() -> doc.tryClose()));
		t.stop();
		assertFalse(TestApp.get().getDocuments().contains(doc));
	}

	/** Refused: text, a cut file, a bad number, an object variable of a class the writer never saves. */
	@Test public void notADrawingIsRefused() throws Exception
	{	tallaVanApplication app = TestApp.get();
		int n = app.getDocuments().size();
		String good = hand();
		ByteArrayOutputStream date = new ByteArrayOutputStream();
		try (java.io.ObjectOutputStream o = new java.io.ObjectOutputStream(date)) { o.writeObject(new java.util.Date(0)); }
		// Four bad inputs: plain text, the file cut after 1500 characters, a radius given as a
		// string, and an object variable holding a serialized `java.util.Date`.
		for (String bad : new String[] { "not a drawing", good.substring(0, 1500), good.replace("\"radius\":60", "\"radius\":\"x\""),
			good.replace("\"variables\":[", "\"variables\":[{\"name\":\"X\",\"value\":{\"type\":\"object\",\"vid\":1,\"value\":\""
				+ java.util.Base64.getEncoder().encodeToString(date.toByteArray()) + "\"}},") })
			try
			{	edt(() -> app.openDocument(TestApp.write(bad, ".jdwg")));
				fail(bad);
			}
			catch (java.io.IOException e)
			{	assertTrue(e.getMessage(), e.getMessage().matches(".* at line \\d+, column \\d+"));
			}
		// None of the bad files may leave an open document behind.
		assertEquals(n, app.getDocuments().size());
	}

	@Test public void viewParametersInTheUCSAndUndo() throws Exception
	{	tallaVanDocument doc = open(TestApp.write(hand(), ".jdwg"));
		DraftView view = (DraftView) doc.getActiveWindow().getViews().getFirst();
		Point2d c0 = view.getCenter();
		Timer t = onDialog("View Parameters", d -> {
			LinkedList<Component> fields = new LinkedList<>();
			find(d, JTextField.class, fields);
			// The fields are filled in dialog order, and each value is committed by posting its
			// action event before OK.
			String[] values = { "0", "200", "10", "5" }; // rotation, zoom %, centre x, y (mm)
			for (int i = 0; i < 4; i++)
			{	((JTextField) fields.get(i)).setText(values[i]);
				((JTextField) fields.get(i)).postActionEvent();
			}
			click(d, "OK");
		});
		edt(() -> { doc.m_ViewParamsDialog.showDialog(view); return null; });
		t.stop();
		CoordinateSystem ucs = doc.getCoordinateSystem();
		// The centre is checked in UCS coordinates, since the dialog takes its values in the
		// current UCS.
		Point2d c = ucs.toUCS(view.getCenter());
		assertEquals(Unit.MM.convertFrom(10), c.x, 1e-6);
		assertEquals(Unit.MM.convertFrom(5), c.y, 1e-6);
		assertEquals(2.0, view.getZoom(), 1e-9);
		// the UCS x axis is drawn horizontal, pointing right
		Point2d a = view.getViewTransform().transform(ucs.toWCS(new Point2d(0, 0)));
		Point2d b = view.getViewTransform().transform(ucs.toWCS(new Point2d(10, 0)));
		assertEquals(a.y, b.y, 1e-6);
		assertTrue(b.x > a.x);
		// One undo restores the centre and the view rotation from before the dialog.
		edt(() -> { doc.m_Undoer.undo(); return null; });
		assertEquals(c0.x, view.getCenter().x, 1e-9);
		assertEquals(0.0, view.getRotation(), 1e-9);
	}
}
