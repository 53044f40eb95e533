package jApp;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;

/**
 * Stands for the system clipboard, or for a private one when the system clipboard can not be had.
 * fireFlavorsChanged lets a window refresh its Paste item when it is activated.
 */
public class ProxyClipboard extends Clipboard {

	private Clipboard m_System;

	public ProxyClipboard() {
		super("jApp");
		try {
			m_System = Toolkit.getDefaultToolkit().getSystemClipboard();
		} catch (Exception e) {
			m_System = null;
		}
	}

	public synchronized void setContents(Transferable contents, ClipboardOwner owner) {
		if (m_System != null)
			m_System.setContents(contents, owner);
		else
			super.setContents(contents, owner);
		fireFlavorsChanged();
	}

	public synchronized Transferable getContents(Object requestor) {
		return m_System != null ? m_System.getContents(requestor) : super.getContents(requestor);
	}

	public void fireFlavorsChanged() {
		FlavorEvent e = new FlavorEvent(this);
		for (FlavorListener l : getFlavorListeners())
			l.flavorsChanged(e);
	}
}
