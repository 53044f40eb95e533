package tallaVan;

import static org.junit.Assert.*;

import org.junit.Test;

import jApp.DocumentWindow;
import tallaVan.e2.DraftShape;

public class StartTest
{
	/** The start opens one drawing window on the ISO-A4 template, whose frame is drawn from its shapes. */
	@Test public void startShowsTemplate() throws Exception
	{	tallaVanApplication app = TestApp.get();
		tallaVanDocument doc = (tallaVanDocument) app.getDocuments().getFirst();
		DocumentWindow window = doc.getActiveWindow();
		assertTrue(window instanceof DraftWindow);
		assertTrue(window.isVisible());
		int shapes = 0;
		for (DraftShape s : doc.getShapeSpace().getRootGroup())
			shapes++;
		assertTrue(shapes > 0);
		assertEquals("0", doc.getCurrentLayer().getName());
	}
}
