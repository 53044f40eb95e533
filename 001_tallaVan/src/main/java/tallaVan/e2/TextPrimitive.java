/*
 * Styled text shape. StyledDocumentPainter renders the glyphs into an Area in text space, and
 * getTransform places that area in the world by moving the chosen anchor onto the origin of
 * m_Transformation. recalcSize derives the size, font metrics, cached glyph area and world
 * extents. shapeChanged, painting and outline queries call it, so the cache and extents follow
 * every change to the document, justification or transformation. Moves and handle drags compose a
 * translation into m_Transformation. parse and write carry the transform, text length, RTF body,
 * anchors and justification through the JSON document format.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.StyledDocumentPainter;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyledDocument;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Styled text. m_Transformation maps text space (y down from the top of the first line, as
 * StyledDocumentPainter renders it) to world space with the anchor point at its origin.
 */
public class TextPrimitive extends DraftShape
{
    static final long serialVersionUID = 1L;

    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    public static final int FIRST_ASCENDER = 0;
    public static final int FIRST_BASELINE = 1;
    public static final int FIRST_DESCENDER = 2;
    public static final int VERTICAL_CENTER = 3;
    /**
     * write() stores these codes as plain ints; CAPS_CENTER is 7 because 4 already belongs to
     * LAST_ASCENDER.
     */
    public static final int CAPS_CENTER = 7;
    public static final int LAST_ASCENDER = 4;
    public static final int LAST_BASELINE = 5;
    public static final int LAST_DESCENDER = 6;

    public static final int LEFT_JUSTIFY = 0;
    public static final int CENTER_JUSTIFY = 1;
    public static final int RIGHT_JUSTIFY = 2;

    /**
     * Length written alongside the RTF; parse() uses it to trim the extra line end that the RTF
     * reader adds.
     */
    private int m_TextLength = 0;
    private StyledDocument m_StyledDocument = new DefaultStyledDocument();
    private Transform2d m_Transformation = new Transform2d();
    private Point2d m_Size = new Point2d();
    private int m_HorizontalAnchor = LEFT, m_VerticalAnchor = FIRST_BASELINE;
    private double m_FirstAscent, m_FirstDescent, m_LastAscent, m_LastDescent;
    private int m_Justification = LEFT_JUSTIFY;

    /**
     * Glyph area in text space. It is transient, so it is null after Java deserialization and
     * after clearAllCaches, and paintShape and getOutline rebuild it through recalcSize.
     */
    private transient Area m_Cache;

    /**
     * One kit is shared by every instance for both reading and writing RTF.
     */
    private static RTFEditorKit m_EditorKit = new RTFEditorKit();

    public TextPrimitive()
    {
    }

    /** text whose first baseline starts at position, upright */
    public TextPrimitive(Point2d position)
    {
        m_Transformation = new Transform2d(Transform2d.getTranslateInstance(position.x, position.y));
        // The y flip turns the painter's downward text y into upward world y; with the default
        // FIRST_BASELINE anchor, the left end of the first baseline lands on position.
        m_Transformation.scale(1, -1);
    }

    public TextPrimitive(Transform2d transformation, DefaultStyledDocument doc, int textLength, int horizontalAnchor,
                         int verticalAnchor, int justification, double baseLine, Point2d size, int anchor, int fontAnchor,
                         double firstAscent, double firstDescent, double lastAscent, double lastDescent, int maxFontSize)
    {
        m_Transformation = new Transform2d(transformation);
        m_StyledDocument = doc != null ? doc : new DefaultStyledDocument();
        m_TextLength = textLength;
        m_HorizontalAnchor = horizontalAnchor;
        m_VerticalAnchor = verticalAnchor;
        m_Justification = justification;
        m_Size = new Point2d(size);
        m_FirstAscent = firstAscent;
        m_FirstDescent = firstDescent;
        m_LastAscent = lastAscent;
        m_LastDescent = lastDescent;
        // Re-renders the document, replacing the size and metrics just copied with freshly
        // computed ones and setting the extents.
        recalcSize();
    }

    public void setStyledDocument(StyledDocument doc)
    {
        aboutToChange();
        m_StyledDocument = doc;
        m_TextLength = doc.getLength();
        // Re-renders between the change notifications so the cache and extents match the new text.
        shapeChanged();
        hasChanged();
    }

