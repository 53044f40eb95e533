/*
 * Selection tool for the drawing document: it tracks the current selection, draws handles for it
 * and turns clicks on those handles into actions on the document's rule solver. A single click
 * shows the handles of each shape, while a double or triple click switches to stretch or rotate
 * mode. In those modes selectionChanged computes the union extents of all selected shapes in UCS
 * and stores a set of box handles in the shared m_Document.m_SelectionInfo. paintHandles draws
 * either kind of handle and registers each one with the hit detector, which passes the picked
 * object and handle back to handleClicked. selectionChanged runs on every mouse press and, between
 * init and terminate, on every selection change event.
 */
package tallaVan.commands;

import jApp.AbstractSelectionCommand;
import jApp.Command;
import jApp.Document;
import jApp.DocumentView;
import jApp.HitDetector;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Selection;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.DraftCommand;
import tallaVan.RuleSet;
import tallaVan.ShapeSelection;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.ChangeEvent;

public class SelectionCommand extends AbstractSelectionCommand<tallaVanDocument>
{
  /**
   * Mutable position of one selection-box handle, held in UCS coordinates as computed from the
   * extents; painting converts it to WCS.
   */
  public static class Handle
  {
    public Handle(Point2d position)
    {
      m_Position = position;
    }

    public void setLocation(Point2d p)
    {
      m_Position = p;
    }

    Point2d m_Position;
  }


  /**
   * Every constant has a row in SelectionInfo's coefficient table, so getHandleLocation can place
   * any of them.
   */
  public static enum HandleType
  {
    CENTER,
    LEFT, RIGHT, TOP, BOTTOM,
    LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM,
    START_ANGLE, ARC_ANGLE
  }
  
  /**
   * Selection-box state kept on the document: the UCS extents and the handles built from them; the
   * coefficient table is static and shared by all instances.
   */
  public static class SelectionInfo
  {
    /**
     * Blends the extents' corners with the type's four coefficients: x = x1*c0 + x2*c1, y = y1*c2
     * + y2*c3. For extents x 0..10 and y 0..20, LEFT_TOP (1,0,0,1) gives (0, 20) and START_ANGLE
     * (0.25,0.75,0.5,0.5) gives (7.5, 10). m_Extents must be non-null.
     */
    public Point2d getHandleLocation(HandleType handleType)
    {
      Rectangle2d e = m_Extents;
      double[] c = m_HandleCoeffs.get(handleType);
      return new Point2d(e.x1 * c[0] + e.x2 * c[1], e.y1 * c[2] + e.y2 * c[3]);  
    }

    /**
     * Moves an existing handle; a type with no handle in the map is ignored rather than added.
     */
    public void setHandleLocation(HandleType handleType, Point2d p)
    {
      Handle h = m_Handles.get(handleType);
      if (h != null)
        h.setLocation(p);
    }
    
    public Rectangle2d m_Extents;
    public HandleType m_Handle;
    /**
     * Insertion order is kept, so handles are painted and hit-tested in the order addHandle put
     * them in.
     */
    LinkedHashMap<HandleType, Handle> m_Handles = new LinkedHashMap<>();
    private static Hashtable<HandleType, double[]> m_HandleCoeffs;
    
    /**
     * Fills one four-coefficient row for each of the eleven HandleType constants.
     */
    static
    {
      m_HandleCoeffs = new Hashtable<>();
      initCoeffs(HandleType.START_ANGLE, 0.25, 0.75, 0.5, 0.5);
      initCoeffs(HandleType.ARC_ANGLE, 0.25, 0.75, 0.5, 0.5);
      initCoeffs(HandleType.LEFT_TOP, 1, 0, 0, 1);
      initCoeffs(HandleType.LEFT_BOTTOM, 1, 0, 1, 0);
      initCoeffs(HandleType.RIGHT_TOP, 0, 1, 0, 1);
      initCoeffs(HandleType.RIGHT_BOTTOM, 0, 1, 1, 0);
      initCoeffs(HandleType.CENTER, 0.5, 0.5, 0.5, 0.5);
      initCoeffs(HandleType.LEFT, 1, 0, 0.5, 0.5);
      initCoeffs(HandleType.RIGHT, 0, 1, 0.5, 0.5);
      initCoeffs(HandleType.TOP, 0.5, 0.5, 0, 1);
      initCoeffs(HandleType.BOTTOM, 0.5, 0.5, 1, 0);
    }

