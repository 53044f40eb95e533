/*
 * Tests drawing actions on documents opened from JSON that these helpers build, covering
 * alignment, drawing order, grouping, explode and join, layers and line styles, hatching,
 * coordinate systems and grid snapping. open writes the JSON to a temporary file and opens it on
 * the event thread. select fills the selection from the active group by index, and run performs an
 * action or runnable on the event thread and waits. Each test then compares shape order, extents
 * or the selection with the expected result.
 */
package tallaVan;

import static org.junit.Assert.*;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Test;

import tallaVan.commands.PickIterator;
import tallaVan.e2.DraftShape;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.LineShape;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ShapeGroup;

/** The tools panel's and right-click menu's actions on a drawing built here. */
public class ToolsTest
{
	/**
	 * Gives a closed line through the corners in order (x1,y1), (x2,y1), (x2,y2), (x1,y2).
	 */
	static String sq(double x1, double y1, double x2, double y2)
	{	return line(true, x1, y1, x2, y1, x2, y2, x1, y2); }

	/**
	 * Points come as flat x, y pairs. Because they are doubles, line(false, 0, 0, 10, 0) writes
	 * "points":[[0.0,0.0],[10.0,0.0]].
	 */
	static String line(boolean closed, double... p)
	{	StringBuilder b = new StringBuilder("{\"type\":\"line\",\"layer\":0,\"linestyle\":0,\"closed\":" + closed + ",\"points\":[");
		for (int i = 0; i < p.length; i += 2)
			b.append(i > 0 ? "," : "").append("[" + p[i] + "," + p[i + 1] + "]");
		return b + "]}";
	}

	/**
	 * The 10 mm grid spacing is 10 × 72 / 25.4 points. R90 turns a quarter turn from WCS. Line
	 * style 1 is "Thick" and layer 1 is "Red". The shapes become the root group's members in the
	 * order given.
	 */
	static tallaVanDocument open(String... shapes) throws Exception
	{	String json = "{\"grids\":[{\"type\":\"grid\",\"name\":\"10 mm\",\"visible\":true,\"spacing\":28.346456692913385,\"color\":0},"
			+ "{\"type\":\"grid\",\"name\":\"5 mm\",\"visible\":true,\"spacing\":14.173228346456693,\"color\":0}],"
			+ "\"coordinatesystems\":[{\"type\":\"coordinatesystem\",\"name\":\"WCS\",\"origin\":[0.0,0.0],\"rotation\":0.0,\"scale\":1.0,\"unit\":\"mm\"},"
			+ "{\"type\":\"coordinatesystem\",\"name\":\"R90\",\"origin\":[0.0,0.0],\"rotation\":1.5707963267948966,\"scale\":1.0,\"unit\":\"mm\"}],"
			+ "\"linestyles\":[{\"type\":\"linestyle\",\"name\":\"Default\",\"width\":0.0},{\"type\":\"linestyle\",\"name\":\"Thick\",\"width\":2.0}],"
			+ "\"layers\":[{\"type\":\"layer\",\"name\":\"0\",\"color\":-16777216,\"usecolor\":false,\"visible\":true,\"locked\":false,\"pickable\":true},"
			+ "{\"type\":\"layer\",\"name\":\"Red\",\"color\":-65536,\"usecolor\":true,\"visible\":true,\"locked\":false,\"pickable\":true}],"
			+ "\"elements\":{\"type\":\"group\",\"elements\":[" + String.join(",", shapes) + "]}}";
		tallaVanApplication app = TestApp.get();
		tallaVanDocument[] doc = new tallaVanDocument[1];
		// invokeAndWait takes a Runnable, so a checked exception is wrapped. The array carries the
		// document out of the lambda.
		SwingUtilities.invokeAndWait(() -> {
			try { doc[0] = (tallaVanDocument) app.openDocument(TestApp.write(json, ".jdwg")); }
			catch (Exception e) { throw new RuntimeException(e); }
		});
		return doc[0];
	}

