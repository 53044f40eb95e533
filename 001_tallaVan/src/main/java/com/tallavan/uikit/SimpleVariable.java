/*
 * Observable value holder with an optional fixed list of allowed values. validate runs in every
 * constructor and in setValue, and a successful setValue stores the value and then fires a change
 * event. getValue and setValue are synchronized on the instance.
 */
package com.tallavan.uikit;

import java.util.List;

public class SimpleVariable extends Observable {

    private Object m_Value;
    private Object[] m_ValidValues;

    public SimpleVariable(Object value) {
        // With no list of allowed values, any initial value is accepted.
        validate(value);
        m_Value = value;
    }

    public SimpleVariable(Object value, List validValues ) {
        m_ValidValues = new Object[validValues.size()];
        int i = 0;
        for (Object v : validValues) {
            m_ValidValues[i++] = v;
        }
        validate(value);
        m_Value = value;
    }
    
    public SimpleVariable(Object value, Object... validValues) {
        // The array is kept as passed, not copied. A single-argument call such as new
        // SimpleVariable("?") resolves to the one-argument constructor, so no list is set.
        m_ValidValues = validValues;
        validate(value);
        m_Value = value;
    }

    @Override
    public void validate(Object value) {
        boolean found = false;
        if( m_ValidValues != null) {
        for (int i = 0; i < m_ValidValues.length; i++) {
            Object t = m_ValidValues[i];
            // Matches by equals, or by identity, so a null entry accepts a null value.
            if ((t != null && t.equals(value)) || (t == value)) {
                found = true;
                break;
            }
        }
        if (!found) {
            throw new IllegalArgumentException("Invalid value: " + value);
        }
        }
    }

    @Override
    public synchronized void setValue(Object value) {
        validate(value);
        m_Value = value;
        fireChangeEvent();
    }

    @Override
    public synchronized Object getValue() {
        return m_Value;
    }
}
