/*
 * Models an ellipse as a centre and two half-axis vectors, and builds its outline by mapping a
 * unit circle (or, in a subclass, a unit arc) through one affine transform. Parsing and handle
 * drags set each axis on its own, so the axes need not stay perpendicular. Handles 0 to 2 are the
 * centre and the two axis ends. Higher indices go to setAngleHandle, which does nothing here and
 * is where the arc subclass moves its ends. writeAxes holds the field keys shared with that
 * subclass, and each class writes its own head and end.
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
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.io.IOException;

/**
 * Ellipse given by its centre c and two conjugate half-axis vectors u, v: the points
 * c + u cos t + v sin t. Any affine transform maps it exactly by mapping c, u and v.
 */
public class EllipseShape extends BasicShape implements AreaBoundaryInterface
{
    static final long serialVersionUID = 1L;

    Point2d m_Center = new Point2d();
    Point2d m_Axis1 = new Point2d();
    Point2d m_Axis2 = new Point2d();

    public EllipseShape()
    {
    }

    public Point2d getCenter()
    {
        return m_Center;
    }

    public boolean isClosedPath()
    {
        return true;
    }

    /** maps the unit circle of Java2D angles (cos t, -sin t) onto the ellipse point at t */
    AffineTransform unitTransform()
    {
        // The matrix columns are axis1 and minus axis2. A unit point (cos t, -sin t) therefore
        // lands on centre + axis1 cos t + axis2 sin t, the same point pointAt computes.
        return new AffineTransform(m_Axis1.x, m_Axis1.y, -m_Axis2.x, -m_Axis2.y, m_Center.x, m_Center.y);
    }

    Shape unitShape()
    {
        return new Ellipse2D.Double(-1, -1, 2, 2);
    }

    public Shape getShape()
    {
        return unitTransform().createTransformedShape(unitShape());
    }

    Point2d pointAt(double t)
    {
        return new Point2d(m_Center.x + m_Axis1.x * Math.cos(t) + m_Axis2.x * Math.sin(t),
                m_Center.y + m_Axis1.y * Math.cos(t) + m_Axis2.y * Math.sin(t));
    }

    @Override
    Point2d getReferencePoint()
    {
        return m_Center;
    }

    @Override
    void apply(Transform2d t)
    {
        Point2d c = t.transform(m_Center);
        // Transforming the axis end points and then subtracting the new centre keeps translation
        // out of the axis vectors. A shift by (5,0) moves the centre but leaves axis1 and axis2
        // unchanged.
        m_Axis1 = t.transform(m_Center.add(m_Axis1)).substract(c);
        m_Axis2 = t.transform(m_Center.add(m_Axis2)).substract(c);
        m_Center = c;
    }

    /** 0 = centre, 1 and 2 = ends of the two half axes */
    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        return new Point2d[] { new Point2d(m_Center), m_Center.add(m_Axis1), m_Center.add(m_Axis2) };
    }

    @Override
    public void setHandles(Point2d[] handles, int handle)
    {
        aboutToChange();
        // Axis handles are stored relative to the current centre, so moving handle 0 shifts the
        // whole ellipse along with its axes.
        if (handle == 0)
            m_Center = new Point2d(handles[0]);
        else if (handle == 1)
            m_Axis1 = handles[1].substract(m_Center);
        else if (handle == 2)
            m_Axis2 = handles[2].substract(m_Center);
        else
            setAngleHandle(handle, handles[handle]);
        shapeChanged();
        hasChanged();
    }

    void setAngleHandle(int handle, Point2d p)
    {
    }

    @Override
    public String getName()
    {
        return "Ellipse";
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose)
    {
        String s = "Center " + formatPosition(document, m_Center) + "\nRadii " + formatLength(document, m_Axis1.length()) + "  "
                + formatLength(document, m_Axis2.length()) + getUnitName(document) + "\n";
        return verbose ? super.getInfo(document, true) + s : s;
    }

    @Override
    public void initPropertyEditor(tallaVanDocument document, PropertiesPanel panel)
    {
        // Only the centre can be edited in the panel; the axes change through handles, transforms
        // or parsing.
        addProperty(document, panel, "Center X", ShapeProperty.PropertyType.X, () -> m_Center, v -> m_Center = (Point2d) v);
        addProperty(document, panel, "Center Y", ShapeProperty.PropertyType.Y, () -> m_Center, v -> m_Center = (Point2d) v);
    }

    @Override
    public Object clone()
    {
        EllipseShape c = (EllipseShape) super.clone();
        // Each Point2d is copied so the clone shares no centre or axis objects with this ellipse.
        c.m_Center = new Point2d(m_Center);
        c.m_Axis1 = new Point2d(m_Axis1);
        c.m_Axis2 = new Point2d(m_Axis2);
        return c;
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        // Base class keys are tried first. Returning false for an unknown key lets a subclass such
        // as the arc try its own keys.
        if (super.parse(key, parser))
            return true;
        if ("center".equals(key))
            m_Center = parser.parsePoint2d();
        else if ("axis1".equals(key))
            m_Axis1 = parser.parsePoint2d();
        else if ("axis2".equals(key))
            m_Axis2 = parser.parsePoint2d();
        else
            return false;
        return true;
    }

    void writeAxes(DraftDocumentWriter writer) throws IOException
    {
        writer.key("center").value(m_Center);
        writer.key("axis1").value(m_Axis1);
        writer.key("axis2").value(m_Axis2);
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "ellipse");
        writeAxes(writer);
        writer.endObject();
    }
}
