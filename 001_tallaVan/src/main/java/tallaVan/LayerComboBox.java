/*
 * Supplies the layer list for a combo box model and paints each Layer as its name, left-aligned
 * and vertically centred, in a colour chosen from its settings.
 */
package tallaVan;

import jApp.PartFactory;

import tallaVan.e2.Layer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.DefaultComboBoxModel;

/** Combobox model displaying the layers.
*/
public class LayerComboBox extends PartFactory.ComboBoxModel {
  tallaVanDocument document;
  public LayerComboBox(tallaVanDocument document) {
    this.document= document;
  }
  public void addAllElements(javax.swing.DefaultComboBoxModel model) {
    LinkedList l= document.getShapeSpace().getLayers();
    ListIterator i= l.listIterator();
    while (i.hasNext()) {
      // Layers are added in the order the shape space lists them; the cast fails on any other
      // element.
      model.addElement((Layer)i.next());
    }
  }
  public Dimension getPreferredSize() {
    return new Dimension(120,18);
  }
  public void paint(Graphics2D g2, java.awt.Component c, Object value, boolean isSelected, boolean cellHasFocus) {
    Dimension d= c.getSize();
    g2.setColor(c.getBackground());
    g2.fillRect(0,0,d.width,d.height);
    Layer layer= (Layer)value;
    String name= layer.getName();
    FontRenderContext frc= g2.getFontRenderContext();
    Font font= c.getFont();
    LineMetrics lm= font.getLineMetrics(name, frc);
    double x= 4;
    // Baseline centring: a row 18 high with ascent 12 gives y = (18+12)/2-1 = 14.
    double y= (d.height+lm.getAscent())/2.0-1;
    Color color= c.getForeground();
    if(layer.getUseColor()) color= layer.getColor();
    // Hidden layers are grey even when they carry their own colour, since this test comes last.
    if(!layer.isVisible()) color= Color.lightGray;
    g2.setColor(color);
    g2.drawString(name,(float)x,(float)y);
  }
}
