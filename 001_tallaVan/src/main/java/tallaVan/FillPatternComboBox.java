package tallaVan;

import jApp.Connector;

import tallaVan.e2.FillPattern;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/** A model for ComboBox, list of FillPatterns backed by a ListModel.
 */
public class FillPatternComboBox implements ComboBoxModel {
  /**
   * The selection is held here rather than in listModel, so it need not be one of its elements.
   */
  private Object selectedItem;
  private ListModel listModel;
  /**
   * True while the boxes on the backing model are told of a selection set on a model, not chosen
   * in a box. A box whose shown selection changes then fires an action event that is no choice.
   */
  private static boolean following;
  /** The boxes on the backing model are told, as a combo box model does, so they show the new selection. */
  public void setSelectedItem(Object x) {
    selectedItem= x;
    boolean outer= following;  // a box's action may set a model again before the loop ends
    following= true;
    ListDataEvent e = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, -1, -1);
    for (ListDataListener l : ((AbstractListModel)listModel).getListDataListeners()) l.contentsChanged(e);
    following= outer;
  }
  public Object getSelectedItem  () { return selectedItem; }
  public Object getElementAt(int index)    { return listModel.getElementAt(index); }
  public int    getSize()                   { return listModel.getSize(); }
  /**
   * Listeners go straight to the backing model, so changes to the pattern list reach the combo box
   * directly.
   */
  public void addListDataListener(ListDataListener lsnr) {
    listModel.addListDataListener(lsnr);
  }
  public void removeListDataListener(ListDataListener lsnr) {
    listModel.removeListDataListener(lsnr);
  }
  public FillPatternComboBox(ListModel lstm) {
    listModel= lstm;
  }
  public void stateChanged(ChangeEvent e) {

  }
  /** Static method for creating the JCombobox.
    * @param document the tallaVanDocument;
    * @return return a JComponent;
    */
  static JComponent createComboBox(tallaVanDocument document) {
    // Pushes the user's choice to the document. A null selection is ignored.
    AbstractAction selectAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        JComboBox cb = (JComboBox)e.getSource();
        Object t = cb.getSelectedItem();
        if (t!=null)
          document.setSelectedFillPattern((FillPattern)t);
      }
    };
    FillPatternComboBox lscm = new FillPatternComboBox(document.m_FillPatternsDialog.
                                                       getListModel());
    JComboBox lscb = new JComboBox(lscm);
    lscb.setMaximumRowCount(30);
    // A pattern chosen in the box also runs the hatch action; one that the box follows does not.
    lscb.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (!following)
          document.m_RuleSolver.m_HatchAction.actionPerformed(e);
      }
    }
    );
    lscb.setRenderer(new FillPatternCellRenderer());
    // setAction registers selectAction as a further action listener, so each event runs both it
    // and the hatch action.
    lscb.setAction(selectAction);
    lscb.setToolTipText(ToolTips.getToolTip("hatchstyle"));
    // Keeps the box in step when the document's selected pattern is changed elsewhere.
    new Connector(lscb, document.getSelectFillPatternVariable()) {
      public void stateChanged(ChangeEvent e) {
        lscb.getModel().setSelectedItem(document.getSelectedFillPattern());
      }
    };
    // Only the width is fixed. The height is the box's own preferred height.
    lscb.setPreferredSize(new Dimension(250, lscb.getPreferredSize().height));
    // The initial selection mirrors the document's current pattern.
    lscb.setSelectedItem(document.getSelectedFillPattern());
    return lscb;
  }
}
