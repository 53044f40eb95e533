/*
 * Holds one layer's name, colour and visible, locked and pickable flags, adds it to a ShapeSpace,
 * and reads and writes it as a keyed "layer" object. The constructors that take a space set every
 * field first and then hand the layer to the space through beInSpace. parse handles one key per
 * call. write emits the same keys apart from vid.
 */
package tallaVan.e2;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.io.IOException;

/**
 * A named drawing layer: visible, locked and pickable flags, and a colour used for its shapes
 * when m_UseColor is set. Layers compare by identity.
 */
public class Layer implements JSONSerializable
{
    public String m_Name = "";
    public Color m_Color = Color.BLACK;
    public boolean m_UseColor;
    public boolean m_Visible = true;
    public boolean m_Locked;
    public boolean m_Pickable = true;

    public Layer()
    {
    }

    /** The layer is created in the space (added to its layer list). */
    public Layer(String name, ShapeSpace space)
    {
        m_Name = name;
        beInSpace(space);
    }

    /**
     * Copies every setting of from and then adds the copy to space. The Color object is shared,
     * and a java.awt.Color cannot change after it is built.
     */
    public Layer(Layer from, ShapeSpace space)
    {
        m_Name = from.m_Name;
        m_Color = from.m_Color;
        m_UseColor = from.m_UseColor;
        m_Visible = from.m_Visible;
        m_Locked = from.m_Locked;
        m_Pickable = from.m_Pickable;
        beInSpace(space);
    }

    /**
     * With a null space the layer stays detached and nothing happens; otherwise the space's
     * addLayer receives it.
     */
    public void beInSpace(ShapeSpace space)
    {
        if (space != null)
            space.addLayer(this);
    }

    public String getName() { return m_Name; }

    public void setName(String name) { m_Name = name; }

    public boolean isVisible() { return m_Visible; }

    public void setVisible(boolean visible) { m_Visible = visible; }

    public boolean isLocked() { return m_Locked; }

    public boolean isPickable() { return m_Pickable; }

    public void setPickable(boolean pickable) { m_Pickable = pickable; }

    public boolean getUseColor() { return m_UseColor; }

    public Color getColor() { return m_Color; }

    public void setColor(Color color) { m_Color = color; }

    public String toString() { return m_Name; }

    /**
     * Reads the value for one key and returns true when the key is known. The vid value is read
     * only to move the parser past it and is then dropped. An unknown key returns false with its
     * value left unread, so the caller decides how to skip it.
     */
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if ("vid".equals(key)) parser.parseLong();
        else if ("name".equals(key)) m_Name = parser.parseString();
        else if ("color".equals(key)) m_Color = parser.parseColor();
        else if ("usecolor".equals(key)) m_UseColor = parser.parseBoolean();
        else if ("visible".equals(key)) m_Visible = parser.parseBoolean();
        else if ("locked".equals(key)) m_Locked = parser.parseBoolean();
        else if ("pickable".equals(key)) m_Pickable = parser.parseBoolean();
        else return false;
        return true;
    }

    /**
     * Writes the six keys in a fixed order. vid is never written, so a reparsed layer takes only
     * these values.
     */
    public void write(DraftDocumentWriter writer) throws IOException
    {
        writer.object("layer");
        writer.key("name").value(m_Name);
        writer.key("color").value(m_Color);
        writer.key("usecolor").value(m_UseColor);
        writer.key("visible").value(m_Visible);
        writer.key("locked").value(m_Locked);
        writer.key("pickable").value(m_Pickable);
        writer.endObject();
    }
}
