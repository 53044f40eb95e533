package jApp;

/** A task given to Undoer.execute, which calls doIt. Redo does it again unless redoIt is overridden. */
public abstract class UndoableTask extends AbstractTask
{
	public UndoableTask(String name)
	{	setName(name);
	}

	public void redoIt()
	{	doIt();
	}
}
