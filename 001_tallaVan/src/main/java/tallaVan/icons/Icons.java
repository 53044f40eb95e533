package tallaVan.icons;

/** 
 * Common class for accessing icons
 */
public class Icons {

    public static Class clss= Icons.class;

}
