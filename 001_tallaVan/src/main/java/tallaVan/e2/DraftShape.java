/*
 * Holds the common state and behaviour of a drawable shape that lives in a ShapeSpace and sits on
 * a Layer: its space and layer references, a selection flag and an axis-aligned box of extents
 * that subclasses keep up to date. Edits are bracketed by aboutToChange and hasChanged, which
 * reach the space's Undoer only when both the space and its undoer exist, while shapeChanged tells
 * the space itself. Drawing goes through paint, which filters by layer, visitor, visibility and
 * region before calling the subclass hook paintShape. Integrity and validation methods compare the
 * stored references with a given space, and static helpers format lengths, angles and positions
 * through the document's coordinate system and display pattern.
 */
package tallaVan.e2;

import com.tallavan.elements.Element;

import geomath.GeoMath;

import jApp.Document;
import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.Selectable;
import jApp.Transform2d;
import jApp.UndoableInterface;
import jApp.Undoer;
import jApp.Unit;

import tallaVan.ColoredImage;
import tallaVan.PropertiesPanel;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

public abstract class DraftShape implements Element, UndoableInterface, Cloneable, Selectable, JSONSerializable {
    static final long serialVersionUID=1l;

    /**
     * Sequence number taken from the shared static counter at construction; it is transient, so
     * default Java serialization does not store it.
     */
    private transient int m_DebugID;

    public int getDebugID() {
        return m_DebugID;
    }

    public DraftShape() {
        // Pre-increment, so the first shape gets 1 and this constructor never assigns 0, the value
        // getInfo treats as having no id.
        m_DebugID = ++m_DebugIdCount;
    }

    public boolean isGroup() {
        return false;
    }

    /**
     * Prints one line: tab spaces, then the class name, the space and the layer name, or "null"
     * when there is no layer.
     */
    public void debugDump(int tab) {
        for (int j = 0; j < tab; j++)
            System.out.print(" ");
        System.out.print(getClass().getSimpleName() + " ");
        System.out.print("m_Space=" + m_Space + " ");
        System.out.print("m_Layer=" + (m_Layer != null ? m_Layer.getName() : "null") + " ");

        System.out.println();
    }

    private static int m_DebugIdCount = 0;

    /**
     * A plain shape has no child elements and returns null here, while countElements counts the
     * shape itself as one.
     */
    public Iterable<Element> getElements() {
        return null;
    }

    public long countElements() {
        return 1;
    }

    /**
     * Only reports NaN or infinity on standard output; the value is left as it is and nothing is
     * thrown.
     */
    protected void validate(double x) {
        if (Double.isNaN(x))
            System.out.println("NaN detected");
        if (Double.isInfinite(x))
            System.out.println("Inf detected");
    }

    protected void validate(Point2d p) {
        validate(p.x);
        validate(p.y);
    }

    public void validateExtents() {
        validate(m_MinX);
        validate(m_MinY);
        validate(m_MaxX);
        validate(m_MaxY);
    }


    /**
     * The base class accepts no keys and returns false for every key.
     */
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {
        return false;
    }

    public void updateLUTs(DraftDocumentWriter writer) {
    }

    /**
     * The layer change is bracketed by aboutToChange and hasChanged so the undoer sees the state
     * before and after; moveToSpace below assigns the space without any notification.
     */
    public void moveToLayer(Layer layer) {
        aboutToChange();
        m_Layer = layer;
        hasChanged();
    }

    public void moveToSpace(ShapeSpace space) {
        m_Space = space;
    }

    /**
     * A null oldlayer matches any current layer. For example, a shape on layer A stays on A after
     * changeLayer(B, C) but moves to C after changeLayer(A, C) or changeLayer(null, C).
     */
    public void changeLayer(Layer oldlayer, Layer newlayer) {
        if (m_Layer == oldlayer || oldlayer == null) {
            aboutToChange();
            m_Layer = newlayer;
            hasChanged();
        }
    }

    public ShapeSpace getSpace() {
        return m_Space;
    }

    public LinkedList<GeoMath.Line> asLineSegments() {
        return new LinkedList<GeoMath.Line>();
    }

    /**
     * Repairs the space and layer references of this shape, reporting each fix.
     *
     * @param space the space that this shape should belong to
     */
    public void checkAndFixIntegrity(ShapeSpace space) {
        // The space is corrected first because the layer checks below read m_Space.
        if (m_Space != space) {
            System.out.println("Integrity (1) " + this + ".m_Space was " + m_Space + " fixed to " + space);
            m_Space = space;
        }
        if (this instanceof ShapeGroup) {
            if (m_Layer != null) {
                System.out.println("Integrity (2) " + this + ".m_Layer was " + m_Layer + " fixed to " + null);
                m_Layer = null; // groups are in no layer...
            }
        } else if (!m_Space.contains(m_Layer)) {
            if (m_Layer != null) {
                m_Space.addLayer(m_Layer);
                System.out.println("Integrity (3) " + this + ".m_Layer was not in m_Space, fixed by inserting layer to space");
            } else {
                String laf = "lost & found";
                m_Layer = space.getLayer(laf);
                if (m_Layer == null) {
                    m_Layer = new Layer(laf, m_Space);
                }
                System.out.println("Integrity (4) " + this + ".m_Layer was null, fixed to " + m_Layer);
            }
        }
        if (Double.isNaN(m_MinX)) {

        }
    }

