/*
 * Tests G-code generation from drawings built in memory, with coordinates given in millimetres and
 * written as points. `open()` writes a minimal drawing with one line style and one layer, opens it
 * on the event thread and selects every shape. `generate()` goes through the plug-in's variables
 * and dialog; `gen()` calls `GCodePlugin2.generateGCodes` directly with fixed settings; both
 * return the text of the written file. The last tests drive the contour classes `Path` and
 * `Segment` directly, covering nesting, ordering and direction.
 */
package tallaVan;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.Test;

import com.tallavan.plugin.Plugin;
import com.tallavan.plugins.gcodeplugin.GCodePlugin;

import jApp.Point2d;
import tallaVan.GCodePlugin2.Path;
import tallaVan.GCodePlugin2.Segment;

public class GCodePluginTest
{
	/**
	 * Points per millimetre: 72 points per inch divided by 25.4 mm per inch.
	 */
	static final double K = 72 / 25.4;

	/**
	 * Builds the JSON of a line shape from millimetre pairs x0, y0, x1, y1…, each converted to
	 * points.
	 */
	static String line(boolean closed, double... mm)
	{	StringBuilder b = new StringBuilder("{\"type\":\"line\",\"vid\":1,\"layer\":0,\"linestyle\":0,\"closed\":" + closed + ",\"points\":[");
		for (int i = 0; i < mm.length; i += 2)
			b.append(i > 0 ? "," : "").append("[" + mm[i] * K + "," + mm[i + 1] * K + "]");
		return b + "]}";
	}

	/**
	 * Builds the JSON of a circle shape from a centre and radius in millimetres.
	 */
	static String circle(double x, double y, double r)
	{	return "{\"type\":\"circle\",\"vid\":1,\"layer\":0,\"linestyle\":0,\"center\":[" + x * K + "," + y * K + "],\"radius\":" + r * K + "}";
	}

	/** Opens a drawing of the given shapes with all of them selected. */
	static tallaVanDocument open(String... shapes) throws Exception
	{	File f = TestApp.write("{\"linestyles\":[{\"type\":\"linestyle\",\"vid\":1,\"name\":\"Default\",\"width\":0.0}],"
			+ "\"layers\":[{\"type\":\"layer\",\"vid\":1,\"name\":\"0\",\"color\":0,\"usecolor\":false,\"visible\":true,\"locked\":false,\"pickable\":true}],"
			+ "\"elements\":{\"type\":\"group\",\"vid\":1,\"elements\":[" + String.join(",", shapes) + "]}}", ".jdwg");
		tallaVanApplication app = TestApp.get();
		final tallaVanDocument[] d = new tallaVanDocument[1];
		SwingUtilities.invokeAndWait(() -> {
			try
			{	d[0] = (tallaVanDocument) app.openDocument(f);
				for (tallaVan.e2.DraftShape s : d[0].getShapeSpace().getRootGroup())
					d[0].getSelection().add(s);
			}
			catch (Exception e) { throw new RuntimeException(e); }
		});
		return d[0];
	}

	static String gen(tallaVanDocument d, String origin, double unit) throws Exception
	{	return gen(d, origin, unit, "%1.3f");
	}

	static String gen(tallaVanDocument d, String origin, double unit, String format) throws Exception
	{	File f = File.createTempFile("gcode", ".ngc");
		// The origin, output unit, output file, document and coordinate format come from the
		// arguments; every other setting is the same on each call.
		new GCodePlugin2().generateGCodes(origin, 1.5, true, 4800, 1, f.getPath(), d, true, true, unit, true, 3, 1.5, 1.25, 100, 100, 0.01, format, "", 1);
		return new String(Files.readAllBytes(f.toPath()));
	}

	/**
	 * Depth-first search for a `JButton` with exactly this text; null if none.
	 */
	static Component find(Component c, String text)
	{	if (c instanceof JButton && text.equals(((JButton) c).getText()))
			return c;
		if (c instanceof java.awt.Container)
			for (Component k : ((java.awt.Container) c).getComponents())
				if ((k = find(k, text)) != null)
					return k;
		return null;
	}

	/** Sets the plug-in's variables, presses its dialog's Generate and returns the file and the message shown. */
	static String[] generate(Plugin p, String origin, double unit) throws Exception
	{	File f = File.createTempFile("gcode", ".ngc");
		p.getVariable("GCODE_OUTPUT_FILE_NAME", "").setValue(f.getPath());
		p.getVariable("GCODE_ORIGIN", "").setValue(origin);
		p.getVariable("GCODE_OUTPUT_UNIT_SIZE", 1.0).setValue(unit);
		// "G90" as prologue lets the test find where the prologue is written.
		p.getVariable("GCODE_OUTPUT_PROLOGUE", "").setValue("G90");
		final String[] msg = new String[2];
		// Disposes any visible dialog whose first content component is an option pane, keeping its
		// message; it stays running until `t.stop()`, answering the result pane raised during
		// Generate.
		Timer t = new Timer(200, e -> {
			for (Window w : Window.getWindows())
				if (w.isVisible() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
				{	msg[1] = "" + ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					w.dispose();
				}
		});
		SwingUtilities.invokeAndWait(() -> {
			// After `onAct` the plug-in's "G-Code Generation" dialog is looked up among the
			// windows and its Generate button pressed.
			p.onAct();
			t.start();
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && "G-Code Generation".equals(((JDialog) w).getTitle()))
					((JButton) find(w, "Generate")).doClick();
		});
		t.stop();
		msg[0] = new String(Files.readAllBytes(f.toPath()));
		return msg;
	}

