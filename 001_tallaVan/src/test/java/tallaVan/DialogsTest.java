/*
 * Drives the application's dialogs the way a user would, on the Swing event thread. `dialog()`
 * shows a modal dialog inside `invokeAndWait` and, through a one-shot timer that fires while the
 * modal loop is pumping events, runs an action and presses a closing button. `answer()` is armed
 * before an action that raises an option pane: it records the pane's message in `s_Message` and
 * presses one of its buttons. Each test checks the settings, documents or windows afterwards, and
 * resets any shared configuration it changed so later tests start from the defaults.
 */
package tallaVan;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.function.Predicate;

import javax.swing.*;

import org.junit.Test;

import jApp.Application;
import jApp.ModalDialog;
import jApp.Unit;
import tallaVan.dialogs.*;

/** The dialogs driven through their own buttons and variables. */
public class DialogsTest
{
	/**
	 * Message of the last option pane closed by `answer()`, read by the tests after the dialog
	 * that raised it has returned.
	 */
	static String s_Message;

	/**
	 * Depth-first search through the container tree; returns the first component, in child order,
	 * that matches, or null when nothing under `c` matches.
	 */
	static Component find(Container c, Predicate<Component> p)
	{	for (Component k : c.getComponents())
		{	if (p.test(k)) return k;
			Component f = k instanceof Container ? find((Container) k, p) : null;
			if (f != null) return f;
		}
		return null;
	}

