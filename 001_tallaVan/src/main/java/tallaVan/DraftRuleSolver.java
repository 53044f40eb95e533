/*
 * Holds a document's drafting state: the active RuleSet, the list of actual arguments that
 * DraftCommands fill and the active rules read, the remembered point tool, and the last and mouse
 * points. A command calls beginChangeArguments, then addArgument for each value, then
 * endChangeArguments, where the first matching rule solves; a final solve stores the last point
 * and calls cancel, which restores the idle set and the selection command. The selection editing
 * actions share one map of enabling tests, rerun on every selection or undo change.
 */
package tallaVan;

import jApp.Command;
import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.commands.SnapCommand;
import tallaVan.e2.DraftShape;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.geom.GeneralPath;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Owns the tools (rule sets), the active one and the actual arguments the commands give, and the
 * editing actions of the selection. Commands add arguments between beginChangeArguments and
 * endChangeArguments; the active rules then solve, tentatively on a mouse move and for real on a
 * click, after which the selection tool gets back control.
 */
public class DraftRuleSolver
{
  public AlignAction m_AlignLeftAction, m_AlignHCenterAction, m_AlignRightAction, m_AlignTopAction, m_AlignVCenterAction, m_AlignBottomAction;
  public AbstractAction m_SendToBackAction, m_SendBackwardAction, m_SendForwardAction, m_SendToFrontAction;
  public Action m_MoveToCurrentLayerAction, m_ExplodeAction, m_JoinAction, m_GroupItemsAction, m_UngroupItemsAction,
      m_EditGroupAction, m_ExitGroupAction, m_ExitAllGroupsAction, m_DeleteAction, m_HatchAction;
  public JMenu m_AlignMenu = new JMenu("Align"), m_ArrangeMenu = new JMenu("Arrange");

  public DragRule m_DragRule;
  public StretchHandleRule m_StretchHandleRule;
  public RotateSelectionRule m_RotateSelectionRule;
  public StretchSelectionRule m_StretchSelectionRule;
  /**
   * Each of these tools holds just the rule kept in the matching field above.
   */
  public RuleSet m_DragAction, m_StretchHandleAction, m_RotateSelectionAction, m_StretchSelectionAction;
  public NumericEntryHandler m_NumericEntryHandler;

  private tallaVanDocument m_Document;
  /** the set active while no tool runs: the selection tool, no rules */
  private RuleSet m_IdleRuleSet, m_ActiveRuleSet;
  /**
   * Tentative arguments are replaced on each change; final ones pile up until a rule solves or the
   * tool ends.
   */
  private LinkedList<DraftArgument> m_ActualArgs = new LinkedList<DraftArgument>();
  /**
   * Point of the last final solve, kept across tools.
   */
  private Point2d m_LastPoint = new Point2d();
  /**
   * Latest point argument, tentative or final.
   */
  Point2d m_MousePoint = new Point2d();
  /** the point tool of the rules: the snap tool the user picked, else free points */
  private DraftCommand m_PointCommand, m_FreePointCommand;
  /**
   * True only while the solver itself switches command, so the point tool stays as it is.
   */
  private boolean m_Switching;
  /**
   * Insertion-ordered map from each action made by action() to its enabling test.
   */
  private LinkedHashMap<Action, BooleanSupplier> m_Enablers = new LinkedHashMap<Action, BooleanSupplier>();

