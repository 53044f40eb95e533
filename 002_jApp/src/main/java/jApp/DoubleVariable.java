package jApp;

import javax.swing.JOptionPane;

/** A DoubleVariable is a variable that you can clamp to a range, like LongVariable. */
public class DoubleVariable extends Variable
{
	static final long serialVersionUID = 1;

	private static final int VALUE_REQUIRED = 1;
	private static final int VALUE_SMALL = 2;
	private static final int VALUE_LARGE = 3;

	private transient double m_MinValue = -Double.MAX_VALUE;
	private transient double m_MaxValue = Double.MAX_VALUE;

	private double fixValue(double x)
	{	if (x < m_MinValue) return m_MinValue;
		if (x > m_MaxValue) return m_MaxValue;
		return x;
	}

	public DoubleVariable(double value, double min, double max)
	{	super(Double.valueOf(0));
		if (min > max) min = max;
		m_MinValue = min;
		m_MaxValue = max;
		setValue(value);
	}

	/** Out-of-range values are clamped silently. */
	public void setValue(double value)
	{	super.setValue(Double.valueOf(fixValue(value)));
	}

	/** Any Number is accepted. A non-Number or null throws. */
	public void setValue(Object value)
	{	setValue(((Number)value).doubleValue());
	}

	public int validate(Object value)
	{	if (!(value instanceof Number)) return VALUE_REQUIRED;
		double val = ((Number)value).doubleValue();
		if (val < m_MinValue) return VALUE_SMALL;
		if (val > m_MaxValue) return VALUE_LARGE;
		return VALUE_VALID;
	}

	/** The limits are shown in the given unit, when there is one. */
	private String limit(double v, Unit unit)
	{	if (unit == null) return "" + v;
		return unit.getFormat().format(Double.valueOf(unit.convertTo(v))) + " " + unit.getName();
	}

	public void showAlertDialog(int cause, Unit unit)
	{	String msg = null;
		if (cause == VALUE_SMALL) msg = "Too small value entered,\nminimum allowed is " + limit(m_MinValue, unit) + ".";
		if (cause == VALUE_LARGE) msg = "Too large value entered,\nmaximum allowed is " + limit(m_MaxValue, unit) + ".";
		if (cause == VALUE_REQUIRED) msg = "A value is required.";
		if (msg != null)
			JOptionPane.showMessageDialog(null, msg, "Invalid entry", JOptionPane.ERROR_MESSAGE);
	}
}
