/*
 * Wires the platform's application menu events to the given Application: quit goes to tryExit with
 * the event left unhandled, About and Preferences run the application's actions when present, and
 * opening or printing a file goes through tryOpenOldDocument. It also builds a File menu from the
 * application's new and open items and puts it on the splash frame.
 */
package jApp;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

  /** This is a reusable piece that sets up Mac specific stuff. */
public class MacStuff
{
  /** Set up an application. */
	public static void setUp(final Application app)
	{	ApplicationAdapter adapter = new com.apple.eawt.ApplicationAdapter()
			{ public void handleQuit(com.apple.eawt.ApplicationEvent e)
					{ app.tryExit(); e.setHandled(false); }
			
				public void handleAbout(com.apple.eawt.ApplicationEvent e)
					{ if (app.getAboutMenuAction() != null)
							app.getAboutMenuAction().actionPerformed(new ActionEvent(app, 0, null));
						e.setHandled(true);
					}

				public void handlePreferences(com.apple.eawt.ApplicationEvent e)
					{ if (app.getPreferencesMenuAction() != null)
							app.getPreferencesMenuAction().actionPerformed(new ActionEvent(app, 0, null));
						e.setHandled(true);
					}

				// A failed open is logged to standard error, yet the event is still marked
				// handled.
				public void handleOpenFile(com.apple.eawt.ApplicationEvent e)
					{	try {app.tryOpenOldDocument(e.getFilename(), false);}
						catch (Exception ex)
						{	System.err.println("Open file '" + e.getFilename() + "' failed.");
							ex.printStackTrace(System.err);
						}
						e.setHandled(true);
					}

				// The event is marked handled only once the document has been opened, printed and
				// closed; any failure on the way leaves it unhandled.
				public void handlePrintFile(com.apple.eawt.ApplicationEvent e)
					{	try {Document doc = app.tryOpenOldDocument(e.getFilename(), false);
							doc.tryPrint(doc.getDocumentPrinter(), false, false);
							doc.tryClose();
							e.setHandled(true);}
						catch (Exception ex)
						{	System.err.println("Print file '" + e.getFilename() + "' failed.");
							ex.printStackTrace(System.err);
						}
					}
			};

		com.apple.eawt.Application application = com.apple.eawt.Application.getApplication();
		application.addAboutMenuItem();
		application.addPreferencesMenuItem();
		// The menu items are always added, but each stays disabled while its action is null.
		application.setEnabledAboutMenu(app.getAboutMenuAction() != null);
		application.setEnabledPreferencesMenu(app.getPreferencesMenuAction() != null);
		application.addApplicationListener(adapter);

		JMenuBar menubar = new JMenuBar();
		JMenu fileMenu = new JMenu("File");
		app.addNewItemsToFileMenu(fileMenu);
		app.addOpenItemsToFileMenu(fileMenu);
		menubar.add(fileMenu);
		// Without a splash frame the menu bar is built but never attached.
		JFrame splash = SplashScreen.getSplash();
		if (splash != null) splash.setJMenuBar(menubar);
	}
}
