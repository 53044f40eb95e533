package tallaVan;

import jApp.ListCellRendererAdapter;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.Layer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;

import javax.swing.JList;

/** Renderer of layers combo box. */
public class LayerCellRenderer extends jApp.ListCellRendererAdapter {
  public tallaVanDocument m_Document;
  /** Initialize from the tallaVanDocument. */
  public LayerCellRenderer(tallaVanDocument document) {
    m_Document= document;
  }
  /** Paint. */
  public void paint(Graphics2D g, Object value, boolean isSelected, boolean hasFocus, int wImg) {
    // The value is a layer name. An unknown name is drawn with the default colors and no border.
    Layer l= m_Document.getShapeSpace().getLayer((String)value);
    if (l!=null) {
      m_Document.getPreferences();
      // The background is the configured background color, passed through colorTransform.
      Color bg= ColoredImage.colorTransform((Color)ConfigParameters.m_BackgroundColor.getValue());
      Color fg;
      // The layer's own color is used only when the layer is set to use it. Otherwise the
      // configured foreground is used without colorTransform.
      if (l.getUseColor()) {
        fg= ColoredImage.colorTransform(l.getColor());
      }
      else {
        m_Document.getPreferences();
        fg= (Color)ConfigParameters.m_ForegroundColor.getValue();
      }
      // When selected, foreground and background swap places.
      setBackground(isSelected? fg:bg);
      setForeground(isSelected? bg:fg);
      super.paint(g,value,isSelected,hasFocus,wImg);
      Dimension d= getSize();
      g.setColor(Color.WHITE);
      g.drawRect(0,0,d.width-1,d.height-1);
    }
    else {
      super.paint(g,value,isSelected,hasFocus,wImg);
    }
  }
  /** Return for tooltips component.
    * @param list target Jlist;
    * @param value target Object;
    * @param index target int;
    * @param isSelected if target component is isSelected;
    * @param cellHasFocus if target component cell has focus;
    * @return return the ListCellRendererAdapter Component;
    */
  public Component getListCellRendererComponent(
      JList list, Object value, int index, boolean isSelected,
      boolean cellHasFocus)   {
    if (index>=0) {
      // List elements must be Strings here. Index -1, the closed combo display, gets no tooltip.
      list.setToolTipText((String)list.getModel().getElementAt(index));
    }
    return super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
  }
}
