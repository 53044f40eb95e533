/*
 * Callback that Observable.fireChangeEvent calls on each observer, passing the changed variable.
 */
package com.tallavan.uikit;

public interface VariableObserver {

    void valueChanged(Variable variable);
}
