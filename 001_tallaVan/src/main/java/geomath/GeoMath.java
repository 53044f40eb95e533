/*
 * Plane geometry for drafting: segments and circles, their intersections, angle and vector
 * helpers, and the splicing of one open path onto a GeneralPath, either way round. Intersections
 * give null for no point and otherwise an array of one or two points. EPSILON is the absolute
 * distance tolerance of point-on-segment tests.
 */
package geomath;

import jApp.Point2d;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.util.ArrayList;

/**
 * Plane geometry helpers. Lines given to intersect are infinite; Line.contains tests the segment.
 */
public class GeoMath
{
    static final double EPSILON = 1e-6;

    public static class Line
    {
        public double x1, y1, x2, y2;

        public Line(double x1, double y1, double x2, double y2)
        {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public Line(Point2d p1, Point2d p2)
        {
            this(p1.x, p1.y, p2.x, p2.y);
        }

        public Point2d getP1()
        {
            return new Point2d(x1, y1);
        }

        public Point2d getP2()
        {
            return new Point2d(x2, y2);
        }

        public double length()
        {
            return Math.hypot(x2 - x1, y2 - y1);
        }

        /** true when p lies on the segment, within a small tolerance */
        public boolean contains(Point2d p)
        {
            // t is p projected onto the segment as a fraction of its length, 0 at the first end
            // and 1 at the second; d is p's perpendicular distance, a cross product over the
            // length.
            double dx = x2 - x1, dy = y2 - y1, l = length();
            if (l == 0)
                return Math.hypot(p.x - x1, p.y - y1) < EPSILON;
            double t = ((p.x - x1) * dx + (p.y - y1) * dy) / (l * l);
            double d = Math.abs((p.x - x1) * dy - (p.y - y1) * dx) / l;
            // The t slack of EPSILON over the length gives the same absolute tolerance past each
            // end: for length 1000, t may reach 1 + 1e-9.
            return d < EPSILON && t >= -EPSILON / l && t <= 1 + EPSILON / l;
        }
    }

    public static class Circle
    {
        public double cx, cy, r;

        public Circle(double cx, double cy, double r)
        {
            this.cx = cx;
            this.cy = cy;
            this.r = r;
        }

        public double getRadius()
        {
            return r;
        }

        public Point2d getCenter()
        {
            return new Point2d(cx, cy);
        }
    }

    public static Point2d[] intersect(Circle c, Line l)
    {
        return intersect(l, c);
    }

    public static Point2d[] intersect(Line l, Circle c)
    {
        // Substituting P1 + t·(P2 − P1) into the circle gives a t² + b t + c = 0, with c = |P1 −
        // centre|² − r² inlined in d.
        double dx = l.x2 - l.x1, dy = l.y2 - l.y1;
        double fx = l.x1 - c.cx, fy = l.y1 - c.cy;
        double a = dx * dx + dy * dy;
        double b = 2 * (fx * dx + fy * dy);
        double d = b * b - 4 * a * (fx * fx + fy * fy - c.r * c.r);
        // Zero-length lines and misses give null; t is not limited to [0, 1], so hits past the end
        // points count.
        if (a == 0 || d < 0)
            return null;
        // Only an exact zero discriminant is a tangent: line (−2,1)-(2,1) on the unit circle gives
        // a = 16, b = −16, d = 0, t = 0.5, point (0,1).
        if (d == 0)
            return new Point2d[] { new Point2d(l.x1 - b / (2 * a) * dx, l.y1 - b / (2 * a) * dy) };
        double s = Math.sqrt(d);
        // t1 ≤ t2, so the points come in the direction from P1 to P2.
        double t1 = (-b - s) / (2 * a), t2 = (-b + s) / (2 * a);
        return new Point2d[] { new Point2d(l.x1 + t1 * dx, l.y1 + t1 * dy), new Point2d(l.x1 + t2 * dx, l.y1 + t2 * dy) };
    }

    public static Point2d[] intersect(Line a, Line b)
    {
        double d = (a.x1 - a.x2) * (b.y1 - b.y2) - (a.y1 - a.y2) * (b.x1 - b.x2);
        if (Math.abs(d) < 1e-12)
            return null;
        // Example: (0,0)-(2,2) against (0,2)-(2,0) gives d = −8, p = 0, q = −4, and the point
        // (1,1).
        double p = a.x1 * a.y2 - a.y1 * a.x2, q = b.x1 * b.y2 - b.y1 * b.x2;
        return new Point2d[] { new Point2d((p * (b.x1 - b.x2) - (a.x1 - a.x2) * q) / d, (p * (b.y1 - b.y2) - (a.y1 - a.y2) * q) / d) };
    }

