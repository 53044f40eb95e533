package jApp;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a component in step with a variable. The component holds the connector (as its hierarchy
 * listener): the connector listens to the variable while the component has a parent.
 */
public class Connector implements ChangeListener, HierarchyListener
{
	protected ValueInterface m_Variable;
	private JComponent m_Component;
	private boolean m_Connected = false;

	public Connector(JComponent component, ValueInterface variable)
	{	m_Component = component;
		m_Variable = variable;
		component.addHierarchyListener(this);
		// Already placed: no parent change will come, so connect once the subclass is built.
		if (component.getParent() != null)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() { checkConnection(); }
			});
	}

	private void checkConnection()
	{	boolean placed = m_Component.getParent() != null;
		if (placed && !m_Connected) connect();
		else if (!placed && m_Connected) disconnect();
	}

	public void hierarchyChanged(HierarchyEvent e)
	{	if ((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
			checkConnection();
	}

	/** Shows the variable's enabled state and passes the event on to a component that listens. */
	public void stateChanged(ChangeEvent e)
	{	m_Component.setEnabled(m_Variable.isEnabled());
		if (m_Component instanceof ChangeListener)
			((ChangeListener)m_Component).stateChanged(e);
	}

	protected void connect()
	{	m_Connected = true;
		m_Variable.addChangeListener(this);
		stateChanged(new ChangeEvent(m_Variable));
	}

	protected void disconnect()
	{	m_Connected = false;
		m_Variable.removeChangeListener(this);
	}
}
