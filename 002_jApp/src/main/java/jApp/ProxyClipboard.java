package jApp;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;

/** The document's clipboard; fireFlavorsChanged lets a window refresh its Paste item when it is activated. */
public class ProxyClipboard extends Clipboard {

	public ProxyClipboard() {
		super("jApp");
	}

	public void fireFlavorsChanged() {
		FlavorEvent e = new FlavorEvent(this);
		for (FlavorListener l : getFlavorListeners())
			l.flavorsChanged(e);
	}
}
