/*
 * Turns the selected drawing shapes into a G-code file for a torch or spindle cutter.
 * generateGCodes runs formSegments twice, first to measure the bounds and then with the chosen
 * origin moved to (0,0). It then splits lines at T-junctions, opens circles into full arcs, fills
 * the LUT grid with segment end points and lets connect chain touching segments into Path objects.
 * Loops get an orientation from setLoop, paths are nested by insertToHierachy and ordered by
 * sortByX and output, and outputGCode writes them through the output* helpers. index, connect and
 * findSinglyConnectedSegment share LUT and m_Extents, so the table must be filled from the second
 * pass's extents before any path is formed.
 */
package tallaVan;

import static geomath.GeoMath.arcContains;
import static geomath.GeoMath.intersect;
import static geomath.GeoMath.orthoVector;
import static geomath.GeoMath.unitVector;
import static java.lang.Math.PI;
import static java.lang.Math.abs;
import static java.lang.Math.cos;
import static java.lang.Math.signum;
import static java.lang.Math.sin;

import geomath.GeoMath;
import geomath.GeoMath.Circle;
import geomath.GeoMath.Line;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TextPrimitive;

import java.awt.geom.NoninvertibleTransformException;
import java.io.File;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.swing.text.DefaultStyledDocument;

public class GCodePlugin2 {

	/**
	 * Seconds of dwell after the torch is switched on; written to parameter #5, which the G4 P#5
	 * dwell refers to.
	 */
	double m_TorchOnDelay;

	/**
	 * Raise speed, divided by the unit size into #4; zero makes the raise a rapid G0 instead of a
	 * G1 feed move.
	 */
	double m_TorchUpVelo;

	double m_TorchDownVelo;

	/**
	 * Matching distance for end points, kept in output units because generateGCodes divides the
	 * given value by the unit size.
	 */
	double m_LineEndTolerance;

	/**
	 * Inserted by format wherever a literal "%f" appears, so it sets how every coordinate is
	 * printed.
	 */
	String m_CoordinateFormat;

	/**
	 * Emitted verbatim after the tool select when it is not empty.
	 */
	String m_Prologue;

	/**
	 * Grid cells per axis; LUT holds N * N buckets and index maps points into this grid.
	 */
	private static int N = 100;

	tallaVanDocument m_Document;

	/**
	 * Bounds of the transformed geometry from the second formSegments pass; index scales points
	 * against them.
	 */
	private Extents m_Extents;

	/**
	 * Only the sign of the value built from this reaches the output, because
	 * outputToolCompensation chooses G41 or G42 from the sign of toolComp alone.
	 */
	private double m_ToolDiameter = 1.25;

	private int m_ToolNumber = 1;

	/**
	 * Set in generateGCodes to the given radius divided by the unit size; circles whose radius
	 * does not exceed it are handled as pierce points or start markers.
	 */
	private double m_MinimumRadius = 2.;

	/**
	 * Written as #1 after division by the unit size, and restored with F#1 after every torch raise
	 * or lowering.
	 */
	private double m_Feedrate = 1.25;

	/**
	 * Exactly 1 selects mm output (G21); any other value selects inch output (G20), and lengths
	 * are divided by it.
	 */
	private double m_UnitSize = 1.;

	/**
	 * When set, an M0 pause follows each path whose nesting level is even.
	 */
	private boolean m_InsertPause;

	private boolean m_OutputSpindleControl = true;

	private boolean m_OutputComments = true;

	/**
	 * One bucket per grid cell, listing each segment whose end points, widened by the tolerance,
	 * fall in that cell; a bucket stays null until a segment is registered in it.
	 */
	private LinkedList<Segment> LUT[] = new LinkedList[N * N];

	/**
	 * Torch state as the emitted code leaves it; outputSpindleOn writes codes only when the
	 * requested state differs.
	 */
	private boolean m_TorchON;

	/**
	 * Opened by outputGCode and closed in its finally block.
	 */
	private PrintWriter m_Output;

	/**
	 * Counter for the N words; incremented once per emitted line.
	 */
	private int m_LineNo = 0;

	private boolean m_InsertLineNumbers = true;

	/**
	 * Torch height in mm for travel moves, divided by the unit size when written.
	 */
	private double m_SpindleUp = 3.;

	/**
	 * Torch height in mm for cutting, divided by the unit size when written.
	 */
	private double m_SpindleDown = 1.5;

	/**
	 * Written as #2 and used by G64 P#2 when path blending is restored.
	 */
	private double m_PathTolerance = 1.;

	/**
	 * Enables G41/G42 before a cut and G40 after it.
	 */
	private boolean m_OutputToolCompensation = true;

	/**
	 * LINE has two points, ARC a centre, start angle and signed sweep, CIRCLE only a centre and
	 * radius with no end points.
	 */
	enum SegmentType {
		LINE, ARC, CIRCLE
	}

	/**
	 * Maps a point to its grid cell in the current extents; points outside the box clamp to the
	 * border cells. Example with N 100 and x extents 0..100: x 37.5 gives column 37, while x 100
	 * gives 100 and is clamped to 99.
	 */
	private int index(Point2d p) {
		int x = (int) (N * (p.x - m_Extents.m_MinX) / (m_Extents.m_MaxX - m_Extents.m_MinX));
		if (x < 0)
			x = 0;
		if (x >= N)
			x = N - 1;
		int y = (int) (N * (p.y - m_Extents.m_MinY) / (m_Extents.m_MaxY - m_Extents.m_MinY));
		if (y < 0)
			y = 0;
		if (y >= N)
			y = N - 1;
		// Row-major cell number in the range 0 to N * N - 1.
		return x + N * y;
	}

	/**
	 * Axis-aligned bounding box shared by Segment, Path and Group; it starts inverted (min at the
	 * largest double, max at the smallest) so the first include sets both sides.
	 */
	static class Extents {

		/**
		 * Slack used by dontOverlap, and by the subclasses when they compare end points.
		 */
		double m_LineEndTolerance;

		double m_MinX = Double.MAX_VALUE;

		double m_MaxX = -Double.MAX_VALUE;

		double m_MinY = Double.MAX_VALUE;

		double m_MaxY = -Double.MAX_VALUE;

		public Extents(double tolerance) {
			m_LineEndTolerance = tolerance;
		}

		public void reset() {
			m_MinX = Double.MAX_VALUE;
			m_MaxX = -Double.MAX_VALUE;
			m_MinY = Double.MAX_VALUE;
			m_MaxY = -Double.MAX_VALUE;

		}

		/**
		 * Grows this box to the union; a box that was never filled or was reset leaves this one
		 * unchanged, because its min is the largest double and its max the smallest.
		 */
		public void include(Extents e) {
			if (e.m_MinX < m_MinX)
				m_MinX = e.m_MinX;
			if (e.m_MinY < m_MinY)
				m_MinY = e.m_MinY;
			if (e.m_MaxX > m_MaxX)
				m_MaxX = e.m_MaxX;
			if (e.m_MaxY > m_MaxY)
				m_MaxY = e.m_MaxY;
		}

		public void include(Point2d p) {
			double x = p.x;
			if (x < m_MinX)
				m_MinX = x;
			if (x > m_MaxX)
				m_MaxX = x;
			double y = p.y;
			if (y < m_MinY)
				m_MinY = y;
			if (y > m_MaxY)
				m_MaxY = y;
		}

		/**
		 * True only if the boxes are separated by more than this box's tolerance on one axis.
		 * Example with tolerance 0.1: this max x 10 against other min x 10.05 gives 10.1 < 10.05,
		 * false, so they may touch.
		 */
		public boolean dontOverlap(Extents e) {
			if (m_MaxX + m_LineEndTolerance < e.m_MinX)
				return true;
			if (m_MaxY + m_LineEndTolerance < e.m_MinY)
				return true;
			if (e.m_MaxX + m_LineEndTolerance < m_MinX)
				return true;
			if (e.m_MaxY + m_LineEndTolerance < m_MinY)
				return true;
			return false;
		}

