/*
 * Grid snap mode: snapIt replaces each given point by the grid's snap of it at the drawing scale.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.tallaVanDocument;

import java.awt.event.MouseEvent;

/** Snap to grid: every point lands on the current grid. */
public class SnapGridCommand extends SnapCommand
{
  public SnapGridCommand(tallaVanDocument document)
  {
    super(document, "Snap to Grid", "snapGrid");
  }

  @Override
  public String getGuideText()
  {
    return "click to give a grid point";
  }

  @Override
  protected Point2d snapIt(Point2d point, double limit, MouseEvent mouseEvent, ColoredImage[] icon)
  {
    // The pick limit and mouse event are not used, so the point is moved however far it lies from
    // the grid.
    return m_Document.getGrid().snap(point, m_Document.getCoordinateSystem().getScale());
  }
}
