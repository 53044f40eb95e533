package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

public class LineStyle implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_Name;
    private double m_Width;
    private float[] m_Dash;
    private Color m_Color;

    /**
     * width in points; dash null for a solid line; color null for the drawing colour.
     */
    public LineStyle(String name, double width, float[] dash, Color color) {
        m_Name = name;
        m_Width = width;
        m_Dash = dash;
        m_Color = color;
    }

    public String getName() {
        return m_Name;
    }

    public tallaVan.e2.LineStyle convertToNewElements() {
        return new tallaVan.e2.LineStyle(m_Name, m_Width, m_Dash, m_Color);
    }
}