		/**
		 * Closed box: points on an edge count as inside.
		 */
		public boolean contains(Point2d p) {
			double x = p.x;
			double y = p.y;
			if (x < m_MinX)
				return false;
			if (y < m_MinY)
				return false;
			if (x > m_MaxX)
				return false;
			if (y > m_MaxY)
				return false;
			return true;
		}
	}

	/**
	 * One line, arc or circle piece with cached end points and box; swap reverses its direction of
	 * travel in place, so a segment's orientation can change while paths are formed.
	 */
	static class Segment extends Extents {

		/**
		 * Shared counter for IDs; generateGCodes resets it before each formSegments pass.
		 */
		public static int m_IDs = 1;

		int m_ID = m_IDs++;

		SegmentType m_Type;

		Line m_Line;

		Circle m_Circle;

		double m_StartAngle;

		double m_ArcAngle;

		Point2d m_EndPoint1;

		Point2d m_EndPoint2;

		/**
		 * Set by connect once the segment belongs to a path, so no second path takes it.
		 */
		boolean m_Connected;

		/**
		 * When true, outputGCode skips writing the segment and outputRapidMoveToStart skips tool
		 * compensation.
		 */
		boolean m_ZeroSegment;

		public Segment(Point2d p1, Point2d p2, double tolerance) {
			super(tolerance);
			m_Type = SegmentType.LINE;
			m_Line = new Line(p1, p2);
			updateCache();
		}

		/**
		 * Angles are in radians; a positive sweep runs counterclockwise, which is why outputArc
		 * emits G3 for it.
		 */
		public Segment(Point2d c, double r, double startAngle, double arcAngle, double tolerance) {
			super(tolerance);
			m_Type = SegmentType.ARC;
			m_StartAngle = startAngle;
			m_ArcAngle = arcAngle;
			m_Circle = new Circle(c.x, c.y, r);
			updateCache();
		}

		/**
		 * A full circle has no end points, so getEndPoint and the tangent methods reject it.
		 */
		public Segment(Point2d c, double r, double tolerance) {
			super(tolerance);
			m_Type = SegmentType.CIRCLE;
			m_Circle = new Circle(c.x, c.y, r);
			updateCache();
		}

		@Override
		public String toString() {
			if (m_Type == SegmentType.LINE)
				return "LINE " + m_ID + " " + m_EndPoint1 + " " + m_EndPoint2;
			if (m_Type == SegmentType.ARC)
				return "ARC " + m_ID + " " + m_EndPoint1 + " " + m_EndPoint2;
			if (m_Type == SegmentType.CIRCLE)
				return "CIRCLE " + m_ID + " " + m_EndPoint1 + " " + m_EndPoint2;
			return null;
		}

		/**
		 * Called from the constructors only; include only ever grows the box, and swap does not
		 * need to refresh it because the geometry stays the same.
		 */
		public void updateCache() {
			if (m_Type == SegmentType.LINE) {
				m_EndPoint1 = m_Line.getP1();
				m_EndPoint2 = m_Line.getP2();
				include(m_EndPoint1);
				include(m_EndPoint2);
			} else if (m_Type == SegmentType.ARC) {
				double r = m_Circle.getRadius();
				Point2d cp = m_Circle.getCenter();
				double a = m_StartAngle;
				m_EndPoint1 = new Point2d(cp.x + r * cos(a), cp.y + r * sin(a));
				a = m_StartAngle + m_ArcAngle;
				m_EndPoint2 = new Point2d(cp.x + r * cos(a), cp.y + r * sin(a));
				include(m_EndPoint1);
				include(m_EndPoint2);
				// include the axis extreme points covered by the arc
				for (int i = 0; i < 4; i++) {
					a = i * PI / 2.;
					if (arcContains(m_StartAngle, m_ArcAngle, a)) {
						include(new Point2d(cp.x + r * cos(a), cp.y + r * sin(a)));
					}
				}
			} else if (m_Type == SegmentType.CIRCLE) {
				// The four cardinal points give the exact box of a full circle.
				for (int i = 0; i < 4; i++) {
					double r = m_Circle.getRadius();
					Point2d cp = m_Circle.getCenter();

					double a = i * PI / 2.;
					include(new Point2d(cp.x + r * cos(a), cp.y + r * sin(a)));
				}
			}
		}

		/**
		 * Forward true gives the end of travel and false the start; both follow swap.
		 */
		public Point2d getEndPoint(boolean forward) {
			if ((m_Type != SegmentType.LINE) && (m_Type != SegmentType.ARC)) {
				throw new IllegalArgumentException("only LINE/ARC supported, got  " + m_Type);
			}
			return forward ? m_EndPoint2 : m_EndPoint1;
		}

		/**
		 * Unit tangent at the end in the direction of travel. At angle a a counterclockwise arc
		 * moves along (-sin a, cos a), and a clockwise one along the negation.
		 */
		public Point2d getExitVector() {
			if (m_Type == SegmentType.LINE)
				return unitVector(getEndPoint(true).substract(getEndPoint(false)));
			if (m_Type == SegmentType.ARC) {
				double dx = cos(m_StartAngle + m_ArcAngle);
				double dy = sin(m_StartAngle + m_ArcAngle);

				if (m_ArcAngle > 0)
					return new Point2d(-dy, dx);
				else
					return new Point2d(dy, -dx);
			}
			throw new IllegalArgumentException("only PieceType.LINE supported, got " + m_Type);
		}

		/**
		 * Same rule as getExitVector, taken at the start angle.
		 */
		public Point2d getEntryVector() {
			if (m_Type == SegmentType.LINE)
				return unitVector(m_Line.getP2().substract(m_Line.getP1()));
			if (m_Type == SegmentType.ARC) {
				double dx = cos(m_StartAngle);
				double dy = sin(m_StartAngle);
				if (m_ArcAngle > 0)
					return new Point2d(-dy, dx);
				else
					return new Point2d(dy, -dx);
			}
			throw new IllegalArgumentException("only PieceType.LINE/ARC supported, got " + m_Type);
		}

		/**
		 * Keeps the shape and reverses travel. Example: start 0 and sweep PI/2 become start PI/2
		 * and sweep -PI/2, the same quarter circle walked the other way.
		 */
		public void swap() {
			Point2d tp = m_EndPoint1;
			m_EndPoint1 = m_EndPoint2;
			m_EndPoint2 = tp;
			if (m_Type == SegmentType.LINE) {
				double t = m_Line.x1;
				m_Line.x1 = m_Line.x2;
				m_Line.x2 = t;
				t = m_Line.y1;
				m_Line.y1 = m_Line.y2;
				m_Line.y2 = t;
			} else if (m_Type == SegmentType.ARC) {
				m_StartAngle += m_ArcAngle;
				m_ArcAngle = -m_ArcAngle;
			} else
				throw new IllegalArgumentException("only PieceType.LINE/ARC supported, got " + m_Type);
		}

		/**
		 * Tells whether p2 continues from this segment's end (forward) or its start; when p2
		 * touches with the wrong end, p2 is swapped as a side effect before true is returned.
		 */
		public boolean connectsTo(Segment p2, boolean forward) {
			if (this == p2)
				return false;
			Point2d p1 = getEndPoint(forward);
			if (equal(p1, p2.getEndPoint(!forward), m_LineEndTolerance))
				return true;
			if (equal(p1, p2.getEndPoint(forward), m_LineEndTolerance)) {
				p2.swap();
				return true;
			}
			return false;
		}
	}

