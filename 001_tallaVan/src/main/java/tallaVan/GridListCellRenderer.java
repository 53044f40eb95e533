/*
 * Paints a grid entry, given by name, in that grid's colour with a white outline, and shows the
 * entry's text as the list tooltip.
 */
package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.e2.Grid;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JList;

public class GridListCellRenderer extends jApp.ListCellRendererAdapter {
  public tallaVanDocument m_Document;
  public GridListCellRenderer(tallaVanDocument document) {
    m_Document= document;
  }
  public void paint(Graphics2D g, Object value, boolean isSelected, boolean hasFocus, int wImg) {
    // If no grid has that name, the adapter paints with the colours already set.
    Grid grd= m_Document.getGrid((String)value);
    if (grd!=null) {
      Color fg= grd.getColor();
      Color bg= ColoredImage.getBackground();
      // Selection swaps the two colours, so a selected entry shows background-coloured text on the
      // grid colour.
      setForeground(isSelected? bg:fg);
      setBackground(isSelected? fg:bg);
    }
    super.paint(g,value,isSelected,hasFocus,wImg);
    Dimension d= getSize();
    g.setColor(Color.WHITE);
    g.drawRect(0,0,d.width-1,d.height-1);
    g.setColor(Color.WHITE);
    // With a default one-pixel stroke, stopping at width-1 keeps the outline inside: a 100-wide
    // cell spans x 0 to 99.
    g.setStroke(new BasicStroke());
    g.drawRect(0, 0, d.width-1, d.height-1);
  }
  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                boolean cellHasFocus)   {
    if(index>=0) {
      list.setToolTipText(list.getModel().getElementAt(index).toString());
    }
    return super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
  }
}
