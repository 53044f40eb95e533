package jApp.utils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.LinkedList;

/**
 * One application-wide AWT event listener: key events go to the registered key listeners, the last
 * mouse event is remembered so a MOUSE_MOVED can be reposted there.
 */
public final class GlobalEventHook {

	private static boolean s_Installed;
	private static final LinkedList<KeyListener> s_KeyListeners = new LinkedList<KeyListener>();
	private static MouseEvent s_LastMouseEvent;

	public static synchronized void init() {
		if (s_Installed)
			return;
		s_Installed = true;
		Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
			public void eventDispatched(AWTEvent e) {
				if (e instanceof MouseEvent)
					s_LastMouseEvent = (MouseEvent) e;
				else if (e instanceof KeyEvent)
					dispatchKey((KeyEvent) e);
			}
		}, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	private static void dispatchKey(KeyEvent e) {
		for (KeyListener l : s_KeyListeners.toArray(new KeyListener[0])) {
			if (e.getID() == KeyEvent.KEY_PRESSED)
				l.keyPressed(e);
			else if (e.getID() == KeyEvent.KEY_RELEASED)
				l.keyReleased(e);
			else if (e.getID() == KeyEvent.KEY_TYPED)
				l.keyTyped(e);
		}
	}

	public static void addKeyListener(KeyListener l) {
		s_KeyListeners.add(l);
	}

	/** Reposts a MOUSE_MOVED at the last mouse position, so feedback follows a changed option. */
	public static void postMouseNotMovedEvent() {
		MouseEvent m = s_LastMouseEvent;
		Component c = m == null ? null : m.getComponent();
		if (c == null || !c.isShowing())
			return;
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(c, MouseEvent.MOUSE_MOVED,
				System.currentTimeMillis(), m.getModifiersEx(), m.getX(), m.getY(), 0, false));
	}
}