	/**
	 * Ordered chain of segments and a node of the containment tree. m_LoopStart..m_LoopEnd mark
	 * the closed part, and the defaults 0 and -1 mean no loop.
	 */
	static class Path extends Extents {
		/**
		 * formSegments resets this counter to 0.
		 */
		private static int m_IDs = 1;
		int m_ID = m_IDs++;
		LinkedList<Segment> m_Path = new LinkedList<Segment>();
		int m_LoopStart = 0;
		int m_LoopEnd = -1;
		int m_Nesting = 0;
		boolean m_CW;
		boolean m_Final;
		LinkedList<Path> m_Children = new LinkedList<Path>();
		Path m_Parent;

		/**
		 * Post-order walk, so every contour is listed after everything nested inside it and inner
		 * shapes are cut before the outline around them.
		 */
		public void output(LinkedList<Path> list) {
			for (int i = 0; i < m_Children.size(); i++)
				m_Children.get(i).output(list);
			list.add(this);
		}

		/**
		 * Orders children by the x of their first point, comparing y when the x values differ by
		 * less than the tolerance, and then recurses. Example with tolerance 0.1: x 5.0 and 5.05
		 * are tied, so y decides.
		 */
		public void sortByX() {
			Comparator comparator = new Comparator<Path>() {
				@Override
				public int compare(Path c1, Path c2) {
					double x1 = c1.getFirstPoint().x;
					double y1 = c1.getFirstPoint().y;
					double x2 = c2.getFirstPoint().x;
					double y2 = c2.getFirstPoint().y;
					double t = x1 - x2;
					if (abs(t) < m_LineEndTolerance) {
						t = (y1 - y2);
						if (abs(t) < m_LineEndTolerance)
							return 0;
					}
					return (int) Math.signum(t);
				}
			};
			Collections.sort(m_Children, comparator);
			for (int i = 0; i < m_Children.size(); i++)
				m_Children.get(i).sortByX();
		}

		@Override
		public String toString() {
			return "ID=" + m_ID + (isLoop() ? "(L)" : "(NL)");
		}

		public boolean isLoop() {
			return m_LoopEnd >= m_LoopStart;
		}

		public Path(double tolerance) {
			super(tolerance);
		}

		/**
		 * Swaps every segment and reverses their order, so the old last point becomes the first;
		 * the loop indices are left as they are, and generateGCodes calls this before any loop is
		 * detected.
		 */
		public void reverse() {
			System.out.println("REVERSE PATH " + this);
			LinkedList<Segment> t = m_Path;
			m_Path = new LinkedList<Segment>();
			for (Segment s : t) {
				s.swap();
				m_Path.addFirst(s);
			}
		}

		/**
		 * Recursive search over leaf paths not marked final; best is a one-element array used as
		 * an out-parameter. A deeper nesting level wins regardless of distance, then a loop beats
		 * an open path, and only then the shorter distance from pos to the first point decides.
		 */
		public double findClosest(Path best[], Point2d pos, double min) {
			if (m_Children.size() > 0) {
				for (Path p : m_Children)
					min = p.findClosest(best, pos, min);
			} else {
				if (m_Final)
					return min;
				double d = getFirstPoint().distance(pos);
				if (best[0] != null) {
					if (m_Nesting != best[0].m_Nesting) {
						if (m_Nesting > best[0].m_Nesting) {
							min = d;
							best[0] = this;
						}
						return min;
					}
					boolean f1 = this.isLoop();
					boolean f2 = best[0].isLoop();
					if (f1 != f2) {
						if (f1 && !f2) {
							min = d;
							best[0] = this;
						}
						return min;
					}
				}

				if (d < min) {
					min = d;
					best[0] = this;
					min = d;
				}
			}
			return min;
		}

		public Path findClosest(Point2d pos) {
			Path best[] = new Path[1];
			findClosest(best, pos, Double.MAX_VALUE);
			return best[0];
		}

		/**
		 * The root gets -1 here, so top-level paths get 0, paths inside them 1, and so on.
		 */
		public void setNesting(int level) {
			m_Nesting = level;
			for (Path p : m_Children)
				p.setNesting(level + 1);
		}

		public void dumpHierachy(int level) {
			for (int i = 0; i < level; i++)
				System.out.print("    ");
			System.out.print("path " + m_ID + " nesting " + m_Nesting + " (");
			for (Segment s : m_Path)
				System.out.print(" " + s.m_ID);
			System.out.println(")");
			for (Path p : m_Children)
				p.dumpHierachy(level + 1);
		}

		/**
		 * Greedy nearest-neighbour order of the direct children only: it takes the child whose
		 * first point is nearest pos and then continues from its last point. Example: from (0,0),
		 * a child starting at (1,1) comes before one starting at (5,0).
		 */
		public Point2d optimize(LinkedList<Path> list, Point2d pos) {
			LinkedList<Path> temp = new LinkedList<Path>();
			temp.addAll(m_Children);
			while (!temp.isEmpty()) {
				double mind = Double.MAX_VALUE;
				Path closest = null;
				for (Path p : temp) {
					double d = pos.distance(p.getFirstPoint());
					if (d < mind) {
						mind = d;
						closest = p;
					}
				}
				temp.remove(closest);
				pos = closest.getLastPoint();
				list.add(closest);
			}
			return pos;
		}

		/**
		 * LinkedList.getFirst throws NoSuchElementException on an empty path, such as the root.
		 */
		public Point2d getFirstPoint() {
			return m_Path.getFirst().getEndPoint(false);
		}

		public Point2d getLastPoint() {
			return m_Path.getLast().getEndPoint(true);
		}

		/**
		 * Same post-order as output while passing pos through the children.
		 */
		public Point2d flatten(LinkedList<Path> list, Point2d pos) {
			LinkedList<Path> temp = new LinkedList<Path>();
			for (Path p : m_Children)
				pos = p.flatten(list, pos);
			list.add(this);

			Point2d first = m_Path.getFirst().getEndPoint(false);
			Point2d last = m_Path.getLast().getEndPoint(true);

			return pos;
		}

		/**
		 * Children are tried first, so a path ends up under the deepest path that contains it;
		 * after it is added here, every sibling it contains is moved beneath it. Example: inner B
		 * first goes under the root, and when outer A arrives A.contains(B) holds, so B is moved
		 * under A.
		 */
		public boolean insertToHierachy(Path path) {
			for (Path child : m_Children) {
				if (child.insertToHierachy(path))
					return true;
			}
			if (contains(path)) {
				m_Children.add(path);
				path.m_Parent = this;
				LinkedList<Path> removed = new LinkedList<Path>();
				// The new path is itself in m_Children at this point, but contains(Path) returns
				// false for the same object, so it is never moved under itself.
				for (Path child : m_Children) {
					if (path.contains(child)) {
						path.m_Children.add(child);
						child.m_Parent = path;
						removed.add(child);
					}
				}
				for (Path child : removed)
					m_Children.remove(child);
				return true;
			}
			return false;
		}

		/**
		 * Single zero-length line, the form generateGCodes gives to small circles so that they are
		 * only pierced.
		 */
		public boolean isPoint() {
			if (m_Path.size() != 1)
				return false;
			Segment s = m_Path.getFirst();
			if (s.m_Type != SegmentType.LINE)
				return false;
			if (s.m_Line.length() > 0.)
				return false;
			return true;
		}

		public void dump() {
			System.out.println("DUMP PATH " + this.m_ID);
			System.out.println("   m_MinX " + m_MinX + " m_MaxX " + m_MaxX);
			System.out.println("   m_MinY " + m_MinY + " m_MaxY " + m_MaxY);
			for (Segment s : m_Path)
				System.out.println("   " + s);
		}