    /**
     * Rejects rows that do not have exactly four values, since getHandleLocation reads c[0] to
     * c[3].
     */
    private static void initCoeffs(HandleType type, double... coeffs)
    {
      if (coeffs.length != 4)
        throw new IllegalArgumentException();
      m_HandleCoeffs.put(type, coeffs);
    }
  }
  
  /**
   * Set from the click count in selectionChanged; at most one is true, because a count cannot be
   * both 2 and 3.
   */
  public boolean m_InStretchMode, m_InRotateMode;

  public boolean inStretchMode()
  {
    return m_InStretchMode;
  }

  public boolean inRotateMode()
  {
    return m_InRotateMode;
  }

  /**
   * Creates a handle at the type's current position within the extents; callers run it only after
   * m_Extents has been set non-null.
   */
  private void addHandle(HandleType type)
  {
    m_Document.m_SelectionInfo.m_Handles.put(type, new Handle(m_Document.m_SelectionInfo.getHandleLocation(type)));
  }
  
  public void selectionChanged()
  {
    // A double click selects stretch mode and a triple click selects rotate mode; any other count
    // leaves both off, so the handles of each shape are drawn instead.
    m_InStretchMode = (getClickCount() == 2);
    m_InRotateMode = (getClickCount() == 3);
    
    Selection selection = getSelection();
    Rectangle2d exts = null;
    // Extents are measured through the to-UCS transform, so the box and its handles are in UCS and
    // must go through toWCS before painting.
    Transform2d tf = ((tallaVanDocument) getDocument()).getCoordinateSystem().getToUCSTransform();
    for (Object obj : selection)
    {
      DraftShape shape = (DraftShape) obj;
      Rectangle2d e = shape.getExtents(tf, false);
      // The first shape seeds the box and each later one widens it by union; with an empty
      // selection exts stays null.
      if (exts == null)
        exts = e;
      else
        exts = exts.union(e);
    }
    
    m_Document.m_SelectionInfo.m_Extents = exts;
    // Null extents leave the handle map as it was, but paintSelectionHandles draws nothing while
    // the extents are null.
    if (m_Document.m_SelectionInfo.m_Extents != null)
    {
      // Both modes rebuild the same nine box handles; START_ANGLE and ARC_ANGLE are not added
      // here, although rotation icons exist for them.
      if (inRotateMode())
      {
        m_Document.m_SelectionInfo.m_Handles.clear();
        addHandle(HandleType.LEFT_TOP);
        addHandle(HandleType.LEFT_BOTTOM);
        addHandle(HandleType.RIGHT_TOP);
        addHandle(HandleType.RIGHT_BOTTOM);
        addHandle(HandleType.LEFT);
        addHandle(HandleType.RIGHT);
        addHandle(HandleType.TOP);
        addHandle(HandleType.BOTTOM);
        addHandle(HandleType.CENTER);
      }
      if (inStretchMode())
      {
        m_Document.m_SelectionInfo.m_Handles.clear();
        addHandle(HandleType.LEFT_TOP);
        addHandle(HandleType.LEFT_BOTTOM);
        addHandle(HandleType.RIGHT_TOP);
        addHandle(HandleType.RIGHT_BOTTOM);
        addHandle(HandleType.LEFT);
        addHandle(HandleType.RIGHT);
        addHandle(HandleType.TOP);
        addHandle(HandleType.BOTTOM);
        addHandle(HandleType.CENTER);
      }
    }
  }

