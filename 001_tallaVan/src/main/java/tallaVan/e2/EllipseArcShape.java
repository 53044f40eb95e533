/*
 * Restricts the conjugate-axis ellipse of the parent class to the arc from parameter m_Start over
 * m_Extent, drawn open with no chord. Two extra handles sit at the arc ends, after the parent's
 * three. Dragging one of them turns the drop point back into an ellipse parameter while the other
 * end keeps its place.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.io.IOException;

/**
 * Part of an ellipse from parameter m_Start over the signed m_Extent (radians, see EllipseShape).
 */
public class EllipseArcShape extends EllipseShape
{
    static final long serialVersionUID = 1L;

    private double m_Start;
    private double m_Extent;

    public EllipseArcShape()
    {
    }

    @Override
    public boolean isClosedPath()
    {
        return false;
    }

    @Override
    Shape unitShape()
    {
        // Arc2D takes degrees and measures them the Java2D way, and unitTransform maps that onto
        // the same parameter pointAt uses.
        return new Arc2D.Double(-1, -1, 2, 2, Math.toDegrees(m_Start), Math.toDegrees(m_Extent), Arc2D.OPEN);
    }

    /** 3 = start, 4 = end, after the ellipse handles */
    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        Point2d[] h = super.getHandles(coordsys);
        return new Point2d[] { h[0], h[1], h[2], pointAt(m_Start), pointAt(m_Start + m_Extent) };
    }

    /** moves one end along the ellipse; the other end stays */
    @Override
    void setAngleHandle(int handle, Point2d p)
    {
        Point2D q;
        try
        {
            // An ellipse with parallel or zero axes has no inverse; the catch then returns and
            // leaves the arc as it was.
            q = unitTransform().inverseTransform(new Point2D.Double(p.x, p.y), null);
        }
        catch (NoninvertibleTransformException e)
        {
            return;
        }
        // The inverse maps p to about (cos t, -sin t), so negating y recovers t.
        double t = Math.atan2(-q.getY(), q.getX());
        double end = m_Start + m_Extent;
        if (handle == 3)
            m_Start = t;
        // The sweep is brought into [0, 2π) and then keeps the sign of the old extent. With start
        // 0 and extent -π/2, dragging the end to t = -π gives sweep π and a new extent of -π.
        double sweep = ((handle == 3 ? end - t : t - m_Start) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
        m_Extent = m_Extent < 0 ? sweep - 2 * Math.PI : sweep;
    }

    @Override
    public String getName()
    {
        return "Elliptic Arc";
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if (super.parse(key, parser))
            return true;
        if ("start".equals(key))
            m_Start = parser.parseDouble();
        else if ("extent".equals(key))
            m_Extent = parser.parseDouble();
        else
            return false;
        return true;
    }

    @Override
    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "ellipsearc");
        writeAxes(writer);
        writer.key("start").value(m_Start);
        writer.key("extent").value(m_Extent);
        writer.endObject();
    }
}