		/**
		 * Stores the loop range and sets m_CW from the shoelace signed area. Arcs add points at
		 * 1/3 and 2/3 of their sweep so their bulge counts. Example: (0,0), (1,0), (1,1), (0,1)
		 * sums to 2, which is positive, so m_CW is false.
		 */
		public void setLoop(int start, int end) {
			m_LoopStart = start;
			m_LoopEnd = end;

			LinkedList<Point2d> l = new LinkedList<Point2d>();
			Segment s = null;
			for (int i = m_LoopStart; i <= m_LoopEnd; i++) {
				s = m_Path.get(i);
				l.add(s.m_EndPoint1);
				if (s.m_Type == SegmentType.CIRCLE)
					System.out.println("Unexpected semgent type " + s.m_Type);
				if (s.m_Type == SegmentType.ARC) {
					Point2d p1 = s.m_Circle.getCenter()
							.add(new Point2d(s.m_Circle.r * cos(s.m_StartAngle + 1. / 3. * s.m_ArcAngle),
									s.m_Circle.r * sin(s.m_StartAngle + 1. / 3. * s.m_ArcAngle)));
					l.add(p1);
					Point2d p2 = s.m_Circle.getCenter()
							.add(new Point2d(s.m_Circle.r * cos(s.m_StartAngle + 2. / 3. * s.m_ArcAngle),
									s.m_Circle.r * sin(s.m_StartAngle + 2. / 3. * s.m_ArcAngle)));
					l.add(p2);
				}
			}
			// The closing point equals the first within tolerance, so its term adds almost
			// nothing.
			l.add(s.m_EndPoint2);
			// signed area of the polygon, negative means clockwise
			double a = 0.;
			for (int i = 0; i < l.size(); i++) {
				int j = (i + 1) % l.size();
				a += (l.get(i).x * l.get(j).y) - (l.get(i).y * l.get(j).x);
			}
		    m_CW =  a < 0.;
		}

		/**
		 * add, addFirst and addLast all widen the path's box by the segment's box.
		 */
		public void add(Segment s) {
			m_Path.add(s);
			include(s);
		}

		public void addFirst(Segment s) {
			m_Path.addFirst(s);
			include(s);
		}

		public void addLast(Segment s) {
			m_Path.addLast(s);
			include(s);
		}

		/**
		 * Containment is judged by the other path's first point only, and a path never contains
		 * itself.
		 */
		public boolean contains(Path tp) {
			if (tp == this)
				return false;
			return contains(tp.m_Path.getFirst().getEndPoint(false));
		}

		/**
		 * Decides whether a ray hit p on the arc's circle counts. The side of the chord, taken as
		 * the dot product with orthoVector of the chord, must differ in sign from the sweep, and
		 * the hit must lie to the right of tx.
		 */
		private static boolean test(double tx, Point2d p, Segment s) {
			Point2d PA = p.substract(s.m_EndPoint1);
			Point2d BA = orthoVector(s.m_EndPoint2.substract(s.m_EndPoint1));
			double dot = PA.x * BA.x + PA.y * BA.y;
			double da = s.m_ArcAngle;
			if (signum(da) == signum(dot))
				return false;
			return tx < p.x;
		}

		/**
		 * Even-odd ray casting toward +x after a box test. For a path that is not a loop, the
		 * range 0..-1 skips every segment, so c stays 0 and the answer is false.
		 */
		@Override
		public boolean contains(Point2d tp) {
			if (!super.contains(tp))
				return false;

			double tx = tp.x;
			double ty = tp.y;
			Line line = new Line(tx, ty, tx + 1., ty);
			int i;
			int nvert = m_LoopEnd - m_LoopStart;
			int c = 0;
			i = 0;

			// count crossings of a ray from the point towards +x with the loop segments
			for (Segment s : m_Path) {
				if ((i < m_LoopStart) || (i > m_LoopEnd)) {
					i++;
					continue;
				}
				if (s.m_Type == SegmentType.LINE) {
					Point2d p1 = s.getEndPoint(false);
					Point2d p2 = s.getEndPoint(true);

					// The half-open straddle test counts a vertex lying on the ray once. Example:
					// edge (2,0)-(2,4) and point (0,1): the edge straddles y 1, and the crossing x
					// 2 is greater than 0, so c grows.
					if (((p2.y > ty) != (p1.y > ty)) && (tx < (p1.x - p2.x) * (ty - p2.y) / (p1.y - p2.y) + p2.x))
						c++;
				} else if (s.m_Type == SegmentType.ARC) {

					Point2d[] ip = intersect(s.m_Circle, line);
					if (ip != null) {
						for (int j = 0; j < ip.length; j++)
							if (test(tx, ip[j], s))
								c++;
					}
				} else
					throw new IllegalArgumentException("Only LINE/ARC allowed here");
				i++;
			}
			// An odd number of crossings means the point is inside.
			return (c & 1) == 1;
		}
	}

	/**
	 * List of paths whose box is the union of the paths added.
	 */
	private static class Group extends Extents {
		private static int m_IDs = 1;
		LinkedList<Path> m_Paths = new LinkedList<Path>();
		int m_ID = m_IDs++;

		public Group(double tolerance) {
			super(tolerance);
		}

		public void add(Path path) {
			m_Paths.add(path);
			include(path);
		}

		public void add(int at, Path path) {
			m_Paths.add(at, path);
			include(path);
		}

		public void addLast(Path path) {
			m_Paths.addLast(path);
			include(path);
		}

		public Path getLast() {
			return m_Paths.getLast();
		}

		public Path getFirst() {
			return m_Paths.getFirst();
		}
	}

	int cnt = 0;

	/**
	 * Turns the visible shapes, including those inside a ShapeGroup (handled by recursion), into
	 * segments in output coordinates and grows e. list may be null, as in the first pass, which
	 * only needs bounds.
	 */
	private void formSegments(Transform2d M, Iterable<DraftShape> iterable, LinkedList<Segment> list, Extents e) {
		Path.m_IDs = 0;
		for (DraftShape shape : iterable) {
			if ((shape.getLayer() != null) && (!shape.getLayer().isVisible()))
				continue;
			if (shape instanceof LineShape) {
				LineShape l = (LineShape) shape;
				int n = l.getPointCount();
				// A closed polyline gets one more segment, which pairs the last point with point 0
				// through the modulo. Example: 4 closed points give m 5 and segments 0-1, 1-2, 2-3
				// and 3-0.
				int m = l.isClosedPath() ? n + 1 : n;
				for (int i1 = 0; i1 < m - 1; i1++) {
					Point2d p1 = M.transform(l.getPoint(i1));
					Point2d p2 = M.transform(l.getPoint((i1 + 1) % n));
					// Segments whose ends coincide within the tolerance are dropped.
					if (equal(p1, p2, m_LineEndTolerance)) {
						System.out.println("...ignoring null lenght line segment: " + p1 + " " + p2);
						continue;
					}
					System.out.println("Adding line segment: " + p1 + " " + p2);
					Segment p = new Segment(p1, p2, m_LineEndTolerance);
					e.include(p);
					if (list != null)
						list.add(p);
				}
			} else if (shape instanceof ArcShape) {
				ArcShape a = (ArcShape) shape;
				// Centre and one point on the arc are both transformed, so the radius and start
				// angle follow any scaling of M.
				Point2d tc = M.transform(a.getCenter());
				double or = a.getRadius();
				double oa = a.getAngle();
				Point2d tp = a.getCenter().add(new Point2d(or * cos(oa), or * sin(oa)));
				tp = M.transform(tp);

				double da = a.getArcAngle();

				double r = tc.distance(tp);
				// The product is the arc length. Example: r 10 and sweep 0.0005 give 0.005, which
				// is below a tolerance of 0.01, so the arc is dropped.
				if ((r < m_LineEndTolerance) || (abs(da) * r < m_LineEndTolerance)) {
					System.out.println("...ignoring too small arg segment: r=" + r + " arc " + da * 180. / PI + " (deg)");
					continue;
				}
				// a mirroring transform reverses the arc direction
				Segment p = new Segment(tc, r, GeoMath.angle(tc, tp), ((M.getType() & Transform2d.TYPE_FLIP) != 0) ? -da : da,
						m_LineEndTolerance);
				e.include(p);
				if (list != null)
					list.add(p);
			} else if (shape instanceof CircleShape) {
				// The radius is measured after transforming the centre and the point at angle 0.
				CircleShape c = (CircleShape) shape;
				double or = c.getRadius();
				double oa = 0;
				{

					Point2d tp = c.getCenter().add(new Point2d(or * cos(oa), or * sin(oa)));
					tp = M.transform(tp);
					Point2d cp = M.transform(c.getCenter());
					double nr = tp.distance(cp);

					Segment p = new Segment(cp, nr, m_LineEndTolerance);
					e.include(p);
					if (list != null)
						list.add(p);
				}
			} else if (shape instanceof ShapeGroup)
				formSegments(M, (ShapeGroup) shape, list, e);
		}
	}

