package jApp;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.Format;

/**
 * Unit class for handling measurements of all kinds.
 *
 * A set of standard units are available.
 *
 * Custom units are supported by creating an appropriately initialized instance of Unit
 * and using that where required.
 */
public final class Unit implements Serializable {
    static final long serialVersionUID = 1L;

    static public final Unit UNITY = new Unit("", 1.0d, new DecimalFormat("0")); // This always converts to 1, has no name and always prints "0"
    static public final Unit POINT = new Unit("point", 1.0d, new DecimalFormat("0"));

    static public final Unit MM = new Unit("mm", 72.0d / 25.4d, new DecimalFormat("0.00"));
    static public final Unit CM = new Unit("cm", 72.0d / 2.54d, new DecimalFormat("0.00"));
    static public final Unit M = new Unit("m", (72.0d * 100) / 2.54d, new DecimalFormat("0.00"));
    static public final Unit KM = new Unit("km", (72.0d * 100000) / 2.54d, new DecimalFormat("0.00"));
    static public final Unit MILS = new Unit("mils", 0.072d, new DecimalFormat("0.00"));
    static public final Unit INCH = new Unit("\"", 72.0d, new DecimalFormat("0.00"));
    static public final Unit FOOT = new Unit("'", 72.0d * 12, new DecimalFormat("0.00"));
    static public final Unit YARD = new Unit("yard", 72.0d * 12 * 3, new DecimalFormat("0.00"));
    static public final Unit MILE = new Unit("mile", 72.0d * 12 * 5280, new DecimalFormat("0.00"));
    static public final Unit PERCENT = new Unit("%", 0.01, new DecimalFormat("0.0"));
    static public final Unit PIXEL = new Unit("pxl", 1.0, new DecimalFormat("0"));
    static public final Unit DPI = new Unit("DPI", 1, new DecimalFormat("0.0"));
    static public final Unit DPMM = new Unit("dots/mm", 0.01 , new DecimalFormat("0.00"));
    static public final Unit DEG = new Unit("\u00b0", (2 * Math.PI) / 360 , new DecimalFormat("0.0"));

    private String  name;
    private double  size;    // The unit in points
    private Format  format;

    private static Unit[] standardUnits = {MM, CM, M, KM, MILS, INCH, FOOT, YARD, MILE};
    private static Unit[] standardAngleUnits = {DEG};

    /**
     * Returns the standard units.
     */
    public static Unit[] getStandardLengthUnits () {
        return standardUnits;
    }

    /**
     * Returns the angular units.
     */
    public static Unit[] getStandardAngleUnits () {
        return standardAngleUnits;
    }

    /**
     * Checks the standard units to see if there is one with the supplied name.
     *
     * @param name  The name to look for.
     * @return  The corresponding Unit or null if not found.
     */
    public static Unit getUnit (String name) {
        for (Unit u : standardUnits)
            if (u.name.equals(name))
                return u;
        for (Unit u : standardAngleUnits)
            if (u.name.equals(name))
                return u;
        return null;
    }

    @Override
    public boolean equals (Object x) {
        if (x instanceof Unit) {
            Unit xu = (Unit)x;
            if (name.equals(xu.name) && (size == xu.size) && format.equals(xu.format))
                return true;
            else
                return false;    
        } else
            return false;
    }

    public Unit (String name, double size, String formatString) {
        this.size = size;
        this.name = name;
        format = new DecimalFormat(formatString);
    }

    public Unit (String name, double size, Format format) {
        this.size = size;
        this.name = name;
        this.format = format;
    }

    public Format getFormat () {
        return format;
    }

    public String getName () {
        return name;
    }

    public double convertFrom (double value) {
        return value * size;
    }

    public double convertTo (double value) {
        return value / size;
    }

}
