/*
 * Swing panel implementing the uikit CardLayout by stacking widgets in an AWT CardLayout and
 * showing one at a time by name. addCard needs each Widget to be a JComponent, or the cast fails.
 */
package com.tallavan.uikit;

import javax.swing.JComponent;
import javax.swing.JPanel;

class CardLayoutImpl extends JPanel implements CardLayout {

    public CardLayoutImpl() {
        super(new java.awt.CardLayout());
    }

    @Override
    public void addCard(String name, Widget w) {
        super.add(name, (JComponent) w);
    }

    @Override
    public void selectCard(String name) {
        java.awt.CardLayout cl = (java.awt.CardLayout) this.getLayout();
        cl.show(this, name);
    }

    @Override
    public void setEnabled(boolean b) {
    }
}
