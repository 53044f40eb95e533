/*
 * Read-only pair of a colour and a boolean flag, both set in the constructor.
 */
package tallaVan;

import java.awt.Color;

public class ColorBooleanPair
{
	private Color m_Color;
	private boolean m_Boolean;

	public ColorBooleanPair(Color color, boolean state)
	{
		m_Color = color;
		m_Boolean = state;
	}

	public Color getColor()
	{
		return m_Color;
	}

	public boolean getBoolean()
	{
		return m_Boolean;
	}
}
