/*
 * Keeps a group's children in a list and passes space membership, cache clearing, lookup-table
 * updates, painting, transforms and serialisation on to each child in list order. add, insertAfter
 * and remove all go through setShapes. setShapes builds and stores the new list, recomputes the
 * group's bounds from the children and signals the change. The bounds live in the inherited m_MinX
 * to m_MaxY fields and are refreshed by updateExtents, which handles nested groups first. Several
 * methods call updateExtents before those fields are read, so a parsed or transformed tree reports
 * current bounds.
 */
package tallaVan.e2;

import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Ordered children, painted first to last (the last is in front). Every change to the child list
 * assigns a new list between aboutToChange and hasChanged, because the Undoer keeps the old one.
 * A group has no layer and no style; its extents are the union of its children's.
 */
public class ShapeGroup extends DraftShape implements Iterable<DraftShape>
{
    static final long serialVersionUID = 1L;

    /**
     * Replaced by a new list on each edit made through this class, so an earlier reference keeps
     * its old contents.
     */
    private LinkedList<DraftShape> m_Shapes = new LinkedList<DraftShape>();
    /**
     * Only moved by transform, parsed and written here; it plays no part in the extents.
     */
    private Point2d m_Origin = new Point2d();

    public ShapeGroup()
    {
    }

    public ShapeGroup(Point2d origin)
    {
        m_Origin = new Point2d(origin);
    }

    public Iterator<DraftShape> iterator()
    {
        return m_Shapes.iterator();
    }

    @Override
    public boolean isGroup()
    {
        return true;
    }

    /** the group, this one or a nested one, that holds s directly; null if none */
    public ShapeGroup findParent(DraftShape s)
    {
        // Matching is by identity. All direct children are checked before any nested group is
        // searched, and nested groups are searched depth-first in list order.
        for (DraftShape c : m_Shapes)
            if (c == s)
                return this;
        for (DraftShape c : m_Shapes)
            if (c instanceof ShapeGroup)
            {
                ShapeGroup g = ((ShapeGroup) c).findParent(s);
                if (g != null)
                    return g;
            }
        return null;
    }

    public boolean contains(DraftShape s)
    {
        // A group counts as containing itself; otherwise s must be held at some depth below it.
        return s == this || findParent(s) != null;
    }

    /** removes s from whichever group holds it */
    public void remove(DraftShape s)
    {
        // The edit is made on the group that holds s, not necessarily this one. An s held nowhere
        // is ignored.
        ShapeGroup g = findParent(s);
        if (g != null)
            g.setShapes(g.m_Shapes.indexOf(s), null);
    }

    /** back: insert at the start (painted first), else append (front) */
    public void add(DraftShape s, boolean back)
    {
        // Index 0 puts s first, so it is painted first and sits behind the rest; index size()
        // appends it in front.
        setShapes(back ? 0 : m_Shapes.size(), s);
    }

    /** inserts directly after the child after, or appends when after is not a child */
    public void insertAfter(DraftShape insert, DraftShape after)
    {
        // indexOf gives -1 when after is not a child, and the shape is then appended; otherwise it
        // goes at i + 1.
        int i = m_Shapes.indexOf(after);
        setShapes(i < 0 ? m_Shapes.size() : i + 1, insert);
    }

    /** removes child i when add is null, else inserts add at i */
    private void setShapes(int i, DraftShape add)
    {
        // The edit works on a copy, so the list the group held before stays unchanged.
        aboutToChange();
        LinkedList<DraftShape> list = new LinkedList<DraftShape>(m_Shapes);
        if (add == null)
            list.remove(i);
        else
        {
            // A shape from another space, or from none, is made to join this group's space through
            // beInSpace before it is inserted.
            if (m_Space != null && add.getSpace() != m_Space)
                add.beInSpace(m_Space);
            list.add(i, add);
        }
        m_Shapes = list;
        // Bounds are recomputed before hasChanged, so they are current when the change is
        // signalled.
        updateExtents();
        hasChanged();
    }

