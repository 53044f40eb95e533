/*
 * Builds a GeneralPath from an array of typed points and supports editing, transforming, cloning
 * and serialising it. getShape walks the array once. It collects control points until a segment of
 * another type arrives, then emits a quadratic, cubic, smooth or straight piece ending at that
 * segment's point. setHandles replaces the array between aboutToChange and hasChanged, and apply
 * and parse also install a new array.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Path of Segments: the first is the start point; CONTROL_POINTs are the control points of the
 * next QUADRATIC or CUBIC segment; LINEAR is a line; SPLINE passes smoothly (Catmull-Rom) through
 * its point.
 */
public class Spline extends BasicShape implements AreaBoundaryInterface
{
    static final long serialVersionUID = 1L;

    /**
     * Index 0 is the start point, whatever its type.
     */
    private Segment[] m_Segments = new Segment[0];
    private boolean m_Closed = false;

    public Spline()
    {
    }

    public boolean isClosedPath()
    {
        return m_Closed;
    }

    public Shape getShape()
    {
        GeneralPath gp = new GeneralPath();
        ArrayList<Point2d> controls = new ArrayList<Point2d>();
        // cur is the end of the last piece and prev the end of the piece before it; both start at
        // the first point.
        Point2d prev = null, cur = null;
        for (int i = 0; i < m_Segments.length; i++)
        {
            Segment s = m_Segments[i];
            Point2d p = s.asPoint2d();
            if (i == 0)
            {
                gp.moveTo(p.x, p.y);
                cur = prev = p;
                continue;
            }
            if (s.type == SegmentType.CONTROL_POINT)
            {
                controls.add(p);
                continue;
            }
            // With no control points, c1 falls back to the current point and c2 falls back to c1.
            // A quadratic with none is therefore drawn straight, and a cubic with one control
            // point uses it twice.
            Point2d c1 = controls.size() > 0 ? controls.get(0) : cur;
            Point2d c2 = controls.size() > 1 ? controls.get(1) : c1;
            switch (s.type)
            {
                case QUADRATIC_SEGMENT:
                    gp.quadTo(c1.x, c1.y, p.x, p.y);
                    break;
                case CUBIC_SEGMENT:
                    gp.curveTo(c1.x, c1.y, c2.x, c2.y, p.x, p.y);
                    break;
                case SPLINE_SEGMENT:
                    // Each tangent is one sixth of the chord between the neighbouring points. With
                    // prev (0,0), cur (1,0), p (2,1) and next (3,1), the controls are (1.33, 0.17)
                    // and (1.67, 0.83). next is the following segment's point whatever its type,
                    // or p itself at the end.
                    Point2d next = i + 1 < m_Segments.length ? m_Segments[i + 1].asPoint2d() : p;
                    gp.curveTo(cur.x + (p.x - prev.x) / 6, cur.y + (p.y - prev.y) / 6,
                            p.x - (next.x - cur.x) / 6, p.y - (next.y - cur.y) / 6, p.x, p.y);
                    break;
                default:
                    gp.lineTo(p.x, p.y);
            }
            // Each control point serves one piece only; control points still pending at the end of
            // the array are dropped.
            controls.clear();
            prev = cur;
            cur = p;
        }
        // closePath adds a straight edge back to the start point.
        if (m_Closed && m_Segments.length > 0)
            gp.closePath();
        return gp;
    }

    @Override
    void apply(Transform2d t)
    {
        Segment[] segments = new Segment[m_Segments.length];
        // Each point is mapped and wrapped again with its original type.
        for (int i = 0; i < segments.length; i++)
            segments[i] = new Segment(t.transform(m_Segments[i].asPoint2d()), m_Segments[i].type);
        m_Segments = segments;
    }

    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        Point2d[] h = new Point2d[m_Segments.length];
        for (int i = 0; i < h.length; i++)
            h[i] = m_Segments[i].asPoint2d();
        return h;
    }

    @Override
    public void setHandles(Point2d[] handles, int handle)
    {
        aboutToChange();
        m_Segments = m_Segments.clone();
        // Only the moved handle's point changes; its segment keeps its type.
        m_Segments[handle] = new Segment(handles[handle], m_Segments[handle].type);
        shapeChanged();
        hasChanged();
    }

    @Override
    public String getName()
    {
        return "Spline";
    }

    @Override
    public Object clone()
    {
        Spline c = (Spline) super.clone();
        // Each Segment is copied as well, so the clone shares no segment with this spline.
        c.m_Segments = m_Segments.clone();
        for (int i = 0; i < m_Segments.length; i++)
            c.m_Segments[i] = new Segment(m_Segments[i]);
        return c;
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if (super.parse(key, parser))
            return true;
        if ("closed".equals(key))
            m_Closed = parser.parseBoolean();
        else if ("segments".equals(key))
        {
            ArrayList<Segment> segments = new ArrayList<Segment>();
            // A segment whose own parse returns false is left out of the array.
            for (parser.expect('['); parser.curChar() != ']'; parser.expectCommaOr(']'))
            {
                Segment s = new Segment();
                if (s.parse(parser))
                    segments.add(s);
            }
            parser.expect(']');
            m_Segments = segments.toArray(new Segment[0]);
        }
        else
            return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "spline");
        writer.key("closed").value(m_Closed);
        writer.key("segments");
        writer.array();
        for (Segment s : m_Segments)
            s.write(writer);
        writer.endArray();
        writer.endObject();
    }
}
