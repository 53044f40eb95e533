/*
 * Holds a piece of styled rich text placed in the drawing by a 2D transformation, and turns it
 * into the tallaVan.e2 text element in converToNewElements. The text itself travels as RTF.
 * readObject rebuilds the transient styled document from the stream, trims it to m_TextLength and
 * converts elements whose m_Achor is LEFT. recalcSize renders the document with
 * StyledDocumentPainter and refreshes the cached area, the size, the line metrics and the
 * axis-aligned bounds; transform and shapeChanged send every transformation change through it.
 * getAnchor and getTransform turn the anchor codes into an offset on the stored transformation.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Transform2d;

import tallaVan.StyledDocumentPainter;
import tallaVan.tallaVanDocument;

import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

public class TextPrimitive extends DraftShape implements Serializable {
    
    private static final boolean SHOW_EXTENTS = false;
    
    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;
    
    /**
     * Vertical anchor codes read by getAnchor; CAPS_CENTER is 7, so the numbers do not follow
     * top-to-bottom order.
     */
    public static final int FIRST_ASCENDER = 0;
    public static final int FIRST_BASELINE = 1;
    public static final int FIRST_DESCENDER = 2;
    public static final int VERTICAL_CENTER = 3;
    public static final int CAPS_CENTER = 7;
    public static final int LAST_ASCENDER = 4;
    public static final int LAST_BASELINE = 5;
    public static final int LAST_DESCENDER = 6;
    
    /**
     * Justification codes handed to the painter; RIGHT_JUSTIFY also moves the bounding box left in
     * recalcSize.
     */
    public static final int LEFT_JUSTIFY = 0;
    public static final int CENTER_JUSTIFY = 1;
    public static final int RIGHT_JUSTIFY = 2;
    
    static final long serialVersionUID = 1;
    
    /**
     * Character count that the RTF document is cut back to after reading, via trimText.
     */
    private int  m_TextLength = 0;
    
    /**
     * readObject rebuilds this from the RTF data that follows the default fields in the stream.
     */
    private transient DefaultStyledDocument m_StyledDocument;
    private Transform2d m_Transformation = new Transform2d();
    
    private double m_BaseLine;
    
    
    /**
     * Unscaled width (x) and height (y) of the rendered text, as reported by the painter.
     */
    private Point2d m_Size = new Point2d();
    private int  m_Achor = CENTER;
    private int  m_HorizontalAnchor = LEFT, m_VerticalAnchor = FIRST_BASELINE;
    private int  m_FontAnchor;
    /**
     * Metrics of the first and last text lines, taken from the painter and used by getAnchor for
     * the baseline and descender anchors.
     */
    private double m_FirstAscent, m_FirstDescent, m_LastAscent, m_LastDescent;
    
    /**
     * Largest font size after scaling by the transformation, truncated and then increased by one.
     */
    private int  m_MaxFontSize;
    
    private int m_Justification = LEFT_JUSTIFY;
    
    /**
     * Transient caches filled by recalcSize, which resets m_CachedBoundingBox to null.
     */
    private transient Area m_Cache;
    private transient Shape m_CachedBoundingBox;
    private transient Rectangle2D m_CacheBounds;
    
    /**
     * A single RTF kit shared by all instances, used to read the text in readObject.
     */
    private static RTFEditorKit m_EditorKit = new RTFEditorKit();
    
    private static tallaVanDocument m_Document;
    
    private static TextPrimitive m_TextPrimitive;

    @Override
    public tallaVan.e2.TextPrimitive converToNewElements( tallaVan.e2.ShapeSpace space, ProgressDialog progress )
    {
        // Passes the fields as they stand; recalcSize is not called first, so sizes and metrics
        // are the ones last computed.
        return new tallaVan.e2.TextPrimitive
        (
            m_Transformation, m_StyledDocument, m_TextLength, m_HorizontalAnchor, m_VerticalAnchor,
            m_Justification, m_BaseLine, m_Size, m_Achor, m_FontAnchor,
            m_FirstAscent, m_FirstDescent, m_LastAscent, m_LastDescent,
            m_MaxFontSize
        );
    }

    private void validateTransformation()
    {
        // If any of the six matrix values is infinite or NaN, the whole transformation is replaced
        // by a new default Transform2d, so later size and bound computations do not work on
        // non-finite numbers.
        double t[]=new double[6];
        m_Transformation.getMatrix(t);
        for (int i=0; i<t.length; i++)
            if (Double.isInfinite(t[i]) || Double.isNaN(t[i]))
            {
                System.out.println ( "TextPrimitive had a bad transformation, resetting" );
                m_Transformation=new Transform2d();
                return;
            }
    }
    
    /**
     * Returns the anchor point in unscaled text coordinates, with y growing downward from the top
     * of the first line. Example: size (100, 30), CENTER and LAST_BASELINE with a last descent of
     * 5 give (50, 25).
     */
    private Point2d getAnchor()
    {
        double x=0.0, y=0.0;
        switch (m_HorizontalAnchor)
        {
            case LEFT : x += 0.0 ; break;
            case CENTER : x += m_Size.x/2.0; break;
            case RIGHT : x += m_Size.x; break;
        }
        switch (m_VerticalAnchor)
        {
            case FIRST_ASCENDER : y += 0.0 ; break;
            case FIRST_BASELINE : y += m_FirstAscent; break;
            case FIRST_DESCENDER : y += m_FirstAscent+m_FirstDescent; break;
            case VERTICAL_CENTER : y += m_Size.y/2.0; break;
            case LAST_ASCENDER : y +=  m_Size.y-m_LastDescent-m_LastAscent; break;
            case LAST_BASELINE : y +=  m_Size.y-m_LastDescent; break;
            case LAST_DESCENDER: y +=  m_Size.y; break;
            // Half of the height above the last descent: with a size.y of 30 and a descent of 5
            // this gives 12.5.
            case CAPS_CENTER:    y +=  (m_Size.y-m_LastDescent)/2;
        }
        return new Point2d(x,y);
    }
    
    public Transform2d getTransform()
    {
        Transform2d t=new Transform2d( m_Transformation );
        
        Point2d a=getAnchor();
        // Offsets the stored transformation by the negated anchor, which places the text relative
        // to its chosen anchor point instead of its top-left corner.
        t.translate ( -a.x, -a.y );
        return t;
    }
    
    protected void shapeChanged()
    {
        recalcSize(false);
    }
    
    public double getHeight()
    {
        // Length of the transformed horizontal segment that is m_Size.y long, which is the text
        // height scaled by the transformation along x.
        return m_Transformation.transform (new Point2d ( m_Size.y,0 )).substract (m_Transformation.transform (new Point2d ( 0,0 ))).length();
    }
    
    public void recalcSize( boolean forced )
    {
        // A primitive with no shape space is only measured when forced, as readObject does.
        if (m_Space==null && !forced) // doesnt pollute if not in space
            return;
        validateTransformation();
        StyledDocumentPainter painter=new StyledDocumentPainter();
        m_Cache=painter.render(m_StyledDocument, m_Justification, false);
        m_Size=painter.getSize();
        
        Transform2d tf=this.getTransform();
        // The distance between the images of (0,0) and (1,0) is the x scale of the transform. With
        // scale 2 and a painter maximum font size of 10, the stored value is 21.
        double scale=tf.transform( new Point2d() ).substract( tf.transform( new Point2d(1,0) )).length();
        
        m_MaxFontSize=(int) (painter.getMaxFontSize()*scale)+1;
        
        // Cleared so that no bounding box from the old size is kept.
        m_CachedBoundingBox=null;
        
        m_BaseLine=painter.getBaseLine();
        m_FirstAscent=painter.getFirstAscent();
        m_FirstDescent=painter.getFirstDescent();
        m_LastAscent=painter.getLastAscent();
        m_LastDescent=painter.getLastDescent();
        
        double w=m_Size.x, h=m_Size.y;
        
        // Right-justified text extends left of x = 0, so its box spans -w to 0 instead of 0 to w.
        double x=0;
        if (m_Justification==RIGHT_JUSTIFY)
            x=-w;
        Point2d p1=tf.transform ( new Point2d ( x, 0 ) );
        Point2d p2=tf.transform ( new Point2d ( x, h ) );
        Point2d p3=tf.transform ( new Point2d ( x+w, 0 ) );
        Point2d p4=tf.transform ( new Point2d ( x+w, h ) );
        
        // Taking the minimum and maximum over all four transformed corners gives axis-aligned
        // bounds even when the transform rotates or shears the text.
        m_MinX=Math.min ( Math.min (p1.x, p2.x), Math.min ( p3.x, p4.x));
        m_MinY=Math.min ( Math.min (p1.y, p2.y), Math.min ( p3.y, p4.y));
        m_MaxX=Math.max ( Math.max (p1.x, p2.x), Math.max ( p3.x, p4.x));
        m_MaxY=Math.max ( Math.max (p1.y, p2.y), Math.max ( p3.y, p4.y));
    }
    
    private static void trimText( StyledDocument document, int len )
    {
        // Only removes text past len characters; shorter documents are left unchanged, and a
        // failed removal is printed and not rethrown.
        if (document.getLength()>len)
            try
            {
                document.remove( len, document.getLength()-len );
            } catch( Exception e )
            {
                System.out.println (e);
            }
    }
    
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException, BadLocationException
    {
        s.defaultReadObject();
        
        // The styled text is not part of the default fields, so it is read as RTF from the same
        // stream right after them.
        m_StyledDocument=new DefaultStyledDocument(StyleContext.getDefaultStyleContext());
        m_EditorKit.read(s, m_StyledDocument, 0);
        
        trimText(m_StyledDocument, m_TextLength);
        
        // Elements stored with m_Achor LEFT are switched to CENTER with a first-baseline vertical
        // anchor and measured. They are then shifted by the transformed vector from the origin to
        // (0, 1.5 × height).
        if (m_Achor==LEFT)
        {
            m_Achor=CENTER;
            m_VerticalAnchor=FIRST_BASELINE;
            // Forced so that the size is computed even when m_Space is null.
            recalcSize(true);
            Point2d p0=m_Transformation.transform((new Point2d(0, 0)));
            Point2d p1=m_Transformation.transform(new Point2d(0, 3.0*getHeight()/2));
            Point2d dlt=p1.substract (p0);
            Transform2d tf=Transform2d.getTranslateInstance(dlt.x, dlt.y);
            transform ( tf, false );
        }
    }
    
    public void transform ( Transform2d bt, boolean quick )
    {
        // The combined transformation is stored in a new instance, and shapeChanged then
        // recomputes size and bounds from it.
        m_Transformation=new Transform2d(m_Transformation);
        m_Transformation.preConcatenate( bt );
        
        shapeChanged();
    }
    

}
