/*
 * Supplies a combo box listing the drawing's coordinate systems (UCS) and keeps it in step with
 * the document both ways. addAllElements fills a model from the document's coordinate-systems
 * variable and paint shows each entry by its name. createComboBox wires a selection action that
 * sets the document's current system, and a listener that reselects the box whenever the current
 * UCS changes.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.e2.CoordinateSystem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class UCSComboBox extends PartFactory.ComboBoxModel {

    tallaVanDocument document;

    public UCSComboBox(tallaVanDocument document) {
        this.document = document;
    }

    public void addAllElements(DefaultComboBoxModel model) {
        // The variable's value must be a LinkedList of CoordinateSystem; any other type fails the
        // casts here or in paint.
        LinkedList l = (LinkedList) document.getCoordinateSystemsVariable().getValue();
        ListIterator i = l.listIterator();
        while (i.hasNext())
            model.addElement((CoordinateSystem) i.next());
    }

    public Dimension getPreferredSize() {
        return new Dimension(120, 18);
    }
    
    public void paint(Graphics2D g2, Component c, Object value, boolean isSelected, boolean cellHasFocus)
    {
        drawString(g2, c, ((CoordinateSystem) value).getName());
    }

    static JPanel createComboBox(final tallaVanDocument document ) {

        UCSComboBox lscb = new UCSComboBox(document);
        AbstractAction selectAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    JComboBox cb = (JComboBox) e.getSource();
                    Object t = cb.getSelectedItem();
                    // A null selection, as with an empty list, leaves the document unchanged.
                    if (t != null)
                    document.setCoordinateSystem((CoordinateSystem) t);
                }
            };
        PartFactory.ComponentPanel cb = PartFactory.createComboBox(null, null, lscb,selectAction, null);
        cb.getComponent().setToolTipText(ToolTips.getToolTip("selectucs"));
        // shows the drawing's current UCS, also when the variable changes (open, revert)
        final JComboBox box = (JComboBox) cb.getComponent();
        box.setSelectedItem(document.getCoordinateSystem());
        document.m_CurrentUCS.addChangeListener(e -> box.setSelectedItem(document.getCoordinateSystem()));
        PartFactory.addComboBoxUpdater( document.getCoordinateSystemsVariable(), lscb);
        return cb;
    }

}