  public DraftRuleSolver(tallaVanDocument document)
  {
    m_Document = document;
    m_NumericEntryHandler = new NumericEntryHandler(document);
    // An empty anonymous subclass of SnapCommand serves as the free point tool, named Select.
    m_FreePointCommand = new SnapCommand(document, "Select", "snap2") {
    };
    // Idle and active start as the same set with no rules, so isIdle holds until a tool is
    // activated.
    m_IdleRuleSet = m_ActiveRuleSet = new RuleSet(this, "select, move, stretch or rotate shapes");
    m_DragAction = new RuleSet(this, "move the selection", m_DragRule = new DragRule(document));
    m_StretchHandleAction = new RuleSet(this, "stretch a handle", m_StretchHandleRule = new StretchHandleRule(document));
    m_RotateSelectionAction = new RuleSet(this, "rotate the selection", m_RotateSelectionRule = new RotateSelectionRule(document));
    m_StretchSelectionAction = new RuleSet(this, "stretch the selection", m_StretchSelectionRule = new StretchSelectionRule(document));

    m_AlignLeftAction = new AlignAction("Left", AlignAction.AlignType.LEFT, document);
    m_AlignHCenterAction = new AlignAction("Horizontal Center", AlignAction.AlignType.H_CENTER, document);
    m_AlignRightAction = new AlignAction("Right", AlignAction.AlignType.RIGHT, document);
    m_AlignTopAction = new AlignAction("Top", AlignAction.AlignType.TOP, document);
    m_AlignVCenterAction = new AlignAction("Vertical Center", AlignAction.AlignType.V_CENTER, document);
    m_AlignBottomAction = new AlignAction("Bottom", AlignAction.AlignType.BOTTOM, document);
    m_SendToBackAction = ArrangeAction.getSendToBackAction("Send to Back", document);
    m_SendBackwardAction = ArrangeAction.getSendBackwardAction("Send Backward", document);
    m_SendForwardAction = ArrangeAction.getSendForwardAction("Send Forward", document);
    m_SendToFrontAction = ArrangeAction.getSendToFrontAction("Send to Front", document);
    // Align and arrange actions start disabled and are not in the enabler map, so updateActions
    // never changes them.
    for (Action a : new Action[] { m_AlignLeftAction, m_AlignHCenterAction, m_AlignRightAction, m_AlignTopAction, m_AlignVCenterAction, m_AlignBottomAction })
    {
      a.setEnabled(false);
      m_AlignMenu.add(a);
    }
    for (Action a : new Action[] { m_SendToBackAction, m_SendBackwardAction, m_SendForwardAction, m_SendToFrontAction })
    {
      a.setEnabled(false);
      m_ArrangeMenu.add(a);
    }

    // Enabled only with a selection and a current layer; group members are moved one by one.
    m_MoveToCurrentLayerAction = action("Move to Current Layer", () -> !sel().isEmpty() && m_Document.getCurrentLayer() != null, () -> {
      for (DraftShape s : sel())
        moveToLayer(s, m_Document.getCurrentLayer());
    });
    m_ExplodeAction = action("Explode", () -> sel().stream().anyMatch(s -> s.isGroup() || s.canExplode()), () -> {
      // Iterates a copy, since ungroup and remove change the selection; an explodable shape with
      // no line segments is left as it is.
      for (DraftShape s : new LinkedList<DraftShape>(sel()))
        if (s.isGroup())
          ungroup((ShapeGroup) s);
        else if (s.canExplode() && !s.asLineSegments().isEmpty())
        {
          sel().remove(s);
          s.explode(m_Document);
        }
    });
    // At least two open LineShapes must be selected; closed paths never take part.
    m_JoinAction = action("Join", () -> sel().stream().filter(s -> s instanceof LineShape && !((LineShape) s).isClosedPath()).count() > 1, this::join);
    m_GroupItemsAction = action("Group", () -> sel().size() > 1, this::group);
    m_UngroupItemsAction = action("Ungroup", () -> sel().stream().anyMatch(DraftShape::isGroup), () -> {
      for (DraftShape s : new LinkedList<DraftShape>(sel()))
        if (s.isGroup())
          ungroup((ShapeGroup) s);
    });
    // Enters the one selected group and clears the selection.
    m_EditGroupAction = action("Edit Group", () -> sel().size() == 1 && sel().getFirst().isGroup(), () -> setActiveGroup((ShapeGroup) sel().getFirst(), null));
    // Makes the active group's parent active and selects the group just left.
    m_ExitGroupAction = action("Exit Group", this::inGroup, () -> {
      ShapeGroup g = space().getActiveGroup();
      setActiveGroup(space().getRootGroup().findParent(g), g);
    });
    m_ExitAllGroupsAction = action("Exit All Groups", this::inGroup, () -> setActiveGroup(space().getRootGroup(), null));
    m_DeleteAction = document.getDeleteAction();
    // Inserts a hatch only when the area built from the whole selection has non-empty bounds.
    m_HatchAction = action("Hatch", () -> !sel().isEmpty() && m_Document.getSelectedFillPattern() != null, () -> {
      GeneralPath area = AreaEngine.createArea(m_Document, sel().iterator());
      if (!area.getBounds2D().isEmpty())
        m_Document.insertNewShape("Hatch", new HatchedArea(area, m_Document.getSelectedFillPattern()));
    });
    // Both listeners rerun all enabling tests, so the actions follow selection changes, undo and
    // redo.
    document.getSelection().addChangeListener(e -> updateActions());
    document.m_Undoer.addChangeListener(e -> updateActions());
  }