	/**
	 * The button with exactly this text must exist under `c`; the first one found in depth-first
	 * order is clicked.
	 */
	static void click(Container c, String text)
	{	((AbstractButton) find(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))).doClick();
	}

	/**
	 * Returns the first text field in depth-first order, which the tests take to be the dialog's
	 * main value field.
	 */
	static JTextField field(Container c)
	{	return (JTextField) find(c, k -> k instanceof JTextField);
	}

	/** Runs r on the event thread a little later (once the dialog about to show is up). */
	static void later(Runnable r)
	{	Timer t = new Timer(200, e -> r.run());
		// One-shot: without this the timer would repeat the action every 200 ms.
		t.setRepeats(false);
		t.start();
	}

	/** Shows a modal dialog on the event thread; while it is up runs act, then clicks button. */
	static void dialog(Runnable show, Runnable act, String button) throws Exception
	{	SwingUtilities.invokeAndWait(() -> {
			// Scheduled before `show.run()` because showing a modal dialog blocks this
			// event-thread task until the dialog closes; the timer still fires inside the modal
			// event loop.
			later(() -> {
				act.run();
				// Pressing the closing button ends the modal loop, so `show.run()` returns and
				// `invokeAndWait` lets the test continue.
				click(ModalDialog.getTopModalDialog(), button);
			});
			show.run();
		});
	}

	/** The next option pane that shows is answered with button; its message is kept. */
	static void answer(String button)
	{	Timer t = new Timer(100, null);
		// Polls every 100 ms until some showing window holds an option pane, so it must be armed
		// before the action that raises the pane.
		t.addActionListener(e -> {
			for (Window w : Window.getWindows())
			{	JOptionPane op = w.isShowing() ? (JOptionPane) find(w, k -> k instanceof JOptionPane) : null;
				if (op == null) continue;
				// Stopped before clicking, so a second pane raised later is not answered by this
				// same timer.
				t.stop();
				s_Message = String.valueOf(op.getMessage());
				click(op, button);
				return;
			}
		});
		t.start();
	}

	/**
	 * Saves the document to a new temporary file and opens that file as a second document, so a
	 * test can compare what was written with what is read back.
	 */
	static tallaVanDocument reopen(tallaVanDocument doc) throws Exception
	{	File f = File.createTempFile("dialogs", ".jdwg");
		f.deleteOnExit();
		doc.setFile(f);
		SwingUtilities.invokeAndWait(() -> assertTrue(doc.save()));
		tallaVanDocument[] d = new tallaVanDocument[1];
		// The checked exception from `openDocument` is wrapped because a `Runnable` cannot throw
		// it.
		SwingUtilities.invokeAndWait(() -> { try { d[0] = (tallaVanDocument) doc.getApplication().openDocument(f); } catch (Exception e) { throw new RuntimeException(e); } });
		return d[0];
	}

	/** OK applies and redraws with the new settings (rollover in open windows too), Cancel restores, values survive a restart. */
	@Test public void preferences() throws Exception
	{	tallaVanApplication app = TestApp.get();
		// Takes the first button on the window's tool bar tab to observe the rollover setting.
		AbstractButton tool = (AbstractButton) ((ToolBarTab) find(TestApp.newDocument().getActiveWindow(), k -> k instanceof ToolBarTab)).getComponent(0);
		dialog(() -> app.m_ConfigParameters.showDialog(null), () -> {
			ConfigParameters.m_InvertColors.setValue(true);
			ConfigParameters.m_UseMouseRollOverEffect.setValue(false);
		}, "OK");
		// With inverted colours the drawing background is black.
		assertEquals(Color.BLACK.getRGB(), ColoredImage.getBackground().getRGB());
		assertFalse(tool.isRolloverEnabled());
		// Cancel must discard the change made while the dialog was up.
		dialog(() -> app.m_ConfigParameters.showDialog(null), () -> ConfigParameters.m_IgnoreLineWidths.setValue(true), "Cancel");
		assertFalse(ConfigParameters.m_IgnoreLineWidths.booleanValue());
		app.savePreferences();
		ConfigParameters.m_InvertColors.setValue(false);
		// Building a fresh `ConfigParameters` for an application with the ID "tallaVan" reloads
		// the saved preferences, overwriting the false set just before.
		new ConfigParameters(new Application(new String[0]) { public String getApplicationID() { return "tallaVan"; } });
		assertTrue(ConfigParameters.m_InvertColors.booleanValue());
		// Restores the defaults and reconfigures every window, so later tests see normal colours
		// and rollover.
		ConfigParameters.m_InvertColors.setValue(false);
		ConfigParameters.m_UseMouseRollOverEffect.setValue(true);
		SwingUtilities.invokeAndWait(app::reconfigureAll);
	}

	/** About holds the version and the evaluation text, with License and Sys Info pages. */
	@Test public void about() throws Exception
	{	tallaVanApplication app = TestApp.get();
		// The About window is not modal here, so it is looked for after the menu action returns
		// and disposed by the test.
		SwingUtilities.invokeAndWait(() -> app.getAboutMenuAction().actionPerformed(null));
		for (Window w : Window.getWindows())
			if (w instanceof AboutScreen && w.isShowing())
			{	JTabbedPane tabs = (JTabbedPane) find(w, k -> k instanceof JTabbedPane);
				assertEquals("License", tabs.getTitleAt(1));
				assertEquals("Sys Info", tabs.getTitleAt(2));
				// The `(?s)` flag lets `.` cross line breaks in the label's HTML text.
				assertNotNull(find(w, k -> k instanceof JLabel && String.valueOf(((JLabel) k).getText()).matches("(?s).*Version " + app.getVersion()
						+ ".*Unregistered <br>\\(Evaluation Copy\\).*")));
				w.dispose();
				return;
			}
		fail("no About window");
	}

	/** A typed key is refused and the copy stays unregistered. */
	@Test public void registration() throws Exception
	{	RegistrationDialog r = TestApp.get().m_Registration;
		// Armed first: pressing OK with a bad key raises an option pane, which this answers.
		answer("OK");
		dialog(r::showDialog, () -> ((JTextPane) find(r, k -> k instanceof JTextPane)).setText("QWERTY-12345-ASDFG"), "OK");
		assertEquals("Registration Key Invalid", s_Message);
		assertFalse(r.checkRegistration());
		// Clears the key so other tests do not see it.
		ConfigParameters.m_RegistrationKey.setValue("");
	}

	/** A captured key runs the action in every window; Cancel keeps the old key, Defaults clears. */
	@Test public void shortcuts() throws Exception
	{	tallaVanApplication app = TestApp.get();
		TestApp.newDocument();
		ShortcutsDialog sd = app.m_ShortcutsDialog;
		JTable table = (JTable) find(sd, k -> k instanceof JTable);
		// Scans the shortcut table for the row of the Zoom In action.
		int row = 0;
		while (!"Zoom In".equals(table.getModel().getValueAt(row, 0))) row++;
		final int r = row;
		KeyStroke ks = KeyStroke.getKeyStroke("ctrl shift Z");
		dialog(() -> sd.showDialog(null), () -> table.getModel().setValueAt(ks, r, 1), "OK");
		// The F5 typed here is discarded by Cancel, so the table must still hold ctrl shift Z.
		dialog(() -> sd.showDialog(null), () -> table.getModel().setValueAt(KeyStroke.getKeyStroke("F5"), r, 1), "Cancel");
		assertEquals(ks, table.getModel().getValueAt(r, 1));
		// The key chosen in the dialog must be bound in the root pane of every open document
		// window, not only the active one.
		for (jApp.Document d : app.getDocuments())
		{	JRootPane root = d.getActiveWindow().getRootPane();
			assertEquals("Zoom In", root.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks));
			assertNotNull(root.getActionMap().get("Zoom In"));
		}
		// Defaults asks for confirmation; Yes lets it clear the custom binding.
		answer("Yes");
		dialog(() -> sd.showDialog(null), () -> { }, "Defaults");
		assertNull(app.getDocuments().getFirst().getActiveWindow().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ks));
		// An existing reference is reused whatever else is given; a new one parses its key.
		assertSame(sd.getShortCut("Zoom In", "x", "ctrl A", false), sd.getShortCut("Zoom In", "Zoom In", null, false));
		assertEquals(KeyStroke.getKeyStroke("ctrl T"), sd.getShortCut("test T", "T", "ctrl T", false).m_KeyStroke);
	}

	/** Saving logs the session, the log is read back, the total is summed, Clear Log empties it; viewing with logging off keeps every entry. */
	@Test public void editLog() throws Exception
	{	ConfigParameters.m_LoggingEnabled.setValue(true);
		try
		{	tallaVanDocument doc = reopen(TestApp.newDocument());
			// Reopening a saved document leaves one log entry, for the session written by the
			// save.
			LinkedList<StatisticsEntry2> log = (LinkedList<StatisticsEntry2>) doc.m_StatisticsDialog.m_EditLogs.getValue();
			assertEquals(1, log.size());
			Calendar start = Calendar.getInstance(), end = (Calendar) start.clone();
			// 7325 s is 2 h 2 min 5 s; the dialog's total shows whole hours and minutes, giving "2
			// h 2 min ".
			end.add(Calendar.SECOND, 7325);
			log.add(new StatisticsEntry2("u", start, end));
			String[] total = new String[1];
			dialog(doc.m_StatisticsDialog::showDialog, () -> {
				total[0] = ((JTextArea) find(doc.m_StatisticsDialog, k -> k instanceof JTextArea && ((JTextArea) k).getText().startsWith("Total"))).getText();
				// Armed before Clear Log because clearing asks for confirmation.
				answer("Yes");
				click(doc.m_StatisticsDialog, "Clear Log");
			}, "Close");
			assertEquals("Total edit time: 2 h 2 min ", total[0]);
			assertTrue(log.isEmpty());
			log.add(new StatisticsEntry2("u", start, end));
			// With logging off, viewing the log must not drop the entry added above.
			ConfigParameters.m_LoggingEnabled.setValue(false);
			dialog(doc.m_StatisticsDialog::showDialog, () -> { }, "Close");
			assertEquals(1, log.size());
		}
		finally { ConfigParameters.m_LoggingEnabled.setValue(false); }
	}

	/** OK writes .patterns2 (read back, the combo follows), Cancel restores the saved list. */
	@Test public void fillPatterns() throws Exception
	{	tallaVanApplication app = TestApp.get();
		FillPatternsDialog fd = TestApp.newDocument().m_FillPatternsDialog;
		File saved = new File(app.getApplicationFileNameBase() + ".patterns2");
		// Deleted first so the dialog starts from the built-in pattern list.
		saved.delete();
		int n = fd.getListModel().getSize();
		assertTrue(n > 0);
		dialog(fd::showDialog, () -> click(fd, "Add Solid"), "OK");
		assertTrue(saved.isFile());
		// Reloads the list from the file written on OK; the added solid pattern comes back last,
		// named "Green".
		FillPatternsDialog.readPatterns(app);
		assertEquals(n + 1, fd.getListModel().getSize());
		assertEquals("Green", fd.getListModel().lastElement().toString());
		// The fill pattern combo in the drawing window shares the new list, so it counts one item
		// more.
		JComboBox combo = (JComboBox) find(fd.getDocument().getActiveWindow(), k -> k instanceof JComboBox && ((JComboBox) k).getModel() instanceof FillPatternComboBox);
		assertEquals(n + 1, combo.getItemCount());
		dialog(fd::showDialog, () -> click(fd, "Remove"), "Cancel");
		assertEquals(n + 1, fd.getListModel().getSize());
		// Deleting the file and reading again restores the default list for later tests.
		saved.delete();
		FillPatternsDialog.readPatterns(app);
	}

	/** Values entered in the preferred unit are kept, saved and read back; a negative radius is refused. */
	@Test public void parameters() throws Exception
	{	tallaVanDocument doc = TestApp.newDocument();
		FilletParametersDialog fp = doc.m_FilletParametersDialog;
		JTextField radius = field(fp);
		// The text is in millimetres, the preferred unit; `Unit.MM.convertFrom` turns 7 mm into
		// the stored value checked below.
		dialog(fp::showDialog, () -> radius.setText("7"), "OK");
		dialog(fp::showDialog, () -> radius.setText("9"), "Cancel");
		answer("OK");
		// Posting the action event validates the typed -3, which raises the "Too small value" pane
		// answered by `answer("OK")`.
		dialog(fp::showDialog, () -> { radius.setText("-3"); radius.postActionEvent(); }, "OK");
		assertTrue(s_Message, s_Message.startsWith("Too small value"));
		assertEquals(Unit.MM.convertFrom(7.0), fp.getFilletRadius(), 1e-9);
		dialog(doc.m_TransformParametersDialog::showDialog, () -> click(doc.m_TransformParametersDialog, "Line Mirror"), "OK");
		// A save and reopen must bring back both the radius and the transform choice.
		tallaVanDocument read = reopen(doc);
		assertEquals(Unit.MM.convertFrom(7.0), read.m_FilletParametersDialog.getFilletRadius(), 1e-9);
		assertFalse(read.getVariables().get("COPY_LINE_MIRROR").booleanValue());
	}

	/**
	 * OK commits the value being typed (a refused one keeps the dialog open with its message); the Print Options
	 * place the A4 frame on the pages: cropped, tiled at 150 % (shown first in the preview), fitted.
	 */
	@Test public void print() throws Exception
	{	tallaVanDocument doc = TestApp.newDocument();
		PrintSetupDialog ps = doc.m_PrintSetupDialog;
		JTextField scale = field(ps);
		boolean[] open = new boolean[1];
		answer("OK");
		SwingUtilities.invokeAndWait(() -> {
			// Focus goes to the scale field before typing, so pressing OK has to commit a value
			// still being edited.
			later(scale::requestFocusInWindow);
			// The nested `later()` waits two timer delays, letting the dialog show and the field
			// take focus first.
			later(() -> later(() -> {
				scale.setText("5");
				click(ps, "OK");
				// A refused value leaves the dialog open, recorded here before Cancel closes it.
				open[0] = ps.isShowing();
				click(ps, "Cancel");
			}));
			ps.showDialog();
		});
		assertTrue(s_Message, open[0] && s_Message.startsWith("Too small value"));
		int[] shown = new int[1];
		Pageable pages = (Pageable) doc.getDocumentPrinter();
		PageFormat pf = pages.getPageFormat(0);
		// Expected geometry: `m` is a 5 mm margin on each side, `aw` and `ah` the printable width
		// and height, and `s` the scale that fits the 595.28 by 841.89 frame into them.
		double m = Unit.MM.convertFrom(5.0), w = pf.getWidth(), h = pf.getHeight(), aw = w - 2 * m, ah = h - 2 * m, s = Math.min(aw / 595.28, ah / 841.89);
		String[] modes = { "Crop", "Print All", "Fit Page" };
		// Expected ink boxes: Crop clips the frame at 100 % to the printable area; Print All at
		// 150 % ends, on the last tile, at the part beyond one tile width and height; Fit Page
		// scales by `s`.
		double[][] boxes = { { m, m, Math.min(w - m, m + 595.28), Math.min(h - m, m + 841.89) },
				{ m, m, m + 595.28 * 1.5 - aw, m + 841.89 * 1.5 - ah }, { m, m, m + 595.28 * s, m + 841.89 * s } };
		for (int i = 0; i < 3; i++)
		{	String mode = modes[i];
			boolean preview = i == 1;
			// Each mode is chosen in the print setup dialog opened by `preparePrint`; only the
			// Print All pass also opens the preview.
			dialog(() -> assertTrue(doc.preparePrint()), () -> {
				((JRadioButton) find(ps, k -> k instanceof JRadioButton && ((JRadioButton) k).getText().startsWith(mode))).doClick();
				field(ps).setText(mode.equals("Print All") ? "150" : "100");
				doc.getVariables().get("PRINT_PREVIEW").setValue(preview);
				if (preview) later(() -> {
					ModalDialog p = ModalDialog.getTopModalDialog();
					// Counts the siblings of the first label with an icon, the page images in the
					// preview.
					shown[0] = find(p, k -> k instanceof JLabel && ((JLabel) k).getIcon() != null).getParent().getComponentCount();
					click(p, "Print");
				});
			}, "OK");
			int n = pages.getNumberOfPages();
			// The frame at 150 % needs a 2 by 2 grid of tiles; the other modes need one page.
			assertEquals(i == 1 ? 4 : 1, n);
			BufferedImage img = new BufferedImage((int) w, (int) h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			// Prints the last page onto a white image the size of the page.
			pages.getPrintable(n - 1).print(g, pf, n - 1);
			double[] box = { w, h, 0, 0 };
			// A pixel whose blue channel is below 160 counts as ink; the loop grows the bounding
			// box of all such pixels.
			for (int x = 0; x < img.getWidth(); x++)
				for (int y = 0; y < img.getHeight(); y++)
					if ((img.getRGB(x, y) & 0xff) < 160)
						box = new double[] { Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y) };
			// Each coordinate may differ from the expected box by 2 pixels.
			assertArrayEquals(mode, boxes[i], box, 2.0);
		}
		assertEquals(4, shown[0]);
	}

	/** The console shows what is printed; the Window menu lists both drawings, '*' on the unsaved one. */
	@Test public void consoleAndWindowMenu() throws Exception
	{	tallaVanDocument one = TestApp.newDocument(), two = TestApp.newDocument();
		SwingUtilities.invokeAndWait(() -> {
			JavaConsole.openConsole(false, true, true);
			two.markDirty("Test");
		});
		// Printed from the test thread; the 300 ms sleep gives the console time to append the
		// line.
		System.out.println("hello console");
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JFrame && "Java Console".equals(((JFrame) w).getTitle()))
				{	assertTrue(((JTextArea) find(w, k -> k instanceof JTextArea)).getText().contains("hello console"));
					w.setVisible(false);
				}
			// The Window menu is taken to be the second to last menu of the bar.
			JMenu menu = one.getActiveWindow().getJMenuBar().getMenu(one.getActiveWindow().getJMenuBar().getMenuCount() - 2);
			assertEquals("Window", menu.getText());
			String items = "";
			for (Component c : menu.getMenuComponents())
				if (c instanceof JCheckBoxMenuItem) items += ((JCheckBoxMenuItem) c).getText() + "|";
			// Items are joined with "|", so the saved drawing appears as "|title|" and the unsaved
			// one carries a leading "*".
			assertTrue(items, items.contains("|" + one.getTitle() + "|") && items.contains("*" + two.getTitle() + "|"));
		});
	}
}
