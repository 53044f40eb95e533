/*
 * Abstract base for drawn shapes that carry a LineStyle, a printable flag and a cached java.awt
 * Shape built by subclasses in cacheIt. shapeChanged clears and rebuilds that cache and copies its
 * bounds into the extent fields, and paintShape draws or fills the cached shape with the line
 * style and the render hints. Curves in a shape's path are flattened into GeoMath lines by
 * recursive midpoint subdivision, which asLineSegments and explode use to turn the shape into a
 * single LineShape. checkAndFixIntegrity, validate and beInSpace keep the line style tied to a
 * style known to the owning ShapeSpace.
 */
package tallaVan.e2;

import geomath.GeoMath;

import tallaVan.RenderContext;
import tallaVan.ShapeInterface;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentWriter;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.PathIterator;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintWriter;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

public abstract class PrimitiveShape 
extends DraftShape
implements Cloneable, ShapeInterface {

    static final long serialVersionUID = 1L;

    /** cache of Shape object.
     * BEWARE: must be cleared on all tallaVan shape changes !!
     */
    protected transient Shape m_ShapeCache;

    /** LineStyle of draft shape */
    protected LineStyle m_LineStyle = new LineStyle("");

    /** shape is printable on not ... */
    protected boolean m_Printable = true;
    
    public PrimitiveShape() {

    }

    @Override
    public void moveToSpace(ShapeSpace space) {
        super.moveToSpace(space);
    }

    @Override
    public void updateLUTs(DraftDocumentWriter writer) {
        super.updateLUTs(writer);
        writer.put(m_LineStyle);
    }

    /**
     * Approximates the arc length of a cubic curve by splitting it until each piece is flatter
     * than the flatness threshold, then summing the chord lengths. Passing a null list only
     * measures the curve. For example, a cubic from (0,0) to (3,4) with collinear control points
     * has flatness 0, so it adds one line and returns 5.
     */
    static public double subdivide(LinkedList<GeoMath.Line> lst, final CubicCurve2D c) {
        if (c.getFlatness() < flatness) {
            if (lst != null) {
                lst.add(new GeoMath.Line(c.getX1(), c.getY1(), c.getX2(), c.getY2()));
            }
            double x = c.getX1() - c.getX2();
            double y = c.getY1() - c.getY2();
            return Math.sqrt(x*x + y*y);
        } else {
            CubicCurve2D s1 = new CubicCurve2D.Double();
            CubicCurve2D s2 = new CubicCurve2D.Double();
            // CubicCurve2D.subdivide splits at the parameter midpoint, so each half gets flatter
            // and the recursion ends.
            c.subdivide(s1, s2);
            return subdivide(lst, s1) + subdivide(lst, s2);
        }
    }

    /**
     * Same recursion as the cubic version, using the flatness of a quadratic curve.
     */
    static public double subdivide(LinkedList<GeoMath.Line> lst, final QuadCurve2D c) {
        if (c.getFlatness() < flatness) {
            if (lst != null) {
                lst.add(new GeoMath.Line(c.getX1(), c.getY1(), c.getX2(), c.getY2()));
            }
            double x = c.getX1() - c.getX2();
            double y = c.getY1() - c.getY2();
            return Math.sqrt(x*x + y*y);
        } else {
            QuadCurve2D s1 = new QuadCurve2D.Double();
            QuadCurve2D s2 = new QuadCurve2D.Double();
            c.subdivide(s1, s2);
            return subdivide(lst, s1) + subdivide(lst, s2);
        }
    }

    /**
     * The current point x,y carries the end of each segment into the next one, because
     * PathIterator gives only the new points. A move updates that point without emitting a line,
     * and closing a subpath produces no segment.
     */
    public static void convertToLineSegments(LinkedList<GeoMath.Line> lst, PathIterator i) {
        double x = 0;
        double y = 0;
        while (!i.isDone()) {
            // Six slots hold the largest case, the three points of a cubic segment.
            double [] p = new double [6];
            int seg = i.currentSegment(p);
            switch (seg) {
            case PathIterator.SEG_MOVETO :
                x = p[0];
                y = p[1];
                break;
            case PathIterator.SEG_LINETO:
                lst.add(new GeoMath.Line(x,y,p[0],p[1]));
                x = p[0];
                y = p[1];
                break;
            case PathIterator.SEG_QUADTO:
                subdivide(lst,new QuadCurve2D.Double(x,y,p[0],p[1],p[2],p[3]));
                x = p[2];
                y = p[3];
                break;
            case PathIterator.SEG_CUBICTO:
                subdivide(lst,new CubicCurve2D.Double(x,y,p[0],p[1],p[2],p[3],p[4],p[5]));
                x = p[4];
                y = p[5];
            case PathIterator.SEG_CLOSE:
                break;
            }
            i.next();
        }
    }
    
    @Override
    public LinkedList<GeoMath.Line> asLineSegments() {
        // A shape without geometry yields an empty list.
        final LinkedList<GeoMath.Line> lst = new LinkedList<GeoMath.Line>();
        final Shape shape = getShape();
        if (shape != null) {
            convertToLineSegments(lst, shape.getPathIterator(null));
        }
        return lst;
    }
    
    @Override
    public boolean canExplode() {
        return true;
    }

    @Override
    public void explode(tallaVanDocument doc) {
        // The lines are joined in order into one polyline: the start of the first line, then the
        // end point of each line. An empty list makes getFirst throw NoSuchElementException.
        final LinkedList<GeoMath.Line> lst = asLineSegments();

        final int n = lst.size() - 1;
        final LineShape nl = new LineShape(getLineStyle());
        nl.addPoint(lst.getFirst().getP1());
        for (GeoMath.Line l : lst) {
            nl.addPoint(l.getP2());
        }
        
        // Inserting the replacement before removing this keeps it at the same drawing position,
        // and it is then selected in place of the original.
        doc.insertAfter(nl, this, null);
        doc.remove(this);
        doc.getSelection().add(nl);
    }

    /** checkAndFixIntegrity
     * validates shape for errors and tries to fix them
     * @param space
    */
    @Override
    public void checkAndFixIntegrity(ShapeSpace space) {
        super.checkAndFixIntegrity(space);
        // A ReferenceMark carries no line style, so any style it holds is cleared. A HatchedArea
        // is left as it is. Every other shape must use a style contained in m_Space: a null style
        // is replaced by a new "Lost Style", and any other style is replaced by what
        // m_Space.getLineStyle returns for it.
        if (this instanceof ReferenceMark) {
            if (m_LineStyle != null) {
                System.out.println("Integrity (7) " + this + ".m_LineStyle was " + m_LineStyle + " fixed to " + (LineStyle)null);
                m_LineStyle = null;
            }
        } else if (this instanceof HatchedArea) {
            ;
        } else {
            if (!m_Space.contains(m_LineStyle)) {
                if (m_LineStyle == null) {
                    m_LineStyle = new LineStyle("Lost Style");
                    System.out.println("Integrity (5) " + this + ".m_LineStyle was null fixed to " + m_LineStyle);
                } else {
                    m_LineStyle = m_Space.getLineStyle(m_LineStyle);
                    System.out.println("Integrity (6) " + this + ".m_LineStyle was not in m_Space fixed by inserting line style");
                }
            }
        }
    }

    @Override
    public void validate(ShapeSpace space) {
        super.validate(space);
        Assert.ASSERT(m_LineStyle != null);
        // Membership is checked only while the shape belongs to a space.
        if (m_Space != null) {
            Assert.ASSERT(m_Space.contains(m_LineStyle));
        }
    }

    public void setPrintable(boolean printable) {
        m_Printable = printable;
    }

    /**
     * Writes only attributes into an opening tag that the subclass has already started, as
     * ReferenceMark does with "<refmark". The subclass closes the tag afterwards.
     */
    public void writeXMLoutput(PrintWriter out, String tab ) {
        super.writeXMLoutput(out, tab);
        if (m_LineStyle != null) {
            out.print(" linestyle='" + escapeXML(m_LineStyle.getName()) + "'");
        }
        out.print(" printable='" + m_Printable + "'");
    }

    @Override
    public void beInSpace(ShapeSpace space, Layer layer) {
        super.beInSpace(space, layer);
        aboutToChange();
        // Swaps the style for the entry the new space returns for it, between the aboutToChange
        // and hasChanged notifications.
        m_LineStyle = space.getLineStyle(m_LineStyle);
        hasChanged();
    }

    @Override
    public void popuplateRightClickMenu(tallaVanDocument document, JPopupMenu menu, Hashtable menuitems) {
        super.popuplateRightClickMenu(document, menu, menuitems);
        // The table keyed by the shared line styles menu makes sure the menu is added only once
        // when several shapes fill the same popup.
        if (!menuitems.containsKey(document.m_LineStylesMenu)) {
            menuitems.put(document.m_LineStylesMenu, this);
            menu.add(document.m_LineStylesMenu);
        }
    }

    @Override
    public void shapeChanged() {
        super.shapeChanged();
        m_ShapeCache = null;
        cacheIt();
        // The extents change only when cacheIt produced a shape. Otherwise the previous bounds
        // remain, and subclasses such as ReferenceMark set them themselves.
        if (m_ShapeCache != null) {
            Rectangle2D r = m_ShapeCache.getBounds2D();
            m_MinX = r.getX();
            m_MinY = r.getY();
            m_MaxX = m_MinX + r.getWidth();
            m_MaxY = m_MinY + r.getHeight();
        }
    }

    protected PrimitiveShape(LineStyle _lineStyle) {
        m_LineStyle = _lineStyle;
    }

    public LineStyle getLineStyle() {
        return m_LineStyle;
    }

    public void setLineStyle(LineStyle _lineStyle) {
        aboutToChange();
        m_LineStyle = _lineStyle;
        // shapeChanged rebuilds the cache and the bounds with the new style before listeners are
        // told.
        shapeChanged();
        hasChanged();
    }

    public Object clone() {
        PrimitiveShape c = (PrimitiveShape) super.clone();
        // The copy starts without a cache and builds its own the next time it is painted or
        // changed.
        c.m_ShapeCache = null;
        return c;
    }
    
    /** builds m_ShapeCache; does nothing by default */
    protected void cacheIt() {
    }
    
    /**
     * Maximum flatness, in drawing units, at which a curve piece is taken as a straight line.
     */
    private static final double flatness = 0.1;
    
    /**
     * Default BasicStroke of width 1, used by getOutline to turn the geometry into an outline
     * area.
     */
    private static BasicStroke m_OutlineStroke = new BasicStroke();

    protected void paintShape(Graphics2D g2, RenderContext hints) {

        if (hints.m_Printing && !m_Printable) {
            return;
        }

        // The cache is built lazily, because clone and clearAllCaches leave it empty.
        if (m_ShapeCache == null) {
            cacheIt();
        }

        Color c = null;

        // Inactive shapes are greyed out. An active shape uses the hint color, which is applied
        // only when it is not null.
        if (hints.m_Active) {
            c = hints.m_Color;
        } else {
            c = Color.lightGray;
        }

        if (hints.m_Hilite) {
            m_LineStyle.setHiliteStyle(g2, c);
        } else {
            m_LineStyle.configureGraphicsLineStyle(g2);
        }

        if (c != null) {
            g2.setColor(c);
        }

        if (m_ShapeCache != null) {
            // In one-pixel mode, or for zero-width styles, the path is stroked. Otherwise the
            // cached shape is filled as an area.
            if (LineStyle.m_OnepixelWidth || m_LineStyle.hasZeroWidth()) {
                g2.draw(m_ShapeCache);
            } else {
                g2.fill(m_ShapeCache);
            }
        }
    }

    public Point[] intersect(PrimitiveShape shape) {
        return null;
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose) {
        if (verbose && m_LineStyle != null) {
            return super.getInfo(document, verbose) + "Style " + m_LineStyle.getName() + "\n";
        } else {
            return super.getInfo(document, verbose);
        }

    }

    @Override
    public Shape getOutline() {
    	return m_OutlineStroke.createStrokedShape(getShape());
    }
    
    /** Brutal, clear ALL caches
     */
    public void clearAllCaches() {
        super.clearAllCaches();

        m_ShapeCache = null;
    }

}
