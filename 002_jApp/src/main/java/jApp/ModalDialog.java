/*
 * showDialog pushes the dialog onto a static stack, packs and centres it, then blocks in the modal
 * setVisible until closeDialog hides it. The OK and Cancel buttons and the window's close box set
 * the return value before hiding. Variables recorded through saveVariableValue while it is shown
 * are set back on any result but OK, and the record is then emptied.
 */
package jApp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A modal dialog. showDialog returns JOptionPane.OK_OPTION or CANCEL_OPTION (cancel or closed).
 * Variables changed while it is shown get their old values back unless it ends with OK.
 */
public class ModalDialog extends JDialog
{
	/**
	 * The last entry is the innermost dialog; nested dialogs stack up here.
	 */
	private static LinkedList<ModalDialog> s_Shown = new LinkedList<ModalDialog>();

	private Document m_Document;
	private int m_ReturnValue = JOptionPane.CANCEL_OPTION;
	/**
	 * Insertion order keeps the first-changed variable first, and restoring runs in that order.
	 */
	private LinkedHashMap<Variable, Object> m_SavedValues = new LinkedHashMap<Variable, Object>();

	public ModalDialog(Document doc, String title)
	{	super((Frame)null, title, true);
		m_Document = doc;
		// The window listener, not Swing, closes the dialog, so the close box counts as Cancel.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e)
			{	setReturnValue(JOptionPane.CANCEL_OPTION);
				closeDialog();
			}
		});
	}

	public static ModalDialog getTopModalDialog()
	{	return s_Shown.isEmpty() ? null : s_Shown.getLast();
	}

	/** Remembers the value a variable had before its first change while this dialog is shown. */
	public void saveVariableValue(Variable v)
	{	if (!m_SavedValues.containsKey(v))
			m_SavedValues.put(v, v.getValue());
	}

	public static JPanel createOkCancelPanel(final ModalDialog dialog)
	{	JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{	// The field being typed in commits first; a refused value keeps the dialog open.
				Component f = dialog.getMostRecentFocusOwner();
				InputVerifier v = f instanceof JComponent ? ((JComponent)f).getInputVerifier() : null;
				if (v != null && !v.verify((JComponent)f))
					return;
				dialog.setReturnValue(JOptionPane.OK_OPTION);
				dialog.closeDialog();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{	dialog.setReturnValue(JOptionPane.CANCEL_OPTION);
				dialog.closeDialog();
			}
		});
		// Cancel skips the focused field's verifier, so a refused entry cannot block cancelling.
		cancel.setVerifyInputWhenFocusTarget(false);
		panel.add(ok);
		panel.add(cancel);
		// Enter presses OK.
		dialog.getRootPane().setDefaultButton(ok);
		return panel;
	}

	public void setContent(JPanel content)
	{	JPanel p = new JPanel(new BorderLayout());
		p.setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
		p.add(content);
		setContentPane(p);
	}

	public int showDialog()
	{	return showDialog(m_Document != null ? m_Document.getActiveWindow() : null);
	}

	/** Blocks until the dialog is closed. */
	public int showDialog(Frame parent)
	{	s_Shown.addLast(this);
		// Reset so an OK from an earlier showing is not carried over.
		m_ReturnValue = JOptionPane.CANCEL_OPTION;
		pack();
		setLocationRelativeTo(parent);
		try {
			setVisible(true);
		} finally {
			// finally keeps the stack right even if showing throws.
			s_Shown.remove(this);
		}
		// Example: a variable at 3 is saved, changed to 5 in the dialog, then Cancel sets it back
		// to 3; OK keeps 5.
		if (m_ReturnValue != JOptionPane.OK_OPTION)
			for (Map.Entry<Variable, Object> e : m_SavedValues.entrySet())
				e.getKey().setValue(e.getValue());
		// Emptied so the next showing records afresh.
		m_SavedValues.clear();
		return m_ReturnValue;
	}

	public int getReturnValue()
	{	return m_ReturnValue;
	}

	public void setReturnValue(int value)
	{	m_ReturnValue = value;
	}

	public void closeDialog()
	{	setVisible(false);
	}

	public Document getDocument()
	{	return m_Document;
	}
}
