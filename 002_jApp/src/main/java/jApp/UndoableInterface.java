package jApp;

/** Told by the Undoer after its fields were put back. */
public interface UndoableInterface
{
	public void stateRestored();
}
