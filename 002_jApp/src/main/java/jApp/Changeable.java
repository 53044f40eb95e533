package jApp;

import java.io.Serializable;
import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Something that tells its change listeners when it changes. The listeners are not saved. */
public class Changeable implements Serializable
{
	private transient LinkedList<ChangeListener> m_Listeners;

	public void addChangeListener(ChangeListener l)
	{	if (m_Listeners == null) m_Listeners = new LinkedList<ChangeListener>();
		m_Listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l)
	{	if (m_Listeners != null) m_Listeners.remove(l);
	}

	/** Works on a copy, so a listener may add or remove listeners. */
	protected void fireChangeEvent()
	{	if (m_Listeners == null) return;
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : m_Listeners.toArray(new ChangeListener[0]))
			l.stateChanged(e);
	}
}
