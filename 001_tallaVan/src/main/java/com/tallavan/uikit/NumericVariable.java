/*
 * Numeric Variable with an inclusive range check: validate rejects non-Number values and values
 * below m_MinValue or above m_MaxValue, comparing everything as double. The one-argument
 * constructor picks the range of the boxed type, while the three-argument one takes it from the
 * caller. The typed accessors convert the current value.
 */
package com.tallavan.uikit;

public class NumericVariable extends SimpleVariable {

    /**
     * Either bound may be null, which turns off that side of the check. The one-argument
     * constructor leaves both null for Number types other than the six boxed primitives, for
     * example BigDecimal.
     */
    private Number m_MinValue;
    private Number m_MaxValue;

    public NumericVariable(Number x) {
        super(x);
        // get min and max based on type

        if (x instanceof Byte) {
            m_MinValue = Byte.MIN_VALUE;
            m_MaxValue = Byte.MAX_VALUE;
        }
        if (x instanceof Short) {
            m_MinValue = Short.MIN_VALUE;
            m_MaxValue = Short.MAX_VALUE;
        }
        if (x instanceof Integer) {
            m_MinValue = Integer.MIN_VALUE;
            m_MaxValue = Integer.MAX_VALUE;
        }
        if (x instanceof Long) {
            m_MinValue = Long.MIN_VALUE;
            m_MaxValue = Long.MAX_VALUE;
        }
        if (x instanceof Float) {
            // Float.MIN_VALUE is the smallest positive float, so the lower bound is the negated
            // MAX_VALUE; Double below works the same way.
            m_MinValue = -(Float.MAX_VALUE);
            m_MaxValue = Float.MAX_VALUE;
        }
        if (x instanceof Double) {
            m_MinValue = -(Double.MAX_VALUE);
            m_MaxValue = Double.MAX_VALUE;
        }
    }

    public NumericVariable(Number x, Number minValue, Number maxValue) {
        super(x);
        m_MinValue = minValue;
        m_MaxValue = maxValue;
    }

    @Override
    public void validate(Object object) {
        // The superclass constructor calls this override before the bounds are assigned. At
        // construction, then, the initial value is checked only for being a Number, and a null
        // initial value throws InvalidValueException.
        super.validate(object);
        if (!(object instanceof Number)) {
            throw new InvalidValueException("Value " + object + " is not number");
        }

        double value = ((Number) object).doubleValue();
        if (m_MinValue != null && value < m_MinValue.doubleValue()) {
            throw new InvalidValueException("Value " + object + " is too small, minimum allowed is " + m_MinValue);
        }
        if (m_MaxValue != null && value > m_MaxValue.doubleValue()) {
            throw new InvalidValueException("Value " + object + " is too large, maximum allowed is " + m_MaxValue);
        }
    }

    public byte byteValue() {
        return ((Number) getValue()).byteValue();
    }

    public short shortValue() {
        return ((Number) getValue()).shortValue();
    }

    public int intValue() {
        return ((Number) getValue()).intValue();
    }

    public long longValue() {
        return ((Number) getValue()).longValue();
    }

    public float floatValue() {
        return ((Number) getValue()).floatValue();
    }

    public double doubleValue() {
        return ((Number) getValue()).doubleValue();
    }
}
