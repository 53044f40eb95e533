package jApp;

import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Sizes table columns to their header and cell contents. */
public class TableUtils
{
	/** The width the header and the cells of column c need. */
	private static int fitWidth(JTable table, int c)
	{	TableColumn col = table.getColumnModel().getColumn(c);
		TableCellRenderer hr = col.getHeaderRenderer();
		if (hr == null) hr = table.getTableHeader().getDefaultRenderer();
		int w = hr.getTableCellRendererComponent(table, col.getHeaderValue(), false, false, -1, c).getPreferredSize().width;
		for (int r = 0; r < table.getRowCount(); r++)
			w = Math.max(w, table.prepareRenderer(table.getCellRenderer(r, c), r, c).getPreferredSize().width);
		return w + table.getIntercellSpacing().width + 4;
	}

	/** Makes each column just as wide as its contents need. */
	public static void minimizeWidths(JTable table)
	{	for (int c = 0; c < table.getColumnCount(); c++)
		{	int w = fitWidth(table, c);
			TableColumn col = table.getColumnModel().getColumn(c);
			col.setMinWidth(w);
			col.setPreferredWidth(w);
		}
	}

	/** Fits each column to its contents but not below its minimum width, and the viewport to the columns. */
	public static void optimizeWidths(JTable table)
	{	int total = 0;
		for (int c = 0; c < table.getColumnCount(); c++)
		{	TableColumn col = table.getColumnModel().getColumn(c);
			int w = Math.max(fitWidth(table, c), col.getMinWidth());
			col.setPreferredWidth(w);
			total += w;
		}
		Dimension d = table.getPreferredScrollableViewportSize();
		table.setPreferredScrollableViewportSize(new Dimension(total, d.height));
	}
}
