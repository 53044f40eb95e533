/*
 * Edits and renders Boolean table cells as one of two icons instead of a check box. Two check
 * boxes, one for editing and one for rendering, hand their painting to paint(JCheckBox, Graphics),
 * which picks the icon from the box's selected state. A click on the editor box ends editing at
 * once, and the table then reads the new value through getCellEditorValue.
 */
package tallaVan;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class IconCellEditor extends AbstractCellEditor
  implements TableCellEditor, TableCellRenderer, ActionListener, ItemListener  {
  protected JCheckBox  m_EditorComponent, m_RendererComponent;
  private ImageIcon m_TrueIcon, m_FalseIcon;
  private JTable          m_Table;
  public IconCellEditor(ImageIcon trueIcon, ImageIcon falseIcon) {
    m_TrueIcon= trueIcon;
    m_FalseIcon= falseIcon;
    // The overriding paint replaces the box's own drawing, so no tick, border or background
    // appears, only the icon.
    m_EditorComponent= new JCheckBox() {
      public void paint(Graphics g) {
        IconCellEditor.this.paint(this,g); //call the adaptor method
      }
    };
    m_RendererComponent= new JCheckBox() {
      public void paint(Graphics g) {
        IconCellEditor.this.paint(this,g); //call the adaptor method
      }
    };
    m_EditorComponent.addActionListener(this);
  }
  public void paint(JCheckBox c, Graphics g) {
      c.getSize();
      boolean selected = c.isSelected();
      // The icon is drawn at (1,1) at its natural size; a null icon leaves that state blank.
      if (selected && m_TrueIcon!=null) {
        g.drawImage(m_TrueIcon.getImage(), 1 , 1, null);
      }
      if (!selected && m_FalseIcon!=null) {
        g.drawImage(m_FalseIcon.getImage(), 1 , 1, null);
      }
  }
  public Object getCellEditorValue() {
    // Because the box toggles before it fires its action, this holds the value after the click.
    return new Boolean(m_EditorComponent.isSelected());
  }
  public boolean isCellEditable(EventObject anEvent) {
    return true;
  }
  public boolean shouldSelectCell(EventObject anEvent) {
    return true;
  }
  public boolean stopCellEditing() {
    fireEditingStopped();
    return true;
  }
  public void cancelCellEditing() {
    fireEditingCanceled();
  }
  // A click on the editor check box ends editing.
  public void actionPerformed(ActionEvent e) {
    stopCellEditing();
  }
  public void itemStateChanged(ItemEvent e) {
    stopCellEditing();
  }
  // Implement the one method defined by TableCellEditor.
  public Component getTableCellEditorComponent(JTable table,
                          Object value, boolean isSelected, int row, int column) {
    m_Table= table;
    // The value must be a non-null Boolean; anything else throws.
    m_EditorComponent.setSelected(((Boolean)value).booleanValue());
    return m_EditorComponent;
  }
  // Implement the one method defined by TableCellRenderer.
  public Component getTableCellRendererComponent(JTable table,
                  Object value, boolean isSelected, boolean hasFocus, int row, int column) {
    m_Table= table;
    m_RendererComponent.setSelected(((Boolean)value).booleanValue());
    return m_RendererComponent;
  }
}
