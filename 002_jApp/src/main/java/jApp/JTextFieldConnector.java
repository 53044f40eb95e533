/*
 * Binds a Swing text field to a variable in both directions, passing numbers through an optional
 * unit. Every edit goes through a document that refuses text which parses only partly. With live
 * update on, an accepted edit that validates is written to the variable at once; otherwise the
 * text stays pending until Enter, the input verifier or updateVariable commits it. Variable
 * changes arrive through stateChanged and rewrite the text via variableToDocument, while
 * m_Updating keeps the connector's own writes from echoing back.
 */
package jApp;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTextFieldConnector extends Connector
	implements ChangeListener, FocusListener, ActionListener
{
	private JTextField m_TextField;
	private	Format m_Format;
	private PlainDocument m_Document;
	/**
	 * Set around this connector's own writes, so stateChanged ignores the resulting events and
	 * fieldChanged skips its live write.
	 */
	private boolean m_Updating = false;
	private boolean m_LiveUpdate = true;
	/**
	 * False from an accepted edit until the text is committed or replaced by the variable's value;
	 * updateVariable does nothing while it is true.
	 */
	private boolean m_VariableUptodate = true;
	private Unit m_Unit;
	
	/**
	 * With a unit, a number goes through convertTo and comes back as a Double; any other value is
	 * returned as stored.
	 */
	private Object getVariableValue()
	{	Object value = m_Variable.getValue();
		if (m_Unit != null && (value instanceof Number))
			value = new Double(
				m_Unit.convertTo(((Number)value).doubleValue()));
		return value;
	}
	
	/**
	 * Reverses getVariableValue with convertFrom, and skips setValue when the variable already
	 * equals the result.
	 */
	private void setVariableValue(Object value)
	{	if (m_Unit != null && (value instanceof Number))
			value = new Double(
				m_Unit.convertFrom(((Number)(value)).doubleValue()));
		if (!m_Variable.getValue().equals(value))
			m_Variable.setValue(value);
	}
	
	private int validateValue(Object value)
	{	if (m_Unit != null && (value instanceof Number))
			value = new Double(
				m_Unit.convertFrom(((Number)value).doubleValue()));
		return m_Variable.validate(value);
	}

	public void setLiveUpdate(boolean setit)
	{
		m_LiveUpdate = setit;
	}

	public void stateChanged(ChangeEvent e)
	{
		if (m_Updating)
			return;
		super.stateChanged(e);
		variableToDocument();
	}

	/**
	 * An explicit format wins, then the unit's format, then a default from the variable's type:
	 * with neither, a LongVariable shows 42 as "42" and a DoubleVariable as "42.0".
	 */
	public JTextFieldConnector(JTextField field, Format format,
		ValueInterface variable, Unit unit)
	{	super(field, variable);
		m_TextField = field;
		m_Unit = unit;
		if (variable instanceof LongVariable)
			m_Format = new DecimalFormat("0");
		else if (variable instanceof DoubleVariable)
			m_Format = new DecimalFormat("0.0");
		else
			m_Format = PartFactory.createStringFormat();
		if (unit != null)
			m_Format = unit.getFormat();
		if (format != null)
			m_Format = format;
		field.addFocusListener(this);
		field.addActionListener(this);
		// Commits pending text before focus moves on in the window, and on a dialog's OK; a refused value keeps it.
		field.setInputVerifier(new InputVerifier() {
			public boolean verify(JComponent input)
			{	return updateVariable();
			}
		});
		m_Document = new ValidatorDocument();
		field.setDocument(m_Document);
	}
	
	/**
	 * On a refused value the text is reset to the variable's, the alert is shown, focus is pulled
	 * back and false is returned, which makes the verifier keep focus here.
	 */
	public boolean updateVariable()
	{	if (!m_VariableUptodate)
		{	Object value = parseValue();
			int valid = validateValue(value);
			if (valid != ValueInterface.VALUE_VALID)
			{	variableToDocument();
				m_Variable.showAlertDialog(valid, m_Unit);
				m_TextField.requestFocus();
				return false;
			}
			else
			{	m_Updating = true; // let go of the listener
				setVariableValue(value);
				m_Updating = false;
				m_VariableUptodate = true;
			}
		}
		return true;
	}

	/**
	 * Enter commits and then rewrites the text in the field's format, so typing 7 in a "0.0" field
	 * leaves "7.0", selected for the next entry.
	 */
	public void actionPerformed(ActionEvent e)
	{
		updateVariable();
		variableToDocument();
		m_TextField.selectAll();
	}
	
	public void focusGained(FocusEvent e)
	{	m_TextField.selectAll();
	}

	/** The verifier has committed by now; text left pending (focus to Cancel, or the dialog gone) is dropped. */
	public void focusLost(FocusEvent e)
	{	variableToDocument();
	}
	
	private class ValidatorDocument extends PlainDocument
	{
		/** Checks that the resulting text still parses
		  * before accepting the change.
		  * @throws BadLocationException
		  * @see javax.swing.text.PlainDocument
		  * @see javax.swing.text.Document */		 
		public void insertString(int offs, String text, AttributeSet attributes)
			throws BadLocationException
		{	String currentText = this.getText(0, this.getLength());
			String beforeOffset = currentText.substring(0, offs);
			String afterOffset = currentText.substring(offs, currentText.length());
			String proposedResult = beforeOffset + text + afterOffset;
			try {
				ParsePosition parseposition = new ParsePosition(0);
				Object value = m_Format.parseObject(proposedResult, parseposition);
				// Inserting "a" after "12" gives "12a", which parses only up to index 2 of 3, so
				// the edit is refused with a beep; text that does not parse from its start yields
				// null and is accepted, letting through an empty field or "N/A".
				if (value != null && parseposition.getIndex() < proposedResult.length()) throw new ParseException(proposedResult, parseposition.getIndex());
				super.insertString(offs, text, attributes);
				fieldChanged();
			}
			catch (ParseException e) {Toolkit.getDefaultToolkit().beep();}
		}
		  
		public void remove(int offs, int len)
			 throws BadLocationException
		{	String currentText = this.getText(0, this.getLength());
			String beforeOffset = currentText.substring(0, offs);
			String afterOffset = currentText.substring(offs + len, currentText.length());
			String proposedResult = beforeOffset + afterOffset;
			try {
				ParsePosition parseposition = new ParsePosition(0);
				Object value = m_Format.parseObject(proposedResult, parseposition);
				if (value != null && parseposition.getIndex() < proposedResult.length()) throw new ParseException(proposedResult, parseposition.getIndex());
				super.remove(offs, len);
				fieldChanged();
			}
			catch (ParseException e) {e.printStackTrace(); Toolkit.getDefaultToolkit().beep();}
		}
	}
	
	private void fieldChanged() throws BadLocationException
	{	String text = m_Document.getText(0, m_Document.getLength());
		m_VariableUptodate = false;
		if (m_LiveUpdate)
		{	Object value = parseValue();
			// parseValue gives "" for text that does not parse, so such text stays pending and is
			// not validated.
			if ((value instanceof String) && ((String)value).length() == 0) return;
			if (validateValue(value) == ValueInterface.VALUE_VALID && !m_Updating)
			{	m_Updating = true; // let go of the listener
				setVariableValue(value);
				m_Updating = false;
				m_VariableUptodate = true;
			}
		}
	}
  
	/**
	 * The removal passes through fieldChanged; the insertion does too, but with m_Updating set its
	 * live write is skipped. The final reset clears the pending mark both steps leave.
	 */
	private void variableToDocument()
	{	String text;
		if (m_Variable != null && m_Format != null)
		{	if (m_Variable.numberOfValues() != 1) text = "N/A";
			else text = m_Format.format(getVariableValue());
			try {
				m_Document.remove(0, m_Document.getLength());
				m_Updating = true;
				m_Document.insertString(0, text, null);
				m_Updating = false;
				m_VariableUptodate = true; // the text is the variable's own: nothing is pending
			}
			catch (BadLocationException e) {}
		}
	}

	/**
	 * Returns null if the document cannot be read and "" if the text does not parse.
	 */
	private Object parseValue()
	{	try {
			String text = m_Document.getText(0, m_Document.getLength());
			return m_Format.parseObject(text);
		}
		catch (javax.swing.text.BadLocationException be) {return null;}
		catch (java.text.ParseException pe) {return "";}
	}

	protected void connect()
	{	super.connect();
		variableToDocument();
	}

	protected void disconnect()
	{	super.disconnect();
	}

	/**
	 * Two fields with different formats, a radio button and a check box all drive one LongVariable
	 * starting at 77, so a change made through any of them shows in the others.
	 */
	public static void test()
	{
		JFrame frame = new JFrame("TestWindow...");
		frame.addWindowListener(new WindowAdapter()
			{
				public void windowClosing( WindowEvent e)
				{ frame.setVisible(false);
				}
			}
			);
		JPanel panel = new JPanel();
		panel.setLayout (new BoxLayout (panel, BoxLayout.Y_AXIS));
		Container pane = frame.getContentPane();
		pane.add(panel);
		ValueInterface variable1 =
			new LongVariable(77);
		
		JTextField field1 = new JTextField();
		JTextFieldConnector conn = new JTextFieldConnector(field1, new DecimalFormat("0.00"), variable1, null);
		panel.add(field1);
		
		JTextField field2 = new JTextField();
		JTextFieldConnector conn2 = new JTextFieldConnector(field2, new DecimalFormat("0.000"), variable1, null);
		panel.add(field2);
		
		AbstractButton button1 = new JRadioButton("Value 88");
		JRadioButtonConnector conn3 = new JRadioButtonConnector(button1, variable1, new Long(88));
		button1.setEnabled(true);
		panel.add(button1);
		
		JToggleButton button2 = new JCheckBox("Value 11 or 12");
		JToggleButtonConnector conn4 = new JToggleButtonConnector(button2, variable1, new Long(11), new Long(12));
		button2.setEnabled(true);
		panel.add(button2);

		frame.pack();
		frame.setVisible(true);
	}
}
