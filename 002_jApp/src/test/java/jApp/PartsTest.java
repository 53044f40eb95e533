/*
 * JUnit checks of variables, entry fields, undo and geometry; each test builds its own objects,
 * and the alert test runs the dialog on the event thread and polls the open windows for it.
 */
package jApp;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class PartsTest
{
	@Test public void variablesClampAndValidate()
	{	LongVariable l = new LongVariable(15, 0, 10);
		assertEquals(Long.valueOf(10), l.getValue());
		l.setValue(Integer.valueOf(-3));
		assertEquals(Long.valueOf(0), l.getValue());
		// These asserts give the validate codes: 0 within range, 1 for text that is not a number,
		// 2 below the minimum, 3 above the maximum.
		assertEquals(0, l.validate(5));
		assertEquals(2, l.validate(-1));
		assertEquals(3, l.validate(11));
		assertEquals(1, l.validate("x"));
		DoubleVariable d = new DoubleVariable(1, 0.1, 10);
		assertEquals(Double.valueOf(1), d.getValue());
		d.setValue(Long.valueOf(20));
		assertEquals(10.0, d.doubleValue(), 0);
		assertEquals(0, d.validate(0.5));
		assertEquals(2, d.validate(0.05));
		assertEquals(3, d.validate(10.5));
	}

	@Test public void doubleAlertShowsLimitInUnit() throws Exception
	{	final DoubleVariable d = new DoubleVariable(5, 0, Unit.MM.convertFrom(100));
		SwingUtilities.invokeLater(() -> d.showAlertDialog(3, Unit.MM));
		// Polls up to 100 times at 50 ms, about five seconds; the window is disposed before the
		// assert, so a failure leaves no dialog open.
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
		// Text that does not parse is refused, so the field still reads "5".
		f.getDocument().insertString(1, "x", null);
		assertEquals("5", f.getText());
		f.getDocument().insertString(1, "7", null); // 57 parses but is out of range: variable unchanged
		assertEquals(5, v.longValue());
		f.setText("8");
		assertEquals(8, v.longValue());
		v.setValue(3);
		assertEquals("3", f.getText());
		DoubleVariable d = new DoubleVariable(1.23456, 0, 10); // shown rounded, "1.2": leaving the field unedited keeps the value
		f = (JTextField)PartFactory.createEntryField(null, "D", 60, null, d, null).getComponent();
		assertEquals("1.2", f.getText());
		assertTrue(f.getInputVerifier().verify(f));
		assertEquals(1.23456, d.doubleValue(), 0);
	}

	@Test public void undoRefusesAStateItCannotStore()
	{	Undoer u = new Undoer(null, 0);
		try
		{	u.aboutToChange(new java.util.ArrayList<Object>()); // its fields are closed to reflection
			fail();
		}
		catch (IllegalStateException e) {}
	}

	@Test public void geometry()
	{	Point2d p = new Point2d(1, 2);
		assertEquals(new Point2d(11, 22), Transform2d.getTranslateInstance(10, 20).transform(p));
		assertEquals(new Point2d(1, 2), p);
		Transform2d t = new Transform2d(AffineTransform.getScaleInstance(2, 2));
		// preConcatenate applies the translation after the scale: (1, 2) scales to (2, 4) and then
		// moves to (7, 4).
		t.preConcatenate(Transform2d.getTranslateInstance(5, 0)); // scale first, then translate
		assertEquals(new Point2d(7, 4), t.transform(p, null));
		assertEquals(new Point2d(2, 4), p.add(p));
		assertEquals(new Point2d(0, 0), p.substract(p));
		assertEquals(5, new Point2d(3, 4).length(), 0);
		// From the empty rectangle, (1,2)-(3,4) and (-1,3)-(2,5) unite to min corner (-1, 2) and
		// max corner (3, 5).
		Rectangle2d r = new Rectangle2d().union(new Rectangle2d(1, 2, 3, 4)).union(new Rectangle2d(-1, 3, 2, 5));
		assertEquals("Rectangle2d[-1.0, 2.0, 3.0, 5.0]", r.toString());
		assertTrue(new Area(new Rectangle2d().asRectangle2D()).isEmpty());
	}
}