    /**
     * Checks the same rules that checkAndFixIntegrity repairs, plus membership in the space's root
     * group, but only asserts them and changes nothing.
     */
    public void validate(ShapeSpace space) {
        Assert.VALIDATE(m_MinX);
        Assert.VALIDATE(m_MinY);
        Assert.VALIDATE(m_MaxX);
        Assert.VALIDATE(m_MaxY);
        if (!(this instanceof ShapeGroup))
            Assert.ASSERT(m_Layer != null);
        Assert.ASSERT(m_Space != null);
        if (m_Layer != null && m_Space != null) {
            boolean b = m_Space.contains(m_Layer);
            Assert.ASSERT(b);
        }
        if (m_Space != null) {
            Assert.ASSERT(m_Space.getRootGroup() != null);
            boolean b = m_Space.getRootGroup().contains(this);
            Assert.ASSERT(b);
            Assert.ASSERT(m_Space == space);
        }
    }

    public void fixSpaceRefs(ShapeSpace space) {
        if (space != m_Space) {
            System.out.println("fixing space ref, was " + m_Space + " now " + space);
            m_Space = space;
        }
    }

    /**
     * For example, tab "  ", name "start" and the point (1, 2) print the line   <start x='1.0'
     * y='2.0'/>   since the doubles go through string concatenation.
     */
    public void writeXMLoutput_Point2d(PrintWriter out, String tab, String name, Point2d p) {
        out.print(tab + "<" + name);
        out.print(" x='" + p.x + "'");
        out.print(" y='" + p.y + "'");
        out.println("/>");
    }

    public void writeXMLoutput_double(PrintWriter out, String tab, String name, double value) {
        out.print(tab + "<" + name);
        out.print(" value='" + value + "'");
        out.println("/>");
    }

    /**
     * Prints only a layer attribute with its leading space and no tag, so it fits inside an
     * element start tag the caller has opened; with a null layer nothing is written.
     */
    public void writeXMLoutput(PrintWriter out, String tab) {
        if (m_Layer != null) {
            out.print(" layer='" + escapeXML(m_Layer.getName()) + "'");
        }
    }

    /** A name as the text of a quoted XML attribute. */
    protected static String escapeXML(String s) {
        // The ampersand is replaced first so that the entities added by the later replacements are
        // not escaped again; "a<b" becomes "a&lt;b", whereas replacing "&" last would give
        // "a&amp;lt;b".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&apos;").replace("\"", "&quot;");
    }

    /**
     * Builds a text description of the shape: debug id, name and, when verbose, its layer.
     *
     * @param document the document
     * @param verbose  whether to include the layer
     * @return the description, one item per line
     */
    public String getInfo(tallaVanDocument document, boolean verbose) {
        String layer = "";
        if (m_Layer != null && verbose) {
            layer = "Layer " + m_Layer.getName() + "\n";
        }

        // For example, debug id 7, name "Line" and verbose with layer "0" give "7\nShape
        // Line\nLayer 0\n"; with id 0 the first line is left out.
        return
                (m_DebugID == 0 ? "" : (m_DebugID + "\n")) +
                        "Shape " + getName() + "\n" +
                        layer;
    }

    /**
     * The value goes through Unit.DEG.convertTo, is formatted with the preferences display
     * pattern, and the degree unit's name is appended with no space.
     */
    protected static String formatAngle(tallaVanDocument document, double x) {
        Unit unit = Unit.DEG;
        double l = unit.convertTo(x);
        String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
        DecimalFormat df = new DecimalFormat(formatString);
        return df.format(l) + "" + Unit.DEG.getName();
    }

    protected static String formatLength(tallaVanDocument document, double x) {
        CoordinateSystem ucs = document.getCoordinateSystem();
        Unit unit = ucs.getWorldUnit();
        // Lengths are divided by the coordinate system's scale before conversion to the world
        // unit; with x = 500 and scale 2, convertTo receives 250. No unit name is appended, and
        // getUnitName supplies it separately.
        double l = unit.convertTo(x / ucs.getScale());
        String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
        DecimalFormat df = new DecimalFormat(formatString);
        return df.format(l);
    }

