package jApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/** Lays the children out in a row at their preferred widths, all as high as the row (at least the given height). */
public class BetterBoxLayout implements LayoutManager
{
	private int m_Height;

	public BetterBoxLayout(int height)
	{	m_Height = height;
	}

	public void addLayoutComponent(String name, Component comp) {}
	public void removeLayoutComponent(Component comp) {}

	public Dimension preferredLayoutSize(Container parent)
	{	int w = 0, h = m_Height;
		for (Component c : parent.getComponents())
		{	Dimension d = c.getPreferredSize();
			w += d.width;
			h = Math.max(h, d.height);
		}
		Insets in = parent.getInsets();
		return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
	}

	public Dimension minimumLayoutSize(Container parent)
	{	return preferredLayoutSize(parent);
	}

	/** The last child also takes any width left over. */
	public void layoutContainer(Container parent)
	{	Insets in = parent.getInsets();
		int x = in.left, h = parent.getHeight() - in.top - in.bottom;
		Component[] cs = parent.getComponents();
		for (int i = 0; i < cs.length; i++)
		{	int w = cs[i].getPreferredSize().width;
			if (i == cs.length - 1) w = Math.max(w, parent.getWidth() - in.right - x);
			cs[i].setBounds(x, in.top, w, h);
			x += w;
		}
	}
}