	/**
	 * Per-axis, strict comparison, so the allowed region is a square. Example with tolerance 0.01:
	 * offsets of 0.009 on both axes are equal, while 0.01 on one axis is not.
	 */
	private static boolean equal(Point2d p1, Point2d p2, double tolerance) {
		double dx = abs(p1.x - p2.x);
		double dy = abs(p1.y - p2.y);
		return (dx < tolerance) && (dy < tolerance);
	}

	private double dot(Point2d v1, Point2d v2) {
		return v1.x * v2.x + v1.y * v2.y;
	}

	/**
	 * Walks from cp through touching unconnected segments, orienting each with swap so it
	 * continues the chain. Path.addLast appends to the tail and Path.addFirst prepends, so the
	 * forward walk grows the path's end and the backward walk grows its start.
	 */
	private void connect(Segment cp, boolean forward, LinkedList<Segment> list, Path loop) {
		while (cp != null) {
			cp.m_Connected = true;
			Point2d p = cp.getEndPoint(forward);
			LinkedList<Segment> l2 = new LinkedList<Segment>();
			// Only segments registered in p's cell are candidates; because ends are registered
			// with tolerance offsets, ends within tolerance of p are found here.
			LinkedList<Segment> lst = LUT[index(p)];
			if (lst != null)
				for (Segment s2 : lst) {
					if (s2 == cp)
						continue;
					if (s2.m_Connected) 
						continue;
					// A closed arc, such as an opened circle, touching p is appended in the
					// direction closest to cp's exit tangent, and the walk stops there.
					if ((s2.m_Type == SegmentType.ARC) && equal(s2.m_EndPoint1, s2.m_EndPoint2, m_LineEndTolerance)
							&& equal(p, s2.m_EndPoint2, m_LineEndTolerance)) {
						Point2d xv = cp.getExitVector();
						Point2d v0 = s2.getEntryVector();
						if (dot(xv, v0) < 0)
							s2.swap();
						if (forward)
							loop.addLast(s2);
						else
							loop.addFirst(s2);
						s2.m_Connected = true;
						return;
					}
					// A candidate starting at p fits the forward walk as it is and must be
					// reversed to end at p for the backward walk; the swap happens before any
					// choice is made.
					if (equal(p, s2.m_EndPoint1, m_LineEndTolerance)) {
						if (!forward)
							s2.swap();
						if (!l2.contains(s2))
							l2.add(s2);
						continue;
					}
					if (equal(p, s2.m_EndPoint2, m_LineEndTolerance)) {
						if (forward)
							s2.swap();
						if (!l2.contains(s2))
							l2.add(s2);
						continue;
					}
				}
			if (l2.size() > 0) {
				Segment np = l2.get(0);
				// With more than two candidates the first one found is taken.
				if (l2.size() > 2) {
					System.out.println("WARNING four way connection detected");
					for (Segment s : l2)
						System.out.println("   " + s);
				}
				// At a three-way point the candidate whose entry tangent is most aligned with cp's
				// exit tangent wins. Example: exit (1,0) with entries (0,1) and (0.7,0.7) gives
				// dots 0 and 0.7, so the second is taken.
				if (l2.size() == 2) {
					Segment s0 = l2.get(0);
					Segment s1 = l2.get(1);
					Point2d xv = cp.getExitVector();
					Point2d v0 = s0.getEntryVector();
					Point2d v1 = s1.getEntryVector();
					if (dot(xv, v0) > dot(xv, v1))
						np = s0;
					else
						np = s1;
				}
				if (forward)
					loop.addLast(np);
				else
					loop.addFirst(np);
				// The chosen segment is marked connected at the top of the next pass; the walk
				// ends when no unconnected candidate is left.
				cp = np;
			} else
				cp = null;
		}
	}

	/**
	 * Finds an unconnected segment with at most one touching end, the end of an open chain, and
	 * swaps it when only its start touches, so the free end becomes its start. It returns null
	 * when every remaining unconnected segment touches at both ends.
	 */
	private Segment findSinglyConnectedSegment(LinkedList<Segment> list) {
		for (Segment s : list) {
			boolean f = false;
			boolean b = false;

			Point2d p1 = s.getEndPoint(true);
			LinkedList<Segment> l1 = LUT[index(p1)];
			if (l1 != null)
				for (Segment ss : l1) {
					if (s == ss)
						continue;
					if (equal(p1, ss.m_EndPoint1, m_LineEndTolerance) || equal(p1, ss.m_EndPoint2, m_LineEndTolerance)) {
						f = true;
					}
				}
			Point2d p2 = s.getEndPoint(false);
			LinkedList<Segment> l2 = LUT[index(p2)];
			if (l2 != null)
				for (Segment ss : l2) {
					if (s == ss)
						continue;
					if (equal(p2, ss.m_EndPoint1, m_LineEndTolerance) || equal(p2, ss.m_EndPoint2, m_LineEndTolerance)) {
						b = true;
					}
				}
			if ((f && b) || s.m_Connected)
				continue;
			if (b)
				s.swap();
			return s;
		}
		return null;
	}

	long T0;

	/**
	 * Milliseconds since the previous call, restarting the clock.
	 */
	private long lapTime() {
		long t0 = this.T0;
		this.T0 = System.currentTimeMillis();
		return this.T0 - t0;
	}

	long T00;

