package tallaVan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

/** One started application per test JVM (in an emptied target/home); exit() does not end the JVM. */
public class TestApp
{
	private static tallaVanApplication s_App;

	public static synchronized tallaVanApplication get() throws Exception
	{	if (s_App == null)
		{	File home = new File(System.getProperty("user.home"));
			home.mkdirs();
			for (File f : home.listFiles())
				f.delete();
			SwingUtilities.invokeAndWait(() -> {
				s_App = new tallaVanApplication(new String[0]) {
					protected void exit() { savePreferences(); }
				};
				s_App.run();
			});
		}
		return s_App;
	}

	/** A new document from the default template, in its window. */
	public static tallaVanDocument newDocument() throws Exception
	{	final tallaVanDocument[] doc = new tallaVanDocument[1];
		tallaVanApplication app = get();
		SwingUtilities.invokeAndWait(() -> doc[0] = (tallaVanDocument) app.newDocument());
		return doc[0];
	}

	/** Writes text into a temporary file with the given ending. */
	public static File write(String text, String ending) throws Exception
	{	File f = File.createTempFile("test", ending);
		f.deleteOnExit();
		try (OutputStream out = new FileOutputStream(f))
		{	out.write(text.getBytes(StandardCharsets.UTF_8)); }
		return f;
	}
}
