/*
 * Callbacks with no arguments for a widget gaining and losing focus.
 */
package com.tallavan.uikit;

public interface FocusListener {

    void focusGained();

    void focusLost();
}
