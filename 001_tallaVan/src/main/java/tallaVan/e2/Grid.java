package tallaVan.e2;

import jApp.Point2d;
import jApp.Rectangle2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.io.IOException;

/**
 * A snapping grid with its spacing in points (1/72 inch) in user coordinates. The invisible
 * "NONE" grid has spacing 0 and snaps nothing.
 */
public class Grid implements JSONSerializable
{
    public String m_Name = "";
    public boolean m_Visible = true;
    public double m_Spacing;
    public Color m_Color = Color.LIGHT_GRAY;

    public Grid()
    {
    }

    public Grid(String name, double spacing, Color color, boolean visible)
    {
        m_Name = name;
        m_Spacing = spacing;
        m_Color = color;
        m_Visible = visible;
    }

    public String getName() { return m_Name; }

    public Color getColor() { return m_Color; }

    public String toString() { return m_Name; }

    /** A new point rounded to multiples of spacing*scale; p itself is left unchanged. */
    public Point2d snap(Point2d p, double scale)
    {
        double s = m_Spacing * scale;
        if (!(s > 0))
            return new Point2d(p.x, p.y);
        return new Point2d(Math.round(p.x / s) * s, Math.round(p.y / s) * s);
    }

    /**
     * Draws the grid lines crossing worldRegion; g2 holds the world to device transform. Lines
     * closer than 6 device pixels are thinned out to every 2nd, 4th, ... line.
     */
    public void paint(Graphics2D g2, Rectangle2d worldRegion, double scale)
    {
        double s = m_Spacing * scale;
        double zoom = Math.sqrt(Math.abs(g2.getTransform().getDeterminant()));
        if (!m_Visible || !(s > 0) || !(zoom > 0) || worldRegion == null)
            return;
        while (s * zoom < 6)
            s *= 2;
        Stroke oldStroke = g2.getStroke();
        Color oldColor = g2.getColor();
        Object oldControl = g2.getRenderingHint(RenderingHints.KEY_STROKE_CONTROL);
        // Pure hairlines lying exactly on a pixel edge are not drawn; normalized ones always are.
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        g2.setStroke(new BasicStroke(0f));
        g2.setColor(m_Color);
        Line2D.Double line = new Line2D.Double();
        for (double x = Math.ceil(worldRegion.x1 / s) * s; x <= worldRegion.x2; x += s)
        {
            line.setLine(x, worldRegion.y1, x, worldRegion.y2);
            g2.draw(line);
        }
        for (double y = Math.ceil(worldRegion.y1 / s) * s; y <= worldRegion.y2; y += s)
        {
            line.setLine(worldRegion.x1, y, worldRegion.x2, y);
            g2.draw(line);
        }
        g2.setStroke(oldStroke);
        g2.setColor(oldColor);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, oldControl);
    }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("vid".equals(key)) parser.parseLong();
        else if ("name".equals(key)) m_Name = parser.parseString();
        else if ("visible".equals(key)) m_Visible = parser.parseBoolean();
        else if ("spacing".equals(key)) m_Spacing = parser.parseDouble();
        else if ("color".equals(key)) m_Color = parser.parseColor();
        else return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object("grid");
        writer.key("name").value(m_Name);
        writer.key("visible").value(m_Visible);
        writer.key("spacing").value(m_Spacing);
        writer.key("color").value(m_Color);
        writer.endObject();
    }
}
