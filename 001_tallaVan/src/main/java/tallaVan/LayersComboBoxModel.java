/*
 * Exposes the shape space's layer list as combo box entries, optionally preceded by the entry
 * "<current>", while the selection lives in a StringVariable passed in, so reading and setting it
 * go through that variable.
 */
package tallaVan;

import jApp.StringVariable;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

/** ComboBoxModel made upon a ListModel of Layers. 
  * We provide for an item of the selector designating the current layer
 with the specific name CURRENT_LAYER_STRING.
*/

public class LayersComboBoxModel implements javax.swing.ComboBoxModel {
    public static final String CURRENT_LAYER_STRING= "<current>"; //for Current Layer in LayersComboBox

    private ListModel m_ListModel;
    private jApp.StringVariable m_SelectedItemVariable;
    private boolean m_AllowCurrent;
    private tallaVanDocument m_Document;

  public LayersComboBoxModel(tallaVanDocument document, StringVariable selectedVariableItem, boolean allowCurrent) {
    m_Document= document;
    m_ListModel= m_Document.getShapeSpace().getLayerListModel();
    m_SelectedItemVariable= selectedVariableItem;
    m_AllowCurrent= allowCurrent;
  }
  public void addListDataListener(ListDataListener l) {
    // Listeners go straight to the layer list model, so indexes in its events count from the first
    // layer, not from "<current>".
    m_ListModel.addListDataListener(l);
  }
  public void removeListDataListener(ListDataListener l) {
    m_ListModel.removeListDataListener(l);
  }
  public int getSize() {
    return m_ListModel.getSize() + (m_AllowCurrent?1:0);
  }
  public Object getElementAt(int index) {
    // With the extra entry, index 0 is "<current>" and index i maps to layer i-1; three layers
    // give a size of four.
    if (m_AllowCurrent)
      return index==0? CURRENT_LAYER_STRING : m_ListModel.getElementAt(index-1);
    else
      return m_ListModel.getElementAt(index);
  }
  public Object getSelectedItem() {
    return m_SelectedItemVariable.stringValue();
  }
  public void setSelectedItem(Object object) {
    // Only a String or null is accepted; any other object throws.
    String name= (String)object;
    m_SelectedItemVariable.setValue(name);
  }
}
