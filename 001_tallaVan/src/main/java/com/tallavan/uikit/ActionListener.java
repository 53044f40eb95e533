/*
 * Callback with no arguments, run when a widget's action fires.
 */
package com.tallavan.uikit;

public interface ActionListener {

    void onAction();
}
