package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;

/**
 * A named way to fill an area: solid colour, hatch lines or a tiled bitmap. Painting leaves the
 * Graphics2D as it was.
 */
public abstract class FillPattern implements JSONSerializable, Cloneable
{
    public String m_Name = "";

    public String getName() { return m_Name; }

    public void setName(String name) { m_Name = name; }

    public String toString() { return m_Name; }

    /** Fills the sample rectangle r (used by the pattern lists and the preview). */
    public void paint(Graphics2D g2, Rectangle2D r, RenderContext hints)
    {
        paintArea(g2, r, hints);
    }

    /** Fills area, in the coordinates of g2. */
    public void paintArea(Graphics2D g2, Shape area, RenderContext hints)
    {
        Graphics2D g = (Graphics2D) g2.create();
        try
        {
            g.clip(area);
            fill(g, area, hints);
        }
        finally
        {
            g.dispose();
        }
    }

    /** Paints the pattern over area; g is already clipped to it. */
    protected abstract void fill(Graphics2D g, Shape area, RenderContext hints);

    /** Inactive shapes paint light gray; a context colour overrides the pattern's own. */
    protected Color colorFor(Color own, RenderContext hints)
    {
        if (hints != null && !hints.m_Active)
            return Color.lightGray;
        if (hints != null && hints.m_Color != null)
            return hints.m_Color;
        return own;
    }

    /** Registers this pattern (and what it refers to) with the writer before sections are written. */
    public void updateLUTs(DraftDocumentWriter writer)
    {
        writer.put(this);
    }

    /** A copy an editor can change without touching this pattern. */
    public FillPattern copy()
    {
        try
        {
            return (FillPattern) clone();
        }
        catch (CloneNotSupportedException e)
        {
            return null;
        }
    }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("vid".equals(key)) parser.parseLong();
        else if ("name".equals(key)) m_Name = parser.parseString();
        else return false;
        return true;
    }

    /** Opens the object and writes "type", "vid" and "name". */
    protected void writeHead(DraftDocumentWriter writer, String type) throws IOException
    {
        writer.object(type);
        writer.key("name").value(m_Name);
    }
}
