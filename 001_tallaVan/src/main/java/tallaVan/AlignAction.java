/*
 * Aligns each selected shape to an edge or centre line of the selection's combined bounding box,
 * measured in the user coordinate system. Extents are taken through the document's to-UCS
 * transform. Each shape gets its shift in UCS, is mapped back to world coordinates and is moved by
 * position only. The action is enabled only while more than one shape is selected.
 */
package tallaVan;

import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.TransformMode;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlignAction extends AbstractAction implements ChangeListener
{
	private tallaVanDocument m_Document;
	private String m_Name;

	public enum AlignType
	{
		LEFT,
		H_CENTER,
		RIGHT,
		TOP,
		V_CENTER,
		BOTTOM,
	};
	private AlignType m_AlignType;

	public AlignAction(String name, AlignType t, tallaVanDocument d)
	{
		super(name);
		m_Document = d;
		m_Name = name;
		m_AlignType = t;
		m_Document.getSelection().addChangeListener(this);
	}

	public void actionPerformed(ActionEvent e)
	{
		Transform2d tf = m_Document.getCoordinateSystem().getToUCSTransform();
		// Starts empty and grows by union. This first pass must finish before any shape moves, so
		// that every offset is measured against the same box.
		Rectangle2d er = new Rectangle2d();

		for (Iterator i = m_Document.getSelection().iterator(); i.hasNext();)
		{
			DraftShape s = (DraftShape) i.next();
			System.out.println(er);
			er = er.union(s.getExtents(tf, false));
		}

		for (Iterator i = m_Document.getSelection().iterator(); i.hasNext();)
		{
			DraftShape s = (DraftShape) i.next();
			// The transform is built as to-UCS, then the alignment shift, then to-WCS. This
			// applies the shift along the UCS axes even when the UCS is rotated.
			Transform2d t = new Transform2d(m_Document.getCoordinateSystem().getToUCSTransform());
			Rectangle2d sr = s.getExtents(tf, false);

			switch (m_AlignType)
			{
				case LEFT:
					t.preConcatenate(Transform2d.getTranslateInstance(er.x1 - sr.x1, 0.0));
					break;
				case H_CENTER:
					// Example: a box with x from 0 to 10 and a shape with x from 2 to 4 give a
					// shift of 5 - 3 = 2, which puts the shape's centre at 5.
					t.preConcatenate(Transform2d.getTranslateInstance((er.x2 + er.x1) / 2.0 - (sr.x2 + sr.x1) / 2.0, 0));
					break;
				case RIGHT:
					t.preConcatenate(Transform2d.getTranslateInstance(er.x2 - sr.x2, 0.0));
					break;
				case BOTTOM:
					t.preConcatenate(Transform2d.getTranslateInstance(0.0, er.y1 - sr.y1));
					break;
				case V_CENTER:
					t.preConcatenate(Transform2d.getTranslateInstance(0.0, (er.y2 + er.y1) / 2.0 - (sr.y2 + sr.y1) / 2.0));
					break;
				case TOP:
					t.preConcatenate(Transform2d.getTranslateInstance(0.0, er.y2 - sr.y2));
					break;
			}
			t.preConcatenate(m_Document.getCoordinateSystem().getToWCSTransform());
			s.transform(t, TransformMode.POSITION_ONLY, true, false);
		}
		// Runs once after all shapes have moved, labelling the change with the action's name.
		m_Document.markDirty("Align " + m_Name);
	}

	public void stateChanged(ChangeEvent e)
	{
		setEnabled(m_Document.getSelection().size() > 1);
	}
}