  // ------------------------------------------------------------------ actions

  /** an action enabled while can holds; act is one named undo step */
  private Action action(String name, BooleanSupplier can, Runnable act)
  {
    Action a = new AbstractAction(name) {
      public void actionPerformed(ActionEvent e)
      {
        // Rechecked when fired, so a call made after the condition lapsed does nothing.
        if (!can.getAsBoolean())
          return;
        act.run();
        // Hatch is the one action not marked here; it changes the document through insertNewShape.
        if (this != m_HatchAction)
          m_Document.markDirty(name);
        // Acting can change what else is possible: after Group, Ungroup becomes enabled.
        updateActions();
      }
    };
    a.setEnabled(false);
    m_Enablers.put(a, can);
    return a;
  }

  private void updateActions()
  {
    m_Enablers.forEach((a, can) -> a.setEnabled(can.getAsBoolean()));
  }

  private ShapeSelection sel()
  {
    return m_Document.getSelection();
  }

  private ShapeSpace space()
  {
    return m_Document.m_ShapeSpace;
  }

  private boolean inGroup()
  {
    return space().getActiveGroup() != space().getRootGroup();
  }

  private void moveToLayer(DraftShape s, Layer layer)
  {
    // Groups are not moved themselves; each leaf inside moves.
    if (s instanceof ShapeGroup)
      for (DraftShape c : (ShapeGroup) s)
        moveToLayer(c, layer);
    else
      s.moveToLayer(layer);
  }

  /** the members go in the group's place, in their order */
  private void ungroup(ShapeGroup g)
  {
    // Each member is inserted behind the one before and selected, so order and place are kept: [X,
    // G(A, B), Y] becomes [X, A, B, Y].
    ShapeGroup parent = space().getRootGroup().findParent(g);
    DraftShape after = g;
    sel().remove(g);
    LinkedList<DraftShape> members = new LinkedList<DraftShape>();
    // Copied first, since the group is emptied inside the loop.
    g.forEach(members::add);
    for (DraftShape c : members)
    {
      g.remove(c);
      parent.insertAfter(c, after);
      sel().add(after = c);
    }
    parent.remove(g);
  }

  /** the selected shapes of the active group become one group in place of the topmost */
  private void group()
  {
    ShapeGroup parent = space().getActiveGroup(), g = new ShapeGroup();
    LinkedList<DraftShape> members = new LinkedList<DraftShape>();
    // Taken in the parent's order, not the selection's, so stacking is kept; selected shapes
    // outside the active group are ignored.
    for (DraftShape s : parent)
      if (sel().contains(s))
        members.add(s);
    if (members.size() < 2)
      return;
    // The group goes behind the topmost member before the members are removed: grouping A and B in
    // [A, X, B] gives [X, G].
    parent.insertAfter(g, members.getLast());
    sel().clear();
    for (DraftShape s : members)
    {
      parent.remove(s);
      g.add(s, false);
    }
    sel().add(g);
  }