  /**
   * Draws an image centred on pos at a fixed screen size. The steps apply in this order: shift the
   * image centre to the origin, scale by s, move to pos, then apply the view transform. s = 0.5 /
   * t.getScaleX() cancels the zoom, so with a view scale of 4, s is 0.125 and the image appears at
   * half its pixel size.
   */
  private static void paintIcon(ColoredImage cimage, Point2d pos, Graphics2D g2, AffineTransform t)
  {
    BufferedImage image = cimage.getImage();
    AffineTransform tm = new AffineTransform();
    double s = 0.5 / t.getScaleX();

    // Halves use integer division, so a 15-pixel-wide image shifts by 7.
    tm.preConcatenate(AffineTransform.getTranslateInstance(-image.getWidth()/2, -image.getHeight()/2));
    tm.preConcatenate(AffineTransform.getScaleInstance(s, s));
    tm.preConcatenate(AffineTransform.getTranslateInstance(pos.x, pos.y));
    tm.preConcatenate(t);
    
    g2.drawImage(image, tm, null);
  }
  
  private static BasicStroke m_Plain = new BasicStroke(0, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f, new float[]{2, 2}, 0.0f);

  /**
   * Keeps the inherited box-select stroke but draws it in the shared foreground colour.
   */
  @Override
  protected void setBoxSelectLineStyle(Graphics2D g)
  {
    super.setBoxSelectLineStyle(g);
    g.setColor(ColoredImage.getForeground());
  }

  public SelectionCommand(tallaVanDocument document)
  {
    super(document, "Select");
  }

  public SelectionCommand(tallaVanDocument document, String name, Icon icon)
  {
    super(document, name, icon);
  }
 
  /**
   * Loads an image resource located relative to the Icons class and files it under the handle
   * type.
   */
  private static void initIcon(LinkedHashMap<HandleType, ColoredImage> collection, HandleType type, String name)
  {
    Point2d hotSpot = new Point2d();
    ColoredImage icon = new ColoredImage(Icons.class.getResourceAsStream(name));
    collection.put(type, icon);
  }
  
  /**
   * The stretch icons cover the nine handles that selectionChanged builds; the rotation icons also
   * cover START_ANGLE and ARC_ANGLE.
   */
  private static LinkedHashMap<HandleType, ColoredImage> m_RotationIcons, m_StretchIcons;

  static
  {
    m_StretchIcons = new LinkedHashMap<>();
    initIcon(m_StretchIcons, HandleType.CENTER, "stretch_handle_center.png");
    initIcon(m_StretchIcons, HandleType.LEFT, "stretch_handle_left.png");
    initIcon(m_StretchIcons, HandleType.RIGHT, "stretch_handle_right.png");
    initIcon(m_StretchIcons, HandleType.TOP, "stretch_handle_top.png");
    initIcon(m_StretchIcons, HandleType.BOTTOM, "stretch_handle_bottom.png");
    initIcon(m_StretchIcons, HandleType.LEFT_TOP, "stretch_handle_left_top.png");
    initIcon(m_StretchIcons, HandleType.LEFT_BOTTOM, "stretch_handle_left_bottom.png");
    initIcon(m_StretchIcons, HandleType.RIGHT_BOTTOM, "stretch_handle_right_bottom.png");
    initIcon(m_StretchIcons, HandleType.RIGHT_TOP, "stretch_handle_right_top.png");

    m_RotationIcons = new LinkedHashMap<>();
    initIcon(m_RotationIcons, HandleType.CENTER, "rotation_handle_center.png");
    initIcon(m_RotationIcons, HandleType.START_ANGLE, "rotation_handle_start.png");
    initIcon(m_RotationIcons, HandleType.ARC_ANGLE, "rotation_handle_arc.png");
    initIcon(m_RotationIcons, HandleType.LEFT_TOP, "rotation_handle_left_top.png");
    initIcon(m_RotationIcons, HandleType.RIGHT_TOP, "rotation_handle_right_top.png");
    initIcon(m_RotationIcons, HandleType.LEFT_BOTTOM, "rotation_handle_left_bottom.png");
    initIcon(m_RotationIcons, HandleType.RIGHT_BOTTOM, "rotation_handle_right_bottom.png");
    initIcon(m_RotationIcons, HandleType.LEFT, "rotation_handle_left.png");
    initIcon(m_RotationIcons, HandleType.RIGHT, "rotation_handle_right.png");
    initIcon(m_RotationIcons, HandleType.TOP, "rotation_handle_top.png");
    initIcon(m_RotationIcons, HandleType.BOTTOM, "rotation_handle_bottom.png");
  }

