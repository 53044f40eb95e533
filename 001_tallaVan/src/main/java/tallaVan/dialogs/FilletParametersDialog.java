/*
 * Builds a modal dialog for fillet and chamfer settings and exposes their values to the code that
 * runs those operations. Each setting is a variable registered on the document under a fixed name.
 * The entry fields, radio buttons and check boxes are bound to those variables, so edits land in
 * the variables directly. The getters read the variables back and multiply the length values by
 * the document's coordinate-system scale.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Unit;

import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public final class FilletParametersDialog extends jApp.ModalDialog {
  private tallaVanDocument document;
  
  private DoubleVariable filletRadius;
  
  private DoubleVariable chamferLength;
  private DoubleVariable chamferLength1;
  private DoubleVariable chamferLength2;
  private DoubleVariable chamferAngle;
  private LongVariable   chamferMode;
    
  private BooleanVariable trimFirst;
  private BooleanVariable trimSecond;
  
  public FilletParametersDialog(tallaVanDocument document) {
    super(document, "Fillet Parameters");
    this.document = document;
    // Defaults are converted from millimetres by Unit.MM.convertFrom, and each length is given the
    // range 0 to Double.MAX_VALUE.
    document.addVariable("FILLET_RADIUS",     filletRadius = new DoubleVariable(Unit.MM.convertFrom(5.0), 0, Double.MAX_VALUE) );
    
    document.addVariable("FILLET_TRIM_FIRST",   trimFirst = new BooleanVariable(true) );
    document.addVariable("FILLET_TRIM_SECONF", trimSecond = new BooleanVariable(true) );
    
    document.addVariable("CHAMFER_LENGTH",    chamferLength  = new DoubleVariable(Unit.MM.convertFrom(10.0), 0, Double.MAX_VALUE) );
    document.addVariable("CHAMFER_LENGTH1",   chamferLength1 = new DoubleVariable(Unit.MM.convertFrom(7.0), 0, Double.MAX_VALUE) );
    document.addVariable("CHAMFER_LENGTH2",   chamferLength2 = new DoubleVariable(Unit.MM.convertFrom(7.0), 0, Double.MAX_VALUE) );
    document.addVariable("CHAMFER_ANGLE",       chamferAngle = new DoubleVariable(Unit.DEG.convertFrom(45.0), 0, Double.MAX_VALUE) );
    // The mode ranges over 0 to 3, one value for each radio button below.
    document.addVariable("CHAMFER_MODE",         chamferMode = new LongVariable(0,0,3));
    
    JPanel topbox = PartFactory.createVerticalBox();
    PartFactory.Alligner aligner = new PartFactory.Alligner();
    
  // **********************************************************************************************
  //
  // Fillet Parameters
  //
  // **********************************************************************************************
    JPanel box1 = PartFactory.createVerticalBox( "Fillet/Chamfer Parameters" );

    // Lengths are shown in the document's preferred length unit, and the angle in its preferred
    // angle unit.
    box1.add(  PartFactory.createEntryField( aligner, "Radius", 80, null, filletRadius, document.getPreferredUnit() )  );
    
  // **********************************************************************************************
  //
  // Chamfer Parameters
  //
  // **********************************************************************************************
    JPanel box2 = PartFactory.createHorizontalBox( "Chamfer Parameters" );
    JPanel box20 = PartFactory.createVerticalBox();
    box2.add( box20 );
    box20.add(  PartFactory.createEntryField( aligner, "Length", 80, null, chamferLength,  document.getPreferredUnit() )  );
    box20.add(  PartFactory.createEntryField( aligner, "Length 1", 80, null, chamferLength1,  document.getPreferredUnit() )  );
    box20.add(  PartFactory.createEntryField( aligner, "Length 2", 80, null, chamferLength2,  document.getPreferredUnit() )  );
    box20.add(  PartFactory.createEntryField( aligner, "Angle", 80, null, chamferAngle, document.getPreferredAngleUnit() )  );
    
    JPanel box21 = PartFactory.createVerticalBox();
    box2.add( box21 );
    JPanel box210 = PartFactory.createHorizontalBox();
    box21.add(box210);
    // The four radio buttons share chamferMode and set it to 0, 1, 2 and 3 in turn, each pictured
    // by its own icon.
    box210.add( PartFactory.createRadioButton( new ImageIcon(Icons.clss.getResource("chamferL.gif")),  0, null, chamferMode, 0 ) );
    box210.add( PartFactory.createRadioButton( new ImageIcon(Icons.clss.getResource("chamferLA.gif")), 0, null, chamferMode, 1 ) );
    JPanel box211 = PartFactory.createHorizontalBox();
    box21.add(box211);
    box211.add( PartFactory.createRadioButton( new ImageIcon(Icons.clss.getResource("chamferAL.gif")),  0, null, chamferMode, 2 ) );
    box211.add( PartFactory.createRadioButton( new ImageIcon(Icons.clss.getResource("chamferL1L2.gif")), 0, null, chamferMode, 3 ) );
  
  // **********************************************************************************************
  //
  // Parameters of trimming
  //
  // **********************************************************************************************
    JPanel box3 = PartFactory.createVerticalBox( "Trim Fillet/Chamfer" );
    box3.add( PartFactory.createCheckBox(aligner, "Trim first shape", trimFirst ) );
    box3.add( PartFactory.createCheckBox(aligner, "Trim second shape", trimSecond ) );
    
    // Alignment runs once, after every field registered with the aligner exists, so the labels in
    // all three boxes line up together.
    aligner.allign();
    
    topbox.add( box1 );
    topbox.add( box2 );
    topbox.add( box3 );
    
    topbox.add( createOkCancelPanel(this) );
  
    setContent(topbox);
  }
  
  /**
   * Returns the selected radio value, from 0 to 3.
   */
  public int getChamferMode() { return chamferMode.intValue(); }
  public double getChamferAngle() { return chamferAngle.doubleValue(); }
  /**
   * Stored lengths are scaled to coordinate units here: a chamfer length of 10 with a scale of 0.5
   * returns 5. The angle getter above applies no scale.
   */
  public double getChamferLength() { return chamferLength.doubleValue() * document.getCoordinateSystem().getScale(); }
  public double getChamferLength1() { return chamferLength1.doubleValue() * document.getCoordinateSystem().getScale(); }
  public double getChamferLength2() { return chamferLength2.doubleValue() * document.getCoordinateSystem().getScale(); }
  /**
   * The radius is scaled the same way as the chamfer lengths.
   */
  public double getFilletRadius()  { return filletRadius.doubleValue() * document.getCoordinateSystem().getScale();  }
  /**
   * The trim flags come straight from the check boxes and default to true.
   */
  public boolean getTrimFirst() { return trimFirst.booleanValue(); }
  public boolean getTrimSecond() { return trimSecond.booleanValue(); }
  
}