	/**
	 * Indexes refer to the active group's order when called. The returned list is read before
	 * selecting, so callers can keep it to refer to shapes later.
	 */
	static LinkedList<DraftShape> select(tallaVanDocument doc, int... which) throws Exception
	{	LinkedList<DraftShape> all = shapes(doc.m_ShapeSpace.getActiveGroup());
		run(() -> {
			doc.getSelection().clear();
			for (int i : which)
				doc.getSelection().add(all.get(i));
		});
		return all;
	}

	static void run(Action a) throws Exception
	{	run(() -> a.actionPerformed(null)); }

	static void run(Runnable r) throws Exception
	{	SwingUtilities.invokeAndWait(r); }

	/**
	 * Gives extents under the identity transform, so the values are in drawing coordinates.
	 */
	static Rectangle2d ext(DraftShape s)
	{	return s.getExtents(new Transform2d(), false); }

	/** Each alignment lines both shapes up on the union of their extents; one shape: disabled. */
	@Test public void align() throws Exception
	{	tallaVanDocument doc = open(sq(0, 0, 10, 10), sq(20, 5, 40, 35));
		LinkedList<DraftShape> all = select(doc, 0, 1);
		DraftRuleSolver s = doc.m_RuleSolver;
		// Their order matches the index k that at() uses.
		AlignAction[] acts = { s.m_AlignLeftAction, s.m_AlignHCenterAction, s.m_AlignRightAction, s.m_AlignTopAction, s.m_AlignVCenterAction, s.m_AlignBottomAction };
		for (int k = 0; k < 6; k++)
		{	assertTrue(acts[k].isEnabled());
			// The union is read again on each pass, because earlier alignments have already moved
			// the shapes.
			Rectangle2d u = ext(all.get(0)).union(ext(all.get(1)));
			double want = at(k, u);
			run(acts[k]);
			assertEquals(want, at(k, ext(all.get(0))), 1e-6);
			assertEquals(want, at(k, ext(all.get(1))), 1e-6);
		}
		assertEquals(6, s.m_AlignMenu.getItemCount());
		select(doc, 0);
		for (AlignAction a : acts)
			assertFalse(a.isEnabled());
	}

	/**
	 * For k from 0 to 5 this gives left x1, the horizontal centre, right x2, top y2, the vertical
	 * centre and bottom y1. For the union of the test's two squares, (0,0)-(40,35), it gives 0,
	 * 20, 40, 35, 17.5 and 0.
	 */
	static double at(int k, Rectangle2d r)
	{	return new double[] { r.x1, (r.x1 + r.x2) / 2, r.x2, r.y2, (r.y1 + r.y2) / 2, r.y1 }[k]; }