	/** An outer contour with a rounded corner, a round hole and a start point circle (taken out, neither cut nor pierced), through the plug-in's dialog. */
	@Test public void generatesCuttingProgram() throws Exception
	{	tallaVanDocument d = open(line(false, 10, 100, 100, 100, 100, 0, 0, 0, 0, 90),
			"{\"type\":\"arc\",\"vid\":1,\"layer\":0,\"linestyle\":0,\"center\":[" + 10 * K + "," + 90 * K + "],\"radius\":" + 10 * K
			+ ",\"angle\":" + Math.PI + ",\"arcangle\":" + -Math.PI / 2 + "}", circle(50, 40, 15), circle(0, 0, 0.5));
		Plugin p = d.getPluginByClassName(GCodePlugin.class.getName());
		String[] r = generate(p, "coordinate_system", 1.0);
		String g = r[0];
		assertEquals("G-Code Generated Succesfully", r[1]);
		assertTrue(g, g.startsWith("N00000 G21 (mm units)\nN00001 #1 = 4800.0 "));
		assertTrue(g, g.indexOf("T1 (Select tool 1)") < g.indexOf("G90 (Prologue)"));
		// Two rapid moves, one per cut path.
		assertEquals(2, g.split("Rapid move").length - 1);
		// The hole starts at its rightmost point (65,40), so I-15 points back to the centre; the
		// corner arc ends at (10,100) about (10,90), giving I10 J0.
		int hole = g.indexOf("G3 X65.000 Y40.000 I-15.000 J0.000"), corner = g.indexOf("G2 X10.000 Y100.000 I10.000 J0.000");
		// The inner hole must be cut before the outer contour.
		assertTrue(g, hole > 0 && corner > hole);
		assertTrue(g, g.indexOf("G41 D1") < hole && g.indexOf("G41 D1", hole) > hole && !g.contains("G42"));
		assertTrue(g, g.indexOf("G0 X100.000 Y100.000 (Rapid move)") > hole);
		assertTrue(g, g.endsWith("M0 (Pause)\nN00057 M2 (End of program)\n"));

		g = generate(p, "right_top", 25.4)[0];
		// Inch output: G20, and the feed 4800 mm/min becomes 4800 / 25.4 = 188.98, written as
		// 189.0.
		assertTrue(g, g.startsWith("N00000 G20 (inch units)\nN00001 #1 = 189.0 "));
		// With the origin at the right top corner (100,100), (0,0) becomes -100 / 25.4 = -3.937 on
		// both axes, and the hole's (65,40) becomes (-1.378, -2.362) with I = -15 / 25.4 = -0.591.
		assertTrue(g, g.contains("G1 X-3.937 Y-3.937") && g.contains("G3 X-1.378 Y-2.362 I-0.591 J0.000"));
	}

	/** A start point circle turns the open path ending there; joining ends within the line end tolerance (in mm, also for inch output), loop direction and compensation side, and a refused origin. */
	@Test public void joinsAndOrientsSegments() throws Exception
	{	assertEquals(1, gen(open(line(false, 0, 0, 50, 0), line(false, 50.005, 0, 50, 50)), "left_bottom", 1).split("Rapid").length - 1);
		// A 0.05 mm gap is too wide, giving two paths; with inch output the result is the same, so
		// the gap is measured in millimetres.
		assertEquals(2, gen(open(line(false, 0, 0, 50, 0), line(false, 50.05, 0, 50, 50)), "left_bottom", 1).split("Rapid").length - 1);
		assertEquals(2, gen(open(line(false, 0, 0, 50, 0), line(false, 50.05, 0, 50, 50)), "left_bottom", 25.4).split("Rapid").length - 1);
		// With the left bottom origin, the square's corner (10,10) becomes (0,0) and (60,60)
		// becomes (50,50).
		String g = gen(open(line(true, 10, 10, 60, 10, 60, 60, 10, 60)), "left_bottom", 1);
		assertTrue(g, g.contains("G42 D1") && !g.contains("G41") && g.contains("X0.000 Y0.000") && g.contains("G1 X50.000 Y50.000"));
		// The small circle at (50,50) marks the start, so the open path is cut from that end back
		// to (0,0).
		g = gen(open(line(false, 0, 0, 50, 0, 50, 50), circle(50, 50, 0.5)), "coordinate_system", 1);
		assertTrue(g, g.contains("G0 X50.000 Y50.000 (Rapid") && g.contains("G1 X0.000 Y0.000"));
		try
		{	gen(open(circle(0, 0, 10)), "center", 1);
			fail();
		}
		catch (IllegalArgumentException e) {}
	}

