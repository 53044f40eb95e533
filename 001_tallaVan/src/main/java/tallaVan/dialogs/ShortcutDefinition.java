/*
 * A serializable record tying an action reference and display name to a keystroke and a momentary
 * flag; the shortcuts dialog keeps a list of these.
 */
package tallaVan.dialogs;

import java.io.Serializable;

import javax.swing.KeyStroke;

public class ShortcutDefinition implements Serializable
{
  public Object m_Reference ;
  public String m_Name ;
  public KeyStroke m_KeyStroke ;
  public boolean m_Momentary ;
  
  /**
   * Copies field by field, so the reference and keystroke objects are shared with sd, not cloned.
   */
  public ShortcutDefinition( ShortcutDefinition sd )
  {
    m_Reference = sd.m_Reference ;
    m_Name = sd.m_Name ;
    m_KeyStroke = sd.m_KeyStroke ;
    m_Momentary = sd.m_Momentary ;
  }
  
  public ShortcutDefinition( Object r, String n, KeyStroke k, boolean m )
  {    
    m_Reference = r ;
    m_Name = n ;
    m_KeyStroke = k ;
    m_Momentary = m ;
  }
} ;
