/*
 * Paints list and combo box cells with one reusable component: getListCellRendererComponent stores
 * the cell's value, index and state and returns the same instance, and paint then draws it in the
 * colours and font of a shared JList. Subclasses override the five-argument paint to draw a value;
 * the default draws its toString text, vertically centred.
 */
package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

  /** Allows various kinds of renderers to be put into
    * JComboBox or JList containers. */
public class ListCellRendererAdapter extends JComponent
	implements ListCellRenderer
{
	/**
	 * Shared by all instances: the list supplies colours and font, the combo box the default cell
	 * size.
	 */
	private static JList m_DummyList = new JList();
	private static JComboBox m_DummyBox = new JComboBox();

	private JList m_List;
	
	private Object m_Value;
	
	private boolean m_IsSelected;
 		
	private boolean m_CellHasFocus;

	private Dimension m_PreferredSize;

	private int m_Index;

	private Rectangle m_Insets;

	public ListCellRendererAdapter()
	{
		this(null);
	}
  
	/**
	 * A zero width or height in dim is replaced in that object itself; the combo box's preferred
	 * height less 4 and width less 21 fill it in, and a null dim takes both.
	 */
	public ListCellRendererAdapter(Dimension dim)
	{
		Dimension def = m_DummyBox.getPreferredSize();
		if (dim != null && dim.height == 0) dim.height =
			def.height - 4;
		if (dim != null && dim.width == 0) dim.width =
			def.width - 4 - 17;
		if (dim == null) dim = new Dimension(def.width - 4 - 17, def.height - 4);
		m_PreferredSize = dim;
	}
  
  public void paint(Graphics g)
	{	Graphics2D g2 = (Graphics2D)g;
		super.paint(g);
		Color bg = m_IsSelected ? m_DummyList.getSelectionBackground() : m_DummyList.getBackground();
		Color fg = m_IsSelected ? m_DummyList.getSelectionForeground() : m_DummyList.getForeground();
		setForeground(fg);
		setBackground(bg);
		setFont(m_DummyList.getFont());
		Rectangle cb = g.getClipBounds();
		Insets is = (Insets)UIManager.get("Component.visualMargin");
		// An index below zero is the combo box's own display area; only there is the clip narrowed
		// by the "Component.visualMargin" insets, when the look and feel provides them.
		if (cb != null && is != null && m_Index < 0) // only in combo box mode we want the insets
		{	Rectangle r = new Rectangle(
				cb.x + is.left,
				cb.y + is.top + 1,
				cb.width - is.left - is.right,
				cb.height - is.top - is.bottom - 2
			);
			g.setClip(r);
		}
		paint(g2, m_Value, m_IsSelected, m_CellHasFocus, 0);
	}

  /** Override this method. Standard way how
    * this is used is creating a new
    * ListCellRendererAdapter and implementing
    * this method to do what needs to be done. */
	public void paint(Graphics2D g, Object value, boolean isSelected, boolean hasFocus,
		int x)
	{	if (value == null) return;
		FontRenderContext frc = g.getFontRenderContext();
		Font font = getFont();
		String s = value.toString();
		LineMetrics lm = font.getLineMetrics(s, frc);
		Dimension d = getSize();
		// Centres the baseline: for a cell 20 high and an ascent of 12, y is (20 + 12) / 2 - 1 =
		// 15.
		int y = ((d.height + (int)lm.getAscent()) / 2) - 1;
		g.setColor(getBackground());
		g.fillRect(x, 0, d.width, d.height);
		g.setColor(getForeground());
		g.drawString(s, x+4, y) ;
	}

	public Dimension getPreferredSize()
	{	return m_PreferredSize;
	} 

	public Component getListCellRendererComponent(
		JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	{
		m_List = list;
		m_Value = value;
		m_Index = index;
		// The combo box's display area never shows selection colours, even for the selected value.
		m_IsSelected =  (isSelected && index >= 0);
		m_CellHasFocus = cellHasFocus;
		return this;
	}  
}
