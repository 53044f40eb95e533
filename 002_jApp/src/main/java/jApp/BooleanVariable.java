package jApp;

/** A variable holding a Boolean. */
public class BooleanVariable extends Variable
{
	static final long serialVersionUID = 1;

	public BooleanVariable(boolean value)
	{	super(Boolean.valueOf(value));
	}
}
