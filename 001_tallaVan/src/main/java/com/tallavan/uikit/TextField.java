/*
 * A text widget with settable colours and text, reporting action and focus events to listeners.
 */
package com.tallavan.uikit;

public interface TextField extends Widget {

    void setColor(int fore, int back);

    void addActionListener(ActionListener lsnr);

    void addFocusListener(FocusListener lsnr);

    String getFieldText();

    void setFieldText(String text);
}
