package jApp;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** A table of properties, edited in place, inside a scroll pane. */
public class PropertyEditor
{
	/** The model subclasses give the rows and columns. */
	public static abstract class TableModel extends AbstractTableModel
	{
	}

	private JTable m_Table;
	private JScrollPane m_Panel;

	/** With autoResize false the columns keep the widths given to them. */
	public PropertyEditor(TableModel model, boolean autoResize)
	{	m_Table = new FocusableTable(model);
		m_Table.setAutoResizeMode(autoResize ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
		m_Panel = new JScrollPane(m_Table);
	}

	public JTable getTable()
	{	return m_Table;
	}

	public JComponent getPanel()
	{	return m_Panel;
	}
}
