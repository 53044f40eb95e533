/*
 * Rotation tool on top of SelectionBoxRule: it supplies the UCS rotation about the box centre and
 * the rotation icon, and also accepts a kind 7 argument so a typed angle can stand in for the
 * dragged point.
 */
package tallaVan;

import jApp.Point2d;

import tallaVan.commands.SelectionCommand;
import tallaVan.commands.SelectionCommand.HandleType;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/** Turns the selection about the centre of its box: by the angle the handle is dragged through, or a typed angle. */
public class RotateSelectionRule extends SelectionBoxRule
{
  public RotateSelectionRule(tallaVanDocument document)
  {
    super(document, "Rotate");
  }

  @Override
  protected boolean accepts(DraftArgument formal, DraftArgument actual)
  {
    // Kind 7 is what the 'A' key of the numeric entry produces.
    return super.accepts(formal, actual) || actual.getKind() == 7;
  }

  @Override
  protected AffineTransform getUCSTransform(Object value)
  {
    Point2d c = handleLocation(HandleType.CENTER), h = handleLocation(m_Handle);
    double a;
    if (value instanceof Point2d)
    {
      Point2d p = (Point2d) value;
      // The angle between centre-to-handle and centre-to-point; centre (0,0), handle (1,0), point
      // (0,1) gives π/2, a quarter turn counterclockwise.
      a = Math.atan2(p.y - c.y, p.x - c.x) - Math.atan2(h.y - c.y, h.x - c.x);
    }
    else
      a = (Double) value;
    return AffineTransform.getRotateInstance(a, c.x, c.y);
  }

  @Override
  protected void paintIcon(HandleType handle, Point2d pos, Graphics2D g, AffineTransform t)
  {
    SelectionCommand.paintRotationIcon(handle, pos, g, t);
  }
}
