/*
 * Checks that drawings saved as Java object streams of the older element classes open in the
 * tallaVan.e2 model. Each test builds old objects by reflection and writes them with
 * ObjectOutputStream. It then either opens the file through the application or runs
 * OldObjectStreamConverter directly on a document, and reads back the shape space, the document
 * variables and the views. The patterns test moves the current patterns file aside so the legacy
 * file is read, and restores it in finally. Swing work runs on the event thread and waits for it
 * to finish.
 */
package tallaVan;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.*;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.DefaultListModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

import jApp.*;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;
import tallaVan.elements.*;
import tallaVan.templates.Templates;

public class OldObjectStreamConverterTest
{
	/**
	 * Takes name and value pairs and writes each named field, looking on the object's class first
	 * and then up its superclasses. It returns the object, so calls can nest. Each name must be
	 * declared somewhere on that chain.
	 */
	static <T> T set(T o, Object... kv) throws Exception
	{	for (int i = 0; i < kv.length; i += 2)
		{	Field f = null;
			for (Class c = o.getClass(); f == null; c = c.getSuperclass())
				try { f = c.getDeclaredField((String) kv[i]); } catch (NoSuchFieldException e) {}
			// setAccessible lets the field be written whatever its access modifier.
			f.setAccessible(true);
			f.set(o, kv[i + 1]);
		}
		return o;
	}

	/**
	 * Builds a raw, mutable LinkedList, which is the form the old fields and variables are given
	 * here.
	 */
	static LinkedList list(Object... a) { return new LinkedList(Arrays.asList(a)); }

	/**
	 * FutureTask.run catches the callable's exception, so invokeAndWait only waits. t.get() then
	 * returns the value, or rethrows the failure wrapped in ExecutionException.
	 */
	static <T> T onEDT(Callable<T> c) throws Exception
	{	FutureTask<T> t = new FutureTask<T>(c);
		SwingUtilities.invokeAndWait(t);
		return t.get();
	}

	/** An old serialized drawing opens converted, and saving writes JSON. */
	@Test public void oldDrawingOpensAndSavesAsJson() throws Exception
	{	tallaVanApplication app = TestApp.get();
		// This second document only supplies a window for the saved WindowState.
		tallaVanDocument other = TestApp.newDocument();
		// Every value differs from a fresh layer, so each assertion below shows that one field was
		// carried over.
		Layer parts = set(new Layer(), "m_Name", "Parts", "m_UseColor", true, "m_Color", Color.RED,
			"m_Visible", false, "m_Locked", true);
		LineStyle thick = new LineStyle("Thick", 2.0, new float[] {6, 3}, null);
		TextPrimitive text = set(new TextPrimitive(), "m_Layer", parts);
		// Layer "0" comes first, so Parts is index 1 for getLayer(1) below.
		ShapeSpace space = set(new ShapeSpace(), "m_Layers", list(set(new Layer(), "m_Name", "0"), parts),
			"m_LineStyles", list(thick), "m_Shapes", list(text));
		Hashtable<String, Variable> vars = new Hashtable<String, Variable>();
		vars.put("GRIDS", new Variable(list(set(new Grid(), "m_Name", "5 mm", "m_Visible", true, "m_Spacing", 14.0))));
		vars.put("COORDINATE_SYSTEMS", new Variable(list(set(new CoordinateSystem(), "m_Name", "Part UCS",
			"m_Origin", new Point2d(100, 50), "m_Rotation", 0.5, "m_Scale", 2.0))));
		vars.put("LINE_STYLES", new Variable(list(thick)));
		vars.put("CURRENT_LAYER", new Variable(parts));
		ViewState view = set(new ViewState(), "m_CenterX", 300.0, "m_Zoom", 1.5);
		// The view state has centre x 300 and zoom 1.5, so the opened view is expected at centre
		// (300, 0), zoom 1.5 and rotation 0.
		vars.put("WINDOW_STATES", new Variable(list(new WindowState(other.getActiveWindow(), view))));
		File f = File.createTempFile("old", ".jdwg");
		f.deleteOnExit();
		// The variables are written before the shape space, and the converter reads them in that
		// order.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f)))
		{	Variable.writeVariables(out, vars);
			out.writeObject(space);
		}
		tallaVanDocument doc = (tallaVanDocument) onEDT(() -> app.openDocument(f));

		tallaVan.e2.ShapeSpace s = doc.getShapeSpace();
		assertEquals(2, s.getNumberOfLayers());
		assertEquals(Color.RED, s.getLayer(1).m_Color);
		assertTrue(s.getLayer(1).m_UseColor);
		assertFalse(s.getLayer(1).m_Visible);
		assertTrue(s.getLayer(1).m_Locked);
		assertEquals("Parts", doc.getCurrentLayer().getName());
		// The probe style has width 0, so finding width 2.0 shows the lookup matches by name.
		assertEquals(2.0, s.getLineStyle(new tallaVan.e2.LineStyle("Thick", 0, null, null)).m_Width, 0);
		assertEquals("Thick", ((tallaVan.e2.LineStyle) ((List) doc.m_LineStyles.getValue()).get(0)).m_Name);
		tallaVan.e2.Grid grid = (tallaVan.e2.Grid) ((List) doc.m_Grids.getValue()).get(0);
		assertEquals(14.0, grid.m_Spacing, 0);
		tallaVan.e2.CoordinateSystem ucs = (tallaVan.e2.CoordinateSystem) ((List) doc.m_CoordinateSystems.getValue()).get(0);
		assertEquals("Part UCS", ucs.m_Name);
		assertEquals(50, ucs.m_Origin.y, 0);
		assertEquals(2.0, ucs.m_Scale, 0);
		DraftView v = onEDT(() -> (DraftView) doc.getActiveWindow().getViews().getFirst()); // after the view got its size
		assertArrayEquals(new double[] {300, 0, 1.5, 0}, new double[] {v.getCenter().x, v.getCenter().y, v.getZoom(), v.getRotation()}, 0);
		Iterator<tallaVan.e2.DraftShape> shapes = s.getRootGroup().iterator();
		tallaVan.e2.DraftShape shape = shapes.next();
		assertTrue(shape instanceof tallaVan.e2.TextPrimitive);
		assertEquals("Parts", shape.getLayer().getName());
		assertFalse(shapes.hasNext());

		// save writes back to the same file. Output starting with "{" shows JSON has replaced the
		// object stream.
		assertTrue(onEDT(() -> doc.save()));
		String saved = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(saved.startsWith("{") && saved.contains("\"Part UCS\"") && saved.contains("\"type\":\"text\"")
			&& saved.contains("\"visible\":false"));
	}