	/**
	 * Runs the whole conversion and writes filename. Lengths arrive in mm and origin must be one
	 * of the five recognised names. An unknown origin throws IllegalArgumentException, and a
	 * failed write throws IllegalStateException from outputGCode.
	 */
	public void generateGCodes(String origin, double minimumRadius, boolean insertPauses, double cutSpeed, int toolNo, String filename, tallaVanDocument document,
			boolean outputSpindelControl, boolean outputComments, double unitSize, boolean outputToolCompensation, double spindleUp, double spindleDown,
			double torchOnDelay, double torchUpVelo, double torchDownVelo, double lineEndTolerance, String coordinateFormat, String prologue, double pathTolerance) {
		m_SpindleUp = spindleUp;
		m_SpindleDown = spindleDown;
		m_OutputToolCompensation = outputToolCompensation;
		m_PathTolerance = pathTolerance;
		m_OutputSpindleControl = outputSpindelControl;
		m_OutputComments = outputComments;
		// lengths come in mm; the geometry is compared in output units
		m_MinimumRadius = minimumRadius /= unitSize;
		m_Feedrate = cutSpeed;
		m_ToolNumber = toolNo;
		m_InsertPause = insertPauses;
		m_UnitSize = unitSize;
		m_TorchOnDelay = torchOnDelay;
		m_TorchUpVelo = torchUpVelo;
		m_TorchDownVelo = torchDownVelo;
		m_LineEndTolerance = lineEndTolerance / unitSize;
		m_CoordinateFormat = coordinateFormat;
		m_Prologue = prologue;

		Segment.m_IDs = 1;
		m_Document = document;

		System.out.println("GCodePlugin.run()");

		T00 = T0 = System.currentTimeMillis();

		LinkedList<Segment> segments;
		segments = new LinkedList<Segment>();

		CoordinateSystem ucs = m_Document.getCoordinateSystem();

		// Maps 72 document units to 25.4 mm and then divides by the unit size. Example: 72 units
		// give 25.4 with unitSize 1, or 1.0 with unitSize 25.4.
		double unitScale = (25.4 / unitSize) / 72;
		Transform2d M = new Transform2d();
		M.preConcatenate(ucs.getToUCSTransform());
		M.preConcatenate(Transform2d.getScaleInstance(unitScale, unitScale));

		System.out.println("Forming segments...");
		m_Extents = new Extents(m_LineEndTolerance);

		// first form segments to find bounds, and translate to origin
		Segment.m_IDs = 0;
		// Bounds-only pass with no list, used to place the origin.
		formSegments(M, m_Document.getSelection(), null, m_Extents);

		// Moves the chosen corner of the bounds to (0,0). Example: bounds x 10..50 and y 5..25
		// with left_bottom are shifted by (-10,-5) to 0..40 and 0..20.
		if ("left_bottom".equals(origin)) {
			M.preConcatenate(Transform2d.getTranslateInstance(-m_Extents.m_MinX, -m_Extents.m_MinY));
		} else if ("left_top".equals(origin)) {
			M.preConcatenate(Transform2d.getTranslateInstance(-m_Extents.m_MinX, -m_Extents.m_MaxY));
		} else if ("right_bottom".equals(origin)) {
			M.preConcatenate(Transform2d.getTranslateInstance(-m_Extents.m_MaxX, -m_Extents.m_MinY));
		} else if ("right_top".equals(origin)) {
			M.preConcatenate(Transform2d.getTranslateInstance(-m_Extents.m_MaxX, -m_Extents.m_MaxY));
		} else if ("coordinate_system".equals(origin)) {
			M.preConcatenate(Transform2d.getTranslateInstance(0., 0.));
		} else {
			throw new IllegalArgumentException("Origin specifier not recognized: " + origin);
		}
		// second form segments around new (0,0)
		m_Extents = new Extents(m_LineEndTolerance);

		Segment.m_IDs = 0;
		// The bounds from this pass are the ones index uses for the lookup table.
		formSegments(M, m_Document.getSelection(), segments, m_Extents);

		LinkedList<Segment> startPoints = new LinkedList<Segment>();

		// A small circle whose centre equals a line end exactly (Point2d.equals, not the
		// tolerance) marks where a path should begin; it is listed once for each such line.
		for (Segment p1 : segments) {
			if (p1.m_Type != SegmentType.CIRCLE)
				continue;
			if (p1.m_Circle.r > minimumRadius)
				continue;
			for (Segment p2 : segments) {
				if (p2.m_Type != SegmentType.LINE)
					continue;
				if (p1.dontOverlap(p2))
					continue;

				Point2d cp = p1.m_Circle.getCenter();

				if (cp.equals(p2.getEndPoint(false)) || cp.equals(p2.getEndPoint(true))) {
					startPoints.add(p1);
				}
			}
		}
		System.out.println("Number of start points found: " + startPoints.size());

		for (Segment s : startPoints)
			segments.remove(s);

		long Tsegform = lapTime();

		System.out.println("Splitting segments...");

		LinkedList<Segment> split = new LinkedList<Segment>();

		// Each overlapping pair is checked. A line end on a circle opens that circle into a full
		// arc starting there, and a line ending inside another line splits that line, so connect
		// later finds shared end points.
		for (Segment p1 : segments) {
			for (Segment p2 : segments) {
				if (p1 == p2)
					continue;
				if (p1.dontOverlap(p2))
					continue;

				switch (p1.m_Type) {
				case LINE:
					switch (p2.m_Type) {
					case CIRCLE:
						// Queued as the triple circle, full arc, null.
						Point2d ip[] = intersect(p1.m_Line, p2.m_Circle);
						if (ip == null || split.contains(p2))
							break; // a circle already opened at another line's end keeps that one arc
						Point2d ipx = null;
						for (int i = 0; i < ip.length; i++) {
							if (p1.m_Line.contains(ip[i])) {
								if (equal(p1.m_Line.getP1(), ip[i], m_LineEndTolerance))
									ipx = ip[i];
								if (equal(p1.m_Line.getP2(), ip[i], m_LineEndTolerance))
									ipx = ip[i];
							}
						}
						if (ipx == null)
							break;
						split.add(p2);

						Segment l1;
						l1 = new Segment(p2.m_Circle.getCenter(), p2.m_Circle.getRadius(),
								GeoMath.angle(p2.m_Circle.getCenter(), ipx), 2 * PI, m_LineEndTolerance);
						split.add(l1);
						split.add(null);
						break;
					case LINE:
						ip = intersect(p1.m_Line, p2.m_Line);
						if (ip == null)
							break;
						// The intersection must lie on both segments, and the next test requires
						// it at an end of p1. Example: p1 (5,0)-(5,5) meets p2 (0,0)-(10,0) at
						// p1's start, so p2 becomes (0,0)-(5,0) and (5,0)-(10,0).
						if (!p1.m_Line.contains(ip[0]))
							break;
						if (!p2.m_Line.contains(ip[0]))
							break;
						if (!(equal(ip[0], p1.m_Line.getP1(), m_LineEndTolerance) || equal(ip[0], p1.m_Line.getP2(), m_LineEndTolerance)))
							break;
						// Where p2 is already split at another point, the newest piece of it holding
						// this point is split instead.
						Segment piece = p2;
						for (Segment q : split)
							if (q != null && q.m_Type == SegmentType.LINE && piece.m_Line.contains(q.m_Line.getP1()) && piece.m_Line.contains(q.m_Line.getP2()) && q.m_Line.contains(ip[0]))
								piece = q;

						// A point already at an end of the piece needs no split, which also covers
						// corners where both lines end.
						if (equal(ip[0], piece.m_Line.getP1(), m_LineEndTolerance) || equal(ip[0], piece.m_Line.getP2(), m_LineEndTolerance)) {
							break;
						}
						split.add(piece);

						l1 = new Segment(piece.m_Line.getP1(), ip[0], m_LineEndTolerance);
						split.add(l1);
						Segment l2 = new Segment(ip[0], piece.m_Line.getP2(), m_LineEndTolerance);
						split.add(l2);
						break;
					}
				}
			}
		}
		System.out.println("Number of lines to split  found: " + split.size());
		// entries come in triples: segment to remove, replacement, optional second replacement
		while (!split.isEmpty()) {
			segments.remove(split.removeFirst());
			segments.add(split.removeFirst());
			Segment t = split.removeFirst();
			if (t != null)
				segments.add(t);
		}

		long Tsplit = lapTime();

		System.out.println("Splitting orphan cirlcles...");
		LinkedList<Segment> lst = new LinkedList<Segment>();
		LinkedList<Segment> small = new LinkedList<Segment>();
		// Circles above the minimum radius become full arcs starting at angle 0; smaller ones are
		// removed here and come back later as pierce points. Circles already opened at a line end
		// are arcs by now.
		for (Segment p1 : segments) {
			if (p1.m_Type == SegmentType.CIRCLE) {
				if (p1.m_Circle.getRadius() > minimumRadius) {
					Segment splt = new Segment(p1.m_Circle.getCenter(), p1.m_Circle.getRadius(), 0., 2 * PI, m_LineEndTolerance);
					lst.add(p1);
					lst.add(splt);
				} else {
					small.add(p1);
				}
			}
		}
		while (!lst.isEmpty()) {
			segments.remove(lst.removeFirst());
			segments.add(lst.removeFirst());
		}

		for (Segment s : small)
			segments.remove(s);

		lapTime();

		System.out.println("Forming lookup table...");

		// Each end goes into up to nine cells: its own and those reached by shifting one tolerance
		// in x and y. Example with tolerance 0.01 and cell width 1: an end at x 3.995 also lands
		// in column 4, so an end at 4.002 finds it.
		for (Segment s : segments) {
			for (int ix = -1; ix <= 1; ix++)
				for (int iy = -1; iy <= 1; iy++) {
					double ox = ix * m_LineEndTolerance;
					double oy = iy * m_LineEndTolerance;

					Point2d p = s.getEndPoint(false);
					int i = index(new Point2d(p.x + ox, p.y + oy));
					LinkedList<Segment> ls = LUT[i];
					if (ls == null)
						LUT[i] = ls = new LinkedList<Segment>();
					// The contains check keeps one entry per segment in each bucket.
					if (!ls.contains(s))
						ls.add(s);

					p = s.getEndPoint(true);
					i = index(new Point2d(p.x + ox, p.y + oy));
					ls = LUT[i];
					if (ls == null)
						LUT[i] = ls = new LinkedList<Segment>();
					if (!ls.contains(s))
						ls.add(s);
				}
		}

		long Tlookup = lapTime();

		System.out.println("Forming paths...");
		LinkedList<Path> allPaths = new LinkedList<Path>();
		while (!segments.isEmpty()) {
			Segment cp;

			// Open chains are started at a free end so they are walked end to end; otherwise any
			// segment, as on a closed loop, starts the path.
			cp = findSinglyConnectedSegment(segments);
			if (cp == null)
				cp = segments.getFirst();

			// Segments already taken by connect are removed and skipped here.
			segments.remove(cp);
			if (cp.m_Connected)
				continue;
			Path path = new Path(m_LineEndTolerance);
			path.add(cp);

			// Backward first, then forward; for an open chain start the backward walk finds
			// nothing because the free end was made the start.
			connect(cp, false, segments, path);
			connect(cp, true, segments, path);

			allPaths.add(path);
		}

		long Tformpaths = lapTime();

		System.out.println("Number paths formed: " + allPaths.size());

		// handled 'startPoints'
		while (!startPoints.isEmpty()) {
			// Reversing a path that ends at a marker centre makes it start there; the exact equals
			// test matches the one used to find the markers.
			Point2d p1 = startPoints.removeFirst().m_Circle.getCenter();
			for (Path path : allPaths) {
				if (path.getLastPoint().equals(p1))
					path.reverse();
			}
		}

		System.out.println("Detecting loops in paths...");

		// The first pair with segment i's start equal to segment j's end (j >= i) marks the loop.
		// Example: P→Q, Q→R, R→S, S→Q gives loop 1..3 with P→Q as a lead-in, and an opened circle
		// is a loop with i equal to j.
		nextPath: for (Path path : allPaths) {

			Segment pa[] = path.m_Path.toArray(new Segment[0]);

			for (int i = 0; i < pa.length; i++) {
				Point2d cp = pa[i].getEndPoint(false);
				for (int j = i; j < pa.length; j++) {
					if (GCodePlugin2.equal(cp, pa[j].getEndPoint(true), m_LineEndTolerance)) {
						path.setLoop(i, j);
						continue nextPath;
					}
				}
			}
		}
		long Tloopdetection = lapTime();

		// small circles become single point paths
		for (Segment s : small) {
			Path path = new Path(m_LineEndTolerance);
			Point2d p = s.m_Circle.getCenter();
			Segment s2 = new Segment(p, p, m_LineEndTolerance);
			path.add(s2);
			allPaths.add(path);
		}

		System.out.println("Perform nesting analyzes...");

		LinkedList<Path> list;

		list = new LinkedList<Path>();
		// Accepting every path means every insert succeeds at the root at the latest.
		Path root = new Path(m_LineEndTolerance) {
			@Override
			public boolean contains(Path p) {
				return true;
			}
		};
		for (Path path : allPaths) {
			root.insertToHierachy(path);
		}

		root.setNesting(-1);

		long Tnesting = lapTime();

		System.out.println("Minimizing moves...");

		Point2d pos = new Point2d(0., 0.);

		list = new LinkedList<Path>();
		root.sortByX();
		// The root is listed last, but having no segments it writes nothing: the torch is already
		// off, and -1 % 2 is -1, so no pause follows.
		root.output(list);

		long Tminimizing = lapTime();

		System.out.println("Generating cut paths...");

		System.out.printf(Locale.ENGLISH, "Execution times\n");
		System.out.printf(Locale.ENGLISH, "----------------------------\n");
		System.out.printf(Locale.ENGLISH, "Segment forming %7d msec\n", Tsegform);

		System.out.printf(Locale.ENGLISH, "Splitting segs  %7d msec\n", Tsplit);
		System.out.printf(Locale.ENGLISH, "Forming lookup  %7d msec\n", Tlookup);
		System.out.printf(Locale.ENGLISH, "Forming paths   %7d msec\n", Tformpaths);
		System.out.printf(Locale.ENGLISH, "Detectig loops  %7d msec\n", Tloopdetection);
		System.out.printf(Locale.ENGLISH, "Nesting paths   %7d msec\n", Tnesting);
		System.out.printf(Locale.ENGLISH, "Minizing moves  %7d msec\n", Tminimizing);
		System.out.printf(Locale.ENGLISH, "----------------------------\n");
		System.out.printf(Locale.ENGLISH, "Total           %7d msec\n", System.currentTimeMillis() - this.T00);

		outputGCode(filename, list);

		System.out.println("Showing groups/paths...");
		double r = 2;

		// A transform that cannot be inverted only prints a stack trace; the file is already
		// written by then.
		Transform2d iM = new Transform2d(M);
		try {
			iM.invert();
		} catch (NoninvertibleTransformException nite) {
			nite.printStackTrace();
		}
	}

