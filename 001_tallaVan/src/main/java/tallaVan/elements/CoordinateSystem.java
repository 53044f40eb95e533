/*
 * Coordinate system from the old serialized format, converted into the new class with the same
 * name, origin, rotation and scale.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Unit;

import java.io.Serializable;

public class CoordinateSystem implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_Name;
    private Point2d m_Origin = new Point2d();
    private double m_Rotation;
    private double m_Scale = 1.0;

    public String getName() {
        return m_Name;
    }

    public tallaVan.e2.CoordinateSystem convertToNewElements() {
        // The old class stores no unit, so millimetres are always set.
        return new tallaVan.e2.CoordinateSystem(m_Name, m_Origin, m_Rotation, m_Scale, Unit.MM);
    }
}
