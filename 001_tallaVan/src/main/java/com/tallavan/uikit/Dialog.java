package com.tallavan.uikit;

public interface Dialog {

    /**
     * Adds w with a MigLayout component constraint such as "wrap" or "span 2".
     */
    void add(Widget w, String constraints);

    void add(Widget w);

    void showDialog();
}
