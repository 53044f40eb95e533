/*
 * Holds a long kept within an inclusive minimum and maximum: setValue clamps silently, while
 * validate reports an out-of-range value with a code that showAlertDialog turns into a message.
 */
package jApp;

import javax.swing.JOptionPane;

  /** A LongVariable is a variable that you can clamp to a range. */
public class LongVariable extends Variable
{
	static final long serialVersionUID = 1;

	private static final int VALUE_REQUIRED = 1;
	private static final int VALUE_SMALL = 2;
	private static final int VALUE_LARGE = 3;

	/** Minimum value allowed. Not saved with the variable. */
	private transient long m_MinValue = Long.MIN_VALUE;
	/** Maximum value allowed. Not saved with the variable. */
	private transient long m_MaxValue = Long.MAX_VALUE;

	/**
	 * With a range of 0 to 10, 15 becomes 10 and -3 becomes 0.
	 */
	private long fixValue(long x)
	{	if (x < m_MinValue) return m_MinValue;
		if (x > m_MaxValue) return m_MaxValue;
		return x;
	}

	/**
	 * Compares as longs, so a Double 5.9 equals a stored 5; anything that is not a Number never
	 * equals.
	 */
	public boolean valueEquals(Object value)
	{
		if (value instanceof Number)
		{	Number num = (Number)value;
			if (longValue() == num.longValue())
				return true;
			return false;
		}
		return false;
	}

	public LongVariable(long value, long min, long max) {this();
		if (min > max) min = max; // an inverted range collapses to a single value
		m_MinValue = min;
		m_MaxValue = max;
		setValue(new Long(fixValue(value)));
	}

	public LongVariable(long value) {this();
		setValue(new Long(fixValue(value)));
	}

	public LongVariable() {
		super(new Long(0)); // min and max keep their defaults
	}

	public void setValue(long value)
	{	super.setValue(new Long(fixValue(value)));
	}

	public void setValue(Object value)
	{	setValue(((Number)value).longValue());
	}

	/**
	 * Any other cause code shows nothing, and the unit is not used here.
	 */
	public void showAlertDialog(int cause, Unit unit)
	{	if (cause == VALUE_SMALL)
			JOptionPane.showMessageDialog(null,
				"Too small value entered,\nminimum allowed is " + m_MinValue + ".",
				"Invalid entry",
				JOptionPane.ERROR_MESSAGE);
		if (cause == VALUE_LARGE)
			JOptionPane.showMessageDialog(null,
				"Too large value entered,\nmaximum allowed is " + m_MaxValue + ".",
				"Invalid entry",
				JOptionPane.ERROR_MESSAGE);
		if (cause == VALUE_REQUIRED)
			JOptionPane.showMessageDialog(null,
				"A value is required.",
				"Invalid entry",
				JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * A non-number, including null, counts as missing; the range is checked on the long value, so
	 * 10.7 against a maximum of 10 passes as 10.
	 */
	public int validate(Object value)
	{	if (value == null) return VALUE_REQUIRED;
		if (!(value instanceof Number)) return VALUE_REQUIRED;
		long val = ((Number)value).longValue();
		if (val < m_MinValue) return VALUE_SMALL;
		if (val > m_MaxValue) return VALUE_LARGE;
		return VALUE_VALID;
	}
}
