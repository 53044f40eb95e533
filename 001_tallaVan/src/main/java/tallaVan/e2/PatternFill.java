/*
 * Paints areas with a repeated bitmap tile built from a byte array, and reads and writes the
 * tile's size, bits, colours and scale. fill builds a new tile image through getTile on each call.
 * It wraps that image in a TexturePaint whose anchor rectangle is m_Width*m_Scale by
 * m_Height*m_Scale, then fills the area. copy duplicates the bit array so the copy can be edited
 * apart from this pattern.
 */
package tallaVan.e2;

import tallaVan.RenderContext;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * A tiled bitmap: m_Width x m_Height pixels, one byte per pixel (non-zero = set), row by row.
 * Set pixels take m_Color, the others m_Background (null: transparent); a pixel is m_Scale points.
 */
public class PatternFill extends FillPattern
{
    public int m_Width = 8;
    public int m_Height = 8;
    public byte[] m_Bits = new byte[64];
    public Color m_Color = Color.BLACK;
    public Color m_Background;
    public double m_Scale = 1.0;

    public PatternFill()
    {
        m_Name = "Pattern";
        // Sets the pixels at x = y and x = (y + 4) mod 8 in each row; in row 5 that is columns 5
        // and 1.
        for (int y = 0; y < 8; y++)
            m_Bits[y * 8 + (y + 4) % 8] = m_Bits[y * 8 + y] = 1; // diagonal cross
    }

    /** The tile in the given foreground colour. */
    public BufferedImage getTile(Color color)
    {
        BufferedImage img = new BufferedImage(m_Width, m_Height, BufferedImage.TYPE_INT_ARGB);
        // A null background becomes ARGB 0, a fully transparent pixel.
        int bg = m_Background == null ? 0 : m_Background.getRGB();
        for (int y = 0; y < m_Height; y++)
            for (int x = 0; x < m_Width; x++)
            {
                int i = y * m_Width + x;
                // Pixel (x, y) reads byte y*m_Width + x, so with width 3 pixel (2, 1) reads byte
                // 5. Bytes past the end of m_Bits count as clear, so a short array after a size
                // increase paints background there.
                img.setRGB(x, y, i < m_Bits.length && m_Bits[i] != 0 ? color.getRGB() : bg);
            }
        return img;
    }

    protected void fill(Graphics2D g, Shape area, RenderContext hints)
    {
        // A non-positive size would make the BufferedImage constructor throw, so nothing is
        // painted.
        if (m_Width <= 0 || m_Height <= 0)
            return;
        // colorFor adapts m_Color to the render hints before the tile is built. At scale 2 an 8x8
        // tile repeats every 16 units.
        g.setPaint(new TexturePaint(getTile(colorFor(m_Color, hints)),
                                    new Rectangle2D.Double(0, 0, m_Width * m_Scale, m_Height * m_Scale)));
        g.fill(area);
    }

    public FillPattern copy()
    {
        PatternFill c = (PatternFill) super.copy();
        c.m_Bits = m_Bits.clone();
        return c;
    }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("width".equals(key)) m_Width = parser.parseInt();
        else if ("height".equals(key)) m_Height = parser.parseInt();
        else if ("bits".equals(key)) m_Bits = parser.parseBytes();
        else if ("color".equals(key)) m_Color = parser.parseColor();
        else if ("background".equals(key)) m_Background = parser.parseColor();
        else if ("scale".equals(key)) m_Scale = parser.parseDouble();
        else return super.parse(key, parser);
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writeHead(writer, "pattern");
        writer.key("width").value(m_Width);
        writer.key("height").value(m_Height);
        writer.key("bits").value(m_Bits);
        writer.key("color").value(m_Color);
        if (m_Background != null)
            writer.key("background").value(m_Background);
        writer.key("scale").value(m_Scale);
        writer.endObject();
    }
}
