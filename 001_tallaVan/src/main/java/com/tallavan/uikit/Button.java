/*
 * A widget that runs each added no-argument listener when pressed.
 */
package com.tallavan.uikit;

public interface Button extends Widget {

    void addActionListener(ActionListener lsnr);
}
