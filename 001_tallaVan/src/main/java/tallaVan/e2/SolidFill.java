/*
 * Fills areas with one colour, adapted to the render hints through colorFor. It reads and writes
 * that colour under the "solid" tag and leaves other keys to FillPattern.
 */
package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.io.IOException;

/** One flat colour. */
public class SolidFill extends FillPattern
{
    public Color m_Color = Color.GRAY;

    public SolidFill()
    {
        m_Name = "Solid";
    }

    public SolidFill(String name, Color color)
    {
        m_Name = name;
        m_Color = color;
    }

    /**
     * setColor also replaces any paint set earlier on g, such as a pattern's TexturePaint, before
     * the area is filled.
     */
    protected void fill(Graphics2D g, Shape area, RenderContext hints)
    {
        g.setColor(colorFor(m_Color, hints));
        g.fill(area);
    }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("color".equals(key)) m_Color = parser.parseColor();
        else return super.parse(key, parser);
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "solid");
        writer.key("color").value(m_Color);
        writer.endObject();
    }
}
