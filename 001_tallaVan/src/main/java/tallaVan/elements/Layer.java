/*
 * Layer from the old serialized format, converted by creating a new layer with the same name in
 * the target space and copying its visibility, lock, pick and colour settings.
 */
package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

public class Layer implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_Name;
    private boolean m_Visible = true;
    private boolean m_Locked;
    private boolean m_Pickable = true;
    private boolean m_UseColor;
    private Color m_Color = Color.BLACK;

    public String getName() {
        return m_Name;
    }

    /**
     * ShapeSpace's conversion ignores the return value and relies on the new Layer's constructor
     * to add it to space.
     */
    tallaVan.e2.Layer convertToNewElements(tallaVan.e2.ShapeSpace space) {
        tallaVan.e2.Layer layer = new tallaVan.e2.Layer(m_Name, space);
        layer.m_Visible = m_Visible;
        layer.m_Locked = m_Locked;
        layer.m_Pickable = m_Pickable;
        layer.m_UseColor = m_UseColor;
        layer.m_Color = m_Color;
        return layer;
    }
}
