/*
 * Lists the drawing's background images by name and removes the selected ones. The list lives in a
 * Variable registered with the document under BACKGROUND_IMAGES. The Remove button replaces that
 * Variable's value with a filtered copy and refills the JList. showDialog reloads the JList from
 * the Variable before each show. It marks the document dirty only when the dialog closes with OK.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.tallaVanDocument;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Holds the drawing's background images (a LinkedList of e2.BackGroundImage) and lets the user
 * remove some of them. Cancel restores the list.
 */
public final class BackgroundImagesDialog extends ModalDialog
{
  public Variable backGroundImages = new Variable(new LinkedList());

  private JList m_List = new JList();

  public BackgroundImagesDialog(tallaVanDocument document)
  {
    super(document, "Background Images");
    document.addVariable("BACKGROUND_IMAGES", backGroundImages);

    JPanel topbox = PartFactory.createVerticalBox();
    JScrollPane scroll = new JScrollPane(m_List);
    scroll.setPreferredSize(new java.awt.Dimension(300, 150));
    topbox.add(scroll);
    JButton remove = new JButton("Remove");
    remove.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Filters a fresh copy and sets it whole, so the change goes through setValue; removing
          // from the held list in place would bypass it.
          LinkedList list = new LinkedList((LinkedList)backGroundImages.getValue());
          list.removeAll(m_List.getSelectedValuesList());
          backGroundImages.setValue(list);
          m_List.setListData(list.toArray());
        }
      });
    JPanel buttons = PartFactory.createHorizontalBox();
    buttons.add(remove);
    topbox.add(buttons);
    topbox.add(createOkCancelPanel(this));
    setContent(topbox);
  }

  public int showDialog()
  {
    // Refilled on every show because the Variable may have changed since the last one.
    m_List.setListData(((LinkedList)backGroundImages.getValue()).toArray());
    int r = super.showDialog();
    // Tests getReturnValue rather than r, so only OK marks the document dirty.
    if (getReturnValue() == JOptionPane.OK_OPTION)
      getDocument().markDirty("Edit Background Images");
    return r;
  }
}
