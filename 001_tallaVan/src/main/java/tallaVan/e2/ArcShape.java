/*
 * Stores a circular arc as centre, radius, start angle and signed sweep. It converts them to an
 * open Arc2D for drawing, and to three handles for editing. apply maps the geometry through a
 * transform, and setHandles rebuilds radius and angles from a dragged handle. All edits go through
 * aboutToChange, shapeChanged and hasChanged. Properties, info text and JSON keys expose the same
 * four values.
 */
package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.AreaBoundaryInterface;
import tallaVan.PropertiesPanel;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.io.IOException;

/**
 * Circular arc: start point = centre + r (cos a, sin a); the signed sweep is counter-clockwise when
 * positive. Angles in radians.
 */
public class ArcShape extends BasicShape implements AreaBoundaryInterface
{
    static final long serialVersionUID = 1L;

    private Point2d m_Center = new Point2d();
    private double m_Radius;
    /**
     * Start angle in radians; m_ArcAngle is added to it to give the end angle.
     */
    private double m_Angle;
    private double m_ArcAngle;

    public ArcShape()
    {
    }

    public Point2d getCenter()
    {
        return m_Center;
    }

    public double getRadius()
    {
        return m_Radius;
    }

    public double getAngle()
    {
        return m_Angle;
    }

    public double getArcAngle()
    {
        return m_ArcAngle;
    }

    public boolean isClosedPath()
    {
        return false;
    }

    /**
     * Point on the circle at angle a, measured from the centre.
     */
    private Point2d pointAt(double a)
    {
        return new Point2d(m_Center.x + m_Radius * Math.cos(a), m_Center.y + m_Radius * Math.sin(a));
    }

    public Shape getShape()
    {
        // Arc2D angles run clockwise in y-up space, so both are negated.
        return new Arc2D.Double(m_Center.x - m_Radius, m_Center.y - m_Radius, 2 * m_Radius, 2 * m_Radius,
                -Math.toDegrees(m_Angle), -Math.toDegrees(m_ArcAngle), Arc2D.OPEN);
    }

    /**
     * The centre, so a position-only transform moves the arc without turning it.
     */
    @Override
    Point2d getReferencePoint()
    {
        return m_Center;
    }

    /** a mirroring transform reverses the sweep */
    @Override
    void apply(Transform2d t)
    {
        // The start point is taken before m_Center is replaced, because pointAt reads the old
        // centre. Radius and start angle are then re-derived from it, so a rotation of 90 degrees
        // moves the start angle from 0 to pi/2 with the sweep unchanged.
        Point2d s = t.transform(pointAt(m_Angle));
        m_Center = t.transform(m_Center);
        m_Radius = m_Center.distance(s);
        m_Angle = GeoMath.angle(m_Center, s);
        if (t.getDeterminant() < 0)
            m_ArcAngle = -m_ArcAngle;
    }

    /** 0 = centre, 1 = start, 2 = end */
    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        // New Point2d objects each time, so moving a returned handle does not move the arc.
        return new Point2d[] { new Point2d(m_Center), pointAt(m_Angle), pointAt(m_Angle + m_ArcAngle) };
    }

    /** an end handle sets the radius and that end's angle; the other end keeps its angle */
    @Override
    public void setHandles(Point2d[] handles, int handle)
    {
        // Records the old state before any field changes, so the edit can be undone.
        aboutToChange();
        if (handle == 0)
            m_Center = new Point2d(handles[0]);
        else
        {
            double a = GeoMath.angle(m_Center, handles[handle]);
            // The current end angle is saved before a start-handle drag overwrites m_Angle.
            double end = m_Angle + m_ArcAngle;
            m_Radius = m_Center.distance(handles[handle]);
            if (handle == 1)
                m_Angle = a;
            // Java % keeps the sign, so 2 pi is added and % applied again to bring the sweep into
            // [0, 2 pi). With start 0 and the end dragged to -pi/2, this gives 3 pi/2; a clockwise
            // arc then subtracts 2 pi to get -pi/2, keeping its direction.
            double sweep = ((handle == 1 ? end - a : a - m_Angle) % (2 * Math.PI) + 2 * Math.PI) % (2 * Math.PI);
            m_ArcAngle = m_ArcAngle < 0 ? sweep - 2 * Math.PI : sweep;
        }
        shapeChanged();
        hasChanged();
    }

    @Override
    public String getName()
    {
        return "Arc";
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose)
    {
        // Lengths and angles are formatted in the document's units; verbose output puts the base
        // shape's info first.
        String s = "Center " + formatPosition(document, m_Center) + "\nRadius " + formatLength(document, m_Radius) + getUnitName(document)
                + "\nAngle " + formatAngle(document, m_Angle) + "\nArc " + formatAngle(document, m_ArcAngle) + "\n";
        return verbose ? super.getInfo(document, true) + s : s;
    }

    @Override
    public void initPropertyEditor(tallaVanDocument document, PropertiesPanel panel)
    {
        // Both centre rows hand over the whole point and differ only in PropertyType. Each setter
        // runs inside addProperty's undo bracket.
        addProperty(document, panel, "Center X", ShapeProperty.PropertyType.X, () -> m_Center, v -> m_Center = (Point2d) v);
        addProperty(document, panel, "Center Y", ShapeProperty.PropertyType.Y, () -> m_Center, v -> m_Center = (Point2d) v);
        addProperty(document, panel, "Radius", ShapeProperty.PropertyType.L, () -> m_Radius, v -> m_Radius = ((Number) v).doubleValue());
        addProperty(document, panel, "Angle", ShapeProperty.PropertyType.A, () -> m_Angle, v -> m_Angle = ((Number) v).doubleValue());
        addProperty(document, panel, "Arc", ShapeProperty.PropertyType.dA, () -> m_ArcAngle, v -> m_ArcAngle = ((Number) v).doubleValue());
    }

    @Override
    public Object clone()
    {
        // The centre is copied so the clone and the original do not share one Point2d object.
        ArcShape c = (ArcShape) super.clone();
        c.m_Center = new Point2d(m_Center);
        return c;
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        // Base keys are tried first; an unknown key returns false to the caller.
        if (super.parse(key, parser))
            return true;
        if ("center".equals(key))
            m_Center = parser.parsePoint2d();
        else if ("radius".equals(key))
            m_Radius = parser.parseDouble();
        else if ("angle".equals(key))
            m_Angle = parser.parseDouble();
        else if ("arcangle".equals(key))
            m_ArcAngle = parser.parseDouble();
        else
            return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        // writeHead opens the "arc" object and writes the common keys. The keys below match those
        // parse reads, and endObject closes the object writeHead opened.
        writeHead(writer, "arc");
        writer.key("center").value(m_Center);
        writer.key("radius").value(m_Radius);
        writer.key("angle").value(m_Angle);
        writer.key("arcangle").value(m_ArcAngle);
        writer.endObject();
    }
}
