/*
 * Vertical tool bar whose components sit in named tabs. add places components in the most recently
 * created tab and creates a "Std" tab if none exists. While there is one tab, it sits directly in
 * the bar. When a second tab arrives, a JTabbedPane replaces it and holds every tab from then on.
 * The rollover setting comes from the configuration and is passed on to each tab.
 */
package tallaVan;

import tallaVan.dialogs.ConfigParameters;

import java.awt.Component;
import java.awt.Frame;
import java.util.HashMap;

import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public class PagedToolBar extends JToolBar
{      
private tallaVanDocument document;
private JTabbedPane tabbedPane;
private ToolBarTab latestTab;
private int tabs = 0;
private int defaultCols;
/**
 * Maps tab titles to tabs. A repeated title replaces the earlier entry.
 */
private HashMap tabsByName = new HashMap();
  
private ToolBarTab createTab(tallaVanDocument document, String title, int cols)
{
  document.getPreferences();
ToolBarTab t = new ToolBarTab(title, cols, ConfigParameters.m_UseMouseRollOverEffect.booleanValue());
    tabsByName.put(title, t);
    return t;
}


public ToolBarTab getTab(String name)
{
  if(!tabsByName.containsKey(name))
  {
    // A missing tab is created with two columns and becomes the latest tab, so later add calls go
    // into it.
    addTab(name, 2);
  }
  return (ToolBarTab) tabsByName.get(name);
}

  public PagedToolBar(tallaVanDocument doc, String title,  boolean twocols)
  {
    super(title, JToolBar.VERTICAL);
    setFocusable(false);
    document = doc;
    setAlignmentY(Component.TOP_ALIGNMENT);
    setAlignmentX(Component.LEFT_ALIGNMENT);
    document.getPreferences();

    setRollover(ConfigParameters.m_UseMouseRollOverEffect.booleanValue());
    setFloatable(true);
    defaultCols = twocols ? 2 : 1;
    document.addToolBar(title, this);
  }

  /** The buttons sit in the tabs, not in the tool bar: each tab takes the setting too. */
  public void setRollover(boolean rollover)
  {
    super.setRollover(rollover);
    for (Object t : tabsByName.values())
      ((ToolBarTab) t).setRollover(rollover);
  }

  private Component getParent(Component comp)
  {
    System.out.println("CLASS "+comp.getClass().getName());
    if(comp.getParent()==null || comp instanceof Frame)
    {
      return comp;
    }
    else
    {
      return getParent(comp.getParent());
    }
  }

  public Component add(Component c)
  {
    if(tabs == 0)
    {
      addTab("Std", defaultCols);
    }
    latestTab.add(c);
    return c;
  }

  
  public void addTab(String name, int cols)
  {
  ToolBarTab newtab = createTab(document, name, cols);
        
    if(tabs == 0)
    {
      super.add(newtab);
    }
        
    if(tabs == 1)
    {
      tabbedPane = new JTabbedPane();
      tabbedPane.setFocusable(false);
      // Adding the first tab to the tabbed pane takes it out of the tool bar, because a Swing
      // component has only one parent.
      tabbedPane.addTab(latestTab.getTitle(), latestTab);      
      super.add(tabbedPane);
    }
        
    if(tabs > 0)
    {
      tabbedPane.addTab(name, newtab);
    }
        
    tabs++;
    latestTab = newtab; 
  }
}
