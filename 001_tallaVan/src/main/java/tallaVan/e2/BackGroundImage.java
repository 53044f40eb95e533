/*
 * Holds one background raster as its original encoded bytes, decoding them into a BufferedImage on
 * first use and caching it. paint places the decoded image in y-up world space. parse and write
 * read and write the name, position, scale, visibility and bytes under matching JSON keys.
 */
package tallaVan.e2;

import jApp.Point2d;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A raster image placed under the drawing: the image file's bytes, its lower-left corner in
 * world points and the size of one pixel in points.
 */
public class BackGroundImage implements JSONSerializable
{
    public String m_Name = "";
    /**
     * The encoded file bytes are what gets saved; the decoded image is derived from them.
     */
    public byte[] m_ImageData;
    public Point2d m_Position = new Point2d();
    public double m_Scale = 1.0;
    public boolean m_Visible = true;

    /**
     * Cache only; not written, and cleared whenever new bytes are parsed.
     */
    private transient BufferedImage m_Image;

    public BackGroundImage()
    {
    }

    public BackGroundImage(String name, byte[] data, Point2d position, double scale)
    {
        m_Name = name;
        m_ImageData = data;
        m_Position = position;
        m_Scale = scale;
    }

    public String getName() { return m_Name; }

    public String toString() { return m_Name; }

    /** The decoded image, or null if there is none or it cannot be read. */
    public BufferedImage getImage()
    {
        // Decodes once and caches. If ImageIO finds no reader, it returns null, so decoding is
        // tried again on the next call.
        if (m_Image == null && m_ImageData != null)
        {
            try
            {
                m_Image = ImageIO.read(new ByteArrayInputStream(m_ImageData));
            }
            catch (IOException e)
            {
                System.out.println("cannot read background image '" + m_Name + "': " + e);
            }
        }
        return m_Image;
    }

    /** Paints the image; g2 holds the world (y up) to device transform. */
    public void paint(Graphics2D g2)
    {
        BufferedImage img = getImage();
        if (!m_Visible || img == null)
            return;
        // Translates to the image's top edge and then flips y, so image rows run down the page.
        // For example, a 100-pixel-tall image at scale 0.5 and position (10, 20) has its top at y
        // 70 and its bottom row at y 20.
        AffineTransform at = AffineTransform.getTranslateInstance(m_Position.x, m_Position.y + img.getHeight() * m_Scale);
        at.scale(m_Scale, -m_Scale);
        g2.drawImage(img, at, null);
    }

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        // The vid value is read and dropped; write does not emit it.
        if ("vid".equals(key)) parser.parseLong();
        else if ("name".equals(key)) m_Name = parser.parseString();
        else if ("position".equals(key)) m_Position = parser.parsePoint2d();
        else if ("scale".equals(key)) m_Scale = parser.parseDouble();
        else if ("visible".equals(key)) m_Visible = parser.parseBoolean();
        else if ("image".equals(key))
        {
            m_ImageData = parser.parseBytes();
            // Clears the cache so the new bytes are decoded on the next getImage.
            m_Image = null;
        }
        else return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object("backgroundimage");
        writer.key("name").value(m_Name);
        writer.key("position").value(m_Position);
        writer.key("scale").value(m_Scale);
        writer.key("visible").value(m_Visible);
        writer.key("image").value(m_ImageData);
        writer.endObject();
    }
}