    /** the anchor in text space */
    public Point2d getAnchor()
    {
        // LEFT, FIRST_ASCENDER and any unlisted code leave the coordinate at 0, the top-left of
        // the text box. For example, size (100, 30) with a first ascent of 10, CENTER and
        // FIRST_BASELINE give (50, 10).
        double x = 0.0, y = 0.0;
        switch (m_HorizontalAnchor)
        {
            case CENTER: x = m_Size.x / 2.0; break;
            case RIGHT: x = m_Size.x; break;
        }
        switch (m_VerticalAnchor)
        {
            case FIRST_BASELINE: y = m_FirstAscent; break;
            case FIRST_DESCENDER: y = m_FirstAscent + m_FirstDescent; break;
            case VERTICAL_CENTER: y = m_Size.y / 2.0; break;
            case LAST_ASCENDER: y = m_Size.y - m_LastDescent - m_LastAscent; break;
            case LAST_BASELINE: y = m_Size.y - m_LastDescent; break;
            case LAST_DESCENDER: y = m_Size.y; break;
            case CAPS_CENTER: y = (m_Size.y - m_LastDescent) / 2; break;
        }
        return new Point2d(x, y);
    }

    /** text space to world space */
    public Transform2d getTransform()
    {
        Transform2d t = new Transform2d(m_Transformation);
        Point2d a = getAnchor();
        // Translating by the negated anchor maps the anchor onto the origin of m_Transformation.
        // With anchor (50, 10), text point (50, 10) goes to (0, 0) and from there to
        // getPosition().
        t.translate(-a.x, -a.y);
        return t;
    }

    /** the anchor in world space */
    public Point2d getPosition()
    {
        // The origin of m_Transformation is the anchor, so its image is the anchor's world
        // position.
        return m_Transformation.transform(new Point2d());
    }

    /** renders the glyph outlines and sets the size, font metrics and extents (the other metrics
     * the constructor takes are recomputed here) */
    public void recalcSize()
    {
        StyledDocumentPainter painter = new StyledDocumentPainter();
        // The metrics must be set before getTransform below, because the anchor offset is computed
        // from them.
        m_Cache = painter.render(m_StyledDocument, m_Justification, false);
        m_Size = painter.getSize();
        m_FirstAscent = painter.getFirstAscent();
        m_FirstDescent = painter.getFirstDescent();
        m_LastAscent = painter.getLastAscent();
        m_LastDescent = painter.getLastDescent();
        Transform2d tf = getTransform();

        // For right justification the box is taken to extend left of x = 0, covering [-width, 0];
        // other justifications use [0, width].
        double x = m_Justification == RIGHT_JUSTIFY ? -m_Size.x : 0;
        // Transforming the box and taking its bounds gives an axis-aligned world box, larger than
        // the text itself when the text is rotated.
        Rectangle2D r = tf.createTransformedShape(new Rectangle2D.Double(x, 0, m_Size.x, m_Size.y)).getBounds2D();
        m_MinX = r.getMinX();
        m_MinY = r.getMinY();
        m_MaxX = r.getMaxX();
        m_MaxY = r.getMaxY();
    }

    @Override
    public void shapeChanged()
    {
        // Re-rendering first keeps the extents current before the superclass handler runs.
        recalcSize();
        super.shapeChanged();
    }

    @Override
    public void clearAllCaches()
    {
        super.clearAllCaches();
        m_Cache = null;
    }

    @Override
    protected void paintShape(Graphics2D g2, RenderContext hints)
    {
        if (m_Cache == null)
            recalcSize();
        // Rendering can yield no area; in that case nothing is painted.
        if (m_Cache == null)
            return;
        // The saved graphics transform is restored afterwards so later shapes are painted in their
        // own space.
        AffineTransform save = g2.getTransform();
        g2.setColor(BasicShape.paintColor(this, hints));
        g2.transform(getTransform());
        g2.fill(m_Cache);
        g2.setTransform(save);
    }

    @Override
    public java.awt.Shape getOutline()
    {
        if (m_Cache == null)
            recalcSize();
        // Gives the transformed bounding box of the glyphs, not their outlines, or null when
        // nothing was rendered.
        return m_Cache == null ? null : getTransform().createTransformedShape(m_Cache.getBounds2D());
    }

    /** maps the layer onto the space's layer of that name */
    @Override
    public void beInSpace(ShapeSpace space)
    {
        super.beInSpace(space);
        m_Layer = space.getLayer(m_Layer);
    }

    /** POSITION_ONLY moves the anchor and keeps size and orientation */
    @Override
    public void transform(Transform2d tform, TransformMode mode, boolean copyattribs, boolean quick)
    {
        if (!quick)
            aboutToChange();
        // A fresh copy is changed rather than the current object. preConcatenate applies the move
        // after the existing mapping, that is, in world space.
        m_Transformation = new Transform2d(m_Transformation);
        // adapt takes the world anchor as its reference point, so POSITION_ONLY shifts the text by
        // the distance tform moves the anchor.
        m_Transformation.preConcatenate(mode.adapt(tform, getPosition()));
        // Quick calls skip the change notifications but still re-render.
        shapeChanged();
        if (!quick)
            hasChanged();
    }

    @Override
    public Point2d snapToPoint(SnapMode mode, Point2d at, CoordinateSystem cs, boolean selected, ColoredImage[] icon)
    {
        // SNAP_TO_CENTER gives the centre of the world extents; every other mode snaps to the
        // anchor.
        return cs.toUCS(mode == SnapMode.SNAP_TO_CENTER ? new Point2d((m_MinX + m_MaxX) / 2, (m_MinY + m_MaxY) / 2) : getPosition());
    }

