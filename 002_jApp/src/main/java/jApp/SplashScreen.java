/*
 * Shows one splash window at a time: flashSplash disposes any earlier one, builds an undecorated
 * always-on-top frame from createSplashPane, centres it and starts a one-shot timer that disposes
 * it after ms. s_Splash and s_Until are shared, so closeSplash only closes the window once that
 * deadline has passed.
 */
package jApp;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * An undecorated, centred frame showing an image with HTML text placed on it. A flashed splash
 * stays at least the given time: closeSplash before then leaves the closing to the timer.
 */
public class SplashScreen {

	private static JFrame s_Splash;
	private static long s_Until;

	public static JComponent createSplashPane(ImageIcon icon, String html, int x, int y) {
		JLabel pane = new JLabel(icon);
		// With no layout manager the text label stays at its own bounds, (x, y) over the image.
		pane.setLayout(null);
		pane.setVerticalAlignment(JLabel.TOP);
		pane.setHorizontalAlignment(JLabel.LEFT);
		JLabel text = new JLabel(html == null ? "" : html.trim());
		text.setVerticalAlignment(JLabel.TOP);
		Dimension d = text.getPreferredSize();
		text.setBounds(x, y, d.width, d.height);
		pane.add(text);
		int w = icon == null ? 0 : icon.getIconWidth(), h = icon == null ? 0 : icon.getIconHeight();
		// Example: a 200x100 icon with text 150 wide at x = 80 gives a width of max(200, 230) =
		// 230.
		pane.setPreferredSize(new Dimension(Math.max(w, x + d.width), Math.max(h, y + d.height)));
		return pane;
	}

	public static void flashSplash(int ms, ImageIcon icon, String html, int x, int y) {
		dispose(s_Splash);
		final JFrame splash = new JFrame();
		splash.setUndecorated(true);
		splash.setAlwaysOnTop(true);
		splash.getContentPane().add(createSplashPane(icon, html, x, y));
		splash.pack();
		Application.centerWindow(splash);
		s_Splash = splash;
		s_Until = System.currentTimeMillis() + ms;
		splash.setVisible(true);
		Timer timer = new Timer(ms, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose(splash);
			}
		});
		timer.setRepeats(false);
		timer.start();
	}

	public static void closeSplash() {
		if (System.currentTimeMillis() >= s_Until)
			dispose(s_Splash);
	}

	private static void dispose(JFrame splash) {
		if (splash == null)
			return;
		splash.dispose();
		// Clears the shared reference only while it still names this frame, so an earlier flash's
		// timer cannot drop a newer splash.
		if (s_Splash == splash)
			s_Splash = null;
	}

	public static JFrame getSplash() {
		return s_Splash;
	}
}
