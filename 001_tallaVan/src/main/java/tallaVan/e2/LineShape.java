/*
 * Stores a polyline as an array of points plus a closed flag, builds its AWT path on demand, and
 * edits, transforms, describes and serialises it. addPoint and setHandles replace the array with a
 * new one between aboutToChange and hasChanged, and call shapeChanged once the new array is in
 * place. apply maps every point through a transform into a fresh array. getShape turns the points
 * into a GeneralPath. parse and write handle the "closed" and "points" keys after those of
 * BasicShape.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.PropertiesPanel;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Polyline; a closed one has an implicit segment from the last point back to the first.
 */
public class LineShape extends BasicShape implements AreaBoundaryInterface
{
    static final long serialVersionUID = 1L;

    /**
     * Starts empty and is replaced rather than written into on each change, so an earlier
     * reference to the array keeps its old contents.
     */
    private Point2d[] m_Points = new Point2d[0];
    private boolean m_Closed = false;

    public LineShape()
    {
    }

    public LineShape(LineStyle lineStyle)
    {
        super(lineStyle);
    }

    /**
     * Appends a copy of p by growing the array by one: with three points the new array has length
     * 4 and p's copy goes into slot 3.
     */
    public void addPoint(Point2d p)
    {
        aboutToChange();
        Point2d[] points = Arrays.copyOf(m_Points, m_Points.length + 1);
        points[m_Points.length] = new Point2d(p);
        m_Points = points;
        shapeChanged();
        hasChanged();
    }

    public int getPointCount()
    {
        return m_Points.length;
    }

    public Point2d getPoint(int i)
    {
        return m_Points[i];
    }

    public boolean isClosedPath()
    {
        return m_Closed;
    }

    /**
     * Moves to the first point and draws a line to each later one. With no points the path is
     * empty, and a single point gives only a moveTo.
     */
    public Shape getShape()
    {
        GeneralPath gp = new GeneralPath();
        for (int i = 0; i < m_Points.length; i++)
        {
            if (i == 0)
                gp.moveTo(m_Points[i].x, m_Points[i].y);
            else
                gp.lineTo(m_Points[i].x, m_Points[i].y);
        }
        if (m_Closed && m_Points.length > 0)
        {
            // an explicit last edge, so that exploding a closed polyline keeps it
            gp.lineTo(m_Points[0].x, m_Points[0].y);
            gp.closePath();
        }
        return gp;
    }

    @Override
    void apply(Transform2d t)
    {
        Point2d[] points = new Point2d[m_Points.length];
        for (int i = 0; i < points.length; i++)
            points[i] = t.transform(m_Points[i]);
        m_Points = points;
    }

    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        return copy(m_Points);
    }

    /**
     * Replaces only the point at index handle with a copy of handles[handle]; the other entries of
     * handles are ignored.
     */
    @Override
    public void setHandles(Point2d[] handles, int handle)
    {
        aboutToChange();
        Point2d[] points = m_Points.clone();
        points[handle] = new Point2d(handles[handle]);
        m_Points = points;
        shapeChanged();
        hasChanged();
    }

    @Override
    public String getName()
    {
        // Two points or fewer are named Line; three or more are named Polyline.
        return m_Points.length > 2 ? "Polyline" : "Line";
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose)
    {
        // Verbose info starts with BasicShape's text, then lists P1, P2 and so on, one per line.
        // Only a two-point line also gets a Length, the distance between its two points formatted
        // with the document's length format and unit name.
        StringBuilder s = new StringBuilder(verbose ? super.getInfo(document, true) : "");
        for (int i = 0; i < m_Points.length; i++)
            s.append("P" + (i + 1) + " " + formatPosition(document, m_Points[i]) + "\n");
        if (m_Points.length == 2)
            s.append("Length " + formatLength(document, m_Points[0].distance(m_Points[1])) + getUnitName(document) + "\n");
        return s.toString();
    }

    @Override
    public void initPropertyEditor(tallaVanDocument document, PropertiesPanel panel)
    {
        // Adds an X and a Y property for every point. n is a final copy of i, so each lambda reads
        // and writes its own point.
        for (int i = 0; i < m_Points.length; i++)
        {
            final int n = i;
            addProperty(document, panel, "P" + (i + 1) + " X", ShapeProperty.PropertyType.X, () -> m_Points[n], v -> setPoint(n, v));
            addProperty(document, panel, "P" + (i + 1) + " Y", ShapeProperty.PropertyType.Y, () -> m_Points[n], v -> setPoint(n, v));
        }
    }

    private void setPoint(int i, Object p)
    {
        m_Points = m_Points.clone();
        m_Points[i] = (Point2d) p;
    }

    @Override
    public Object clone()
    {
        // m_Points is private to this class, so the inherited clone leaves the copy sharing this
        // shape's array; a separate copy of the points is set here instead.
        LineShape c = (LineShape) super.clone();
        c.m_Points = copy(m_Points);
        return c;
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        // BasicShape's keys are tried first. Then come closed and a bracketed list of points read
        // up to the closing bracket, so an empty [] gives zero points.
        if (super.parse(key, parser))
            return true;
        if ("closed".equals(key))
            m_Closed = parser.parseBoolean();
        else if ("points".equals(key))
        {
            ArrayList<Point2d> points = new ArrayList<Point2d>();
            for (parser.expect('['); parser.curChar() != ']'; parser.expectCommaOr(']'))
                points.add(parser.parsePoint2d());
            parser.expect(']');
            m_Points = points.toArray(new Point2d[0]);
        }
        else
            return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        // writeHead opens the "line" object, and the endObject at the end closes it.
        writeHead(writer, "line");
        writer.key("closed").value(m_Closed);
        writer.key("points");
        writer.array();
        for (Point2d p : m_Points)
            writer.value(p);
        writer.endArray();
        writer.endObject();
    }
}
