package jApp;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

public class ApplicationTest
{
	/** Preferences written by one application are read by the next, also for a variable added later. */
	@Test public void preferencesKeptForNextStart()
	{	new File(System.getProperty("user.home")).mkdirs();
		Application first = new Application(new String[] {"-noconsole", "a.dat"}) {};
		first.addVariable("ZOOM", new DoubleVariable(1, 0.1, 10)).setValue(2.5);
		first.savePreferences();
		assertTrue(new File(first.getApplicationFileNameBase() + ".prefs").isFile());
		Application next = new Application(new String[0]) {};
		assertEquals(2.5, next.addVariable("ZOOM", new DoubleVariable(1, 0.1, 10)).doubleValue(), 0);
		assertEquals("other", next.addVariable("NAME", new StringVariable("other")).stringValue());
	}
}
