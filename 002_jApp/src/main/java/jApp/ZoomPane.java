/*
 * Places a view in a GridBagLayout with a vertical scroll bar to its right on the same row, and a
 * horizontal box panel on the row below. The view takes all spare space, while the scroll bar
 * stretches only in height.
 */
package jApp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

public class ZoomPane extends JPanel {

    private JScrollBar  m_VScroll;
    private JScrollBar  m_HScroll;

    public ZoomPane (JPanel view, JComponent[] hc, JComponent[] vc) {
        JScrollBar vscroll = new JScrollBar(JScrollBar.VERTICAL);
        JScrollBar hscroll = new JScrollBar(JScrollBar.HORIZONTAL);
        JPanel hpanel = PartFactory.createHorizontalBox();
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        add(view);
        add(vscroll);
        add(hpanel);
        GridBagConstraints c = new GridBagConstraints();
        // Weights of 1 give the view all extra space, since the other components keep the default
        // weight of 0.
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;
        layout.setConstraints(view, c);
        c = new GridBagConstraints();
        c.fill = GridBagConstraints.VERTICAL;
        // REMAINDER ends the first row at the scroll bar, so hpanel starts the second row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        layout.setConstraints(vscroll, c);
        c = new GridBagConstraints ();
        c.fill = GridBagConstraints.BOTH;
        layout.setConstraints(hpanel, c);
    }

}