    /** sets the extents to the union of the children's, nested groups first */
    private void updateExtents()
    {
        // Builds the union of each child's stored min/max box. A nested group refreshes its own
        // box first, so its fields are current when read.
        Rectangle2d r = new Rectangle2d();
        for (DraftShape s : m_Shapes)
        {
            if (s instanceof ShapeGroup)
                ((ShapeGroup) s).updateExtents();
            r = r.union(new Rectangle2d(s.m_MinX, s.m_MinY, s.m_MaxX, s.m_MaxY));
        }
        // An empty group gets the box (0,0) to (0,0).
        boolean empty = m_Shapes.isEmpty();
        m_MinX = empty ? 0 : r.x1;
        m_MinY = empty ? 0 : r.y1;
        m_MaxX = empty ? 0 : r.x2;
        m_MaxY = empty ? 0 : r.y2;
    }

    @Override
    public void checkAndFixIntegrity(ShapeSpace space)
    {
        // The group's own check runs before its children's; fixSpaceRefs and moveToSpace use the
        // same parent-first order.
        super.checkAndFixIntegrity(space);
        for (DraftShape s : m_Shapes)
            s.checkAndFixIntegrity(space);
    }

    @Override
    public void fixSpaceRefs(ShapeSpace space)
    {
        super.fixSpaceRefs(space);
        for (DraftShape s : m_Shapes)
            s.fixSpaceRefs(space);
    }

    @Override
    public void moveToSpace(ShapeSpace space)
    {
        super.moveToSpace(space);
        for (DraftShape s : m_Shapes)
            s.moveToSpace(space);
    }

    /** also brings the children's extents up to date (a parsed tree has none yet) */
    @Override
    public void beInSpace(ShapeSpace space)
    {
        // Non-group children get shapeChanged right after joining the space, and nested groups
        // refresh themselves in their own beInSpace. The group's bounds are built only after every
        // child is in place.
        super.beInSpace(space);
        for (DraftShape s : m_Shapes)
        {
            s.beInSpace(space);
            if (!s.isGroup())
                s.shapeChanged();
        }
        updateExtents();
    }

    @Override
    public void beInSpace(ShapeSpace space, Layer layer)
    {
        // The group itself receives no layer; only its children get layer.
        super.beInSpace(space, null);
        for (DraftShape s : m_Shapes)
            s.beInSpace(space, layer);
        updateExtents();
    }

    @Override
    public void clearAllCaches()
    {
        super.clearAllCaches();
        for (DraftShape s : m_Shapes)
            s.clearAllCaches();
    }

    @Override
    public void updateLUTs(DraftDocumentWriter writer)
    {
        super.updateLUTs(writer);
        for (DraftShape s : m_Shapes)
            s.updateLUTs(writer);
    }

    /** children are filtered, culled and visited one by one */
    @Override
    public void paint(Graphics2D g2, RenderContext hints, Visitor visitor)
    {
        // A visitor that rejects the group skips its whole subtree. An accepted group passes the
        // same visitor to every child, so each child is checked on its own.
        if (visitor != null && !visitor.visit(this))
            return;
        for (DraftShape s : m_Shapes)
            s.paint(g2, hints, visitor);
    }

    @Override
    protected void paintShape(Graphics2D g2, RenderContext hints)
    {
        // Painting the group as one shape draws every child with no visitor, so no child is
        // filtered out.
        for (DraftShape s : m_Shapes)
            s.paint(g2, hints, null);
    }

    @Override
    public Rectangle2d getExtents(Transform2d tform, boolean visual)
    {
        // Computed afresh from each child with the given transform, not from the stored min/max
        // fields.
        Rectangle2d r = new Rectangle2d();
        for (DraftShape s : m_Shapes)
            r = r.union(s.getExtents(tform, visual));
        return r;
    }

    @Override
    public boolean intersectsExtents(Rectangle2d r)
    {
        // The stored bounds are rebuilt before the inherited test reads them.
        updateExtents();
        return super.intersectsExtents(r);
    }

