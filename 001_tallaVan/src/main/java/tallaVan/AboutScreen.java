/*
 * Builds an about window as a tabbed pane. The first tab, "About", holds a splash pane centred by
 * glue on both axes. addPage appends further tabs, each showing read-only HTML text in a scroll
 * pane. The window is packed and centred in the constructor, so tabs added later were not part of
 * that packed size.
 */
package tallaVan;

import jApp.Application;
import jApp.PartFactory;
import jApp.SplashScreen;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;

public class AboutScreen extends JFrame
{
	private JTabbedPane tabs = new JTabbedPane();

	public void addPage(String name, String text)
	{
		JTextPane textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setContentType("text/html");
		textPane.setText(text);
		tabs.addTab(name, new JScrollPane(textPane));
	}

	public AboutScreen(ImageIcon icon, String text, int x, int y)
	{
		JComponent splash = SplashScreen.createSplashPane(icon, text, x, y);

		// A vertical box with glue above and below, nested in a horizontal box with glue on both
		// sides, keeps the splash centred when the tab is larger than it.
		JPanel p1 = PartFactory.createVerticalBox();
		JPanel p2 = PartFactory.createHorizontalBox();
		p2.add(Box.createGlue());
		p2.add(p1);
		p2.add(Box.createGlue());
		p1.add(Box.createGlue());
		p1.add(splash);
		p1.add(Box.createGlue());
		tabs.addTab("About", p2);
		getContentPane().add(tabs);
		pack();
		Application.centerWindow(this);
	}
}
