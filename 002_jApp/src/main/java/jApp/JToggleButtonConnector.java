package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;

public class JToggleButtonConnector extends Connector
	implements ActionListener
{
    /** value set when the button is turned on
      * @see #JToggleButtonConnector */
	private Object m_OnValue;
    /** value set when the button is turned off
      * @see #JToggleButtonConnector */
	private Object m_OffValue;
    /** the button this connector drives
      * @see #JToggleButtonConnector */
	private JToggleButton m_Button;

  /** Construct a JToggleButtonConnector that switches
    * a variable between two values.
    * @param button
    * @param variable
    * @param onValue
    * @param offValue
    * @see javax.swing.JToggleButton
    * @see javax.swing.JCheckBox
    * @see javax.swing.JRadioButton */
	public JToggleButtonConnector(JToggleButton button, ValueInterface variable,
		Object onValue, Object offValue)
	{	super(button, variable);
		m_OnValue = onValue;
		m_OffValue = offValue;
		m_Button = button;
		// The click handler alone changes the variable. The button's shown state is then set in
		// stateChanged from the variable's value.
		button.addActionListener(this);
	}

  /** Sets button selection state.
    * @param e
    * @see jApp.Connector#stateChanged  */
	public void stateChanged(ChangeEvent e)
	{	super.stateChanged(e);
		// Selected only when the variable equals the on value. Any other value, the off value
		// included, shows as unselected.
		m_Button.setSelected((m_Variable.getValue()).equals(m_OnValue));
	}

  /** Responds to toggle button clicks.
    * @param e
    * @see java.awt.event.ActionListener#actionPerformed */
	public void actionPerformed(ActionEvent e)
	{	boolean turnOn = !(m_Variable.getValue()).equals(m_OnValue);
		if (turnOn) m_Variable.setValue(m_OnValue);
		else m_Variable.setValue(m_OffValue);
	}
}