	/** A line that two lines end on at different points is cut once, in three pieces; a plain "%f" coordinate format. */
	@Test(timeout = 30000) public void splitsTwiceAndFormats() throws Exception
	{	String g = gen(open(line(false, 0, 0, 100, 0), line(false, 30, 0, 30, 50), line(false, 70, 0, 70, 50)), "coordinate_system", 1, "%f");
		assertEquals(g, 5, g.split("G1 X").length - 1);
		// With the "%f" format, coordinates are written with six decimals.
		assertTrue(g, g.contains("G1 X30.000000 Y0.000000 (Linear cut)"));
	}

	/** Nesting: a point inside a hole inside a square; output is innermost first; the shoelace sign gives the direction. */
	@Test public void nestsContours()
	{	Path sq = new Path(0.01);
		double[] c = { 0, 0, 100, 0, 100, 100, 0, 100, 0, 0 };
		// Four edges counter-clockwise round the square, from (0,0) through (100,0), (100,100) and
		// (0,100).
		for (int i = 0; i < 8; i += 2)
			sq.add(new Segment(new Point2d(c[i], c[i + 1]), new Point2d(c[i + 2], c[i + 3]), 0.01));
		sq.setLoop(0, 3);
		// A counter-clockwise loop gives a positive shoelace sum, so it is not clockwise.
		assertFalse(sq.m_CW);
		Path hole = new Path(0.01);
		hole.add(new Segment(new Point2d(50, 50), 20, 0, 2 * Math.PI, 0.01));
		hole.setLoop(0, 0);
		Path pt = new Path(0.01);
		pt.add(new Segment(new Point2d(50, 50), new Point2d(50, 50), 0.01));
		Path out = new Path(0.01);
		out.add(new Segment(new Point2d(150, 50), new Point2d(160, 50), 0.01));
		// The root path claims to contain every path, so all four go below it in the hierarchy.
		Path root = new Path(0.01) {
			public boolean contains(Path p) { return true; }
		};
		for (Path p : new Path[] { pt, hole, out, sq })
			root.insertToHierachy(p);
		// Starting the root at -1 makes its direct children depth 0, the hole depth 1 and the
		// point inside it depth 2.
		root.setNesting(-1);
		java.util.LinkedList<Path> list = new java.util.LinkedList<Path>();
		root.sortByX();
		root.output(list);
		// Deeper paths are written before their containers; the square precedes the separate line
		// `out` at the same depth.
		assertEquals(java.util.Arrays.asList(pt, hole, sq, out, root), list);
		assertEquals(2, pt.m_Nesting);
		assertEquals(0, out.m_Nesting);
		// (69,69) is 19√2 ≈ 26.9 from the centre (50,50), outside the radius of 20.
		assertFalse(hole.contains(new Point2d(69, 69)));
		// Reversing the edges makes the shoelace sum negative, so the loop becomes clockwise.
		sq.reverse();
		sq.setLoop(0, 3);
		assertTrue(sq.m_CW);
	}

	/** The plug-in's values are saved with the drawing and read back with their types. */
	@Test public void variablesSavedWithDrawing() throws Exception
	{	tallaVanDocument d = open(circle(0, 0, 10));
		Plugin p = d.getPluginByClassName(GCodePlugin.class.getName());
		p.getVariable("GCODE_ORIGIN", "coordinate_system").setValue("left_top");
		p.getVariable("GCODE_OUTPUT_UNIT_SIZE", 1.0).setValue(25.4);
		p.getVariable("GCODE_TOOL_NUMBER", 1).setValue(3);
		File f = File.createTempFile("gcode", ".jdwg");
		final boolean[] ok = new boolean[1];
		// `setFile` and `save` run on the event thread; the result is carried out through the
		// array.
		SwingUtilities.invokeAndWait(() -> { d.setFile(f); ok[0] = d.save(); });
		assertTrue(ok[0]);
		final tallaVanDocument[] d2 = new tallaVanDocument[1];
		SwingUtilities.invokeAndWait(() -> {
			try { d2[0] = (tallaVanDocument) TestApp.get().openDocument(f); } catch (Exception e) { throw new RuntimeException(e); }
		});
		Plugin q = d2[0].getPluginByClassName(GCodePlugin.class.getName());
		assertEquals("left_top", q.getVariable("GCODE_ORIGIN", "coordinate_system").getValue());
		assertEquals(25.4, q.getVariable("GCODE_OUTPUT_UNIT_SIZE", 1.0).getValue());
		// The tool number is compared through `Number`, since the value read back need not be an
		// `Integer`.
		assertEquals(3, ((Number) q.getVariable("GCODE_TOOL_NUMBER", 1).getValue()).intValue());
	}
}
