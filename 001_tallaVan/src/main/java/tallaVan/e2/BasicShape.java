package tallaVan.e2;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ColoredImage;
import tallaVan.PropertiesPanel;
import tallaVan.RenderContext;
import tallaVan.commands.SnapCommand;
import tallaVan.commands.SnapMode;
import tallaVan.tallaVanDocument;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.IOException;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * Common part of the drawn e2 shapes: painting in the layer colour, the cache stroked with the
 * line style, the keys every shape reads and writes, transform with undo, snapping, and the path
 * walks for area boundaries.
 */
abstract class BasicShape extends PrimitiveShape
{
    static final long serialVersionUID = 1L;

    BasicShape()
    {
    }

    BasicShape(LineStyle lineStyle)
    {
        super(lineStyle);
    }

    /** transforms the geometry, assigning new objects (the Undoer keeps the old ones) */
    abstract void apply(Transform2d t);

    /** centre for snapping and for TransformMode.POSITION_ONLY */
    Point2d getReferencePoint()
    {
        return new Point2d((m_MinX + m_MaxX) / 2, (m_MinY + m_MaxY) / 2);
    }

    @Override
    public void transform(Transform2d tform, TransformMode mode, boolean copyattribs, boolean quick)
    {
        if (!quick)
            aboutToChange();
        apply(mode.adapt(tform, getReferencePoint()));
        shapeChanged();
        if (!quick)
            hasChanged();
    }

    /** SNAP_TO_CENTER gives the centre, other modes the nearest handle or the centre */
    @Override
    public Point2d snapToPoint(SnapMode mode, Point2d at, CoordinateSystem cs, boolean selected, ColoredImage[] icon)
    {
        Point2d p = getReferencePoint();
        ColoredImage image = SnapCommand.m_SnapIconC;
        if (mode != SnapMode.SNAP_TO_CENTER)
        {
            Point2d w = cs.toWCS(at);
            for (Point2d h : getHandles(cs))
                if (h.distance(w) < p.distance(w))
                    p = h;
            image = SnapCommand.m_SnapIconV;
        }
        if (icon != null && icon.length > 0)
            icon[0] = image;
        return cs.toUCS(p);
    }

    @Override
    protected void cacheIt()
    {
        m_ShapeCache = m_LineStyle != null ? m_LineStyle.createStrokedShape(getShape()) : getShape();
    }

    @Override
    protected void paintShape(Graphics2D g2, RenderContext hints)
    {
        g2.setColor(paintColor(this, hints));
        super.paintShape(g2, hints);
    }

    /** lightGray when not active, else the context colour, else the layer colour (or black) */
    static Color paintColor(DraftShape s, RenderContext hints)
    {
        if (!hints.m_Active)
            return Color.lightGray;
        if (hints.m_Color != null)
            return hints.m_Color;
        Layer l = s.getLayer();
        Color c = l != null && l.getUseColor() ? l.getColor() : Color.black;
        return hints.m_Printing ? c : ColoredImage.colorTransform(c);
    }

    /** maps layer and line style onto the space's own ones; no undo, layer visibility unchanged */
    @Override
    public void beInSpace(ShapeSpace space)
    {
        super.beInSpace(space);
        m_Layer = space.getLayer(m_Layer);
        m_LineStyle = space.getLineStyle(m_LineStyle);
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException
    {
        if (super.parse(key, parser))
            return true;
        if ("vid".equals(key))
            parser.parseLong();
        else if ("layer".equals(key))
            m_Layer = parser.parseLayerRef();
        else if ("linestyle".equals(key))
            m_LineStyle = parser.parseLineStyleRef();
        else if ("printable".equals(key))
            m_Printable = parser.parseBoolean();
        else
            return false;
        return true;
    }

    /** opens the object and writes the keys parse reads here */
    void writeHead(DraftDocumentWriter writer, String type) throws IOException
    {
        writer.object(type);
        if (m_Layer != null)
            writer.key("layer").value(m_Layer);
        if (m_LineStyle != null)
            writer.key("linestyle").value(m_LineStyle);
        writer.key("printable").value(m_Printable);
    }

    static Point2d[] copy(Point2d[] points)
    {
        Point2d[] c = new Point2d[points.length];
        for (int i = 0; i < c.length; i++)
            c[i] = new Point2d(points[i]);
        return c;
    }

    /** 1 = start, 2 = end of the (open) path of getShape() */
    public Point2d getPathEnd(int end)
    {
        double[] c = new double[6];
        Point2d p = null;
        for (PathIterator i = getShape().getPathIterator(null); !i.isDone() && (p == null || end != 1); i.next())
        {
            int t = i.currentSegment(c);
            int n = t == PathIterator.SEG_QUADTO ? 2 : t == PathIterator.SEG_CUBICTO ? 4 : 0;
            if (t != PathIterator.SEG_CLOSE)
                p = new Point2d(c[n], c[n + 1]);
        }
        return p;
    }

    /** end 0: the closed path; 1 or 2: continues p from that end to the other */
    public void addPath(GeneralPath p, int end)
    {
        if (end == 0)
            p.append(getShape(), false);
        else
            GeoMath.appendPath(p, getShape(), end == 2);
    }

    /** adds a property whose setter runs with undo recording */
    void addProperty(tallaVanDocument d, PropertiesPanel panel, String name, ShapeProperty.PropertyType type,
                     final Supplier<Object> get, final Consumer<Object> set)
    {
        panel.addProperty(name, new ShapeProperty(d, this, name, type, new ShapeProperty.Accessor()
        {
            public Object getValue()
            {
                return get.get();
            }

            public void setValue(Object value)
            {
                aboutToChange();
                set.accept(value);
                hasChanged();
            }
        }));
    }
}
