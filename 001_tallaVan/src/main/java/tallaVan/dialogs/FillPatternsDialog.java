/*
 * Keeps one application-wide list of fill patterns and provides a modal dialog for editing it.
 * readPatterns fills a static list model from the pattern file, and the dialog's JList,
 * getFillPatterns and getListModel all share that model, so readPatterns must run before a dialog
 * is built. Buttons add, edit, reorder and remove entries in the model directly, and a selection
 * listener keeps the preview and the button states in step. Closing with OK writes the model back
 * to disk through writePatterns; any other close re-reads the file.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.Document;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.e2.FillPattern;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FillPatternsDialog extends ModalDialog {
  private JButton addSolidButton;
  private JButton addHatchButton;
  private JButton addPatternButton;
  private JButton editPtterButton;
  private JButton moveUpButton;
  private JButton moveDownButton;
  private JButton removePatternButton;
  private JList   listComponent;

  /**
   * Shared by every instance and by static callers. It stays null until readPatterns creates it,
   * and later calls reuse the same object, so existing views keep their model.
   */
  private static DefaultListModel listModel;
  private FillPatternPreviewPanel previewPanel;
  private FillEditor patternEditor;
  
  public static DefaultListModel getFillPatterns() { return listModel; }
 
  /**
   * Delegates to showDialog(), so the save-or-reload step after closing happens on this path too.
   */
  public void showDialog(tallaVanDocument document) {
    this.showDialog();
  }
  
  /**
   * Raising the maximum width to Short.MAX_VALUE lets the vertical box stretch each button to the
   * column's full width, while the button keeps its own maximum height.
   */
  private static JButton addjust(JButton button) {
    Dimension s = new Dimension(button.getMaximumSize());
    s.width = Short.MAX_VALUE;
    button.setMaximumSize(s);
    return button;
  }
 
  /**
   * Takes the selected index, or -1 when nothing is selected. With three entries, i=0 enables only
   * Move Down of the two move buttons, i=2 enables only Move Up, and i=-1 disables both move
   * buttons and Remove; the add and edit buttons stay enabled in every case.
   */
  private void updateButtons( int i ) {
    addSolidButton.setEnabled( true );
    addHatchButton.setEnabled( true );
    addPatternButton.setEnabled( true );
    editPtterButton.setEnabled( true );
    moveUpButton.setEnabled( i>0 );
    moveDownButton.setEnabled( (i>=0) && (i< (listComponent.getModel().getSize()-1)) );
    removePatternButton.setEnabled( (i>=0) );
  }
  
  public void showEditDialog() {
    int i = listComponent.getSelectedIndex();
    // nothing selected, nothing to edit
    if(i<0) return;
    // The editor receives the selected entry. A null result leaves the model untouched; otherwise
    // the returned pattern replaces the entry at the same index and the preview is redrawn.
    FillPattern edited = patternEditor.edit( (FillPattern)listModel.get(i) );
    if(edited!=null) {
      listModel.set( i, edited );
      previewPanel.setPattern(edited);
    }
  }
  
  public FillPatternsDialog(Document document) {
    super(document, "Fill Patterns...");
    PartFactory.Alligner aligner1 = new PartFactory.Alligner();
    JPanel box1 = PartFactory.createHorizontalBox();
    Dimension dim;
    
    previewPanel = new FillPatternPreviewPanel();
    Border b1 = BorderFactory.createTitledBorder("Preview");
    Border b2 = BorderFactory.createLoweredBevelBorder();
    previewPanel.setBorder(BorderFactory.createCompoundBorder(b1, b2));
    
    listComponent = new JList( getListModel() );
    listComponent.putClientProperty("Quaqua.List.style", "striped" );
    JScrollPane listPanel = new JScrollPane(listComponent);
    listPanel.setBorder( BorderFactory.createLoweredBevelBorder() );
    
    JPanel buttonsPanel = PartFactory.createVerticalBox();
    
    
    buttonsPanel.add( addSolidButton       = addjust(new JButton("Add Solid") )       );
    buttonsPanel.add( addHatchButton       = addjust(new JButton("Add Hatch") )       );
    buttonsPanel.add( addPatternButton     = addjust(new JButton("Add Pattern") )     );
    buttonsPanel.add( Box.createVerticalStrut(8) );
    buttonsPanel.add( editPtterButton      = addjust(new JButton("Edit") )            );
    buttonsPanel.add( Box.createVerticalStrut(8) );
    buttonsPanel.add( moveUpButton         = addjust(new JButton(PartFactory.loadIcon(Application.class, "moveuparrow.gif" )) ) );
    buttonsPanel.add( moveDownButton       = addjust(new JButton(PartFactory.loadIcon(Application.class, "movedownarrow.gif" )) ) );
    buttonsPanel.add( Box.createVerticalStrut(8) ); 
    buttonsPanel.add( removePatternButton  = addjust(new JButton("Remove") ) );
    
    // Each panel gets an 8-pixel empty margin outside its existing border, so the preview keeps
    // its titled bevel on the inside.
    previewPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder(8, 8, 8, 8), previewPanel.getBorder() ) );
    listPanel.setBorder( BorderFactory.createCompoundBorder( BorderFactory.createEmptyBorder(8, 8, 8, 8), listPanel.getBorder() ) );
    buttonsPanel.setBorder( BorderFactory.createEmptyBorder(8, 8, 8, 8) );
    
    box1.add( previewPanel );    
    box1.add( listPanel ); 
    box1.add( buttonsPanel );
    
    JPanel topbox = PartFactory.createVerticalBox();

    // The preview and the list are made square, with the button column's preferred height as their
    // side, so all three columns share one height.
    dim = buttonsPanel.getPreferredSize();
    previewPanel.setPreferredSize( new Dimension( dim.height, dim.height ) );
    listPanel.setPreferredSize( new Dimension( dim.height, dim.height ) );
    
    
    topbox.add( box1 );
    topbox.add(ModalDialog.createOkCancelPanel(this));  
    
    aligner1.allign();
   
    setContent(topbox);
    
    // Every selection change passes through here, including those made by the add and move
    // handlers, to refresh the buttons and the preview; an index of -1 clears the preview.
    listComponent.addListSelectionListener( new ListSelectionListener() { 
                                            public void valueChanged( ListSelectionEvent e) {
                                              int i = listComponent.getSelectedIndex();
                                              updateButtons(i);    
                                              previewPanel.setPattern( (FillPattern) ((i<0) ? null : listModel.get(i)) );                                      
                                            } 
                                          } );
    // Selecting the first entry fires the listener above, which sets the initial button states and
    // the preview.
    if(listComponent.getModel().getSize()>0) listComponent.setSelectedIndex(0);
    
    addSolidButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {
      // New entries are appended and then selected, so the selection listener shows them in the
      // preview. The default solid fill is named Green.
      listModel.addElement( new SolidFill("Green", Color.GREEN) );
      listComponent.setSelectedIndex(listModel.getSize()-1);
    } } );
    addHatchButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {
      listModel.addElement( new HatchPattern() );
      listComponent.setSelectedIndex(listModel.getSize()-1);
    } } );
    addPatternButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {
      listModel.addElement( new PatternFill() );
      listComponent.setSelectedIndex(listModel.getSize()-1);
    } } );
    
    listComponent.addMouseListener( new MouseAdapter() {
      // A double click opens the editor for the selected entry, the same as the Edit button.
      public void mouseClicked(MouseEvent e) { if(e.getClickCount()>1) { FillPatternsDialog.this.showEditDialog(); } }
    } );
    editPtterButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) { showEditDialog(); } } );
    
    // Swaps the selected entry with the one above it and keeps it selected. updateButtons enables
    // this button only for i>0, so j stays in range.
    moveUpButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {
      int i = listComponent.getSelectedIndex();
      int j = i-1;
      Object t = listModel.get(i);
      listModel.set( i, listModel.get(j) );
      listModel.set( j, t );
      listComponent.setSelectedIndex(j); 
    } } );
    // Mirror of the move-up handler. The button is enabled only while i is below the last index,
    // so j=i+1 exists.
    moveDownButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) {
      int i = listComponent.getSelectedIndex();
      int j = i+1;
      Object t = listModel.get(i);
      listModel.set( i, listModel.get(j) );
      listModel.set( j, t );
      listComponent.setSelectedIndex(j); 
    } } );
    
    // Remove is enabled only while an entry is selected, so the index passed to remove is valid.
    removePatternButton.addActionListener( new ActionListener() { public void actionPerformed(ActionEvent e) { listModel.remove( listComponent.getSelectedIndex() ); } } );
    
    
    patternEditor = new FillEditor( (tallaVanDocument)document );
  }
  
  
  /**
   * Example: a base of "app" gives "app.patterns". The current format is stored under the same
   * name with 2 appended, "app.patterns2".
   */
  private static String getPatternFileName( Application app ) { return app.getApplicationFileNameBase() + ".patterns"; }
  
  /**
   * Clears the shared model and reloads it. If the .patterns2 file exists, it is parsed as an
   * object whose "linestyles" array comes before its "fillstyles" array; otherwise the older
   * .patterns file is tried. Any exception is only printed, and the model keeps whatever was added
   * before the failure.
   */
  public static void readPatterns(Application app ) {
    if(listModel==null) {
      listModel = new DefaultListModel();
    }
    
    listModel.clear();
    String filename = getPatternFileName(app) + 2;
    try {
      if(new File(filename).exists()) {
        try (FileInputStream infs = new FileInputStream(filename)) {
          DraftDocumentReader reader = new DraftDocumentReader(null, infs);
          reader.expect('{');
          if(!"linestyles".equals(reader.parseString())) throw new IOException( "Expected 'linestyles'" );
          reader.expect(':');
          reader.expect('[');
          LineStyle lineStyle;
          // Line styles are read and put into the reader before the fill styles, in the order
          // writePatterns emits them, and they are not added to the model. Each array loop ends at
          // ']' or when parseElement returns null.
          while((reader.curChar()!=']')&&(null!=(lineStyle = (LineStyle)reader.parseElement(LineStyle.class)))) {
            reader.put(lineStyle);
            reader.expectCommaOr(']');
          }
          reader.expect(']');
          reader.expect(',');
        
          if(!"fillstyles".equals(reader.parseString())) throw new IOException( "Expected 'fillstyles'" );
          reader.expect(':');
          reader.expect('[');
          FillPattern pattern;
          // Each fill pattern is both registered with the reader and appended to the model.
          while((reader.curChar()!=']')&&(null!=(pattern = (FillPattern)reader.parseElement(FillPattern.class)))) {
            reader.put(pattern);
            listModel.addElement( pattern );
            reader.expectCommaOr(']');
          }
          reader.expect(']');
          reader.expect('}');
        }
      } else {
        // The older file is read only when the newer one is absent. If the older file is also
        // missing, opening it throws here and control ends in the catch with an empty model.
        filename = getPatternFileName(app); 
        
        FileInputStream peek = new FileInputStream(new File(filename));
        int firstByte = peek.read();
        peek.close();
        // legacy file written by Java serialization (stream magic starts with 0xAC)
        if(firstByte==172) {
          try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(filename)))) {
            LinkedList<tallaVan.elements.FillPattern> lst = (LinkedList<tallaVan.elements.FillPattern>)in.readObject();
            listModel.clear();
            for(tallaVan.elements.FillPattern pattern: lst) {
              // Entries of the tallaVan.elements type are converted with convertToNewElements before
              // they enter the model.
              listModel.addElement(pattern.convertToNewElements());
            }      
          }
        }
      } 
    }
    catch(Exception e) {
      System.out.println( "Failed to read in patterns from file: " + filename );
      System.out.println( "...Exception " + e.getMessage() );
    }
  }
  /**
   * Copies the model into a list and calls updateLUTs with the writer on each pattern. It then
   * writes one object holding the line styles followed by the fill styles, the layout readPatterns
   * expects. Failures are printed and also shown in an error dialog over the active window.
   */
  private static void writePatterns(Application app ) {
    String filename = getPatternFileName(app) + 2;
    try (FileOutputStream outfs = new FileOutputStream(filename)) {
      DraftDocumentWriter writer = new DraftDocumentWriter(outfs);
      LinkedList<FillPattern> list = new LinkedList<FillPattern>();
      for(int i=0;i<listModel.getSize();i++) list.add((FillPattern)listModel.getElementAt(i));
      for(FillPattern pat: list) pat.updateLUTs(writer);
      writer.object();
      writer.writeLineStyles();
      writer.writeFillStyles();
      writer.endObject();
      writer.close();
    }
    catch(Exception e) {
      System.out.println( "Failed to write in patterns into file: " + filename );
      System.out.println( "...Exception " + e.getMessage() );
      JOptionPane.showMessageDialog( app.getActiveWindow(), "Failed to write the patterns into file: " + filename + "\n" + e, "Fill Patterns", JOptionPane.ERROR_MESSAGE );
    }  
  }  

  public int showDialog() {
    super.showDialog();
    // An OK result saves the list. Any other result reloads it from disk, because the dialog
    // edits the shared model in place and this is how changes are discarded.
    if(getReturnValue()==JOptionPane.OK_OPTION) {
      writePatterns( this.getDocument().getApplication() );
    } else {
      readPatterns( this.getDocument().getApplication() );
    }    
    return getReturnValue();
  }

  /**
   * Instance access to the same static model that getFillPatterns returns.
   */
  public DefaultListModel getListModel() { return listModel; }
  
}
