/*
 * Shows and edits the application's keyboard shortcuts, held as a LinkedList of ShortcutDefinition
 * in a static Variable that load registers under KEYBOARD_SHORTCUTS. load must therefore run
 * before any instance reads m_Shortcuts. getShortCut both looks up and registers entries, so the
 * list grows as callers ask for shortcuts. The table model reads that list live, and its Shortcut
 * column uses ShortcutEditor, which opens a modal capture box for the next key. showDialog
 * snapshots the list, restores it on cancel and otherwise has every DraftWindow reconfigure its
 * shortcuts.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.Document;
import jApp.DocumentWindow;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Variable;

import tallaVan.DraftWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class ShortcutsDialog extends ModalDialog
{
  private static Variable m_Shortcuts ;
  private Application m_Application ;

  private JTable m_Table ;

  /**
   * True only when "Yes", option index 0, is chosen; "No" or closing the box gives a different
   * index and so false.
   */
  private boolean confirm()
  {
    Object[] options =
    {
      "Yes", "No"
    };
    int n = JOptionPane.showOptionDialog( null,
                                          "This will re-set all shortcuts\nto default key-mappings.\nNo undo is available.\n\n"
                                             + "Reset all shortcuts to default mappings?\n", "Reset shortcuts...",
                                          JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0] );
    return n == 0 ? true : false ;
  }

  /**
   * The stored list starts empty; entries appear only through getShortCut.
   */
  private static Object createDefaultShortcuts()
  {
    return new LinkedList<ShortcutDefinition>() ;
  }

  private static String keyStrokeToString( KeyStroke x )
  {
    if( x == null )
      return "<none>" ;
    return x.toString().replaceFirst( "pressed", "" ) ;
  }

  /**
   * Draws each cell with one reused, borderless white button styled like the editor's button, so a
   * cell looks the same whether or not it is being edited. The text is read again from the table
   * instead of from value.
   */
  public class ShortcutRenderer extends JLabel implements TableCellRenderer
  {
    private JButton button = new JButton() ;

    public ShortcutRenderer()
    {
      button.setBackground( Color.white ) ;
      button.setBorderPainted( false ) ;
      button.setMargin( new Insets( 0, 0, 0, 0 ) ) ;
      button.setFocusable( false ) ;
      button.setHorizontalAlignment( LEFT ) ;
    }

    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column )
    {
      KeyStroke keyStroke = (KeyStroke)table.getValueAt( row, column ) ;
      button.setText( keyStrokeToString( keyStroke ) ) ;
      return button ;
    }
  }

  /**
   * Edits one keystroke cell: clicking the cell's button opens a modal capture box, and the key
   * pressed there becomes the cell's value.
   */
  public static class ShortcutEditor extends AbstractCellEditor implements TableCellEditor
  {
    private KeyStroke keyStroke ;
    private JButton button ;

    public ShortcutEditor()
    {
      // Undecorated modal box holding one large button; clicking it hides the box, so keyStroke
      // keeps the value seeded by getTableCellEditorComponent.
      final JDialog dialog = new JDialog( (Frame)null, "Capture Shortcut Key", true ) ;
      dialog.setUndecorated( true ) ;
      JPanel pnl = new JPanel() ;
      JButton btn = new JButton( "<HTML><CENTER> Press the Shortcut Key</CENTER>"
                               + "<br><CENTER> (Click here to Cancel) </CENTER></HTML>" ) ;
      btn.setPreferredSize( new Dimension( 200, 100 ) ) ;
      btn.addActionListener( new AbstractAction() {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          dialog.setVisible( false ) ;
        } } ) ;
      btn.addKeyListener(

        new KeyAdapter()
        {
          public void keyPressed( KeyEvent e )
          {
            int vk = e.getKeyCode() ;
            // A press of a modifier key alone is ignored, so the user can hold Ctrl or Shift and
            // the stroke is taken from the next key.
            boolean mod = ( vk == KeyEvent.VK_SHIFT || vk == KeyEvent.VK_CONTROL || vk == KeyEvent.VK_ALT || vk == KeyEvent.VK_ALT_GRAPH || vk == KeyEvent.VK_META ) ;
            if( !mod )
            {
              keyStroke = KeyStroke.getKeyStrokeForEvent( e ) ;
              // Plain Backspace with no modifiers means no shortcut and stores null; a Backspace
              // with a modifier is kept like any other key.
              if( keyStroke.equals( KeyStroke.getKeyStroke( "pressed BACK_SPACE" ) ) )
              {
                keyStroke = null ;
                button.setText( "" ) ;
              }
              else
              {
                button.setText( keyStrokeToString( keyStroke ) ) ;
              }
              dialog.setVisible( false ) ;
            }
          }
        } ) ;
      pnl.add( btn ) ;
      dialog.getContentPane().add( pnl ) ;
      dialog.pack() ;

      button = new JButton() ;
      button.setBackground( Color.white ) ;
      button.setBorderPainted( false ) ;
      button.setMargin( new Insets( 0, 0, 0, 0 ) ) ;
      button.setFocusable( false ) ;
      button.setHorizontalAlignment( SwingConstants.LEFT ) ;
      button.setAction( new AbstractAction() {
        public void actionPerformed(java.awt.event.ActionEvent e)
        {
          Application.centerWindow( dialog ) ;
          // The box is modal, so this call blocks until a key or a click hides it, and only then
          // is editing stopped, which commits keyStroke to the model.
          dialog.setVisible( true ) ;
          fireEditingStopped() ;
        } } ) ;
    }

    public Object getCellEditorValue()
    {
      return keyStroke ;
    }

    public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column )
    {
      // Seeds keyStroke from the cell, so cancelling the capture box commits the previous stroke
      // unchanged.
      keyStroke = (KeyStroke)table.getValueAt( row, column ) ;
      if( keyStroke != null )
        button.setText( keyStrokeToString( keyStroke ) ) ;
      else
        button.setText( "" ) ;
      return button ;
    }
  }

  @SuppressWarnings( "unchecked" )
  private LinkedList<ShortcutDefinition> getShortcuts()
  {
    // The live list stored in the variable, so changes made through it change the stored value. If
    // the variable holds null, a new empty list is returned that is not stored back.
    LinkedList<ShortcutDefinition> lst = (LinkedList<ShortcutDefinition>)m_Shortcuts.getValue() ;
    if( lst == null )
      lst = new LinkedList<ShortcutDefinition>() ;
    return lst ;
  }

  public ShortcutsDialog( Application application )
  {
    super( null, "Keyboard Shortcuts..." ) ;
    m_Application = application ;

    JPanel topbox = PartFactory.createVerticalBox() ;
    PropertyEditor editor = new PropertyEditor( new TableModel(), false ) ;

    JButton defvalbutton = new JButton( "Defaults" ) ;
    defvalbutton.addActionListener( new ActionListener() {
      public void actionPerformed( ActionEvent e )
      {
        // The list is cleared only after the user confirms, since no undo exists.
        if( !confirm() )
          return ;
        getShortcuts().clear() ;
        // The OK result keeps showDialog from restoring the old value, so windows are
        // reconfigured with the cleared list.
        setReturnValue( JOptionPane.OK_OPTION ) ;
        ( (AbstractTableModel)m_Table.getModel() ).fireTableDataChanged() ;
        closeDialog() ;
      } } ) ;

    m_Table = editor.getTable() ;

    TableUtils.minimizeWidths( m_Table ) ;
    // Column 0 is the action name and column 1 the keystroke, which alone gets ShortcutEditor; the
    // widths are set between the two TableUtils calls.
    TableColumn column = m_Table.getColumnModel().getColumn( 0 ) ;
    column.setMinWidth( 200 ) ;
    column.setPreferredWidth( 200 ) ;

    column = m_Table.getColumnModel().getColumn( 1 ) ;
    column.setCellEditor( new ShortcutEditor() ) ;
    column.setMinWidth( 150 ) ;
    column.setPreferredWidth( 150 ) ;

    TableUtils.optimizeWidths( m_Table ) ;

    topbox.add( editor.getPanel() ) ;
    JPanel okcancel = ModalDialog.createOkCancelPanel( this ) ;
    okcancel.add( defvalbutton, FlowLayout.RIGHT ) ;
    okcancel.add( Box.createHorizontalStrut( 8 ), FlowLayout.RIGHT ) ;
    topbox.add( okcancel ) ;
    setContent( topbox ) ;
  }

  class TableModel extends PropertyEditor.TableModel
  {

    String titles[] =
    {
      "Action", "Shortcut"
    } ;

    public TableModel()
    {
    }

    public int getColumnCount()
    {
      return 2 ;
    }

    public int getRowCount()
    {
      // Counted from the live list on each call, so changes to the list show on the next repaint.
      return getShortcuts().size() ;
    }

    public String getColumnName( int col )
    {
      return titles[col] ;
    }

    public Object getValueAt( int row, int col )
    {
      // Rows past the end read as an empty string.
      if( row >= getRowCount() )
        return "" ;
      ShortcutDefinition r = getShortcuts().get( row ) ;
      switch( col )
      {
        case 0:
          return r.m_Name ;
        case 1:
          return r.m_KeyStroke ;
        case 2:
          return r.m_Momentary ;
      }
      return null ;
    }

    public Class getColumnClass( int c )
    {
      // The class comes from row 0. An empty list gives "" and so String.class; a null keystroke
      // in row 0 also gives String.class, and otherwise column 1 reports KeyStroke.
      Object value = getValueAt( 0, c ) ;
      if( value == null )
        return String.class ;
      return getValueAt( 0, c ).getClass() ;
    }

    public boolean isCellEditable( int row, int col )
    {
      // Only the keystroke column can be edited, since there are two columns.
      return col > 0 ;
    }

    public void setValueAt( Object value, int row, int col )
    {
      if( row >= getRowCount() )
        return ;
      // The entry is copied and the copy put in its place before any change. The snapshot taken in
      // showDialog shares the original objects, so a cancel can restore the old keys.
      ShortcutDefinition r = new ShortcutDefinition( getShortcuts().get( row ) ) ;
      getShortcuts().set( row, r ) ;
      switch( col )
      {
        case 0:
          r.m_Name = (String)value ;
          break ;
        case 1:
          r.m_KeyStroke = (KeyStroke)value ;
          break ;
        case 2:
          r.m_Momentary = (Boolean)value ;
          break ;
      }
      fireTableCellUpdated( row, col ) ;
    }
  }

  public int showDialog( Frame parent )
  {
    ( (AbstractTableModel)m_Table.getModel() ).fireTableDataChanged() ;
    // Remembered so that a cancel can put it back. Any other result reconfigures every window
    // of every document, and each window must be a DraftWindow.
    Object old = new LinkedList<ShortcutDefinition>( getShortcuts() ) ;
    super.showDialog( parent ) ;
    int rv = getReturnValue() ;
    if( rv == JOptionPane.CANCEL_OPTION )
      m_Shortcuts.setValue( old ) ;
    else
    {
      for( Document d : m_Application.getDocuments() )
      {
        for( DocumentWindow w : d.getWindows() )
        {
          DraftWindow dw = (DraftWindow)w ;
          dw.configureShortcuts() ;
        }
      }
    }
    return rv ;
  }

  public ShortcutDefinition getShortCut( Object refname, String name, String keystroke, boolean momemtary )
  {
    // The first entry whose reference equals refname is returned as it is, so its name and key
    // come from the stored list, not from these arguments, and a key the user changed is kept.
    for( ShortcutDefinition s : getShortcuts() )
    {
      if( s.m_Reference.equals( refname ) )
        return s ;
    }
    // KeyStroke.getKeyStroke parses text such as "ctrl S"; badly formed text yields null, as does
    // a null argument. The new entry is appended, so later calls find it.
    KeyStroke stroke = keystroke != null ? KeyStroke.getKeyStroke( keystroke ) : null ;
    ShortcutDefinition s = new ShortcutDefinition( refname, name, stroke, momemtary ) ;
    getShortcuts().add( s ) ;
    return s ;
  }

  public void clearShortcuts()
  {
    // Empties the stored list in place, without the confirmation the Defaults button asks for.
    getShortcuts().clear() ;
  }

  public static void load( Application application )
  {
    // The Variable returned by addVariable is the one kept, so every dialog instance works on that
    // shared value.
    m_Shortcuts = application.addVariable( "KEYBOARD_SHORTCUTS", new Variable( createDefaultShortcuts() ) ) ;
  }
}
