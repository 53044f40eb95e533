/*
 * Base for tools that drag a handle of the selection box, taking one point argument.
 * setStretchHandle must run first to choose the handle and make its world position the solver's
 * last point. getArgs builds a world transform around the subclass's UCS transform; solve moves
 * the box handle and, once final, applies that transform to every selected shape and marks the
 * document dirty. paint previews the moved selection with the subclass's icon.
 */
package tallaVan;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.commands.SelectionCommand.HandleType;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;

/**
 * Base of the rules that drag a handle of the selection box (SelectionInfo, in UCS) to the point
 * given and transform the whole selection accordingly.
 */
public abstract class SelectionBoxRule extends DraftRule
{
  protected HandleType m_Handle;
  private String m_UndoName;
  private Point2d m_To;
  /**
   * Built in getArgs; solve applies it and paint previews it.
   */
  private Transform2d m_Transform;

  protected SelectionBoxRule(tallaVanDocument document, String undoName)
  {
    m_Document = document;
    m_UndoName = undoName;
    addArgument("new position of the handle", 1);
  }

  public void setStretchHandle(HandleType handle)
  {
    m_Handle = handle;
    // Making the handle the last point lets relative '@' X and Y entries count from the handle.
    m_Document.m_RuleSolver.setLastPoint(m_Document.getCoordinateSystem().toWCS(handleLocation(handle)));
  }

  protected Point2d handleLocation(HandleType handle)
  {
    return m_Document.m_SelectionInfo.getHandleLocation(handle);
  }

  /** the transform in UCS for the value given (a UCS point, or a number) */
  protected abstract AffineTransform getUCSTransform(Object value);

  protected abstract void paintIcon(HandleType handle, Point2d pos, Graphics2D g, AffineTransform t);

  @Override
  protected void getArgs()
  {
    CoordinateSystem cs = m_Document.getCoordinateSystem();
    Object v = value(0);
    // m_To stays null for a typed number, so solve and paint then skip the handle move and icon.
    m_To = v instanceof Point2d ? (Point2d) v : null;
    m_Transform = new Transform2d(cs.getToUCSTransform());
    // The subclass works in UCS, so a point is converted before it sees it; a number goes through
    // as is.
    m_Transform.preConcatenate(getUCSTransform(m_To != null ? cs.toUCS(m_To) : v));
    m_Transform.preConcatenate(cs.getToWCSTransform());
  }

  @Override
  public void solve(boolean tentative)
  {
    // The box handle follows even tentative values, so it tracks the mouse.
    if (m_To != null)
      m_Document.m_SelectionInfo.setHandleLocation(m_Handle, m_Document.getCoordinateSystem().toUCS(m_To));
    if (tentative)
      return;
    // The loop runs over a copy of the selection, not the live collection.
    for (DraftShape s : new LinkedList<DraftShape>(m_Document.getSelection()))
      s.transform(m_Transform, TransformMode.NORMAL, true, false);
    m_Document.markDirty(m_UndoName);
  }

  @Override
  public void paint(Graphics2D g, DocumentView view)
  {
    // Nothing is drawn until match has found a value, as m_Transform is unset before that.
    if (!m_Complete)
      return;
    paintShapes(g, view, m_Document.getSelection(), m_Transform);
    if (m_To != null)
      paintIcon(m_Handle, m_To, g, view.getViewTransform());
  }
}
