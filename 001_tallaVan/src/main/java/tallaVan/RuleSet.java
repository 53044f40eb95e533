package tallaVan;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * A tool: a group of alternative rules. onAction makes it the solver's active set and keeps the
 * state preset on its rules (start point, handle).
 */
public class RuleSet extends AbstractAction
{
  LinkedList<DraftRule> m_Rules;
  private DraftRuleSolver m_Solver;
  private String m_ToolTip;

  /** toolTip is a verb phrase, e.g. "move the selection" */
  public RuleSet(DraftRuleSolver solver, String toolTip, DraftRule... rules)
  {
    super(toolTip);
    m_Solver = solver;
    m_ToolTip = toolTip;
    m_Rules = new LinkedList<DraftRule>(Arrays.asList(rules));
  }

  public void onAction()
  {
    m_Solver.activate(this);
  }

  public void actionPerformed(ActionEvent e)
  {
    onAction();
  }

  public String getToolTipText()
  {
    return m_ToolTip;
  }

  public void addRightClickItems(JPopupMenu popup)
  {
    if (!m_Rules.isEmpty())
      popup.add(new JMenuItem(new AbstractAction("Cancel") {
        public void actionPerformed(ActionEvent e)
        {
          m_Solver.cancel();
        }
      }));
  }
}
