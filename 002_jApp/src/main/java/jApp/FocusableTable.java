package jApp;

import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

// JTable whose cells start editing on a single click and select their text
public class FocusableTable extends JTable {

	/**
	 * JTable whose cells start editing on one click and select their text.
	 */
	private DefaultCellEditor editor;
	
	public FocusableTable(TableModel model)
	{
		super(model);
		editor = (DefaultCellEditor) getDefaultEditor(String.class);
		
		// Make sure only one click is needed to start editing a cell.
		editor.setClickCountToStart(1);
		
		// Stop editing when the table loses focus
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		// For the Quaqua look and feel
		putClientProperty("Quaqua.Table.style", "striped");
	}
	
	/**
	 * Focus moves to the editor only when editing started. selectAll is deferred until pending
	 * events are processed, so the selection applies after the editor has focus.
	 */
	public boolean editCellAt(final int row, final int column, EventObject e) {
		boolean retval = super.editCellAt(row, column, e);
		if (retval) editorComp.requestFocus();
		if (editorComp instanceof JTextField)
		{
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					JTextField tf = (JTextField) editorComp;
					tf.selectAll();
				}
			});
		}
		return retval;
	}

}
