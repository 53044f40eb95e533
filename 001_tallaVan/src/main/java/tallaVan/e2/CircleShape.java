/*
 * Models a circle as a centre point and a radius, and hands it to the drawing code as a Java2D
 * ellipse in its bounding square. Editing goes through two handles, the centre and a point on the
 * radius, and each change is wrapped in the base class change hooks. Transforms move the centre
 * and rescale the radius. Its state round-trips through JSON under the keys center and radius,
 * which parse and write must keep in step.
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
import java.awt.geom.Ellipse2D;
import java.io.IOException;

public class CircleShape extends BasicShape implements AreaBoundaryInterface
{
    static final long serialVersionUID = 1L;

    private Point2d m_Center = new Point2d();
    private double m_Radius;

    public CircleShape()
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

    public boolean isClosedPath()
    {
        return true;
    }

    public Shape getShape()
    {
        // The ellipse is given by its bounding square, from the centre minus the radius. For
        // example, centre (10,5) and radius 2 give x 8, y 3, width 4 and height 4.
        return new Ellipse2D.Double(m_Center.x - m_Radius, m_Center.y - m_Radius, 2 * m_Radius, 2 * m_Radius);
    }

    @Override
    Point2d getReferencePoint()
    {
        return m_Center;
    }

    /** a non-uniform scale keeps it a circle, of the mean scaled radius */
    @Override
    void apply(Transform2d t)
    {
        m_Center = t.transform(m_Center);
        // The radius factor is the square root of the absolute determinant. Scaling by 2 in x and
        // 8 in y gives a determinant of 16, so the radius is multiplied by 4. The abs keeps a
        // mirrored transform from taking the root of a negative number.
        m_Radius *= Math.sqrt(Math.abs(t.getDeterminant()));
    }

    /** 0 = centre, 1 = radius handle at angle 0 */
    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        return new Point2d[] { new Point2d(m_Center), new Point2d(m_Center.x + m_Radius, m_Center.y) };
    }

    @Override
    public void setHandles(Point2d[] handles, int handle)
    {
        aboutToChange();
        // Handle 0 moves only the centre and keeps the radius. Any other index sets the radius as
        // the distance from the current centre: centre (0,0) and a handle at (3,4) give radius 5.
        if (handle == 0)
            m_Center = new Point2d(handles[0]);
        else
            m_Radius = m_Center.distance(handles[handle]);
        shapeChanged();
        hasChanged();
    }

    @Override
    public String getName()
    {
        return "Circle";
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose)
    {
        String s = "Center " + formatPosition(document, m_Center) + "\nRadius " + formatLength(document, m_Radius) + getUnitName(document) + "\n";
        return verbose ? super.getInfo(document, true) + s : s;
    }

    @Override
    public void initPropertyEditor(tallaVanDocument document, PropertiesPanel panel)
    {
        addProperty(document, panel, "Center X", ShapeProperty.PropertyType.X, () -> m_Center, v -> m_Center = (Point2d) v);
        addProperty(document, panel, "Center Y", ShapeProperty.PropertyType.Y, () -> m_Center, v -> m_Center = (Point2d) v);
        addProperty(document, panel, "Radius", ShapeProperty.PropertyType.L, () -> m_Radius, v -> m_Radius = ((Number) v).doubleValue());
    }

    @Override
    public Object clone()
    {
        CircleShape c = (CircleShape) super.clone();
        // The clone gets its own Point2d instead of sharing this circle's centre object.
        c.m_Center = new Point2d(m_Center);
        return c;
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if (super.parse(key, parser))
            return true;
        if ("center".equals(key))
            m_Center = parser.parsePoint2d();
        else if ("radius".equals(key))
            m_Radius = parser.parseDouble();
        else
            return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "circle");
        writer.key("center").value(m_Center);
        writer.key("radius").value(m_Radius);
        writer.endObject();
    }
}
