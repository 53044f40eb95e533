/*
 * Presents one property of a DraftShape as an editable variable, converting between the raw value
 * reached through an Accessor and the document's user coordinate system and preferred unit. The
 * constructor registers the property as an observer of its shape in the shape's space, so each
 * shapeChanged notification for that shape becomes a change event on this variable. getValue
 * converts the raw value outward according to PropertyType. setValue converts the other way,
 * stores the result, tells the shape, marks the document dirty with a label naming the shape and
 * property, and asks for a regeneration.
 */
package tallaVan.e2;

import com.tallavan.uikit.SimpleVariable;

import jApp.Point2d;
import jApp.Unit;

import tallaVan.tallaVanDocument;

public class ShapeProperty extends SimpleVariable implements ShapeObserver
{
    class Point2dXAcccessor
    {
        public void setValue(Point2d p)
        {
        }

        public Point2d getValue()
        {
            return null;
        }
    }

    /**
     * Only dX, dY, X, Y, L, A and dA are converted in getValue and setValue; XY, N and B pass
     * through unchanged.
     */
    public enum PropertyType
    {
        XY, X, Y, dX, dY, L, A, dA, N, B;
    }

    private tallaVanDocument m_Document;
    private DraftShape m_Shape;
    private String m_Name;
    private Accessor m_Accessor;
    private PropertyType m_Type;

    public ShapeProperty(tallaVanDocument document, DraftShape shape, String name, PropertyType type, Accessor accessor)
    {
        // The super call runs before any field is set, so the starting value depends only on type:
        // Boolean.TRUE for B, 0.0 for every other type.
        super(type == PropertyType.B ? Boolean.TRUE : new Double(0.0));
        shape.getSpace().addShapeObserver(shape, this);
        m_Document = document;
        m_Shape = shape;
        m_Name = name;
        m_Accessor = accessor;
        m_Type = type;
    }


    @Override
    public void shapeChanged(DraftShape shape)
    {
        fireChangeEvent();
    }


    @Override
    public Object getValue()
    {
        Object obj = m_Accessor.getValue();
        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();
        switch (m_Type)
        {
            case dX:
                // Subtracting the user image of the origin turns the point into a vector without
                // the user system's offset; if toUCS only shifted by (10, 5), a stored (3, 4)
                // would become (13, 9) minus (10, 5), so dX reads 3 before unit conversion.
                return unit.convertTo(ucs.toUCS((Point2d) obj).substract(ucs.toUCS(new Point2d())).x);
            case dY:
                return unit.convertTo(ucs.toUCS((Point2d) obj).substract(ucs.toUCS(new Point2d())).y);
            case X:
                return unit.convertTo(ucs.toUCS((Point2d) obj).x);
            case Y:
                return unit.convertTo(ucs.toUCS((Point2d) obj).y);
            case L:
                return unit.convertTo(ucs.toUCSScale(((Number) obj).doubleValue()));
            case A:
                // The converted angle is turned from radians into degrees for display; setValue
                // applies Math.toRadians before converting back.
                return Math.toDegrees(ucs.toUCSa(((Number) obj).doubleValue()));
            case dA:
                return Math.toDegrees(ucs.toUCSdA(((Number) obj).doubleValue()));
        }
        return obj;
    }

    @Override
    public void setValue(Object newValue)
    {
        // The old value is needed because X, Y, dX and dY replace only one component and keep the
        // other from the current point.
        Object oldValue = m_Accessor.getValue();
        CoordinateSystem ucs = m_Document.getCoordinateSystem();
        Unit unit = m_Document.m_PreferencesDialog.getPreferredUnit();
        switch (m_Type)
        {
            case dX:
            {
                // Same vector form as getValue: replace x in user space, add the origin offset
                // back, then convert to world coordinates.
                Point2d p = ucs.toUCS((Point2d) oldValue).substract(ucs.toUCS(new Point2d()));
                p.x = unit.convertFrom(((Number) newValue).doubleValue());
                newValue = ucs.toWCS(p.add(ucs.toUCS(new Point2d())));
            }
            break;
            case dY:
            {
                Point2d p = ucs.toUCS((Point2d) oldValue).substract(ucs.toUCS(new Point2d()));
                p.y = unit.convertFrom(((Number) newValue).doubleValue());
                newValue = ucs.toWCS(p.add(ucs.toUCS(new Point2d())));
            }
            break;
            case X:
                // Builds the user-space point from the new x and the old user y, then maps it back
                // to world coordinates.
                newValue = ucs.toWCS(new Point2d(unit.convertFrom(((Number) newValue).doubleValue()), ucs.toUCS((Point2d) oldValue).y));
                break;
            case Y:
                newValue = ucs.toWCS(new Point2d(ucs.toUCS((Point2d) oldValue).x, unit.convertFrom(((Number) newValue).doubleValue())));
                break;
            case L:
                newValue = ucs.toWCSScale(unit.convertFrom(((Number) newValue).doubleValue()));
                break;
            case A:
                newValue = ucs.toWCSa(Math.toRadians(((Number) newValue).doubleValue()));
                break;
            case dA:
                newValue = ucs.toWCSdA(Math.toRadians(((Number) newValue).doubleValue()));
                break;
        }
        // The converted value is stored first, so the shape notification and regeneration that
        // follow see the new value.
        m_Accessor.setValue(newValue);
        m_Shape.shapeChanged();
        m_Document.markDirty("Set " + m_Shape.getName() + " " + m_Name);
        m_Document.causeRegen();
    }

    public interface Accessor
    {
        public void setValue(Object value);

        public Object getValue();
    }

}
