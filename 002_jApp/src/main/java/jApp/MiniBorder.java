/*
 * One shared instance serves every component; paintBorder reads the selection state at each paint,
 * so no listener is needed and the colour follows the button by itself.
 */
package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.border.Border;

/** A thin border for small toggle buttons: dark when the button is selected, light otherwise. */
public class MiniBorder implements Border
{
	private static final MiniBorder s_Instance = new MiniBorder();

	public static Border getInstance()
	{	return s_Instance;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h)
	{	boolean on = c instanceof AbstractButton && ((AbstractButton)c).isSelected();
		g.setColor(on ? Color.darkGray : Color.lightGray);
		// Width and height less one keep the right and bottom edges inside the area, since
		// drawRect spans one pixel more.
		g.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Two pixels leave one pixel of space inside the one-pixel line.
	 */
	public Insets getBorderInsets(Component c)
	{	return new Insets(2, 2, 2, 2);
	}

	public boolean isBorderOpaque()
	{	return false;
	}
}
