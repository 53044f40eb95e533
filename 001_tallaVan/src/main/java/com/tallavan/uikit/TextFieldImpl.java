/*
 * Swing text field implementing the uikit TextField. The constructor sizes the field from a column
 * count and font size and pins that size as the minimum. The listener methods wrap uikit listeners
 * in AWT listeners that forward each event.
 */
package com.tallavan.uikit;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

class TextFieldImpl extends JTextField implements TextField {

    /**
     * Returns n copies of "M"; n of zero or less gives an empty string.
     */
    private static String fill(int n) {
        String s = "";
        for (int i = 0; i < n; i++) {
            s += "M";
        }
        return s;
    }

    @Override
    public void setColor(int fore, int back) {
        setForeground(new Color(fore));
        setBackground(new Color(back));
    }

    public TextFieldImpl(String text, double fontSize, int chars, int lines, boolean alignRight) {
        super(chars);
        setFont(getFont().deriveFont((float) fontSize));
        if (alignRight) {
            this.setHorizontalAlignment(JTextField.RIGHT);
        }
        // Read after the font change, so the minimum reflects both the column count and the new
        // font size. The text is set afterwards and does not affect this minimum.
        Dimension d = new Dimension(this.getPreferredSize());
        this.setMinimumSize(d);
        setFieldText(text);
    }

    @Override
    public void addActionListener(final ActionListener lsnr) {

        // Each call registers a new wrapper, so adding the same listener twice makes it run twice
        // per event.
        super.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                lsnr.onAction();
            }
        });

    }

    @Override
    public void addFocusListener(final FocusListener lsnr) {
        super.addFocusListener(new java.awt.event.FocusListener() {
            @Override
            public void focusGained(FocusEvent event) {
                lsnr.focusGained();
            }

            @Override
            public void focusLost(FocusEvent event) {
                lsnr.focusLost();
            }
        });
    }

    @Override
    public String getFieldText() {
        return super.getText();
    }

    @Override
    public void setFieldText(String text) {
        super.setText(text);
    }
}
