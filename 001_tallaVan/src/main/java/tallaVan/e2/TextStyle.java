/*
 * Holds the font settings for text and round-trips them as a "textstyle" JSON object. parse
 * accepts the keys that write emits plus "vid", and the field defaults cover any key that is
 * absent.
 */
package tallaVan.e2;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Font;
import java.io.IOException;

/** Font of text elements: family, style (Font.PLAIN/BOLD/ITALIC) and size in points. */
public class TextStyle implements JSONSerializable
{
    public String m_Name = "Standard";
    public String m_FontName = "SansSerif";
    public int m_Style = Font.PLAIN;
    public double m_Size = 12.0;

    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        // The version id is read and discarded; other keys return false so the caller can handle
        // them.
        if ("vid".equals(key)) parser.parseLong();
        else if ("name".equals(key)) m_Name = parser.parseString();
        else if ("font".equals(key)) m_FontName = parser.parseString();
        else if ("style".equals(key)) m_Style = parser.parseInt();
        else if ("size".equals(key)) m_Size = parser.parseDouble();
        else return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object("textstyle");
        writer.key("name").value(m_Name);
        writer.key("font").value(m_FontName);
        writer.key("style").value(m_Style);
        writer.key("size").value(m_Size);
        writer.endObject();
    }
}
