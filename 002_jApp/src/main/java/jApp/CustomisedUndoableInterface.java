package jApp;

/** An object that gives and takes its own undo state instead of having its fields copied. */
public interface CustomisedUndoableInterface
{
	public Object getState();
	public void setState(Object state);
}