    static String getUnitName(tallaVanDocument document) {
        CoordinateSystem ucs = document.getCoordinateSystem();
        Unit unit = ucs.getWorldUnit();
        return unit.getName();
    }

    public static String formatPosition(tallaVanDocument document, Point2d x) {
        CoordinateSystem ucs = document.getCoordinateSystem();
        Unit unit = ucs.getWorldUnit();
        // The point is mapped into the user coordinate system with toUCS, and its two coordinates
        // are formatted with the display pattern and joined by four spaces.
        Point2d p = ucs.toUCS(x);

        String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
        DecimalFormat df = new DecimalFormat(formatString);
        return df.format(p.x) + "    " + df.format(p.y);
    }

    // Returns null when the shape is not in a space.
    public final Undoer getUndoer() {
        return m_Space != null ? m_Space.getUndoer() : null;
    }


    /**
     * Groups keep a null layer; the space is null after clone and until beInSpace is called.
     */
    protected Layer m_Layer;
    protected ShapeSpace m_Space;
    private boolean m_Selected;
    /**
     * Axis-aligned bounds maintained by subclasses and read by intersectsExtents and getExtents.
     */
    protected double m_MinX, m_MinY, m_MaxX, m_MaxY;

    public void beInSpace(ShapeSpace space, Layer layer) {
        m_Space = space;
        // The space is assigned first because, when no layer is given, the new space is asked for
        // a layer that matches the current one.
        beInLayer(layer != null ? layer : m_Space.getLayer(m_Layer));
    }

    public final boolean isVisible() {
        return m_Layer == null || m_Layer.m_Visible;
    }

    public Layer getLayer() {
        return m_Layer;
    }

    public void beInSpace(ShapeSpace space) {
        m_Space = space;
    }

    /**
     * Unlike setLayer below, a hidden layer is made visible when the shape is placed on it;
     * neither method notifies the undoer.
     */
    public void beInLayer(Layer _layer) {
        m_Layer = _layer;

        if (m_Layer != null && !m_Layer.isVisible())
            m_Layer.setVisible(true);
    }

    public void setLayer(Layer _layer) {
        m_Layer = _layer;

    }

    /**
     * After the undoer restores a state, the space is told the shape changed so it can refresh
     * what depends on it.
     */
    public void stateRestored() {
        shapeChanged();
    }

    /**
     * The argument is not used; the undoer always receives this shape, and nothing happens without
     * a space or an undoer.
     */
    public void aboutToChange(Object object) {
        if (m_Space != null) {
            Undoer undoer = m_Space.getUndoer();
            if (undoer != null)
                undoer.aboutToChange(this);
        }
    }

    public void aboutToChange() {
        aboutToChange(this);
    }

    public void hasChanged(Object object) {
        if (m_Space != null) {
            Undoer undoer = m_Space.getUndoer();
            if (undoer != null)
                undoer.hasChanged(this);
        }
    }

    public void hasChanged() {
        hasChanged(this);
    }

    /**
     * Called for each shape before it is painted; returning false skips the shape.
     */
    public interface Visitor {
        boolean visit(DraftShape shape);
    }

    public void popuplateRightClickMenu(tallaVanDocument document, JPopupMenu menu, Hashtable menuitems) {
    }

    public boolean canExplode() {
        return false;
    }

    public void explode(tallaVanDocument d) {
    }

    /**
     * A null region matches everything. The test is half-open: touching at the region's far edge
     * counts and touching at its near edge does not. With extents x 0..10, r.x2 = 0 passes (0 <=
     * 0) while r.x1 = 10 fails (10 < 10 is false).
     */
    public boolean intersectsExtents(Rectangle2d r) {
        if (r == null)
            return true;
        return (m_MinX <= r.x2 && r.x1 < m_MaxX && m_MinY <= r.y2 && r.y1 < m_MaxY);
    }

    /**
     * Closed intervals on both axes, so shapes that only touch count as intersecting; a max X of 5
     * against a min X of 5 passes every test.
     */
    public boolean intersectsExtents(DraftShape shape) {
        if (m_MaxX < shape.m_MinX)
            return false;
        if (shape.m_MaxX < m_MinX)
            return false;
        if (m_MaxY < shape.m_MinY)
            return false;
        if (shape.m_MaxY < m_MinY)
            return false;
        return true;
    }

    public void shapeChanged() {
        if (m_Space != null)
            m_Space.shapeChanged(this);
    }

    public final boolean isSelected() {
        return m_Selected;
    }

    public final void select(boolean select) {
        m_Selected = select;
    }

    public static Point2d readPoint2D(ObjectInput in) throws IOException, ClassNotFoundException {
        return new Point2d(in.readDouble(), in.readDouble());
    }

    public void writePoint2D(ObjectOutput out, Point2d p) throws IOException {
        out.writeDouble(p.x);
        out.writeDouble(p.y);
    }