    @Override
    public Point2d[] getHandles(CoordinateSystem coordsys)
    {
        return new Point2d[] { getPosition() };
    }

    @Override
    public void setHandles(Point2d[] handles, int handle)
    {
        // The only handle is the anchor. Dragging it from (10, 10) to (15, 12) translates the
        // whole text by (5, 2).
        Point2d d = handles[0].substract(getPosition());
        transform(Transform2d.getTranslateInstance(d.x, d.y), TransformMode.NORMAL, true, false);
    }

    /** edits the text as plain text, in the style of its first character */
    @Override
    public void doubleClick(tallaVanDocument d, MouseEvent e)
    {
        try
        {
            // Cancelling the dialog returns null and leaves the text unchanged.
            String text = JOptionPane.showInputDialog(e.getComponent(), "Text", m_StyledDocument.getText(0, m_StyledDocument.getLength()));
            if (text == null)
                return;
            DefaultStyledDocument doc = new DefaultStyledDocument();
            // All the new text takes the attributes of the first character, so mixed formatting is
            // lost.
            doc.insertString(0, text, m_StyledDocument.getCharacterElement(0).getAttributes());
            setStyledDocument(doc);
            d.markDirty("Edit Text");
        }
        catch (BadLocationException x)
        {
            // The exception is only printed and the text stays as it was.
            x.printStackTrace();
        }
    }

    @Override
    public String getName()
    {
        return "Text";
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose)
    {
        String s = "Position " + formatPosition(document, getPosition()) + "\n";
        return verbose ? super.getInfo(document, true) + s : s;
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if (super.parse(key, parser))
            return true;
        // The version id is read and discarded.
        if ("vid".equals(key))
            parser.parseLong();
        else if ("layer".equals(key))
            m_Layer = parser.parseLayerRef();
        else if ("transform".equals(key))
        {
            // Six values in AffineTransform's flat matrix order, the same order getMatrix fills in
            // write().
            double[] m = new double[6];
            parser.expect('[');
            for (int i = 0; i < 6; i++)
            {
                if (i > 0)
                    parser.expect(',');
                m[i] = parser.parseDouble();
            }
            parser.expect(']');
            m_Transformation = new Transform2d(new AffineTransform(m));
        }
        else if ("length".equals(key))
            m_TextLength = parser.parseInt();
        else if ("rtf".equals(key))
        {
            DefaultStyledDocument doc = new DefaultStyledDocument();
            try
            {
                // ISO-8859-1 turns each char back into one byte, undoing the encoding in write().
                // The trim below relies on "length" having been parsed before "rtf", as write()
                // orders them; if it has not, m_TextLength is still 0 and the whole body is
                // removed.
                m_EditorKit.read(new ByteArrayInputStream(parser.parseString().getBytes("ISO-8859-1")), doc, 0);
                // the RTF reader adds a line end: trim to the written length
                if (doc.getLength() > m_TextLength)
                    doc.remove(m_TextLength, doc.getLength() - m_TextLength);
            }
            catch (BadLocationException e)
            {
                // Wrapped so callers handle a single exception type.
                throw new IOException(e);
            }
            m_StyledDocument = doc;
        }
        else if ("hanchor".equals(key))
            m_HorizontalAnchor = parser.parseInt();
        else if ("vanchor".equals(key))
            m_VerticalAnchor = parser.parseInt();
        else if ("justification".equals(key))
            m_Justification = parser.parseInt();
        else
            return false;
        // Unknown keys return false above, leaving them to the caller.
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        // Writes the type and vid first; the keys follow in an order that puts length before rtf,
        // which parse() needs.
        writer.object("text");
        // Without a layer no key is written, so parse() leaves m_Layer as it is.
        if (m_Layer != null)
            writer.key("layer").value(m_Layer);
        double[] m = new double[6];
        // getMatrix fills {m00, m10, m01, m11, m02, m12}, the order parse() reads back.
        m_Transformation.getMatrix(m);
        writer.key("transform");
        writer.array();
        for (double d : m)
            writer.value(d);
        writer.endArray();
        writer.key("length").value((long) m_StyledDocument.getLength());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try
        {
            m_EditorKit.write(out, m_StyledDocument, 0, m_StyledDocument.getLength());
        }
        catch (BadLocationException e)
        {
            throw new IOException(e);
        }
        // Each RTF byte becomes one char under ISO-8859-1, so the body survives as a JSON string.
        writer.key("rtf").value(out.toString("ISO-8859-1"));
        writer.key("hanchor").value((long) m_HorizontalAnchor);
        writer.key("vanchor").value((long) m_VerticalAnchor);
        writer.key("justification").value((long) m_Justification);
        writer.endObject();
    }
}