    @Override
    public Shape getOutline()
    {
        // Children with no outline are skipped; the others are appended as separate subpaths,
        // since connect is false.
        GeneralPath gp = new GeneralPath();
        for (DraftShape s : m_Shapes)
        {
            Shape o = s.getOutline();
            if (o != null)
                gp.append(o, false);
        }
        return gp;
    }

    @Override
    public void shapeChanged()
    {
        // Children are refreshed first, then the group's bounds, then the inherited handling, so
        // that last step sees the updated extents.
        for (DraftShape s : m_Shapes)
            s.shapeChanged();
        updateExtents();
        super.shapeChanged();
    }

    /** POSITION_ONLY moves the whole group by the offset of its extents' centre */
    @Override
    public void transform(Transform2d tform, TransformMode mode, boolean copyattribs, boolean quick)
    {
        // With quick set, the aboutToChange and hasChanged pair is skipped.
        if (!quick)
            aboutToChange();
        updateExtents();
        // mode.adapt receives the centre of the current bounds, for example (3, 2) for a box from
        // (0,0) to (6,4). Children get the adapted transform with NORMAL, so they apply it as it
        // is rather than adapting it again about their own centres.
        tform = mode.adapt(tform, new Point2d((m_MinX + m_MaxX) / 2, (m_MinY + m_MaxY) / 2));
        for (DraftShape s : m_Shapes)
            s.transform(tform, TransformMode.NORMAL, copyattribs, quick);
        m_Origin = tform.transform(m_Origin);
        updateExtents();
        if (!quick)
            hasChanged();
    }

    /** the child's snap point nearest to the picked location */
    @Override
    public Point2d snapToPoint(SnapMode method, Point2d pickedLocation, CoordinateSystem coordsys, boolean ignoreongrid,
                               ColoredImage[] coloredImages)
    {
        // best starts as pickedLocation itself, meaning nothing has been found yet. The first
        // child's point always replaces it, and a later one replaces best only if it is strictly
        // closer. With no children the picked location is returned.
        Point2d best = pickedLocation;
        for (DraftShape s : m_Shapes)
        {
            Point2d p = s.snapToPoint(method, pickedLocation, coordsys, ignoreongrid, coloredImages);
            if (best == pickedLocation || p.distance(pickedLocation) < best.distance(pickedLocation))
                best = p;
        }
        return best;
    }

    @Override
    public String getName()
    {
        return "Group";
    }

    @Override
    public String getInfo(tallaVanDocument document, boolean verbose)
    {
        return super.getInfo(document, verbose) + "Elements " + m_Shapes.size() + "\n";
    }

    @Override
    public Object clone()
    {
        // Children are cloned one by one into a new list, so the copy shares no child object with
        // this group.
        ShapeGroup c = (ShapeGroup) super.clone();
        c.m_Shapes = new LinkedList<DraftShape>();
        for (DraftShape s : m_Shapes)
            c.m_Shapes.add((DraftShape) s.clone());
        return c;
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if (super.parse(key, parser))
            return true;
        // vid is read and dropped. Elements are parsed in order, and a null result from
        // parseElement is left out of the list.
        if ("vid".equals(key))
            parser.parseLong();
        else if ("origin".equals(key))
            m_Origin = parser.parsePoint2d();
        else if ("elements".equals(key))
        {
            LinkedList<DraftShape> list = new LinkedList<DraftShape>();
            for (parser.expect('['); parser.curChar() != ']'; parser.expectCommaOr(']'))
            {
                DraftShape s = (DraftShape) parser.parseElement(DraftShape.class);
                if (s != null)
                    list.add(s);
            }
            parser.expect(']');
            m_Shapes = list;
        }
        else
            return false;
        return true;
    }

    public void write(DraftDocumentWriter writer) throws IOException
    {
        // Children are written nested inside the elements array in paint order, back to front.
        writer.object("group");
        writer.key("origin").value(m_Origin);
        writer.key("elements");
        writer.array();
        for (DraftShape s : m_Shapes)
            s.write(writer);
        writer.endArray();
        writer.endObject();
    }
}
