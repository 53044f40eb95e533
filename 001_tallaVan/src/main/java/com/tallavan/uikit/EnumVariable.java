/*
 * Variable holding an enum constant, optionally restricted to an EnumSet. setValue rejects values
 * outside the set with IllegalArgumentException, but the constructors store the initial value
 * without that check.
 */
package com.tallavan.uikit;

import java.util.EnumSet;

public class EnumVariable<E extends Enum<E>> extends SimpleVariable {

    private EnumSet<E> m_ValidValues;

    public EnumVariable(E value) {
        super(value);
    }

    public EnumVariable(E value, EnumSet<E> validValues) {
        super(value);
        m_ValidValues = validValues;
    }

    @Override
    public void setValue(Object object) {
        // without a set of valid values any value is accepted
        if (m_ValidValues != null && !m_ValidValues.contains(object)) {
            throw new IllegalArgumentException("Illegal value: " + object);
        }
        super.setValue(object);
    }
}