  private boolean m_Duplicate;

  /**
   * Resets the duplicate flag and subscribes to selection changes, so stateChanged recomputes the
   * box whenever the selection is edited; terminate removes the subscription.
   */
  @Override
  public void init()
  {
    super.init();
    m_Duplicate = false;
    m_Document.getSelection().addChangeListener(this);
  }
  
  @Override
  public void terminate()
  {
    m_Document.getSelection().removeChangeListener(this);
  }
  
  /**
   * Lets picking reach only shapes whose layer is both unlocked and visible.
   */
  protected Iterable<? extends Selectable> getIterator()
  {
    return (new PickIterator((tallaVanDocument) getDocument(), 1) 
    {
      @Override
      public boolean isPickable(Layer shapeLayer)
      {
        return !(shapeLayer.isLocked() || !shapeLayer.isVisible());
      }
    });
  }

  /**
   * For each handle of every selected shape on a visible, unlocked layer, fills a 7 by 7 square in
   * view space that starts 4 left of and above the point; shapes with no layer are included. Each
   * handle is registered with its index, which handleClicked later uses to look the handle up
   * again.
   */
  private void paintShapeHandles(Graphics2D g, Transform2d tm, HitDetector hitTest)
  {
    for (DraftShape shape : ((tallaVanDocument) getDocument()).getSelection())
    {
      if ((shape.getLayer() != null) && (shape.getLayer().isLocked() || !shape.getLayer().isVisible()))
        continue;
      
      Point2d[] handles = shape.getHandles(((tallaVanDocument) getDocument()).getCoordinateSystem());
      
      for (int i = 0; i < handles.length; i++)
      {
        Point2D p = tm.transform(handles[i].asPoint2D(), null);
        Rectangle2D r = new Rectangle2D.Double(p.getX() - 4, p.getY() - 4, 7, 7);
        g.setPaint(null);
        g.setColor(ColoredImage.getForeground());
        g.fill(r);
        if (hitTest != null)
          hitTest.hitDetect(shape, i);
      }
    }    
  }

  /**
   * Looks up the rotation image for the handle type and draws it centred on pos.
   */
  public static void paintRotationIcon(HandleType handle, Point2d pos, Graphics2D g2, AffineTransform t)
  {
    paintIcon(m_RotationIcons.get(handle), pos, g2, t);
  }

  /**
   * Looks up the stretch image for the handle type and draws it centred on pos.
   */
  public static void paintStretchIcon(HandleType handle, Point2d pos, Graphics2D g2, AffineTransform t)
  {
    paintIcon(m_StretchIcons.get(handle), pos, g2, t);
  }

  /**
   * Converts each stored UCS handle position to WCS and draws the icon for the current mode.
   * Handles are registered with a null object and their HandleType, which is how handleClicked
   * tells them apart from shape handles.
   */
  private void paintSelectionHandles(Graphics2D g, Transform2d tm, HitDetector hitTest)
  {
    if (m_Document.m_SelectionInfo.m_Extents != null)
    {
      for (HandleType handle : m_Document.m_SelectionInfo.m_Handles.keySet())
      {
        Point2d p = ((tallaVanDocument) getDocument()).getCoordinateSystem().toWCS(m_Document.m_SelectionInfo.m_Handles.get(handle).m_Position);
        if (inRotateMode())
          paintRotationIcon(handle, p, g, tm);
        if (inStretchMode())
          paintStretchIcon(handle, p, g, tm);
        if (hitTest != null)
          hitTest.hitDetect(null, handle);
      }
    }
  }
  