	/** NaN variables become 0, the "NONE" grid goes to the front, a missing current layer becomes the first. */
	@Test public void converterRules() throws Exception
	{	tallaVanApplication app = TestApp.get();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// This stream holds only a shape space with one layer "A"; the variables are set directly
		// on the document.
		try (ObjectOutputStream out = new ObjectOutputStream(bytes))
		{	out.writeObject(set(new ShapeSpace(), "m_Layers", list(set(new Layer(), "m_Name", "A"))));
		}
		tallaVanDocument doc = onEDT(() -> {
			tallaVanDocument d = new tallaVanDocument(app);
			// The "NONE" grid is second and red; after conversion it must be first and black.
			d.m_Grids.setValue(list(set(new Grid(), "m_Name", "5 mm", "m_Visible", true, "m_Spacing", 14.0),
				set(new Grid(), "m_Name", "NONE", "m_Color", Color.RED)));
			d.m_CoordinateSystems.setValue(new LinkedList());
			d.m_LineStyles.setValue(new LinkedList());
			// "gone" names no layer in the stream, so the current layer must fall back to "A".
			d.m_CurrentLayer.setValue("gone");
			d.getVariables().get("FILLET_RADIUS").setValue(Double.NaN);
			new OldObjectStreamConverter(d, new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())))
				.convert(new ProgressDialog(null, "test"));
			return d;
		});
		assertEquals(0.0, doc.getVariables().get("FILLET_RADIUS").getValue());
		tallaVan.e2.Grid none = (tallaVan.e2.Grid) ((List) doc.m_Grids.getValue()).get(0);
		assertEquals("NONE", none.m_Name);
		assertEquals(Color.BLACK, none.m_Color);
		assertEquals("A", doc.getCurrentLayer().getName());
	}

	/** The shipped legacy patterns file (the Fill Patterns dialog's defaults) reads as a solid, two hatches and a pattern. */
	@Test public void legacyPatternsFileRead() throws Exception
	{	tallaVanApplication app = TestApp.get();
		// The legacy file sits at the application file base with ".patterns", and the current one
		// adds "2". The bundled resource is copied over the legacy file.
		File legacy = new File(app.getApplicationFileNameBase() + ".patterns");
		File current = new File(legacy + "2"), aside = new File(legacy + "2.aside");
		Files.copy(Templates.class.getResourceAsStream("tallaVan.patterns"), legacy.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// renameTo returns false when there is no current file, and only then is nothing restored
		// in finally.
		boolean moved = current.renameTo(aside);
		try
		{	FillPatternsDialog.readPatterns(app);
			DefaultListModel model = TestApp.newDocument().m_FillPatternsDialog.getListModel();
			assertEquals(4, model.getSize());
			assertTrue(model.get(0) instanceof SolidFill);
			HatchPattern hatch = (HatchPattern) model.get(1);
			assertEquals(45, hatch.m_Angle, 0);
			assertNotNull(hatch.m_LineStyle);
			assertTrue(model.get(2) instanceof HatchPattern);
			PatternFill pattern = (PatternFill) model.get(3);
			// The pattern holds one bit per cell, so a pattern of width w and height h has w times
			// h bits.
			assertEquals(pattern.m_Width * pattern.m_Height, pattern.m_Bits.length);
		}
		finally
		{	if (moved) aside.renameTo(current);
			// Reading again after restoring gives later tests the usual pattern set.
			FillPatternsDialog.readPatterns(app);
		}
	}
}
