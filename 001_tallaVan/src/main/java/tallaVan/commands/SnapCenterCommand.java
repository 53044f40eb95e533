/*
 * Snap mode that moves the pointer to the centre of the shape under the mouse, and leaves it
 * unchanged when no shape is picked.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.tallaVanDocument;

import java.awt.event.MouseEvent;
import java.util.LinkedList;

public class SnapCenterCommand extends SnapCommand
{

  public SnapCenterCommand(tallaVanDocument document)
  {
    super(document, "Snap to Center", "snapCenter");
  }

  @Override
  public String getGuideText()
  {
    return "click shape to snap to center of";
  }

  /**
   * Collects into list, recursing through groups, every leaf shape whose extents intersect those
   * of s, excluding s itself; returns the same list that was passed in.
   */
  public LinkedList<DraftShape> findIntersectingShapes(LinkedList<DraftShape> list, DraftShape s, DraftShape shape)
  {
    if (shape instanceof ShapeGroup)
      for (DraftShape child : (ShapeGroup) shape)
        findIntersectingShapes(list, s, child);
    else if (shape.intersectsExtents(s) && (shape != s))
      list.add(shape);

    return list;
  }

  @Override
  protected Point2d snapIt(Point2d point, double limit, MouseEvent mouseEvent, ColoredImage[] icon)
  {
    DraftShape shape = pickShapes(mouseEvent);

    if (shape != null)
    {
      CoordinateSystem ucs = m_Document.getCoordinateSystem();
      boolean selected = ((tallaVanDocument) getDocument()).getSelection().contains(shape);
      // snapToPoint works in UCS, so the point goes in through toUCS and the result comes back
      // through toWCS; the shape's selected state is passed along, and icon lets it choose the
      // feedback image.
      return ucs.toWCS(shape.snapToPoint(SnapMode.SNAP_TO_CENTER, ucs.toUCS(point), ucs, selected, icon));
    }
    else
      return point;
  }
}