	/**
	 * Example line: N00012 G1 X1.000 Y2.000 (Linear cut), with the N word zero-padded to five
	 * digits.
	 */
	void output(String x, String comment) {
		if (m_InsertLineNumbers) {
			m_Output.printf(Locale.ENGLISH, "N%05d ", m_LineNo++);
		}
		m_Output.println(x + (m_OutputComments ? " (" + comment + ")" : ""));
	}

	/**
	 * Declares #1 to #5 for the later F#, G4 P# and G64 P# words, then selects the tool. Example:
	 * feedrate 1500 mm/min with unitSize 25.4 gives #1 = 59.1. m_TorchON is set true so that the
	 * final call emits the torch-off and raise and the program starts with the torch up.
	 */
	void outputPrologue() {
		String unit = "";
		if (m_UnitSize == 1) {
			output("G21", "mm units");
			unit = "mm";
		} else {
			output("G20", "inch units");
			unit = "inch";
		}
		
		output(format("#1 = %.1f", m_Feedrate / m_UnitSize), "Feedrate [" + unit + "/min]");
		output(format("#2 = %.3f", (m_PathTolerance / m_UnitSize)), "Path tolerance [" + unit + "]");
		output(format("#3 = %.2f", (m_TorchDownVelo / m_UnitSize)), "Torch down velocity [" + unit + "/min]");
		output(format("#4 = %.2f", (m_TorchUpVelo / m_UnitSize)), "Torch up velocity [" + unit + "/min]");
		output(format("#5 = %.3f", m_TorchOnDelay), "Torch ON delay [sec]");
		output("G94", "units/min mode");
		output("G17", "XY plane");
		output(format("G40"), "Tool compensation off");
		output(format("T%d", m_ToolNumber), format("Select tool %d", m_ToolNumber));

		m_TorchON = true;
		if (!m_Prologue.isEmpty())
			output(m_Prologue, "Prologue");
		outputSpindleOn(false, false);
	}

