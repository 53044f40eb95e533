package tallaVan;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.AbstractButton;
import javax.swing.JPanel;

/**
 * One page of a PagedToolBar: its buttons in cols columns, with or without rollover.
 */
public class ToolBarTab extends JPanel
{
  private String m_Title;
  private boolean m_Rollover;

  public ToolBarTab(String title, int cols, boolean rollover)
  {
    super(new GridLayout(0, cols));
    m_Title = title;
    m_Rollover = rollover;
    setAlignmentX(Component.LEFT_ALIGNMENT);
    setAlignmentY(Component.TOP_ALIGNMENT);
  }

  public String getTitle() { return m_Title; }

  /** Sets rollover on the buttons already in the tab and on those added later. */
  public void setRollover(boolean rollover)
  {
    m_Rollover = rollover;
    for (Component c : getComponents())
      if (c instanceof AbstractButton)
        ((AbstractButton)c).setRolloverEnabled(rollover);
  }

  protected void addImpl(Component c, Object constraints, int index)
  {
    if (c instanceof AbstractButton)
    {
      AbstractButton b = (AbstractButton)c;
      b.setRolloverEnabled(m_Rollover);
      b.setFocusable(false);
    }
    super.addImpl(c, constraints, index);
  }
}
