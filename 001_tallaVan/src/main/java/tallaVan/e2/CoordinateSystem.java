package tallaVan.e2;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.io.IOException;

/**
 * A user coordinate system over world points: origin, rotation (radians) and scale. A user
 * coordinate is the world offset from the origin, turned back by the rotation and divided by
 * the scale; m_WorldUnit is the unit lengths are shown in.
 */
public class CoordinateSystem implements JSONSerializable
{
    public String m_Name = "";
    public Point2d m_Origin = new Point2d();
    public double m_Rotation;
    public double m_Scale = 1.0;
    public Unit m_WorldUnit = Unit.MM;

    public CoordinateSystem()
    {
    }

    public CoordinateSystem(String name, Point2d origin, double rotation, double scale, Unit worldUnit)
    {
        m_Name = name;
        m_Origin = origin;
        m_Rotation = rotation;
        m_Scale = scale;
        m_WorldUnit = worldUnit;
    }

    public String getName() { return m_Name; }

    public String toString() { return m_Name; }

    public double getScale() { return m_Scale; }

    public Unit getWorldUnit() { return m_WorldUnit; }

    public Transform2d getToUCSTransform()
    {
        Transform2d t = new Transform2d();
        t.scale(1.0 / m_Scale, 1.0 / m_Scale);
        t.rotate(-m_Rotation);
        t.translate(-m_Origin.x, -m_Origin.y);
        return t;
    }

    public Transform2d getToWCSTransform()
    {
        Transform2d t = new Transform2d();
        t.translate(m_Origin.x, m_Origin.y);
        t.rotate(m_Rotation);
        t.scale(m_Scale, m_Scale);
        return t;
    }

    public Point2d toUCS(Point2d p) { return getToUCSTransform().transform(p); }

    public Point2d toWCS(Point2d p) { return getToWCSTransform().transform(p); }

    /** Absolute angle (radians) from world to user. */
    public double toUCSa(double a) { return a - m_Rotation; }

    public double toWCSa(double a) { return a + m_Rotation; }

    /** Angle differences are not changed by a rotation. */
    public double toUCSdA(double a) { return a; }

    public double toWCSdA(double a) { return a; }

    /** UCS length to world length; toUCSScale gives the length shown (as formatLength does). */
    public double toWCSScale(double d) { return d * m_Scale; }

    public double toUCSScale(double d) { return d / m_Scale; }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("vid".equals(key)) parser.parseLong();
        else if ("name".equals(key)) m_Name = parser.parseString();
        else if ("origin".equals(key)) m_Origin = parser.parsePoint2d();
        else if ("rotation".equals(key)) m_Rotation = parser.parseDouble();
        else if ("scale".equals(key)) m_Scale = parser.parseDouble();
        else if ("unit".equals(key))
        {
            Unit unit = Unit.getUnit(parser.parseString());
            if (unit != null)
                m_WorldUnit = unit;
        }
        else return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object("coordinatesystem");
        writer.key("name").value(m_Name);
        writer.key("origin").value(m_Origin);
        writer.key("rotation").value(m_Rotation);
        writer.key("scale").value(m_Scale);
        writer.key("unit").value(m_WorldUnit.getName());
        writer.endObject();
    }
}
