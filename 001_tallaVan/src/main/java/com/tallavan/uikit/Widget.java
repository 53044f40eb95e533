package com.tallavan.uikit;

/**
 * A user interface part; every implementation is a JComponent.
 */
public interface Widget {
}
