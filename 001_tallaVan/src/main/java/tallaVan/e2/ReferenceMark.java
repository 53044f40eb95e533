/*
 * A point marker placed in the drawing. It has no line style, is never printed, and can be flagged
 * as temporary. It draws as an unscaled icon centred on its position, keeps a bounding box of one
 * unit around that position, and snaps and reports handles only at that point. It is saved as an
 * XML "refmark" element and as a JSON "point" object whose keys match those read back by parse.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.icons.Icons;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.PrintWriter;

public final class ReferenceMark extends PrimitiveShape
{
    static final long serialVersionUID = 2L;
	
    /** position of reference position */
    private Point2d m_Position = new Point2d();
    
    private boolean m_Temporary = false;
    
    /**
     * The tab is widened before the superclass appends its attributes to the open tag. The
     * linestyle attribute is skipped for a null style, and the printable attribute is written. The
     * tag is then closed and the position is written as a child element.
     */
    public void writeXMLoutput(PrintWriter out, String tab) {

        out.print(tab + "<refmark"); tab += "   ";

        super.writeXMLoutput(out, tab);

        out.print(" temporary='" + m_Temporary + "'");

        out.println( ">" );

        writeXMLoutput_Point2d(out, tab, "position", m_Position);

        out.println( tab + "</refmark>");
    }
    
    /** for serialisation purposes */
    public ReferenceMark() {}

    public boolean isTemp() {
    	return m_Temporary;
    }

    /**
     * Returns the stored Point2d itself, so callers that change it move the mark without any
     * change notification. getPos and getCenter do the same.
     */
    public Point2d getPoint() {
    	return m_Position;
    }

    public Point2d getCenter(Point2d hint) {
    	return m_Position;
    }

    /**
     * Identity transform, so the icon is drawn in device pixels without the view's scale or
     * rotation.
     */
    private static AffineTransform m_UnityMatirx = new AffineTransform();

    public ReferenceMark(Point2d p, boolean temp) {
        // A null line style, which checkAndFixIntegrity also enforces, and the printable flag off.
        // shapeChanged sets the initial bounds.
        super(null);
        this.m_Position = new Point2d(p);
        this.m_Printable = false;
        m_Temporary = temp;
        shapeChanged();
    }

    public Point2d getPos() {
        return m_Position;
    }

    private static ColoredImage m_Icon = new ColoredImage(Icons.class.getResourceAsStream("refmarkicon.gif"));

    /** draw */
    public void paintShape(Graphics2D g2, RenderContext hints) {
        if (hints.m_Printing) {
            return;
        }
        final AffineTransform save = g2.getTransform();
        // The position is mapped to device space with the view transform first. The icon is then
        // placed 8 pixels left of and above that point, so it is centred on it. The saved
        // transform is restored afterwards.
        final Point2D tp = save.transform(new Point2D.Double(m_Position.x, m_Position.y), null);
        g2.setTransform(m_UnityMatirx);
        g2.drawImage(m_Icon.getImage(), Transform2d.getTranslateInstance(tp.getX() - 8, tp.getY() - 8), null);
        g2.setTransform(save);
    }

    @Override
    public void shapeChanged() {
        // The inherited cacheIt does nothing, so the superclass leaves the bounds unchanged and
        // they are set here. A position of (10,5) gives x from 9 to 11 and y from 4 to 6.
        super.shapeChanged();
        final double w = 1;
        m_MinX = m_Position.x - w;
        m_MaxX = m_Position.x + w;
        m_MinY = m_Position.y - w;
        m_MaxY = m_Position.y + w;
    }

    /** set handles from set of points */
    public void setHandles(Point2d[] handles, int handle) {
        aboutToChange();
        // A negative handle index is clamped to 0. The point is copied, so the caller's array is
        // not shared.
        if (handle < 0) {
            handle = 0;
        }
        m_Position = new Point2d(handles[handle]);
        shapeChanged();
        hasChanged();
    }

    /** return handles as set of points */
    public Point2d[] getHandles(CoordinateSystem coordsys) {
        // Both handles are the same position object.
        final Point2d[] t = new Point2d[2];
        t[0] = m_Position;
        t[1] = m_Position;
        return t;
    }

    /** snap to this handle or point. For shapes, just snaps to position */
    public Point2d snapToPoint(SnapMode mode, Point2d snapAt, CoordinateSystem cs, boolean selected,
            ColoredImage[] icon) {
        // Mode, snap point and selection are ignored: the mark always snaps to its own position,
        // converted with toUCS.
        return cs.toUCS(m_Position);
    }

    /** return extents of handles in drawing */
    public Rectangle2d getExtents(Transform2d tform, boolean visual) {
        // A single point gives a zero-size rectangle. A position mapped to (3,4) yields new
        // Rectangle2d(3,4,3,4).
        final Point2d tp = tform.transform(m_Position, null);
        final double tx1 = tp.x;
        final double ty1 = tp.y;
        final double tx2 = tp.x;
        final double ty2 = tp.y;
        final double x = Math.min(tx1, tx2);
        final double y = Math.min(ty1, ty2);
        final double w = Math.max(tx1, tx2) - x;
        final double h = Math.max(ty1, ty2) - y;
        return new Rectangle2d(x, y, x + w, y + h);
    }

    /** return name to localize */
    public String getName() {
        return "Ref Point";
    }

    /** transform shape by affine transform
    */
    @Override
    public void transform(Transform2d tform, TransformMode mode, boolean copyattribs, boolean quick) {
        // A quick transform skips the change notifications but still updates the bounds.
        if (!quick) {
            aboutToChange();
        }
        this.m_Position = tform.transform(m_Position);
        shapeChanged();
        if (!quick) {
            hasChanged();
        }
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose) {
        if (verbose) {
            return super.getInfo(document, verbose) + "Position " + formatPosition(document, m_Position) + "\n";
        } else {
            return "P " + formatPosition(document, m_Position) + "\n";
        }

    }

    @Override
    public java.awt.Shape getShape() {
        // With no geometry, asLineSegments of the superclass returns an empty list.
        return null;
    }
    
    @Override
    public java.awt.Shape getOutline() {
    	// Instead of the stroked shape of the superclass, a tiny square 0.002 units wide centred
    	// on the position is returned.
    	double r = 1 / 1000.;
    	double r2 = r * 2;
    	return new Rectangle2D.Double(m_Position.x - r, m_Position.y - r, r2, r2);
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {

        if (super.parse(key, parser)) {
            return true;
        }

        boolean ok = true;

        if ("vid".equals(key)) {
            // The version number is read and discarded.
            parser.parseLong(); // is 2
        } else if ("layer".equals(key)) {
            m_Layer = parser.parseLayerRef();
        } else if ("point".equals(key)) {
        	m_Position = parser.parsePoint2d();
        } else if ("istemp".equals(key)) {
        	m_Temporary = parser.parseBoolean();
        } else {
            ok = false;
        }

        return ok;
    }

    /**
     * Writes the same keys that parse reads back, with type "point" and version id 2.
     */
    public void write(DraftDocumentWriter writer) throws IOException {
        writer.object();
        writer.key("type").value("point");
        writer.key("vid").value(2.0); // version id
        writer.key("layer").value(m_Layer);
        writer.key("point").value(m_Position);
        writer.key("istemp").value(m_Temporary);
        writer.endObject();
    }
}
