/*
 * Binds a button to a ValueInterface variable so the button shows as selected exactly when the
 * variable equals its value. That value is either fixed at construction or read from a second
 * variable each time. Pressing the button writes that value into the variable.
 */
package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.event.ChangeEvent;

public class JRadioButtonConnector extends Connector implements ActionListener
{
	private AbstractButton m_Button;
	private Object m_Value;
	/**
	 * Non-null only with the second constructor; whether it is null decides which comparison value
	 * stateChanged and actionPerformed use.
	 */
	private ValueInterface m_ValueVariable;
	public JRadioButtonConnector(AbstractButton button, ValueInterface variable, Object value)
	{
		super(button, variable);
		m_Button = button;
		m_Value = value;
		button.addActionListener(this);
	}
	
	public JRadioButtonConnector(AbstractButton button, ValueInterface variable, ValueInterface valueVariable)
	{
		super(button, variable);
		m_Button = button;
		m_ValueVariable = valueVariable;
		button.addActionListener(this);
	}
	
	public void stateChanged(ChangeEvent e)
	{
		super.stateChanged(e);
		
		// In the fixed mode the variable is compared with m_Value; otherwise it is compared with
		// the other variable's current value, so the selection follows both variables.
		if (m_ValueVariable == null)
			m_Button.setSelected(m_Variable.getValue().equals(m_Value));
		else
			m_Button.setSelected(m_Variable.getValue().equals(m_ValueVariable.getValue()));
	}
	
	public void actionPerformed(ActionEvent e)
	{
		if (m_ValueVariable == null)
			m_Variable.setValue(m_Value);
		else
			m_Variable.setValue(m_ValueVariable.getValue());
	}

}
