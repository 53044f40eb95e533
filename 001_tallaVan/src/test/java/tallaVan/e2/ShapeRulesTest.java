/*
 * Tests that parsed draft shapes keep extents and handles in step with applied transforms, that a
 * rotated, scaled user coordinate system converts points, angles and lengths both ways, and
 * GeoMath's intersection, containment and angle helpers. parse reads one shape from JSON after
 * registering a layer and line style, and extents and same compare results within a tolerance.
 */
package tallaVan.e2;

import static org.junit.Assert.*;

import java.awt.geom.AffineTransform;
import java.io.ByteArrayInputStream;

import org.junit.Test;

import geomath.GeoMath;
import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Unit;
import tallaVan.json.DraftDocumentReader;

public class ShapeRulesTest
{
	static DraftShape parse(String json) throws Exception
	{	DraftDocumentReader r = new DraftDocumentReader(null, new ByteArrayInputStream(json.replace('\'', '"').getBytes("UTF-8")));
		// The test shapes name layer 0 and line style 0, so both are put into the reader before
		// parsing.
		r.put(new Layer("0", null));
		r.put(new LineStyle("Hairline", 0, null, null));
		DraftShape s = (DraftShape) r.parseElement(DraftShape.class);
		s.shapeChanged(); // extents made, as the reader's root group does
		return s;
	}

	static void extents(DraftShape s, double... e)
	{	Rectangle2d r = s.getExtents(new Transform2d(), false);
		assertArrayEquals(e, new double[] { r.x1, r.y1, r.x2, r.y2 }, 1e-6);
	}

	static void same(Point2d p, double x, double y)
	{	assertEquals(x, p.x, 1e-9);
		assertEquals(y, p.y, 1e-9);
	}

	@Test public void transformMovesShapesAndExtents() throws Exception
	{	Transform2d turn = new Transform2d(AffineTransform.getRotateInstance(Math.PI / 2));
		DraftShape arc = parse("{'type':'arc','layer':0,'linestyle':0,'center':[0,0],'radius':10,'angle':0.0,'arcangle':" + Math.PI / 2 + "}");
		extents(arc, 0, 0, 10, 10);
		arc.transform(turn, TransformMode.NORMAL, false, false);
		// A quarter turn maps (10,0) to (0,10) and (0,10) to (-10,0), giving the box -10..0 by
		// 0..10.
		extents(arc, -10, 0, 0, 10);
		// Mirroring y flips that box to y -10..0 and moves the start (0,10) to (0,-10).
		arc.transform(new Transform2d(AffineTransform.getScaleInstance(1, -1)), TransformMode.NORMAL, false, false);
		extents(arc, -10, -10, 0, 0);
		same(arc.getHandles(null)[1], 0, -10); // the start follows the mirror
		DraftShape ellipse = parse("{'type':'ellipse','layer':0,'linestyle':0,'center':[5,5],'axis1':[20,0],'axis2':[0,10]}");
		ellipse.transform(turn, TransformMode.NORMAL, false, false);
		// Center (5,5) turns to (-5,5), axis1 to (0,20) and axis2 to (-10,0), so x is -5±10 and y
		// is 5±20.
		extents(ellipse, -15, -15, 5, 25);
		ShapeGroup group = (ShapeGroup) parse("{'type':'group','elements':[{'type':'circle','layer':0,'linestyle':0,'center':[0,0],'radius':5},"
			+ "{'type':'line','layer':0,'linestyle':0,'points':[[10,0],[20,10]]}]}");
		// The union of the circle's -5..5 box and the line's box.
		extents(group, -5, -5, 20, 10);
		group.transform(Transform2d.getTranslateInstance(1, 2), TransformMode.NORMAL, false, false);
		extents(group, -4, -3, 21, 12);
		same(((CircleShape) group.iterator().next()).getCenter(), 1, 2);
	}

	@Test public void rotatedScaledUCS()
	{	double a = Math.PI / 6;
		CoordinateSystem cs = new CoordinateSystem("T", new Point2d(100, 100), a, 2, Unit.MM);
		// (3,0) scaled by 2 is 6 long, and turned 30° it is (6cos a, 3), then offset by the
		// origin.
		same(cs.toWCS(new Point2d(3, 0)), 100 + 6 * Math.cos(a), 103);
		// Offset (-4, 8cos a) turned back by 30° is (0, 8), which halves to (0, 4).
		same(cs.toUCS(new Point2d(96, 100 + 8 * Math.cos(a))), 0, 4);
		same(cs.toUCS(cs.toWCS(new Point2d(-7, 11))), -7, 11);
		// The world angle minus the rotation: π/2 − π/6 = π/3.
		assertEquals(Math.PI / 3, cs.toUCSa(Math.PI / 2), 1e-12);
		assertEquals(Math.PI / 2, cs.toWCSa(Math.PI / 3), 1e-12);
		// lengths: 10 world points are 5 UCS units, and back
		assertEquals(cs.toUCS(new Point2d(10, 0)).distance(cs.toUCS(new Point2d(0, 0))), cs.toUCSScale(10), 1e-12);
		assertEquals(10, cs.toWCSScale(cs.toUCSScale(10)), 1e-12);
	}

	/** the intersections, containment and angles GCodePlugin2 joins contours with */
	@Test public void geoMathIntersections()
	{	Circle c = new Circle(0, 0, 5);
		Point2d[] ip = GeoMath.intersect(new Line(-10, 0, 10, 0), c);
		same(ip[0], -5, 0);
		same(ip[1], 5, 0);
		// A miss gives null, not an empty array.
		assertNull(GeoMath.intersect(c, new Line(-10, 6, 10, 6)));
		ip = GeoMath.intersect(new Line(-10, 5, 10, 5), c);
		assertEquals(1, ip.length);
		same(ip[0], 0, 5);
		same(GeoMath.intersect(new Line(0, 0, 10, 10), new Line(0, 10, 10, 0))[0], 5, 5);
		assertNull(GeoMath.intersect(new Line(0, 0, 10, 0), new Line(0, 1, 10, 1)));
		assertTrue(new Line(0, 0, 10, 0).contains(new Point2d(3, 0)));
		assertTrue(GeoMath.arcContains(0, Math.PI / 2, Math.PI / 4));
		assertFalse(GeoMath.arcContains(0, Math.PI / 2, Math.PI));
		// A negative arc angle sweeps clockwise from π/2 to 0, which covers π/4.
		assertTrue(GeoMath.arcContains(Math.PI / 2, -Math.PI / 2, Math.PI / 4));
		assertEquals(Math.PI / 2, GeoMath.angle(new Point2d(1, 1), new Point2d(1, 5)), 1e-12);
	}
}
