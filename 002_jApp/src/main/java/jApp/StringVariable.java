package jApp;

/** A variable holding a String. */
public class StringVariable extends Variable
{
	static final long serialVersionUID = 1;

	public StringVariable(String value)
	{	super(value);
	}
}
