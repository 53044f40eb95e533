package jApp;

import static org.junit.Assert.*;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PartsTest
{
	@Test public void doubleAlertShowsLimitInUnit() throws Exception
	{	final DoubleVariable d = new DoubleVariable(5, 0, Unit.MM.convertFrom(100));
		SwingUtilities.invokeLater(() -> d.showAlertDialog(3, Unit.MM));
		for (int i = 0; i < 100; i++, Thread.sleep(50))
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog)
				{	JOptionPane p = (JOptionPane)((JDialog)w).getContentPane().getComponent(0);
					String msg = (String)p.getMessage();
					SwingUtilities.invokeAndWait(w::dispose);
					assertTrue(msg, msg.contains("maximum allowed is 100.00 mm"));
					return;
				}
		fail("no alert");
	}

	@Test public void entryFieldRefusesUnparsableText() throws Exception
	{	LongVariable v = new LongVariable(5, 0, 10);
		PartFactory.ComponentPanel p = PartFactory.createEntryField(null, "N", 60, null, v, null);
		JTextField f = (JTextField)p.getComponent();
		assertEquals("5", f.getText());
		f.getDocument().insertString(1, "x", null);
		assertEquals("5", f.getText());
		f.getDocument().insertString(1, "7", null); // 57 parses but is out of range: variable unchanged
		assertEquals(5, v.longValue());
		f.setText("8");
		assertEquals(8, v.longValue());
		v.setValue(3);
		assertEquals("3", f.getText());
	}
}
