/*
 * Keeps a combo box and a ValueInterface variable in step, with values[i] giving the variable
 * value for the combo box entry at index i. Choosing an entry writes its value to the variable,
 * and a change notification selects the first entry whose value equals the variable's.
 */
package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;

public class JComboBoxConnector extends Connector implements ActionListener
{
	private Object[] m_Values;
	private JComboBox m_ComboBox;
	public JComboBoxConnector(JComboBox combobox, ValueInterface variable, Object[] values)
	{
		super(combobox, variable);
		m_Values = values;
		m_ComboBox = combobox;
		combobox.addActionListener(this);
	}
	
	/**
	 * Besides identity and equals, numbers are compared by double value, so an Integer 1 matches a
	 * Double 1.0 in the values array.
	 */
	private boolean equals(Object a, Object b) {
		if (a==b) return true;
		if (a!=null && a.equals(b)) return true;
		if (a instanceof Number && b instanceof Number) {
			if (((Number)a).doubleValue()==((Number)b).doubleValue()) return true;
			return false;
		}
		return false;
	}
	
	public void stateChanged(ChangeEvent e)
	{
		super.stateChanged(e);
		
		m_Variable.getValue();

		// Picks the first matching index; if no value matches, the current selection is left
		// unchanged.
		for (int i=0; i<m_Values.length; ++i)
		{
			if (equals(m_Variable.getValue(), m_Values[i]))
			{
				m_ComboBox.setSelectedIndex(i);
				return;
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		Object value = m_Values[m_ComboBox.getSelectedIndex()];
		m_Variable.setValue(value);
	}
}
