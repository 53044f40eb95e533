/*
 * Base for snap commands. On each mouse event it converts the pointer to world coordinates, lets
 * the subclass's snapIt move the point and choose an icon, applies the solver's XY lock, and
 * submits the result to the solver as an argument of type 1. The last snapped point and its icon
 * are kept so that paintFeedback can draw the icon there while the mouse is in the view.
 */
package tallaVan.commands;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftArgument;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

public abstract class SnapCommand extends PickShapesCommand
{
  public static ColoredImage m_DefaultSnapIcon = new ColoredImage(Icons.class.getResourceAsStream("snap2.gif"));
  public static ColoredImage m_SnapIconI = new ColoredImage(Icons.class.getResourceAsStream("snapI.gif"));
  public static ColoredImage m_SnapIconV = new ColoredImage(Icons.class.getResourceAsStream("snapV.gif"));
  public static ColoredImage m_SnapIconA = new ColoredImage(Icons.class.getResourceAsStream("snapA.gif"));
  public static ColoredImage m_SnapIconC = new ColoredImage(Icons.class.getResourceAsStream("snapC.gif"));
  public static ColoredImage m_SnapIconQ = new ColoredImage(Icons.class.getResourceAsStream("snapQ.gif"));
  public static ColoredImage m_SnapIconM = new ColoredImage(Icons.class.getResourceAsStream("snapM.gif"));
  protected Point2d snapPoint;
  ColoredImage m_SnapIcon = m_DefaultSnapIcon;

  public SnapCommand(tallaVanDocument document, String name, String icon)
  {
    super(document, name, icon);
  }

  /**
   * Repaints only when a snap point was showing, then forgets that point.
   */
  @Override
  public void clearFeedback()
  {
    super.clearFeedback();

    if (snapPoint != null)
    {
      snapPoint = null;
      updateFeedback();
    }
  }

  @Override
  public void init()
  {
    super.init();
    snapPoint = null;
  }

  protected Point2d defaultPoint(MouseEvent e)
  {
    return m_Solver.applyLockXY(e, toWorldPoint(e));
  }
  
  @Override
  protected void handleMouse(MouseEvent mouseEvent, boolean tentative)
  {
    // Argument changes are bracketed by begin and end calls on the solver. icon is a one-element
    // array so snapIt can hand back its chosen image; it starts as the default icon.
    m_Solver.beginChangeArguments();
    Point2d point = toWorldPoint(mouseEvent);
    ColoredImage[] icon = { m_DefaultSnapIcon };
    point = snapIt(point, mouseEvent, icon);
    m_SnapIcon = icon[0];

    // The lock applies after snapping, so it constrains the snapped point rather than the raw one.
    point = m_Solver.applyLockXY(mouseEvent, point);
    
    snapPoint = point;
    addArg(new DraftArgument("", this, 1, snapPoint, mouseEvent.getModifiers(), tentative));
    // A committed point clears the feedback marker, while a tentative one keeps it for painting.
    if (!tentative)
      clearFeedback();
    m_Solver.endChangeArguments();
  }

  /**
   * Matches the type given to each DraftArgument in handleMouse.
   */
  @Override
  public int getArgType()
  {
    return 1;
  }

  @Override
  public void paintFeedback(Graphics2D g, DocumentView view)
  {
    super.paintFeedback(g, view);
    // Centres the icon on the snap point by offsetting it by half its width and height.
    if (view.hasMouse() && (snapPoint != null))
      DocumentView.paintIcon(g, view, snapPoint, m_SnapIcon.getImage(), -m_SnapIcon.getImage().getWidth() / 2, -m_SnapIcon.getImage().getHeight() / 2);
  }
}
