package jApp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * A menu action whose subclasses implement the argument-less actionPerformed(). A null key stroke
 * means no accelerator.
 */
public abstract class MenuAction extends AbstractAction {

	public MenuAction(String name) {
		super(name);
	}

	public MenuAction(String name, KeyStroke accelerator) {
		super(name);
		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}

	public void actionPerformed(ActionEvent e) {
		actionPerformed();
	}

	public abstract void actionPerformed();
}