    /** true when angle lies inside the sweep of arcAngle radians from startAngle (negative = clockwise) */
    public static boolean arcContains(double startAngle, double arcAngle, double angle)
    {
        // A clockwise sweep becomes the same counterclockwise one from its far end: start 1, arc
        // −0.5 turns into start 0.5, arc 0.5.
        if (arcAngle < 0)
        {
            startAngle += arcAngle;
            arcAngle = -arcAngle;
        }
        if (arcAngle >= 2 * Math.PI)
            return true;
        // Java's % keeps the dividend's sign, so a negative remainder is shifted into [0, 2π).
        double d = (angle - startAngle) % (2 * Math.PI);
        if (d < 0)
            d += 2 * Math.PI;
        // d just under 2π is just before the start, so it counts too: start 0, angle −1e-10 gives
        // true.
        return d <= arcAngle + 1e-9 || d >= 2 * Math.PI - 1e-9;
    }

    public static Point2d orthoVector(Point2d v)
    {
        return new Point2d(-v.y, v.x);
    }

    public static Point2d unitVector(Point2d v)
    {
        // A zero vector gives NaN coordinates.
        double l = Math.hypot(v.x, v.y);
        return new Point2d(v.x / l, v.y / l);
    }

    public static double angle(Point2d center, Point2d p)
    {
        return Math.atan2(p.y - center.y, p.x - center.x);
    }

    /**
     * Continues gp with the open path s (one subpath): a line to its first point, then its segments,
     * walked backwards when reverse is set.
     */
    public static void appendPath(GeneralPath gp, Shape s, boolean reverse)
    {
        ArrayList<double[]> pts = new ArrayList<double[]>();
        ArrayList<Integer> types = new ArrayList<Integer>();
        double[] last = null;
        for (PathIterator i = s.getPathIterator(null); !i.isDone(); i.next())
        {
            double[] c = new double[6];
            int t = i.currentSegment(c);
            // n is the coordinate count the type uses; a close uses none and is skipped.
            int n = t == PathIterator.SEG_QUADTO ? 4 : t == PathIterator.SEG_CUBICTO ? 6 : t == PathIterator.SEG_CLOSE ? 0 : 2;
            if (n == 0)
                continue;
            double[] p = new double[n];
            System.arraycopy(c, 0, p, 0, n);
            // Only the first move is kept as the start; later moves become lines, joining all
            // subpaths into one run.
            if (t == PathIterator.SEG_MOVETO)
            {
                last = p;
                if (pts.isEmpty())
                    continue;
                t = PathIterator.SEG_LINETO;
            }
            if (pts.isEmpty())
            {
                pts.add(last);
                types.add(PathIterator.SEG_MOVETO);
            }
            pts.add(p);
            types.add(t);
        }
        int n = pts.size();
        if (n == 0)
            return;
        // gp must already have a current point for this line; reversed, the join goes to s's last
        // point.
        double[] first = reverse ? pts.get(n - 1) : pts.get(0);
        gp.lineTo(first[first.length - 2], first[first.length - 1]);
        for (int k = 1; k < n; k++)
        {
            // Reversed, segment j runs from its own end back to the end of segment j−1: with n =
            // 3, j is 2 then 1.
            int j = reverse ? n - k : k;
            double[] p = pts.get(j);
            double[] e = reverse ? pts.get(j - 1) : p;
            double ex = e[e.length - 2], ey = e[e.length - 1];
            switch (types.get(j))
            {
                case PathIterator.SEG_QUADTO:
                    gp.quadTo(p[0], p[1], ex, ey);
                    break;
                case PathIterator.SEG_CUBICTO:
                    // A reversed cubic swaps its two control points; a quad's single one serves
                    // both ways.
                    if (reverse)
                        gp.curveTo(p[2], p[3], p[0], p[1], ex, ey);
                    else
                        gp.curveTo(p[0], p[1], p[2], p[3], ex, ey);
                    break;
                default:
                    gp.lineTo(ex, ey);
            }
        }
    }
}
