/*
 * Fills an area with parallel hatch lines drawn with a referenced line style and colour, clipped
 * by FillPattern to the area. Line positions depend only on the angle and spacing, not on the
 * area. The line style is registered with the writer alongside the pattern so it can be written as
 * a reference.
 */
package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * Parallel lines at m_Angle degrees, m_Spacing points apart, drawn with m_LineStyle. Lines lie
 * on a fixed world grid, so hatches of neighbouring areas meet.
 */
public class HatchPattern extends FillPattern
{
    public double m_Angle = 45.0;
    public double m_Spacing = 6.0;
    public LineStyle m_LineStyle = new LineStyle("Hatch");
    public Color m_Color = Color.BLACK;

    public HatchPattern()
    {
        m_Name = "Hatch";
    }

    protected void fill(Graphics2D g, Shape area, RenderContext hints)
    {
        if (!(m_Spacing > 0))
            return;
        m_LineStyle.configureGraphicsLineStyle(g);
        g.setColor(colorFor(m_Color, hints));
        Rectangle2D b = area.getBounds2D();
        double a = Math.toRadians(m_Angle);
        double ux = Math.cos(a), uy = Math.sin(a);  // along the lines
        double nx = -uy, ny = ux;                    // across the lines
        double cx = b.getCenterX(), cy = b.getCenterY();
        // r is half the diagonal of the bounds plus one spacing. Lines of length 2r, through
        // points within r of the centre, therefore cover the whole bounds.
        double r = Math.hypot(b.getWidth(), b.getHeight()) / 2 + m_Spacing;
        // c is the offset of the area centre along the normal, and the first d makes c + d a
        // multiple of the spacing. With spacing 6, c 10 and r 8, lines fall at d = -4, 2 and 8,
        // which are normal offsets 6, 12 and 18.
        double c = cx * nx + cy * ny;
        Line2D.Double line = new Line2D.Double();
        for (double d = Math.ceil((c - r) / m_Spacing) * m_Spacing - c; d <= r; d += m_Spacing)
        {
            double px = cx + nx * d, py = cy + ny * d;
            line.setLine(px - ux * r, py - uy * r, px + ux * r, py + uy * r);
            g.draw(line);
        }
    }

    public void updateLUTs(DraftDocumentWriter writer)
    {
        super.updateLUTs(writer);
        writer.put(m_LineStyle);
    }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("angle".equals(key)) m_Angle = parser.parseDouble();
        else if ("spacing".equals(key)) m_Spacing = parser.parseDouble();
        else if ("linestyle".equals(key)) m_LineStyle = parser.parseLineStyleRef();
        else if ("color".equals(key)) m_Color = parser.parseColor();
        else return super.parse(key, parser);
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "hatch");
        writer.key("angle").value(m_Angle);
        writer.key("spacing").value(m_Spacing);
        writer.key("linestyle").value(m_LineStyle);
        writer.key("color").value(m_Color);
        writer.endObject();
    }
}
