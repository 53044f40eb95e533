/*
 * Provides four z-order actions, each an anonymous subclass returned by a static factory. Each
 * action copies the selection into a list. For every shape in that list it finds the parent group
 * from the document's root group and moves the shape within the group's child order. The shape
 * goes to one end, to the other end, one step past its next sibling, or one step before its
 * previous sibling. Each action is enabled only while something is selected and marks the document
 * dirty under its name.
 */
package tallaVan;

import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class ArrangeAction extends AbstractAction implements ChangeListener
{
	protected tallaVanDocument m_Document;

	public static AbstractAction getSendToFrontAction(String name, tallaVanDocument document)
	{
		return new ArrangeAction(name, document)
		{
			public void actionPerformed(ActionEvent e)
			{
				// Snapshot the selection first, so the reordering works from a fixed list of
				// shapes.
				LinkedList<DraftShape> list = new LinkedList<DraftShape>();
				for (Iterator i = m_Document.getSelection().iterator(); i.hasNext();)
				{
					DraftShape s = (DraftShape) i.next();
					list.add(s);
				}
				for (DraftShape s : list)
				{
					ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent(s);
					parent.remove(s);
					// Removing and re-adding moves the shape within its own parent; flag false
					// selects the opposite end from the send-to-back action.
					parent.add(s, false);
				}
				m_Document.markDirty(name);
			}
		};
	}

	public static AbstractAction getSendToBackAction(String name, tallaVanDocument document)
	{
		return new ArrangeAction(name, document)
		{
			public void actionPerformed(ActionEvent e)
			{
				LinkedList<DraftShape> list = new LinkedList<DraftShape>();
				for (Iterator i = m_Document.getSelection().iterator(); i.hasNext();)
				{
					DraftShape s = (DraftShape) i.next();
					list.add(s);
				}
				for (DraftShape s : list)
				{
					ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent(s);
					parent.remove(s);
					// Flag true re-adds the shape at the end opposite to send-to-front.
					parent.add(s, true);
				}
				m_Document.markDirty(name);
			}
		};
	}

	public static AbstractAction getSendForwardAction(String name, tallaVanDocument document)
	{
		return new ArrangeAction(name, document)
		{
			public void actionPerformed(ActionEvent e)
			{
				LinkedList<DraftShape> list = new LinkedList<DraftShape>();
				for (Iterator i = m_Document.getSelection().iterator(); i.hasNext();)
				{
					DraftShape s = (DraftShape) i.next();
					list.add(s);
				}
				for (DraftShape s : list)
				{
					ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent(s);
					DraftShape next = null;
					DraftShape prev = null;
					// Finds the sibling right after s: when the previously seen element is s, the
					// current one is its successor.
					for (DraftShape s2 : parent)
					{
						if (prev == s)
						{
							next = s2;
							break;
						}
						prev = s2;
					}
					// A shape that is already last in its group has no successor and stays put.
					// Example: order A,B,C with B selected finds C, and B is reinserted after C,
					// giving A,C,B.
					if (next != null)
					{
						parent.remove(s);
						parent.insertAfter(s, next);
					}
				}
				m_Document.markDirty(name);
			}
		};
	}

	public static AbstractAction getSendBackwardAction(String name, tallaVanDocument document)
	{
		return new ArrangeAction(name, document)
		{
			public void actionPerformed(ActionEvent e)
			{
				LinkedList<DraftShape> list = new LinkedList<DraftShape>();
				for (Iterator i = m_Document.getSelection().iterator(); i.hasNext();)
				{
					DraftShape s = (DraftShape) i.next();
					list.add(s);
				}
				for (DraftShape s : list)
				{
					ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent(s);
					DraftShape prev = null;
					DraftShape prevprev = null;
					// Tracks the two siblings before s; inserting after the one two back places s
					// directly before its previous sibling.
					for (DraftShape s2 : parent)
					{
						if (s2 == s)
							break;
						prevprev = prev;
						prev = s2;
					}
					// A shape that is first in its group has no previous sibling and is left where
					// it is.
					if (prev != null)
					{
						parent.remove(s);
						// Example: A,B,C with C selected gives prev B and prevprev A, so C goes
						// after A, giving B... that is, A,C,B. With B selected, prevprev is null
						// and B is re-added at the end used by send-to-back.
						if (prevprev != null)
							parent.insertAfter(s, prevprev);
						else
							parent.add(s, true);
					}
				}
				m_Document.markDirty(name);
			}
		};
	}

	protected ArrangeAction(String name, tallaVanDocument document)
	{
		super(name);
		m_Document = document;
		// Enabled state is refreshed only through stateChanged, so it first tracks the selection
		// on the next selection change.
		m_Document.getSelection().addChangeListener(this);
	}
	
	public void stateChanged(ChangeEvent e)
	{
		setEnabled(m_Document.getSelection().size() > 0);
	}
}