	/** The four arrange moves change the drawing order, which the saved file keeps; at the ends nothing moves. */
	@Test public void arrange() throws Exception
	{	tallaVanDocument doc = open(sq(0, 0, 1, 1), sq(0, 0, 2, 2), sq(0, 0, 3, 3));
		// a, b and c are the squares of side 1, 2 and 3, and only c is selected throughout.
		LinkedList<DraftShape> l = select(doc, 2);
		DraftShape a = l.get(0), b = l.get(1), c = l.get(2);
		DraftRuleSolver s = doc.m_RuleSolver;
		// Each row holds an action and the order that follows it. Traced from a,b,c: backward
		// gives a,c,b; to back gives c,a,b; backward at the back changes nothing; forward gives
		// a,c,b; to front gives a,b,c; forward at the front changes nothing.
		Object[][] steps = { { s.m_SendBackwardAction, a, c, b }, { s.m_SendToBackAction, c, a, b },
			{ s.m_SendBackwardAction, c, a, b }, { s.m_SendForwardAction, a, c, b },
			{ s.m_SendToFrontAction, a, b, c }, { s.m_SendForwardAction, a, b, c } };
		for (Object[] st : steps)
		{	run((Action) st[0]);
			assertEquals(java.util.Arrays.asList(st[1], st[2], st[3]), shapes(doc.m_ShapeSpace.getRootGroup()));
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		doc.writeTo(out);
		// With whitespace removed, b's corner [2.0,2.0] must appear before c's [3.0,3.0], which
		// shows the final order a, b, c was saved.
		String saved = out.toString("UTF-8").replaceAll("\\s", "");
		assertTrue(saved.indexOf("[2.0,2.0]") < saved.indexOf("[3.0,3.0]"));
	}

	/** Group makes one pickable shape; edit group picks its members until exit; ungroup gives them back. */
	@Test public void groups() throws Exception
	{	tallaVanDocument doc = open(sq(0, 0, 1, 1), sq(0, 0, 2, 2), sq(0, 0, 3, 3));
		DraftRuleSolver s = doc.m_RuleSolver;
		LinkedList<DraftShape> l = select(doc, 0, 1);
		run(s.m_GroupItemsAction);
		LinkedList<DraftShape> top = shapes(doc.m_ShapeSpace.getRootGroup());
		ShapeGroup g = (ShapeGroup) top.get(0);
		// The new group takes the place of a and b, ahead of c.
		assertEquals(java.util.Arrays.asList(g, l.get(2)), top);
		assertEquals(l.subList(0, 2), shapes(g));
		assertTrue(s.m_EditGroupAction.isEnabled());
		run(s.m_EditGroupAction);
		// Inside the group, picking returns b before a, the reverse of drawing order.
		assertEquals(java.util.Arrays.asList(l.get(1), l.get(0)), shapes(new PickIterator(doc, 1)));
		assertFalse(s.m_EditGroupAction.isEnabled());
		run(s.m_ExitGroupAction);
		assertEquals(java.util.Arrays.asList(l.get(2), g), shapes(new PickIterator(doc, 1)));
		run(s.m_EditGroupAction);
		run(s.m_ExitAllGroupsAction);
		assertFalse(s.m_ExitAllGroupsAction.isEnabled());
		assertSame(doc.m_ShapeSpace.getRootGroup(), doc.m_ShapeSpace.getActiveGroup());
		// Index 0 at the root is now the group g.
		select(doc, 0);
		run(s.m_UngroupItemsAction);
		assertEquals(l, shapes(doc.m_ShapeSpace.getRootGroup()));
		// Ungrouping puts a, b and c back in order and selects the two former members.
		assertEquals(2, doc.getSelection().size());
		// two levels in, the panel's Exit All Groups button leaves both
		run(s.m_GroupItemsAction);
		select(doc, 0, 1);
		run(s.m_GroupItemsAction);
		for (int level = 0; level < 2; level++)
		{	select(doc, 0);
			run(s.m_EditGroupAction);
		}
		assertEquals(l.subList(0, 2), shapes(doc.m_ShapeSpace.getActiveGroup()));
		LinkedList<Component> buttons = new LinkedList<>();
		DrawingFileTest.find(doc.getActiveWindow(), JButton.class, buttons);
		for (Component b : buttons)
			if (ToolTips.getToolTip("popgroupall").equals(((JButton) b).getToolTipText())) run(((JButton) b)::doClick);
		assertSame(doc.m_ShapeSpace.getRootGroup(), doc.m_ShapeSpace.getActiveGroup());
	}

	static LinkedList<DraftShape> shapes(Iterable<DraftShape> it)
	{	LinkedList<DraftShape> l = new LinkedList<DraftShape>();
		it.forEach(l::add);
		return l;
	}

	/** Explode makes a circle a polyline on its outline and gives a group's members back; join chains lines meeting end to end. */
	@Test public void explodeJoin() throws Exception
	{	tallaVanDocument doc = open("{\"type\":\"circle\",\"layer\":0,\"linestyle\":0,\"center\":[50.0,50.0],\"radius\":20.0}",
			line(false, 0, 0, 10, 0), line(false, 10, 10, 10, 0), line(false, 30, 30, 40, 40), sq(0, 0, 5, 5));
		DraftRuleSolver s = doc.m_RuleSolver;
		select(doc, 0);
		run(s.m_ExplodeAction);
		LineShape pl = (LineShape) shapes(doc.m_ShapeSpace.getRootGroup()).getFirst();
		assertTrue(pl.getPointCount() > 8);
		for (int i = 0; i < pl.getPointCount(); i++)
			assertEquals(20.0, pl.getPoint(i).distance(new Point2d(50, 50)), 0.2);
		select(doc, 0, 4);
		assertFalse(s.m_JoinAction.isEnabled());
		// The order is now polyline, the three lines, then the square, so l.get(3) is the apart
		// line.
		LinkedList<DraftShape> l = select(doc, 4);
		run(s.m_ExplodeAction);
		LineShape sq = (LineShape) doc.getSelection().getFirst();
		assertEquals(5, sq.getPointCount());
		// Exploding the closed square gives five points, with the last back at (0,0). The result
		// is selected and then deleted.
		assertEquals(0.0, sq.getPoint(4).distance(new Point2d(0, 0)), 1e-9);
		run(doc.getDeleteAction());
		select(doc, 1, 2, 3);
		run(s.m_JoinAction);
		LinkedList<DraftShape> now = shapes(doc.m_ShapeSpace.getRootGroup());
		assertEquals(3, now.size());
		assertSame(l.get(3), now.get(2));
		LineShape j = (LineShape) now.get(1);
		assertEquals(3, j.getPointCount());
		assertEquals(0.0, j.getPoint(0).distance(new Point2d(0, 0)) + j.getPoint(2).distance(new Point2d(10, 10)), 1e-9);
		select(doc, 0, 2);
		run(s.m_JoinAction);
		assertEquals(3, shapes(doc.m_ShapeSpace.getRootGroup()).size());
		run(s.m_GroupItemsAction);
		// Grouping the still-selected pair and exploding the group gives back its members, which
		// are expected after j.
		run(s.m_ExplodeAction);
		assertEquals(java.util.Arrays.asList(j, pl, l.get(3)), shapes(doc.m_ShapeSpace.getRootGroup()));
	}

	/** Move to the layer of the layer combo; a line style from the right-click line styles menu. */
	@Test public void layerAndLineStyle() throws Exception
	{	tallaVanDocument doc = open(sq(0, 0, 10, 10), sq(20, 0, 30, 10));
		LinkedList<DraftShape> l = select(doc, 0);
		// The current layer is set by name. Only the selected square moves to it.
		run(() -> doc.m_CurrentLayer.setValue("Red"));
		run(doc.m_RuleSolver.m_MoveToCurrentLayerAction);
		assertEquals("Red", l.get(0).getLayer().getName());
		assertEquals("0", l.get(1).getLayer().getName());
		run(() -> doc.m_LineStylesMenu.setSelected(true));
		// Item 1 is "Thick", following the line style order in open.
		JMenuItem thick = doc.m_LineStylesMenu.getItem(1);
		assertEquals("Thick", thick.getText());
		run(thick::doClick);
		assertEquals("Thick", ((PrimitiveShape) l.get(0)).getLineStyle().getName());
		assertEquals("Default", ((PrimitiveShape) l.get(1)).getLineStyle().getName());
	}

	/** A square with a square hole, hatched with a default pattern: the hole stays open. */
	@Test public void hatch() throws Exception
	{	tallaVanDocument doc = open(sq(0, 0, 100, 100), sq(25, 25, 75, 75));
		assertTrue(doc.m_FillPatternsDialog.getListModel().getSize() > 0);
		select(doc, 0, 1);
		JComboBox<?> patterns = patternBox(doc.getActiveWindow());
		// With both squares selected, picking entry 1 adds one HatchedArea as the third shape,
		// last in the root group.
		run(() -> patterns.setSelectedIndex(1));
		assertEquals(3, shapes(doc.m_ShapeSpace.getRootGroup()).size());
		HatchedArea h = (HatchedArea) shapes(doc.m_ShapeSpace.getRootGroup()).getLast();
		// (10,10) lies in the outer square only, (50,50) lies in the hole and (110,50) lies
		// outside both.
		assertTrue(h.getShape().contains(10, 10));
		assertFalse(h.getShape().contains(50, 50));
		assertFalse(h.getShape().contains(110, 50));
		// the box follows a pattern chosen elsewhere
		LinkedList<Object> shown = new LinkedList<>();
		// The listener records each item the box reports. Setting a pattern with nothing selected
		// must still update the box.
		patterns.addItemListener(e -> shown.add(e.getItem()));
		Object first = doc.m_FillPatternsDialog.getListModel().getElementAt(0);
		run(() -> { doc.getSelection().clear(); doc.setSelectedFillPattern((tallaVan.e2.FillPattern) first); });
		assertEquals(first, shown.getLast());
	}

	static JComboBox<?> patternBox(java.awt.Container window)
	{	LinkedList<Component> boxes = new LinkedList<>();
		DrawingFileTest.find(window, JComboBox.class, boxes);
		JComboBox<?> box = null;
		for (Component b : boxes)
			if (((JComboBox<?>) b).getModel() instanceof FillPatternComboBox) box = (JComboBox<?>) b;
		return box;
	}

	/** With a second window of the drawing open, one pattern choice hatches once and both boxes show it. */
	@Test public void hatchWithTwoWindows() throws Exception
	{	tallaVanDocument doc = open(sq(0, 0, 100, 100), sq(25, 25, 75, 75));
		JComboBox<?> first = patternBox(doc.getActiveWindow());
		// restoreWindow opens a second window on the same document, which becomes the last in
		// getWindows.
		run(() -> ((DraftWindow) doc.getActiveWindow()).getWindowState().restoreWindow(doc));
		JComboBox<?> second = patternBox(doc.getWindows().getLast());
		select(doc, 0, 1);
		run(() -> first.setSelectedIndex(1));
		LinkedList<DraftShape> all = shapes(doc.m_ShapeSpace.getRootGroup());
		// Three shapes mean the single choice hatched once, even with two boxes.
		assertEquals(3, all.size());
		assertTrue(all.getLast() instanceof HatchedArea);
		assertEquals(first.getItemAt(1), second.getSelectedItem());
	}

	/** The UCS gives the alignment axes; the chosen grid is the one snapped to. */
	@Test public void ucsAndGrid() throws Exception
	{	tallaVanDocument doc = open(sq(0, 0, 10, 10), sq(20, 5, 40, 35));
		LinkedList<DraftShape> all = select(doc, 0, 1);
		run(() -> doc.setCoordinateSystem((tallaVan.e2.CoordinateSystem) ((java.util.List) doc.getCoordinateSystemsVariable().getValue()).get(1)));
		run(doc.m_RuleSolver.m_AlignLeftAction);
		// Under R90 the left edges lie along the y axis, so Align Left equalises y1 and leaves x1
		// at 20.
		assertEquals(ext(all.get(0)).y1, ext(all.get(1)).y1, 1e-6);
		assertEquals(20.0, ext(all.get(1)).x1, 1e-6);
		jApp.DocumentView v = doc.getActiveWindow().getViews().getFirst();
		// The world point (15.5, 15.5) is turned into view pixels for the mouse event.
		Point2d p = v.getViewTransform().transform(new Point2d(15.5, 15.5));
		MouseEvent e = new MouseEvent(v, MouseEvent.MOUSE_MOVED, 0, 0, (int) Math.round(p.x), (int) Math.round(p.y), 0, false);
		for (String grid : new String[] { "10 mm", "5 mm" })
		{	run(() -> { doc.setCommand(doc.m_SnapGridCommand); doc.m_CurrentGrid.setValue(grid); doc.m_SnapGridCommand.mouseMoved(e); });
			double sp = doc.getGrid(grid).m_Spacing, x = doc.m_RuleSolver.m_MousePoint.x;
			// Snapping x to the nearest grid multiple gives one spacing for both grids: 15.5 /
			// 28.35 rounds to 1 and 15.5 / 14.17 rounds to 1.
			assertEquals(x, Math.round(x / sp) * sp, 1e-6);
			assertEquals(sp, x, 1e-6);
		}
	}
}
