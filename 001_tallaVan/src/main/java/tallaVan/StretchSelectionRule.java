package tallaVan;

import jApp.Point2d;

import tallaVan.commands.SelectionCommand;
import tallaVan.commands.SelectionCommand.HandleType;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

/**
 * Scales the selection about the handle opposite the dragged one (its reflection through the box
 * centre): corners scale both ways, side handles one way; the centre handle moves the selection.
 */
public class StretchSelectionRule extends SelectionBoxRule
{
  public StretchSelectionRule(tallaVanDocument document)
  {
    super(document, "Stretch");
  }

  @Override
  protected AffineTransform getUCSTransform(Object value)
  {
    Point2d c = handleLocation(HandleType.CENTER), h = handleLocation(m_Handle), p = (Point2d) value;
    if (m_Handle == HandleType.CENTER)
      return AffineTransform.getTranslateInstance(p.x - h.x, p.y - h.y);
    Point2d o = new Point2d(2 * c.x - h.x, 2 * c.y - h.y);
    double sx = Math.abs(h.x - o.x) > 1e-9 ? (p.x - o.x) / (h.x - o.x) : 1;
    double sy = Math.abs(h.y - o.y) > 1e-9 ? (p.y - o.y) / (h.y - o.y) : 1;
    AffineTransform t = AffineTransform.getTranslateInstance(o.x, o.y);
    t.scale(sx, sy);
    t.translate(-o.x, -o.y);
    return t;
  }

  @Override
  protected void paintIcon(HandleType handle, Point2d pos, Graphics2D g, AffineTransform t)
  {
    SelectionCommand.paintStretchIcon(handle, pos, g, t);
  }
}
