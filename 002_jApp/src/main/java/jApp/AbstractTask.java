package jApp;

/** Something the Undoer can undo and redo. m_Before and m_After hold the selection snapshots. */
public abstract class AbstractTask
{
	Object m_Before;
	Object m_After;
	private String m_Name;

	/** Shown in the menu as "Undo name". */
	public String getName()
	{	return m_Name;
	}

	public void setName(String name)
	{	m_Name = name;
	}

	public abstract void doIt();
	public abstract void undoIt();
	public abstract void redoIt();
}
