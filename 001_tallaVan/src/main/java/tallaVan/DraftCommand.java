package tallaVan;

import jApp.Command;
import jApp.Document;
import jApp.DocumentView;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

/**
 * A tool that gives arguments to the rule solver: a mouse move gives a tentative one, a click (or
 * the release that ends a drag) a final one. Keys go to the numeric entry. While no rule is
 * active, a press hands control to the selection tool; the tool stays the solver's point mode.
 */
public abstract class DraftCommand extends Command
{
  protected tallaVanDocument m_Document;
  protected DraftRuleSolver m_Solver;
  private boolean m_Pressed, m_Dragged;

  public DraftCommand(tallaVanDocument document, String name, Icon icon)
  {
    super(document, name, icon);
    m_Document = document;
  }

  public abstract int getArgType();

  public String getGuideText()
  {
    return "click to give a point";
  }

  protected abstract void handleMouse(MouseEvent e, boolean tentative);

  @Override
  public void init()
  {
    super.init();
    m_Solver = m_Document.m_RuleSolver;
    m_Pressed = m_Dragged = false;
    m_Solver.commandStarted(this);
  }

  @Override
  public void terminate()
  {
    super.terminate();
    m_Solver.commandEnded(this);
  }

  /** drops a pending press, so the press that started a rule is not also its argument */
  public void clearMousePressedStatus()
  {
    m_Pressed = false;
  }

  @Override
  public void mouseMoved(MouseEvent e)
  {
    handleMouse(e, true);
  }

  @Override
  public void mouseDragged(MouseEvent e)
  {
    m_Dragged = true;
    handleMouse(e, true);
  }

  @Override
  public void mousePressed(MouseEvent e)
  {
    if (m_Solver.isIdle())
    {
      m_Solver.setCommand(m_Document.m_SelectionCommand);
      m_Document.m_SelectionCommand.mousePressed(e);
    }
    else
      m_Pressed = SwingUtilities.isLeftMouseButton(e);
  }

  @Override
  public void mouseReleased(MouseEvent e)
  {
    boolean click = m_Pressed || m_Dragged;
    m_Pressed = m_Dragged = false;
    if (click)
      handleMouse(e, false);
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
    m_Solver.m_NumericEntryHandler.keyPressed(e);
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
    m_Solver.m_NumericEntryHandler.keyTyped(e);
  }

  @Override
  public void paint(Graphics2D g, DocumentView view)
  {
    m_Solver.paint(g, view);
    paintFeedback(g, view);
  }

  public void paintFeedback(Graphics2D g, DocumentView view)
  {
  }

  @Override
  protected void addItemsToRightClick(Document document, JPopupMenu popup)
  {
    popup.removeAll();
    m_Solver.getActiveRuleSet().addRightClickItems(popup);
  }

  /** the view the event comes from */
  protected DocumentView getView(MouseEvent e)
  {
    return e.getComponent() instanceof DocumentView ? (DocumentView) e.getComponent() : getView();
  }
}
