/*
 * Value holder that Plugin.getVariable creates per name; Observable implementations notify
 * observers.
 */
package com.tallavan.uikit;

public interface Variable {

    Object getValue();

    void setValue(Object value);

    void addObserver(VariableObserver observer);
}
