/*
 * Moves one handle of a shape; initStretch must set the shape and handle index before solve. solve
 * copies the handle array, replaces the chosen entry, and applies it to a clone kept as preview
 * when tentative, or to the shape itself when final, marking the document dirty. paint draws only
 * the preview.
 */
package tallaVan;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.e2.DraftShape;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Collections;

/** Moves one handle of a shape (DraftShape.getHandles/setHandles) to the point given. */
public class StretchHandleRule extends DraftRule
{
  private DraftShape m_Shape, m_Preview;
  private int m_Handle;
  private Point2d m_To;

  public StretchHandleRule(tallaVanDocument document)
  {
    m_Document = document;
    addArgument("new position of the handle", 1);
  }

  public void initStretch(DraftShape shape, int handle)
  {
    m_Shape = shape;
    m_Handle = handle;
  }

  @Override
  protected void getArgs()
  {
    m_To = (Point2d) value(0);
  }

  @Override
  public void solve(boolean tentative)
  {
    DraftShape s = tentative ? (DraftShape) m_Shape.clone() : m_Shape;
    // Replacing the entry in a copy keeps the write off the array the shape returned.
    Point2d[] handles = m_Shape.getHandles(m_Document.getCoordinateSystem()).clone();
    // m_Handle indexes this array and must be in range.
    handles[m_Handle] = m_To;
    s.setHandles(handles, m_Handle);
    // A final solve clears the preview so nothing stale is painted.
    m_Preview = tentative ? s : null;
    if (!tentative)
      m_Document.markDirty("Stretch " + s.getName());
  }

  @Override
  public void paint(Graphics2D g, DocumentView view)
  {
    // The preview already has the new geometry, so it is painted with the identity transform.
    if (m_Complete && m_Preview != null)
      paintShapes(g, view, Collections.singletonList(m_Preview), new AffineTransform());
  }
}
