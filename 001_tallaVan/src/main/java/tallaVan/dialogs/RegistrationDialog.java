/*
 * Lets the user enter a registration key, stores it in ConfigParameters.m_RegistrationKey,
 * decrypts it with RegistrationChipher and checks fields in the decrypted text. That text is kept
 * in the static plainText, which the static readers getRegisrationValue, getExpires and hasExpired
 * all share. Until checkRegistration has run, those readers see no text and fall back to empty or
 * default values.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.RegistrationChipher;

import tallaVan.tallaVanApplication;

import java.awt.Dimension;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class RegistrationDialog extends ModalDialog
{
  private tallaVanApplication application ;
  private JTextPane textPane ;
  static String plainText ;

  public RegistrationDialog( tallaVanApplication app )
  {
    super( null, "tallaVan Registration" ) ;
    application = app ;

    JPanel topbox = PartFactory.createVerticalBox() ;

    JPanel box1 = PartFactory.createVerticalBox( "Registration Key" ) ;
    topbox.add( box1 ) ;

    textPane = new JTextPane() ;
    // The pane opens with the key already stored in ConfigParameters.
    textPane.setText( (String)ConfigParameters.m_RegistrationKey.getValue() ) ;
    Dimension d = new Dimension( 300, 200 ) ;
    textPane.setMinimumSize( d ) ;
    textPane.setPreferredSize( d ) ;
    box1.add( textPane ) ;
    
    topbox.add( ModalDialog.createOkCancelPanel( this ) ) ;
    
    setContent( topbox ) ;
  }
  
  public int showDialog( )
  {
    // On result 0 the key is saved before checking, even if it proves invalid, because
    // checkRegistration reads it from ConfigParameters, not from the pane.
    super.showDialog( application.getActiveDocument().getActiveWindow() ) ;
    if( getReturnValue() == 0 )
    {
      ConfigParameters.m_RegistrationKey.setValue( textPane.getText() ) ;
      boolean ok = checkRegistration() ;
      String message = ok ? "Registration Succesfull" : "Registration Key Invalid" ;
      application.showInfoMessage( message, "Registration" ) ;
    }
    return getReturnValue() ;
  }

  /**
   * Finds a field written as <key='value'>. For key "ver" and text "<reg='ok'><ver='101'>", ks is
   * "<ver='", b is moved past its 6 characters, and the text up to the next "'>" gives "101". A
   * missing key or an empty value (b equal to e) gives "".
   */
  public static String getRegisrationValue( String key )
  {
    String ks = "<" + key + "='" ;
    int kl = ks.length() ;
    if( plainText == null )
      return "" ;
    int b = plainText.indexOf( ks ) ;
    if( b >= 0 )
    {
      b += kl ;
      int e = plainText.indexOf( "'>", b ) ;
      if( b < e )
        return plainText.substring( b, e ) ;
    }
    return "" ;
  }

  /**
   * Passes only when reg is "ok" and ver parses to a number from 100 to 109; "105" passes, "110"
   * fails. Any exception, such as a non-numeric ver, makes the result false.
   */
  public boolean checkRegistration()
  {
    try
    {
      String key = (String)ConfigParameters.m_RegistrationKey.getValue() ;
      RegistrationChipher.setChipperKey( "REGISTRATION_CIPHER_KEY" ) ;
      plainText = RegistrationChipher.decryptText( key ) ;

      if( !getRegisrationValue( "reg" ).equals( "ok" ) )
        return false ;
      int ver = Integer.parseInt( getRegisrationValue( "ver" ) ) ;
      return ver >= 100 && ver < 110 ;
    }
    catch( Exception e )
    {
      return false ;
    }
  }
  
  /**
   * When exp is absent or no text was decrypted, a fixed default in yyyyMMdd form is parsed
   * instead; a parse failure is printed and null is returned.
   */
  public static Date getExpires()
  {
    Calendar cal = Calendar.getInstance() ;
    DateFormat df = new SimpleDateFormat( "yyyyMMdd" ) ;
    Date def = null ;

    try
    {
      String s = getRegisrationValue( "exp" ) ;
      if( s.length() == 0 )
        s = "20201231" ;
      Date x = df.parse( s ) ;
      return x ;
    }
    catch( Exception e )
    {
      System.out.println( e.getMessage() ) ;
      e.printStackTrace() ;
      return null ;
    }
  }

  /**
   * The expiry date parses to midnight at the start of its day, so any later moment on that same
   * day already counts as expired.
   */
  public static boolean hasExpired()
  {
    return getExpires().compareTo( new Date() ) < 0 ;
  }

}