  /** lines meeting end to end (AreaEngine.connected) become one polyline each */
  private void join()
  {
    LinkedList<LineShape> lines = new LinkedList<LineShape>();
    for (DraftShape s : sel())
      if (s instanceof LineShape && !((LineShape) s).isClosedPath())
        lines.add((LineShape) s);
    // Each pass takes one line as a seed and grows its point chain at either end until no
    // remaining line meets it.
    while (!lines.isEmpty())
    {
      LineShape first = lines.removeFirst();
      LinkedList<Point2d> pts = points(first);
      LinkedList<LineShape> used = new LinkedList<LineShape>(Collections.singletonList(first));
      for (boolean grown = true; grown;)
      {
        grown = false;
        for (LineShape l : lines)
          for (int k = 0; k < 4 && !grown; k++)
          {
            LinkedList<Point2d> q = points(l);
            if (k % 2 == 1)
              Collections.reverse(q);
            boolean atEnd = k < 2;
            if (AreaEngine.connected(atEnd ? pts.getLast() : pts.getFirst(), atEnd ? q.getFirst() : q.getLast()))
            {
              if (atEnd)
              {
                q.removeFirst();
                pts.addAll(q);
              }
              else
              {
                q.removeLast();
                pts.addAll(0, q);
              }
              used.add(l);
              grown = true;
            }
          }
        // At most one line joins per round, since grown stops the checks of later lines; joined
        // lines leave the list here.
        lines.removeAll(used);
      }
      // A seed that met no other line stays as it was.
      if (used.size() > 1)
      {
        LineShape joined = new LineShape(first.getLineStyle());
        for (Point2d p : pts)
          joined.addPoint(p);
        // The polyline takes the seed's style and layer and goes in after the seed before the
        // joined originals are removed.
        m_Document.insertAfter(joined, first, first.getLayer());
        for (LineShape l : used)
          m_Document.remove(l);
        sel().add(joined);
      }
    }
  }

  private static LinkedList<Point2d> points(LineShape l)
  {
    LinkedList<Point2d> pts = new LinkedList<Point2d>();
    for (int i = 0; i < l.getPointCount(); i++)
      pts.add(l.getPoint(i));
    return pts;
  }

  /** makes g the active group (undoable) and selects select, if any */
  private void setActiveGroup(ShapeGroup g, DraftShape select)
  {
    if (g == null)
      return;
    // The switch is bracketed for the undoer, so it can be undone.
    m_Document.m_Undoer.aboutToChange(space());
    space().setActiveGroup(g);
    m_Document.m_Undoer.hasChanged(space());
    sel().clear();
    if (select != null)
      sel().add(select);
  }

  // ------------------------------------------------------------------ rules and arguments

  /** makes rs the active tool; rules keep the state preset on them */
  void activate(RuleSet rs)
  {
    m_Document.m_OptionManager.disableOptions();
    m_ActiveRuleSet = rs;
    // Arguments of any earlier tool are dropped and each rule is initialised for the new run.
    m_ActualArgs.clear();
    for (DraftRule r : rs.m_Rules)
      r.init();
    // A DraftCommand already running is kept; otherwise the user's point tool, or the free one,
    // takes over.
    if (!(m_Document.getCommand() instanceof DraftCommand))
      setCommand(m_PointCommand != null ? m_PointCommand : m_FreePointCommand);
    changed();
  }

  /** ends the active tool and gives control back to the selection tool */
  public void cancel()
  {
    m_ActiveRuleSet = m_IdleRuleSet;
    m_ActualArgs.clear();
    m_Document.m_OptionManager.disableOptions();
    m_NumericEntryHandler.clear();
    // Only a DraftCommand is replaced; any other current command keeps running.
    if (m_Document.getCommand() instanceof DraftCommand)
      setCommand(m_Document.m_SelectionCommand);
    m_Document.m_SelectionCommand.selectionChanged();
    changed();
  }

  boolean isIdle()
  {
    return m_ActiveRuleSet == m_IdleRuleSet;
  }