  /**
   * Normal mode shows the handles of each shape; stretch or rotate mode shows the selection-box
   * handles.
   */
  protected void paintHandles(Graphics2D g, Transform2d tm, HitDetector hitTest)
  {
    if (!inRotateMode() && !inStretchMode())
      paintShapeHandles(g, tm, hitTest);
    else
      paintSelectionHandles(g, tm, hitTest);
  }
 
  /**
   * The order sets the stacking: inherited painting first, then this command's feedback, then the
   * rule solver's overlay on top.
   */
  @Override
  public void paint(Graphics2D g, DocumentView view)
  {
    super.paint(g, view);
    paintFeedback(g, view);
    m_Document.m_RuleSolver.paint(g, view);
  }

  public void paintFeedback(Graphics2D g, DocumentView view)
  {

  }

  /**
   * Passes the double click to the picked shape; nothing happens when no shape is picked.
   */
  public void doubleClicked(MouseEvent e)
  {
    DraftShape shape = (DraftShape) getPickedObject();
    if (shape != null)
      shape.doubleClick((tallaVanDocument) getDocument(), e);
  }
    
  /**
   * Dispatches a click on a handle registered during painting. A non-null object is a shape, and
   * handle is then its Integer index; a null object means a selection-box handle given as a
   * HandleType.
   */
  protected void handleClicked(MouseEvent e, Object object, Object handle)
  {
    if (object != null)
    {
      // Re-reads the handle positions for the current coordinate system and takes the clicked one
      // by index.
      Point2d position = ((DraftShape) object).getHandles(m_Document.getCoordinateSystem())[(Integer) handle];

      // With the meta modifier held, the shape is not stretched; a drag starts from the handle
      // position instead, snapped to the grid first when the current command is a SnapGridCommand.
      if (e.isMetaDown())
      {
        if (m_Document.getCommand() instanceof SnapGridCommand)
          position = m_Document.getGrid().snap(position, m_Document.getCoordinateSystem().getScale());
          
        m_Document.m_RuleSolver.m_DragRule.setStartPoint(position);
        m_Document.m_RuleSolver.m_DragAction.onAction();
      }
      else
      {
        // Sets the solver's last point before the stretch. For a line it is the point before the
        // clicked one, with handle 0 wrapping to the last point: on a four-point line, handle 2
        // gives point 1 and handle 0 gives point 3. For arc, circle and ellipse shapes it is the
        // centre.
        if (object instanceof LineShape)
        {
          LineShape line = (LineShape) object;
          int i = (Integer) handle;
          if (i > 0)
            i--;
          else
            i = line.getPointCount() - 1;
          m_Document.m_RuleSolver.setLastPoint(line.getPoint(i)); 
        }
        
        if (object instanceof ArcShape)
        {
           ArcShape arc = (ArcShape) object;          
           m_Document.m_RuleSolver.setLastPoint(arc.getCenter());
        }
        
        if (object instanceof CircleShape)
        {
           CircleShape circle = (CircleShape) object;          
           m_Document.m_RuleSolver.setLastPoint(circle.getCenter());
        }

        if (object instanceof EllipseArcShape)
        {
          EllipseArcShape ellipseArc = (EllipseArcShape) object;          
          m_Document.m_RuleSolver.setLastPoint(ellipseArc.getCenter());
        }

        if (object instanceof EllipseShape)
        {
           EllipseShape ellipse = (EllipseShape) object;          
           m_Document.m_RuleSolver.setLastPoint(ellipse.getCenter());
        }

        // Every click without meta then starts a handle stretch on the shape, using the clicked
        // index.
        m_Document.m_RuleSolver.m_StretchHandleRule.initStretch((DraftShape) object, (Integer) handle);
        m_Document.m_RuleSolver.m_StretchHandleAction.onAction();
      }

      // Clears the active draft command's pressed state once the handle action has started.
      Command cmd = m_Document.getCommand();
      if (cmd instanceof DraftCommand)
        ((DraftCommand) cmd).clearMousePressedStatus();
    }
    else
    {
      // In rotate mode the centre handle does nothing; any other handle starts a selection
      // rotation using that handle.
      if (inRotateMode())
      {
        HandleType h = (HandleType) handle;        
        if (h != HandleType.CENTER)
        {
          m_Document.m_RuleSolver.m_RotateSelectionRule.setStretchHandle((HandleType) handle);
          m_Document.m_RuleSolver.m_RotateSelectionAction.onAction();
        }
      }

      // In stretch mode every handle, the centre included, starts a selection stretch.
      if (inStretchMode())
      {
        m_Document.m_RuleSolver.m_StretchSelectionRule.setStretchHandle((HandleType) handle);
        m_Document.m_RuleSolver.m_StretchSelectionAction.onAction();
      }
    }
  }

