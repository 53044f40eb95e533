/*
 * Grid from the old serialized format. Conversion copies the name, visibility, spacing and colour
 * into a new grid, which keeps its own defaults for everything else.
 */
package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

public class Grid implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_Name;
    private boolean m_Visible;
    private double m_Spacing;
    private Color m_Color;

    public String getName() {
        return m_Name;
    }

    public tallaVan.e2.Grid convertToNewElements() {
        tallaVan.e2.Grid grid = new tallaVan.e2.Grid();
        grid.m_Name = m_Name;
        grid.m_Visible = m_Visible;
        grid.m_Spacing = m_Spacing;
        grid.m_Color = m_Color;
        return grid;
    }
}
