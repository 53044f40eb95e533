/*
 * Paints each fill pattern entry of a list or combo box as a 60-pixel sample swatch followed by
 * what the adapter paints, and puts the pattern's name in the list's tooltip.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.e2.FillPattern;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JList;

/** Renderer for the FillPatternComboBox. */
class FillPatternCellRenderer extends ListCellRendererAdapter {
  public void paint(Graphics2D g2, Object value, boolean isSelected, boolean hasFocus, int wImg) {
    // A null value paints nothing at all, not even the adapter's part.
    if (value==null)  return;
    FillPattern pattern = (FillPattern)value;
    // fill the sample area, then the pattern's background
    Dimension d = getSize();
    g2.setColor(getBackground());
    g2.fillRect(0, 0, 60, d.height);
    g2.setColor(ColoredImage.getBackground());
    // The swatch is inset two pixels on each side: a row 20 high gives a 56 by 16 rectangle.
    Rectangle2D r = new Rectangle2D.Double(2,2,56,d.height-4);
    g2.fill(r);
    pattern.paint(g2, r, RenderContext.AS_NORMAL);  //paint itself
    super.paint(g2, value, isSelected, hasFocus, 60);
  }
    //for tooltips:
  public Component getListCellRendererComponent(
                 JList list, Object value, int index, boolean isSelected,
                 boolean cellHasFocus)   {
     if(index>=0) list.setToolTipText(((FillPattern)list.getModel().getElementAt(index)).getName());
     return super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
  }
}
