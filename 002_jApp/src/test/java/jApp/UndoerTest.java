package jApp;

import static org.junit.Assert.*;

import org.junit.Test;

public class UndoerTest
{
	static class Thing { int m_Value = 1; }

	@Test public void undoRedo()
	{	Undoer u = new Undoer(new Selection(), 10);
		Thing t = new Thing();
		assertFalse(u.isDirty());
		u.aboutToChange(t);
		t.m_Value = 5;
		u.hasChanged(t);
		u.markDirty("Edit");
		assertTrue(u.isDirty());
		assertEquals("Edit", u.getUndoName());
		u.undo();
		assertEquals(1, t.m_Value);
		assertFalse(u.isDirty());
		assertEquals("Edit", u.getRedoName());
		u.redo();
		assertEquals(5, t.m_Value);
		assertTrue(u.isDirty());
		final int[] n = {0};
		u.execute(new UndoableTask("Count") {
			public void doIt() { n[0]++; }
			public void undoIt() { n[0]--; }
		});
		assertEquals("Count", u.getUndoName());
		u.undo();
		assertEquals(0, n[0]);
		u.redo();
		assertEquals(1, n[0]);
	}
}
