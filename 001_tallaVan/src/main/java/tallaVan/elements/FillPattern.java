/*
 * Fill pattern from the old format, holding the fields of all three kinds in one class. m_Type
 * decides which fields convertToNewElements copies, and into which new class: HatchPattern,
 * PatternFill or SolidFill.
 */
package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

import tallaVan.e2.HatchPattern;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;

/**
 * Old fill pattern, one class for the three kinds: a solid colour, a hatch (angle in degrees,
 * spacing in points, line style) or a bitmap (one byte per pixel, 0/1, row-major).
 */
public class FillPattern implements Serializable {

    static final long serialVersionUID = 1L;

    public static final int HATCH = 1;
    public static final int PATTERN = 2;

    private String m_Name;
    private int m_Type;
    private Color m_Color;
    private double m_Angle;
    private double m_Spacing;
    private LineStyle m_LineStyle;
    private int m_Width, m_Height;
    private byte[] m_Bits;
    private Color m_Background;
    private double m_Scale = 1.0;

    public String getName() {
        return m_Name;
    }

    public tallaVan.e2.FillPattern convertToNewElements() {
        if (m_Type == HATCH) {
            HatchPattern hatch = new HatchPattern();
            hatch.m_Name = m_Name;
            hatch.m_Color = m_Color;
            hatch.m_Angle = m_Angle;
            hatch.m_Spacing = m_Spacing;
            // Without an old line style, the new hatch keeps its own default.
            if (m_LineStyle != null) {
                hatch.m_LineStyle = m_LineStyle.convertToNewElements();
            }
            return hatch;
        }
        if (m_Type == PATTERN) {
            PatternFill pattern = new PatternFill();
            pattern.m_Name = m_Name;
            pattern.m_Color = m_Color;
            pattern.m_Background = m_Background;
            pattern.m_Width = m_Width;
            pattern.m_Height = m_Height;
            // The bit array is assigned, not copied, so the old and new patterns share it.
            pattern.m_Bits = m_Bits;
            pattern.m_Scale = m_Scale;
            return pattern;
        }
        // Any type other than HATCH or PATTERN, including the default 0, becomes a solid fill
        // carrying only the name and colour.
        return new SolidFill(m_Name, m_Color);
    }
}