	void outputEpilogue() {
		output("M2", "End of program");
	}

	// replaces every "%f" with the configured coordinate format
	String format(String x, Object... args) {
		int i = 0;
		// Example: with "%.3f", "G0 X%f Y%f" becomes "G0 X%.3f Y%.3f". Patterns such as "%.2f" are
		// not a literal "%f" and stay as written; the search goes on after the inserted format.
		while ((i = x.indexOf("%f", i)) >= 0) {
			x = x.substring(0, i) + m_CoordinateFormat + x.substring(i + 2);
			i += m_CoordinateFormat.length();
		}
		// Locale.ENGLISH keeps a dot as the decimal separator whatever the default locale is.
		return String.format(Locale.ENGLISH, x, args);
	}

	/**
	 * Negative toolComp gives G41, positive G42, and zero writes nothing; the D word uses the tool
	 * number.
	 */
	void outputToolCompensation(double toolComp) {
		if (!m_OutputToolCompensation)
			return;
		if (toolComp < 0.0) {
			output(format("G41 D%d", m_ToolNumber), "Tool compensation left");
		}
		if (toolComp > 0.0) {
			output(format("G42 D%d", m_ToolNumber), "Tool compensation right");
		}
	}

	void outputPause() {
		output("M0", "Pause");
	}

	/**
	 * Writes only on a state change. Switching on emits M3 and the #5 dwell, and lowers the torch
	 * unless pierceOnly. Switching off emits M5, raises the torch and cancels compensation. A
	 * nonzero velocity gives a G1 feed move under G61 followed by F#1 and G64 P#2, and zero gives
	 * a rapid G0. Example: 1.5 mm down with unitSize 25.4 writes Z 0.06.
	 */
	void outputSpindleOn(boolean on, boolean pierceOnly) {
		if (m_TorchON != on) {
			if (on) {
				if (m_OutputSpindleControl) {
					output("M3", "Torch/spindle ON");
					output("G4 P#5", "Dwell / torch ON delay");
				}
				if (!pierceOnly) {
					if (m_TorchDownVelo != 0) {
						output(format("F#3"), "Torch down velocity");
						output(format("G61"), "Exact path mode");
						output(format("G1 Z %.2f", m_SpindleDown / m_UnitSize), "Torch down");
						output(format("F#1"), "Restore feedrate");
						output(format("G64 P#2", m_PathTolerance), "Restore path tolerance");
					} else
						output(format("G0 Z %.2f", m_SpindleDown / m_UnitSize), "Torch down");
				}
			} else {
				if (m_OutputSpindleControl) {
					output("M5", "Torch/Spindle OFF");
				}
				if (m_TorchUpVelo != 0) {
					output(format("F#4"), "Torch up velocity");
					output(format("G61"), "Exact path mode");
					output(format("G1 Z %.2f", m_SpindleUp / m_UnitSize), "Torch up");
					output(format("F#1"), "Restore feedrate");
					output(format("G64 P#2", m_PathTolerance), "Restore path tolerance");
				} else
					output(format("G0 Z %.2f", m_SpindleUp / m_UnitSize), "Torch up");
				if (m_OutputToolCompensation)
					output(format("G40"), "Tool compensation off");
			}
		}
		m_TorchON = on;
	}

	/**
	 * Order: rapid to the start, then compensation (skipped for point paths), then torch on, so
	 * compensation is active before the first cut.
	 */
	void outputRapidMoveToStart(Segment segment, boolean pierceOnly, double toolComp) {
		Point2d p = segment.getEndPoint(false);
		output(format("G0 X%f Y%f", p.x, p.y), "Rapid move");
		if ((toolComp != 0) && (!segment.m_ZeroSegment) && (!pierceOnly)) {
			outputToolCompensation(toolComp);
		}
		outputSpindleOn(true, pierceOnly);
	}

	/**
	 * Only the end point is written; the start is the current position.
	 */
	void outputLine(Segment segment) {
		Point2d p = segment.getEndPoint(true);
		output(format("G1 X%f Y%f", p.x, p.y), "Linear cut");
	}

	void outputArc(Segment segment) {
		Point2d p = segment.getEndPoint(true);
		Point2d c = segment.m_Circle.getCenter().substract(segment.getEndPoint(false));
		String G23 = segment.m_ArcAngle > 0 ? "G3" : "G2";
		output(format(G23 + " X%f Y%f I%f J%f", p.x, p.y, c.x, c.y), "Arc");
	}

	void outputCircle(Segment segment) {

	}

	void outputSegment(Segment segment) {
		switch (segment.m_Type) {
		case CIRCLE:
			outputCircle(segment);
			break;
		case LINE:
			outputLine(segment);
			break;
		case ARC:
			outputArc(segment);
			break;
		}
	}

	/**
	 * Writes each path in list order: rapid move and torch on, the segments, then torch off and an
	 * optional pause. Failures, including a file that cannot be created, become
	 * IllegalStateException, and the writer is closed in every case.
	 */
	void outputGCode(String filename, List<Path> paths) {
		try {
			m_Output = new PrintWriter(new File(filename));

			outputPrologue();

			for (Path path : paths) {
				boolean nestingOdd = (path.m_Nesting & 1) == 1;
				// Tool side is loop orientation XOR odd nesting. Example: a counterclockwise
				// outline at level 0 gets G42, while a counterclockwise hole at level 1 gets G41;
				// open paths keep m_CW false.
				boolean toolLeft = (path.m_CW != nestingOdd);
				double toolComp = toolLeft ? -m_ToolDiameter : m_ToolDiameter;
				Segment firstSegment = null;
				for (Segment segment : path.m_Path) {
					if (firstSegment == null) {
						outputRapidMoveToStart(segment, path.isPoint(), toolComp);
						firstSegment = segment;
					}
					if (segment.m_ZeroSegment)
						continue;
					if (!path.isPoint()) {
						outputSegment(segment);
					}
				}
				outputSpindleOn(false, false);
				if ((path.m_Nesting % 2 == 0) && m_InsertPause) {
					outputPause();
				}
			}

			outputEpilogue();

			// PrintWriter does not throw on write errors, so checkError is the only way to detect
			// them here.
			if (m_Output.checkError())
				throw new java.io.IOException("write error");
		} catch (Exception e) {
			throw new IllegalStateException("G-code not written to " + filename, e);
		} finally {
			if (m_Output != null)
				m_Output.close();
		}

	}

	void labelSegmentEnds() {
		LinkedList<Segment> loop = new LinkedList<Segment>();
		int cnt = 0;
		for (Segment p : loop) {
			try {
				// For each segment, a text shape numbered cnt goes to its start and one numbered
				// cnt + 1 to its end; a failure prints and moves on to the next segment.
				TextPrimitive tp = new TextPrimitive(p.getEndPoint(false));
				DefaultStyledDocument txt = new DefaultStyledDocument();
				txt.insertString(0, "" + cnt, null);
				tp.setStyledDocument(txt);
				m_Document.insertNewShape("HUUHAA", tp);

				TextPrimitive tp1 = new TextPrimitive(p.getEndPoint(true));
				DefaultStyledDocument txt1 = new DefaultStyledDocument();
				txt1.insertString(0, "" + (cnt + 1), null);
				tp1.setStyledDocument(txt1);
				m_Document.insertNewShape("HUUHAA", tp1);

				cnt++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
