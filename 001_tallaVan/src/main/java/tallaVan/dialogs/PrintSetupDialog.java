/*
 * Holds one document's print options as typed variables registered on that document, and builds a
 * modal form whose radio buttons, entry fields, combo boxes and check boxes are bound to those
 * variables. The variables are created in initVariables before any control, because every control
 * is built around one of them. Printing code then reads the choices through the getters, and
 * applyMargins shrinks a page rectangle by the four margin values.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.DoubleVariable;
import jApp.LongVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Rectangle2d;
import jApp.Unit;

import tallaVan.tallaVanDocument;

import javax.swing.Box;
import javax.swing.JPanel;

public class PrintSetupDialog extends ModalDialog
{
  private tallaVanDocument document;

  /**
   * Crop modes held in m_PrintCropMode; each radio button in the Cropping box stands for one of
   * these values.
   */
  public static final int CROP_TO_PAGE = 0;
  public static final int PRINT_ALL_PAGES = 1;
  public static final int FIT_TO_PAGE = 2;

  /**
   * Alignment codes for the two combo boxes. LEFT and TOP are both 0, CENTER is 1 in either
   * direction, and BOTTOM reuses RIGHT's 2, so a stored value only means something together with
   * the variable that holds it.
   */
  public static final int LEFT = 0;
  public static final int TOP = 0;
  public static final int CENTER = 1;
  public static final int RIGHT = 2;
  public static final int BOTTOM = RIGHT;

  private LongVariable m_PrintCropMode;
  private LongVariable m_VerticalAlignment;
  private LongVariable m_HorizontalAlignment;
  private BooleanVariable m_ShowPreview;
  private BooleanVariable m_BlackAndWhite;
  private DoubleVariable m_PrintScaling;
  private DoubleVariable m_PrintMarginLeft ;
  private DoubleVariable m_PrintMarginRight;
  private DoubleVariable m_PrintMarginTop;
  private DoubleVariable m_PrintMarginBottom;

  public boolean getBlackAndWhite()
  {
    return m_BlackAndWhite.booleanValue();
  }

  public boolean getShowPreview()
  {
    return m_ShowPreview.booleanValue();
  }

  public int getCropMode()
  {
    return m_PrintCropMode.intValue();
  }

  public int getVericalAligment()
  {
    return m_VerticalAlignment.intValue();
  }

  public int getHorizontalAligment()
  {
    return m_HorizontalAlignment.intValue();
  }
  
  public double getPrintScaling()
  {
    return m_PrintScaling.doubleValue();
  }

  /**
   * Moves each edge of r inward, treating x1,y1 as the left-top corner: left and top are added,
   * right and bottom subtracted. With every margin at 5, (0,0,200,300) becomes (5,5,195,295).
   */
  public Rectangle2d applyMargins( Rectangle2d r )
  {
    return new Rectangle2d( r.x1+m_PrintMarginLeft.doubleValue(), r.y1+m_PrintMarginTop.doubleValue(),
                            r.x2-m_PrintMarginRight.doubleValue(), r.y2-m_PrintMarginBottom.doubleValue() ) ;
  }
  
  /**
   * Registers each option on the document under a fixed key and keeps the same object in the
   * matching field, so the document and this dialog share it. Margin values are first passed
   * through Unit.MM.convertFrom, with 5 for the default and 100 for the third argument.
   */
  private void initVariables( tallaVanDocument document )
  {
    document.addVariable( "PRINT_CROP_MODE", m_PrintCropMode = new LongVariable( CROP_TO_PAGE ) ) ;
    document.addVariable( "PRINT_ALIGN_VERTICAL", m_VerticalAlignment = new LongVariable( TOP ) ) ;
    document.addVariable( "PRINT_ALING_HORIZONTAL", m_HorizontalAlignment = new LongVariable( LEFT ) ) ;
    document.addVariable( "PRINT_PREVIEW", m_ShowPreview = new BooleanVariable( true ) ) ;
    document.addVariable( "PRINT_BLACKANDWHITE", m_BlackAndWhite = new BooleanVariable( true ) ) ;
    document.addVariable( "PRINT_SCALING", m_PrintScaling = new DoubleVariable( 1, 0.1, 10 ) ) ;
    double dm = Unit.MM.convertFrom( 5 ) ;
    double mxm = Unit.MM.convertFrom( 100 ) ;
    document.addVariable( "PRINT_MARGIN_LEFT", m_PrintMarginLeft = new DoubleVariable( dm, 0, mxm ) ) ;
    document.addVariable( "PRINT_MARGIN_RIGHT", m_PrintMarginRight = new DoubleVariable( dm, 0, mxm ) ) ;
    document.addVariable( "PRINT_MARGIN_TOP", m_PrintMarginTop = new DoubleVariable( dm, 0, mxm ) ) ;
    document.addVariable( "PRINT_MARGIN_BOTTOM", m_PrintMarginBottom = new DoubleVariable( dm, 0, mxm ) ) ;
  }

  public PrintSetupDialog( tallaVanDocument d )
  {
    super( d, "Print Options" ) ;
    document = d ;
    initVariables( d ) ;

    // This aligner is given to the left margin column and to every later labelled control, and
    // allign() runs on it only once all of them have been created.
    PartFactory.Alligner aligner ;
 
    aligner = new PartFactory.Alligner() ;
    JPanel box1 = PartFactory.createVerticalBox( "Cropping" ) ;
    box1.add( PartFactory.createRadioButton( aligner, "Crop (print as much as fits on one page)", m_PrintCropMode, CROP_TO_PAGE ) ) ;
    box1.add( PartFactory.createRadioButton( aligner, "Print All (multiple pages if necessary)", m_PrintCropMode, PRINT_ALL_PAGES ) ) ;
    box1.add( PartFactory.createRadioButton( aligner, "Fit Page (scale to fit all in one page", m_PrintCropMode, FIT_TO_PAGE ) ) ;

    Unit u = document.getPreferredUnit() ;
    JPanel boxl = PartFactory.createVerticalBox() ;
    // Margin fields show their values in the document's preferred unit, while the scale field
    // further down uses Unit.PERCENT.
    boxl.add( PartFactory.createEntryField( aligner, "Left", 60, null, m_PrintMarginLeft, u ) ) ;
    boxl.add( PartFactory.createEntryField( aligner, "Top", 60, null, m_PrintMarginTop, u ) ) ;

    // The right margin column has its own aligner, run as soon as its two fields are added, so it
    // is handled apart from the shared one.
    PartFactory.Alligner aligner2 = new PartFactory.Alligner() ;
    JPanel boxr = PartFactory.createVerticalBox() ;
    boxr.add( PartFactory.createEntryField( aligner2, "Right", 60, null, m_PrintMarginRight, u ) ) ;
    boxr.add( PartFactory.createEntryField( aligner2, "Bottom", 60, null, m_PrintMarginBottom, u ) ) ;

    JPanel boxm = PartFactory.createHorizontalBox( "Non Printable Margins" ) ;
    boxm.add( boxl ) ;
    boxm.add( boxr ) ;
    aligner2.allign() ;
 
    // Label and value pairs in one flat array, label first, in the form createComboBox is given
    // them.
    Object hl[] =
    {
      "Left", LEFT,
      "Center", CENTER,
      "Right", RIGHT
    } ;

    Object vl[] =
    {
      "Top", TOP,
      "Center", CENTER,
      "Bottom", BOTTOM
    } ;

    JPanel box2 = PartFactory.createVerticalBox( "Document to Paper Alignment" ) ;
    box2.add( PartFactory.createComboBox( aligner, "Horizontal", m_HorizontalAlignment, hl ) ) ;
    box2.add( PartFactory.createComboBox( aligner, "Vertical", m_VerticalAlignment, vl ) ) ;

    JPanel box3 = PartFactory.createVerticalBox( "Preview" ) ;
    box3.add( PartFactory.createCheckBox( aligner, "Show Preview (when printing)", m_ShowPreview ) ) ;

    JPanel box5 = PartFactory.createVerticalBox( "Colors" ) ;
    box5.add( PartFactory.createCheckBox( aligner, "Print in Black & White", m_BlackAndWhite ) ) ;

    JPanel box4 = PartFactory.createVerticalBox( "Scaling" ) ;
    box4.add( PartFactory.createEntryField( aligner, "Scale", 60, null, m_PrintScaling, Unit.PERCENT ) ) ;
  
    // Now create final boxes
    aligner.allign() ;
    JPanel leftbox = PartFactory.createVerticalBox() ;
    leftbox.add( box5 ) ;
    leftbox.add( box4 ) ;
    leftbox.add( box1 ) ;
    leftbox.add( box2 ) ;
    leftbox.add( box3 ) ;
    leftbox.add( boxm ) ;
    leftbox.add( Box.createVerticalGlue() ) ;

    JPanel topbox = PartFactory.createHorizontalBox() ;
    topbox.add( leftbox ) ;

    JPanel framebox = PartFactory.createVerticalBox() ;
    framebox.add( leftbox ) ;
    framebox.add( createOkCancelPanel( this ) ) ;
    setContent( framebox ) ;
  }

  public int showDialog()
  {
    return super.showDialog() ;
  }
  
}
