package tallaVan.commands;

import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftArgument;
import tallaVan.DraftCommand;
import tallaVan.e2.DraftShape;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;

/** Base of the point tools: picks the shape under the mouse (pickShapes) and shows the shape picked. */
public abstract class PickShapesCommand extends DraftCommand
{
  /** pick radius in device pixels */
  protected static final int PICK_RADIUS = 4;
  private DraftShape m_Hover;

  public PickShapesCommand(tallaVanDocument document, String name, String iconName)
  {
    super(document, name, loadIcon(iconName));
  }

  private static ImageIcon loadIcon(String name)
  {
    URL url = Icons.clss.getResource(name + ".gif");
    return url != null ? new ImageIcon(url) : null;
  }

  @Override
  public void init()
  {
    super.init();
    m_Hover = null;
  }

  @Override
  public void clearFeedback()
  {
    super.clearFeedback();
    m_Hover = null;
  }

  protected Point2d toWorldPoint(MouseEvent e)
  {
    return getView(e).viewToWorld(e.getPoint());
  }

  protected void addArg(DraftArgument arg)
  {
    m_Solver.addArgument(arg);
  }

  /** the topmost shape under the mouse on an unlocked, visible layer, or null */
  protected DraftShape pickShapes(MouseEvent e)
  {
    HitDetector hd = new HitDetector(e.getPoint(), PICK_RADIUS, getView(e).getViewTransform());
    m_Hover = null;
    for (DraftShape s : new PickIterator(m_Document, 1))
    {
      s.paint(hd.getGraphics());
      if (hd.hitDetected())
        return m_Hover = s;
    }
    return null;
  }

  protected Point2d snapIt(Point2d point, MouseEvent e, ColoredImage[] icon)
  {
    double scale = Math.sqrt(Math.abs(getView(e).getViewTransform().getDeterminant()));
    return snapIt(point, PICK_RADIUS / scale, e, icon);
  }

  /** limit: the pick radius in world units; the default leaves the point as it is */
  protected Point2d snapIt(Point2d point, double limit, MouseEvent e, ColoredImage[] icon)
  {
    return point;
  }

  @Override
  public void paintFeedback(Graphics2D g, DocumentView view)
  {
    Shape outline = m_Hover != null ? m_Hover.getOutline() : null;
    if (outline != null)
    {
      g.setColor(ColoredImage.getForeground());
      g.draw(view.getViewTransform().createTransformedShape(outline));
    }
  }
}
