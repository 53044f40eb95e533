/*
 * Registers options that clients ask for by name and keeps one Variable per name and client pair
 * holding the selected value. Registering a new option sets m_Agent to null. The option panel is
 * tied to m_Agent through a Connector, and its stateChanged rebuilds one toggle button per option
 * value from m_Options. Values in m_Variables outlive disableOptions, so an option registered
 * again keeps its earlier choice.
 */
package tallaVan;

import jApp.Connector;
import jApp.JRadioButtonConnector;
import jApp.MiniBorder;
import jApp.PartFactory;
import jApp.Variable;
import jApp.utils.GlobalEventHook;

import java.awt.GridLayout;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class OptionManager
{
public HashMap<OptionSpecifier, Variable> m_Variables = new HashMap<OptionSpecifier, Variable>();
public LinkedList<OptionSpecifier> m_Options = new LinkedList<OptionSpecifier>();
/**
 * Carries no data; it only signals a change to the option list.
 */
private Variable m_Agent = new Variable();
/**
 * The first entry, true, is the default for boolean options.
 */
private Object[] m_BooleanValues = {true, false};
  
//-------------------------------------------------------------
// OptionSpecifier: describe an entry option
//-------------------------------------------------------------
private static final class OptionSpecifier
{
String m_OptionName;
Object[] m_OptionValues;
Object   m_Client;

  OptionSpecifier(String n, Object c, Object[] v)
  {
    m_OptionName = n;
    m_Client = c;
    m_OptionValues = v;
  }
  //-----------------------------------------------------------
  // Two options are equal, if they have the same name and
  // belong to the same entry client.
  //-----------------------------------------------------------
  public boolean equals(Object x)
  {
    // The value array takes no part in equality. A second request with the same name and client
    // but other values reuses the first specifier and variable, and the client is compared by
    // identity.
    return x != null &&
        x instanceof OptionSpecifier &&
        m_OptionName.equals(((OptionSpecifier)x).m_OptionName) &&
        m_Client == ((OptionSpecifier)x).m_Client;
  }
  //-----------------------------------------------------------
  // The hash code is the sum of the name hash code and the
  // client hash code
  //-----------------------------------------------------------
  public int hashCode()
  {
    return m_OptionName.hashCode()+m_Client.hashCode();
  }
}
  
/**
 * Creates the variable lazily with the given default. An existing variable keeps its value and the
 * default is ignored.
 */
private Variable getVariable(OptionSpecifier os, Object deflt)
{
  if(!m_Variables.containsKey(os))
  {
    m_Variables.put(os, new Variable(deflt));
  }
  return m_Variables.get(os);
}

public boolean getBooleanOption(String name, Object client)
{
OptionSpecifier option = new OptionSpecifier(name, client, m_BooleanValues);

  if(!m_Options.contains(option))
  {
    m_Options.add(option);
    m_Agent.setValue(null);
  }
  // A new boolean option starts as true.
  return getVariable(option, m_BooleanValues[0]).booleanValue();
}

public Object getOption(String name, Object client, Object[] values)
{
OptionSpecifier option = new OptionSpecifier(name, client, values);

  if(!m_Options.contains(option))
  {
    m_Options.add(option);
    m_Agent.setValue(null);
  }
  // The first value is the default, so values must not be empty.
  return getVariable(option, values[0]).getValue();
}

private void addButtons(JComponent panel)
{
  for(OptionSpecifier option: m_Options)
  {
  Variable variable = getVariable(option, option.m_OptionValues[0]);
  
    for(Object value: option.m_OptionValues)
    {
    JToggleButton button = new JToggleButton();

      button.setFocusable(false);
      button.setBorder(MiniBorder.getInstance());
      panel.add(button);
      // For example, option "snap" with value true loads "snap_true.gif" and tooltip key
      // "snap_true".
      String valuename = option.m_OptionName+"_"+value;
      button.setIcon(PartFactory.loadIcon(valuename+".gif"));
      button.setToolTipText(ToolTips.getToolTip(valuename));
      // Each button of an option shares that option's variable, which makes the buttons act as a
      // radio group.
      new JRadioButtonConnector(button, variable, value);
    }
  }
  panel.revalidate();
}
 
abstract class OptionPanel extends JToolBar implements ChangeListener
{
  public OptionPanel()
  {
    super("Options", JToolBar.VERTICAL);
    // Zero rows means any number of rows in two columns.
    setLayout(new GridLayout(0,2));
  }
}  
  public JComponent newOptionPanel(int w)
  {
  JComponent t = new OptionPanel()
  {
    public void stateChanged(ChangeEvent ce)
    {
      removeAll();
      addButtons(this);
    }
  };
    t.setAlignmentX(0.0f);
    new Connector(t, m_Agent);
    t.setAlignmentY(0.0f);
    return t;
  }
  
  /**
   * Flips only the first registered option. A ClassCastException from a non-boolean first option
   * ends the call silently.
   */
  public void toggleOption()
  {
    if(!m_Options.isEmpty())
    {
      try
      {
      OptionSpecifier option = m_Options.getFirst();
      Variable variable = getVariable(option, null);
      
        variable.setValue(!variable.booleanValue());
        GlobalEventHook.postMouseNotMovedEvent();
      }
      catch(ClassCastException e)
      {
      }
    }
  }
  
  public void disableOptions()
  {
    // The signal fires only when there were options to remove.
    if(!m_Options.isEmpty())
    {
      m_Options.clear();
      m_Agent.setValue(null);
    }
  }

}