  /**
   * Starts the drag action, then records the press point, converted from view to world
   * coordinates, as the drag start.
   */
  protected void dragStart(MouseEvent e)
  {
    ((tallaVanDocument) getDocument()).m_RuleSolver.m_DragAction.onAction();
    Point2d p = getView().viewToWorld(e.getPoint());
    ((tallaVanDocument) getDocument()).m_RuleSolver.m_DragRule.setStartPoint(p);
  }

  protected void dragPerformed(MouseEvent e)
  {
  }

  protected void dragEnd(boolean succesful)
  {
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    // Feedback is refreshed after the inherited release handling has run.
    super.mouseReleased(e);
    updateFeedback();
  }
 
  /**
   * Rebuilds the context menu from scratch. Each selected shape adds its own items, and all of
   * them receive the same items table. A separator follows only when something is selected, then
   * the active rule set's items if there is one, then a fixed list of solver actions and menus in
   * separated groups.
   */
  protected void addItemsToRightClick(Document document, JPopupMenu popup)
  {
    tallaVanDocument doc = (tallaVanDocument) document;
    popup.removeAll();
    Hashtable items = new Hashtable(10);
    boolean anySelected = false;
    ShapeSelection selection = ((tallaVanDocument) getDocument()).getSelection();

    for (Iterator i = selection.listIterator(); i.hasNext();)
    {
      DraftShape shape = (DraftShape) i.next();
      shape.popuplateRightClickMenu((tallaVanDocument) getDocument(), popup, items);
      anySelected = true;
    }

    if (anySelected)
      popup.add(new JSeparator());
    
    RuleSet rs = doc.m_RuleSolver.getActiveRuleSet();
    if (rs != null)
      rs.addRightClickItems(popup);

    popup.add(new JMenuItem(doc.m_RuleSolver.m_DeleteAction));
    popup.add(new JSeparator());
    popup.add(doc.m_RuleSolver.m_AlignMenu);
    popup.add(doc.m_RuleSolver.m_ArrangeMenu);
    popup.add(new JSeparator());
    popup.add(new JMenuItem(doc.m_RuleSolver.m_ExplodeAction));
    popup.add(new JMenuItem(doc.m_RuleSolver.m_JoinAction));
    popup.add(new JSeparator());
    popup.add(new JMenuItem(doc.m_RuleSolver.m_GroupItemsAction));
    popup.add(new JMenuItem(doc.m_RuleSolver.m_UngroupItemsAction));
    popup.add(new JSeparator());    
    popup.add(new JMenuItem(doc.m_RuleSolver.m_MoveToCurrentLayerAction));
    popup.add(new JSeparator());    
    popup.add(new JMenuItem(doc.m_RuleSolver.m_EditGroupAction));
    popup.add(new JMenuItem(doc.m_RuleSolver.m_ExitGroupAction));
    popup.add(new JMenuItem(doc.m_RuleSolver.m_ExitAllGroupsAction));
   }
  
  @Override
  public void mousePressed(MouseEvent e)
  {
    // The selection box is recomputed after the inherited press handling, so the mode follows the
    // latest click count.
    super.mousePressed(e);
    selectionChanged();
  }

  /**
   * Called by the selection that init subscribed to; it keeps the box and handles in step with
   * edits to the selection.
   */
  @Override
  public void stateChanged(ChangeEvent e)
  {
    selectionChanged();
  }
}