  /** a switch of command made by the solver, which does not change the point tool */
  void setCommand(Command c)
  {
    // Cleared in finally, so an exception from setCommand cannot leave later user picks ignored.
    m_Switching = true;
    try
    {
      m_Document.setCommand(c);
    }
    finally
    {
      m_Switching = false;
    }
  }

  /** a tool the user picks becomes the point tool until the user picks another; Select gives free points */
  void commandStarted(Command c)
  {
    // Picking a command that is no DraftCommand clears the point tool, so later tools use free
    // points.
    if (!m_Switching)
      m_PointCommand = c instanceof DraftCommand ? (DraftCommand) c : null;
  }

  void commandEnded(DraftCommand c)
  {
    // Only ending the remembered tool forgets it.
    if (!m_Switching && m_PointCommand == c)
      m_PointCommand = null;
  }

  private void changed()
  {
    m_Document.m_GuideSystem.updateGuide();
    m_Document.updateFeedback();
  }

  public void beginChangeArguments()
  {
    // Tentative arguments from the last move go, so the next move replaces them; final ones stay.
    m_ActualArgs.removeIf(DraftArgument::isTentative);
  }

  public void addArgument(DraftArgument a)
  {
    m_ActualArgs.add(a);
    if (a.getValue() instanceof Point2d)
      m_MousePoint = (Point2d) a.getValue();
  }

  /** solves the first complete rule; a final solve ends the tool */
  public void endChangeArguments()
  {
    // Rules are tried in the set's order, and only the first match solves, tentatively or finally
    // as its own flag says.
    for (DraftRule r : m_ActiveRuleSet.m_Rules)
      if (r.match(m_ActualArgs))
      {
        r.getArgs();
        r.solve(r.m_Tentative);
        if (!r.m_Tentative)
        {
          // Ends holding the last point argument in the list.
          for (DraftArgument a : m_ActualArgs)
            if (a.getValue() instanceof Point2d)
              m_LastPoint = (Point2d) a.getValue();
          // cancel already calls changed, so returning skips a second call.
          cancel();
          return;
        }
        // A tentative solve also stops the search; later rules are not tried.
        break;
      }
    changed();
  }

  public Point2d applyLockXY(InputEvent e, Point2d p)
  {
    // The first rule giving a point wins; with none, p comes back unchanged.
    for (DraftRule r : m_ActiveRuleSet.m_Rules)
    {
      Point2d q = r.applyLockXY(e, p);
      if (q != null)
        return q;
    }
    return p;
  }

  public RuleSet getActiveRuleSet()
  {
    return m_ActiveRuleSet;
  }

  public Iterable<DraftRule> getRules()
  {
    return m_ActiveRuleSet.m_Rules;
  }

  public LinkedList<DraftArgument> getActualArgs()
  {
    return m_ActualArgs;
  }

  /** some active rule takes an argument of this kind */
  public boolean getEnabled(int kind)
  {
    // Always false on the idle set, which has no rules.
    for (DraftRule r : m_ActiveRuleSet.m_Rules)
      if (r.accepts(kind))
        return true;
    return false;
  }

  public Iterable<DraftCommand> getActions()
  {
    return Arrays.asList(m_FreePointCommand, m_Document.m_SnapCenterCommand, m_Document.m_SnapGridCommand);
  }

  public Point2d getLastPoint()
  {
    return m_LastPoint;
  }

  public void setLastPoint(Point2d p)
  {
    m_LastPoint = p;
  }

  public void paint(Graphics2D g, DocumentView view)
  {
    for (DraftRule r : m_ActiveRuleSet.m_Rules)
      r.paint(g, view);
    // Numeric entry text, while there is any, is drawn in the screen foreground at a fixed spot
    // near the view's top left.
    String text = m_NumericEntryHandler.getText();
    if (text != null)
    {
      g.setColor(ColoredImage.getForeground());
      g.drawString(text, 10, 20);
    }
  }
}
