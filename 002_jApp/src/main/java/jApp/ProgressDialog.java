/*
 * A non-modal progress window: the caller sets a maximum, then reports progress, and each value is
 * scaled to the bar's fixed range of 0 to 1000.
 */
package jApp;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** A small non-modal window with a note and a progress bar. */
public class ProgressDialog extends JDialog
{
	private JLabel m_Note = new JLabel(" ");
	private JProgressBar m_Bar = new JProgressBar(0, 1000);
	/**
	 * Kept at least 1 by setMaxProgres, so setProgress never divides by zero.
	 */
	private long m_Max = 1;

	public ProgressDialog(Frame owner, String title)
	{	super(owner, title, false);
		JPanel p = new JPanel(new BorderLayout(0, 6));
		p.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		p.add(m_Note, BorderLayout.NORTH);
		p.add(m_Bar, BorderLayout.CENTER);
		setContentPane(p);
		setSize(320, 90);
		setLocationRelativeTo(owner);
	}

	public void setNote(String note)
	{	m_Note.setText(note);
	}

	public void setMaxProgres(long max)
	{	m_Max = Math.max(1, max);
	}

	public void setProgress(long progress)
	{	m_Bar.setValue((int)(Math.min(progress, m_Max) * 1000 / m_Max));
	}
}
