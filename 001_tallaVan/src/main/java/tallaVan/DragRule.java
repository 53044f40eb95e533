/*
 * Translates the selected shapes by the vector from m_Start to the point given as this rule's one
 * argument. setStartPoint sets that start and the solver's last point, and getArgs reads the end
 * point into m_To. solve does the move only on the final, non-tentative pass, and paint previews
 * the selection, translated by the same vector, once the rule is complete.
 */
package tallaVan;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.util.LinkedList;

/**
 * Moves the selection by the distance from the start point to the point given; with the option
 * "move" off it moves copies instead. Shift locks the move to horizontal or vertical.
 */
public class DragRule extends DraftRule
{
  private Point2d m_Start = new Point2d(), m_To;

  public DragRule(tallaVanDocument document)
  {
    m_Document = document;
    addArgument("point to move to", 1);
  }

  @Override
  public void init()
  {
    super.init();
    getOption("move", this);
  }

  public void setStartPoint(Point2d p)
  {
    m_Start = p;
    m_Document.m_RuleSolver.setLastPoint(p);
  }

  @Override
  public Point2d applyLockXY(InputEvent e, Point2d p)
  {
    if (!e.isShiftDown())
      return null;
    // The lock keeps the larger offset: start (0,0) and p (5,2) give (5,0), while p (1,4) gives
    // (0,4).
    return Math.abs(p.x - m_Start.x) > Math.abs(p.y - m_Start.y) ? new Point2d(p.x, m_Start.y) : new Point2d(m_Start.x, p.y);
  }

  @Override
  protected void getArgs()
  {
    m_To = (Point2d) value(0);
  }

  private Transform2d getTransform()
  {
    return Transform2d.getTranslateInstance(m_To.x - m_Start.x, m_To.y - m_Start.y);
  }

  @Override
  public void solve(boolean tentative)
  {
    if (tentative)
      return;
    boolean move = getOption("move", this);
    // The loop runs over a copy of the selection, because copies are inserted into the shape tree
    // while it runs.
    for (DraftShape s : new LinkedList<DraftShape>(m_Document.getSelection()))
    {
      if (!move)
      {
        DraftShape c = s;
        // In copy mode the clone is deselected and inserted right after the original in the
        // original's parent, and the clone is what gets moved, so the original stays put.
        s = (DraftShape) s.clone();
        s.select(false);
        ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent(c);
        parent.insertAfter(s, c);
      }
      s.transform(getTransform(), TransformMode.POSITION_ONLY, true, false);
    }
    m_Document.markDirty(move ? "Move" : "Copy");
  }

  @Override
  public void paint(Graphics2D g, DocumentView view)
  {
    if (m_Complete)
      paintShapes(g, view, m_Document.getSelection(), getTransform());
  }
}