    public void paint(Graphics2D g2, RenderContext hints, Visitor visitor) {
        // Draws when the shape is on the context's layer, or when either layer is null. A visitor
        // that returns false stops the shape before the visibility and region checks.
        if (m_Layer == hints.m_Layer
                || m_Layer == null
                || hints.m_Layer == null) {
            if (visitor != null)
                if (!visitor.visit(this))
                    return;

            if (m_Layer == null || m_Layer.m_Visible) {
                if (intersectsExtents(hints.m_RegionOfInterest)) {
                    paintShape(g2, hints);
                }
            }
        }
    }

    protected void paintShape(Graphics2D g2, RenderContext hints) {
    }

    public abstract void transform(Transform2d tform,
                                   TransformMode mode,
                                   boolean copyattribs,
                                   boolean quick);

    /**
     * A single shared instance is returned for the highlight, whereas getSelectColor builds a new
     * Color on each call.
     */
    private static Color purple = new Color(255, 0, 255);

    protected final Color getHiliteColor() {
        return purple;
    }

    protected final Color getSelectColor() {
        return new Color(0, 0, 255);
    }

    public void setHandles(Point2d[] handles, int handle) {
    }

    /**
     * By default a shape has no handles, so an empty array is returned rather than null.
     */
    public Point2d[] getHandles(CoordinateSystem coordsys) {
        return new Point2d[0];
    }

    public abstract Point2d snapToPoint(SnapMode method, Point2d pickedLocation,
                                        CoordinateSystem coordsys,
                                        boolean ignoreongrid, ColoredImage[] coloredImages);

    public Object clone() {
        try {
            // Object.clone makes a shallow copy: layer, extents, selection flag and debug id are
            // carried over, but the space is cleared so the copy belongs to no space until
            // beInSpace is called.
            DraftShape cloned = (DraftShape) super.clone();
            cloned.m_Space = null;
            return cloned;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public Rectangle2d getExtents(Transform2d tform, boolean visual) {
        // NaN extents are reported and shapeChanged is called once, then checked again; the method
        // goes on with whatever values result.
        if (Double.isNaN(m_MinX) || Double.isNaN(m_MinY) || Double.isNaN(m_MaxX) || Double.isNaN(m_MaxY)) {
            System.out.println("NaN detected in DraftShape.getExtents()");
            shapeChanged();
            if (Double.isNaN(m_MinX) || Double.isNaN(m_MinY) || Double.isNaN(m_MaxX) || Double.isNaN(m_MaxY))
                System.out.println("...could not fix it");
        }

        Point2d bottomLeft = tform.transform(new Point2d(m_MinX, m_MinY));
        Point2d topLeft = tform.transform(new Point2d(m_MinX, m_MaxY));
        Point2d topRight = tform.transform(new Point2d(m_MaxX, m_MaxY));
        Point2d bottomRight = tform.transform(new Point2d(m_MaxX, m_MinY));

		/* axis-aligned bounds of the transformed corners */
        double minx = Math.min(Math.min(bottomLeft.x, topLeft.x), Math.min(topRight.x, bottomRight.x));
        double miny = Math.min(Math.min(bottomLeft.y, topLeft.y), Math.min(topRight.y, bottomRight.y));

        double maxx = Math.max(Math.max(bottomLeft.x, topLeft.x), Math.max(topRight.x, bottomRight.x));
        double maxy = Math.max(Math.max(bottomLeft.y, topLeft.y), Math.max(topRight.y, bottomRight.y));

        return new Rectangle2d(minx, miny, maxx, maxy);
    }

    public String getName() {
        return "";
    }

    public void doubleClick(tallaVanDocument d, MouseEvent e) {
    }

    public boolean isLocked() {
        // Locking comes only from the layer; a shape without a layer is never locked.
        return m_Layer != null && m_Layer.isLocked();
    }

    public Shape getOutline() {
        return null;
    }

    /**
     * Calls paintShape directly, bypassing the layer filter, visitor, visibility and region checks.
     */
    public void paint(Graphics2D g2) {
        paintShape(g2, RenderContext.AS_NORMAL);
    }

    public void addItemsToRightClick(Document document, JPopupMenu popupMenu) {
    }

    public void clearAllCaches() {
    }

    public void write(DraftDocumentWriter context, ProgressDialog progress) throws IOException {
        // The base class writes nothing to the document and only prints the class name to standard
        // error.
        System.err.println("NOT IMPLEMENT write(WriteContext context) for " + getClass().getName());
    }

    public void initPropertyEditor(tallaVanDocument document, PropertiesPanel propertiesPanel) {
    }

    public void removePropertyEditors() {
        // Requires the shape to be in a space, because m_Space is dereferenced without a check.
        m_Space.removeAllShapeObservers(this);
    }


}
