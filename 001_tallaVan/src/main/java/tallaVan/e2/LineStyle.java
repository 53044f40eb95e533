package tallaVan.e2;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Width (points), dash pattern and optional colour of drawn lines. Shapes cache their outline
 * stroked with getStroke() (createStrokedShape) and fill it; in one-pixel mode or with zero
 * width the plain shape is cached and drawn with a hairline.
 */
public class LineStyle implements JSONSerializable
{
    /** Ignore line widths: every line is drawn one pixel wide. */
    public static boolean m_OnepixelWidth;

    public String m_Name = "";
    public double m_Width;
    public float[] m_Dash;
    public Color m_Color;

    private transient BasicStroke m_Stroke;
    private transient BasicStroke m_HiliteStroke;

    public LineStyle()
    {
    }

    public LineStyle(String name)
    {
        m_Name = name;
    }

    public LineStyle(String name, double width, float[] dash, Color color)
    {
        m_Name = name;
        m_Width = width;
        m_Dash = dash;
        m_Color = color;
    }

    public static void setOnepixelWidth(boolean onePixel)
    {
        m_OnepixelWidth = onePixel;
    }

    public String getName() { return m_Name; }

    public void setName(String name) { m_Name = name; }

    public String toString() { return m_Name; }

    public boolean hasZeroWidth()
    {
        return m_Width <= 0.0;
    }

    /** Adds this style to the space unless one with the same name is there. */
    public void beInSpace(ShapeSpace space)
    {
        if (space != null && space.getLineStyle(m_Name) == null)
        {
            space.getLineStyles().add(this);
            space.getLineStyleListModel().fireInsertLineStyle();
        }
    }

    /** The stroke of this style; a hairline in one-pixel mode or with zero width. */
    public BasicStroke getStroke()
    {
        if (m_Stroke == null)
        {
            float w = (m_OnepixelWidth || hasZeroWidth()) ? 0f : (float) m_Width;
            m_Stroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10f, m_Dash, 0f);
        }
        return m_Stroke;
    }

    /** What a shape caches: s itself when it is drawn as a hairline, else its stroked outline. */
    public Shape createStrokedShape(Shape s)
    {
        if (s == null || m_OnepixelWidth || hasZeroWidth())
            return s;
        return getStroke().createStrokedShape(s);
    }

    public void configureGraphicsLineStyle(Graphics2D g2)
    {
        g2.setStroke(getStroke());
        if (m_Color != null)
            g2.setColor(m_Color);
    }

    /** A solid stroke of the same width, in colour c. */
    public void setHiliteStyle(Graphics2D g2, Color c)
    {
        if (m_HiliteStroke == null)
            m_HiliteStroke = new BasicStroke(getStroke().getLineWidth(), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
        g2.setStroke(m_HiliteStroke);
        if (c != null)
            g2.setColor(c);
    }

    public void clearAllCaches()
    {
        m_Stroke = null;
        m_HiliteStroke = null;
    }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("vid".equals(key)) parser.parseLong();
        else if ("name".equals(key)) m_Name = parser.parseString();
        else if ("width".equals(key)) m_Width = parser.parseDouble();
        else if ("color".equals(key)) m_Color = parser.parseColor();
        else if ("dash".equals(key))
        {
            ArrayList<Float> dash = new ArrayList<Float>();
            for (parser.expect('['); parser.curChar() != ']'; parser.expectCommaOr(']'))
                dash.add((float) parser.parseDouble());
            parser.expect(']');
            m_Dash = new float[dash.size()];
            for (int i = 0; i < m_Dash.length; i++)
                m_Dash[i] = dash.get(i);
            if (m_Dash.length == 0)
                m_Dash = null;
        }
        else return false;
        clearAllCaches();
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object("linestyle");
        writer.key("name").value(m_Name);
        writer.key("width").value(m_Width);
        if (m_Dash != null)
        {
            writer.key("dash");
            writer.array();
            for (float d : m_Dash)
                writer.value((double) d);
            writer.endArray();
        }
        if (m_Color != null)
            writer.key("color").value(m_Color);
        writer.endObject();
    }
}
