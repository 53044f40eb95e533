/*
 * A widget holding named child widgets and showing the one selected by name.
 */
package com.tallavan.uikit;

public interface CardLayout extends Widget {

    void addCard(String name, Widget w);

    void selectCard(String name);

    void setEnabled(boolean b);
}
