/*
 * Holds a drawing's shapes under a root group, plus the active group, a key shape, line styles and
 * layers, and routes per-shape change notifications to registered observers. The observer table,
 * undoer, list models and line-style variable are transient: readObject recreates the observer
 * table, and the undoer and variable come back only through useUndoer. Custom serialization writes
 * line styles and layers after the default fields, and reading must follow the same order. Most
 * layer and line-style lookups match by name, while the contains methods compare identity.
 * checkAndFixIntegrity replaces missing groups and upgrades old versions after loading.
 */
package tallaVan.e2;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.Undoer;
import jApp.Variable;

import java.awt.geom.Area;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public final
class ShapeSpace implements java.io.Serializable
{
    static final long serialVersionUID = 2L;
    private DraftShape m_KeyShape = null;
    public ShapeGroup m_RootGroup;
    public ShapeGroup m_ActiveGroup;
    private LinkedList<LineStyle> m_LineStyles = new LinkedList<LineStyle>();
    private LinkedList<Layer> m_Layers = new LinkedList<Layer>();
    /**
     * Upgraded to 1 in checkAndFixIntegrity when a loaded space has a lower value; new spaces
     * already start at 1.
     */
    private int m_Version = 1;

    private transient Undoer m_Undoer;
    private transient boolean m_UndoerDisabled;
    private transient Variable m_LineStylesVariable;
    private transient LayerListModel m_LayerListModel;
    private transient LineStyleListModel m_LineStyleListModel;
    /**
     * Keyed by shape through Hashtable's equals and hashCode. Because the field is transient, its
     * initializer does not run on deserialization, which is why readObject rebuilds it.
     */
    private transient Hashtable<DraftShape, LinkedList<ShapeObserver>> m_ShapeObservers = new Hashtable<DraftShape, LinkedList<ShapeObserver>>();

    public void shapeChanged(DraftShape shape)
    {
        // Shapes without registered observers are ignored.
        LinkedList<ShapeObserver> observers = m_ShapeObservers.get(shape);
        if (observers != null)
        {
            for (ShapeObserver observer : observers) observer.shapeChanged(shape);
        }
    }

    public void addShapeObserver(DraftShape shape, ShapeObserver observer)
    {
        LinkedList<ShapeObserver> observers = m_ShapeObservers.get(shape);
        if (observers == null)
        {
            observers = new LinkedList<ShapeObserver>();
            m_ShapeObservers.put(shape, observers);
        }
        // Nothing prevents adding the same observer twice; if that happens it is notified twice
        // for each change.
        observers.add(observer);
    }

    public void removeShapeObserver(DraftShape shape, ShapeObserver observer)
    {
        LinkedList<ShapeObserver> observers = m_ShapeObservers.get(shape);
        if (observers != null)
        {
            observers.remove(observer);
            // An emptied list is dropped so the table does not keep an entry for the shape.
            if (observers.size() == 0) m_ShapeObservers.remove(shape);
        }
    }

    public void removeAllShapeObservers(DraftShape shape)
    {
        m_ShapeObservers.remove(shape);
    }

    /**
     * The lists and groups are shared with fromSpace by reference, not copied. The root group is
     * moved into this space only after all fields are assigned.
     */
    public void initFrom(ShapeSpace fromSpace)
    {
        m_KeyShape = fromSpace.m_KeyShape;
        m_ActiveGroup = fromSpace.m_ActiveGroup;
        m_RootGroup = fromSpace.m_RootGroup;
        m_LineStyles = fromSpace.m_LineStyles;
        m_Layers = fromSpace.m_Layers;
        m_RootGroup.moveToSpace(this);
    }

    public LayerListModel getLayerListModel()
    {
        // Created lazily on first use; the same model is returned afterwards.
        if (m_LayerListModel == null) m_LayerListModel = new LayerListModel(this);
        return m_LayerListModel;
    }

    public LineStyleListModel getLineStyleListModel()
    {
        if (m_LineStyleListModel == null) m_LineStyleListModel = new LineStyleListModel(this);
        return m_LineStyleListModel;
    }

    public void clearAllCaches()
    {
        for (LineStyle ls : m_LineStyles) ls.clearAllCaches();
        getRootGroup().clearAllCaches();
    }

    /**
     * A missing root is replaced by a new group at the origin, and a missing active group falls
     * back to the root; both groups then check themselves against this space.
     */
    public void checkAndFixIntegrity()
    {
        if (m_RootGroup == null)
        {
            m_RootGroup = new ShapeGroup(new Point2d(0.0, 0.0));
            System.out.println("m_RootGroup was null, created a new one");
        }
        if (m_ActiveGroup == null)
        {
            m_ActiveGroup = m_RootGroup;
            System.out.println("m_ActiveGroup was null, defaulted to m_RootGroup");
        }
        m_RootGroup.checkAndFixIntegrity(this);
        m_ActiveGroup.checkAndFixIntegrity(this);

        // spaces older than version 1 get all their layers made pickable
        if (m_Version < 1)
        {

            System.out.println("Updating layers");
            for (Layer layer : m_Layers)
            {
                layer.setPickable(true);
            }
            m_Version=1;
        }
    }


    public void fixSpaceRefs()
    {
        m_RootGroup.fixSpaceRefs(this);
    }

    public void addLayer(Layer layer)
    {
        // A layer that is already present, judged by equals, is ignored and fires no insert event.
        if (getLayers().contains(layer)) return;
        getLayers().add(layer);
        getLayerListModel().fireInsertLayer();
    }

    public void setActiveGroup(ShapeGroup group)
    {
        // A null group is rejected without throwing: a stack trace is printed and the current
        // active group is kept.
        if (group != null)
        {
            m_ActiveGroup = group;
        }
        else
        {
            try
            {
                throw new Exception("Attempt to set ActiveGroup to null!");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    public ShapeGroup getActiveGroup()
    {
        return m_ActiveGroup;
    }

    public ShapeGroup getRootGroup()
    {
        return m_RootGroup;
    }

    public Undoer getUndoer()
    {
        // Returns null while disabled, so callers must allow for a null undoer even after
        // useUndoer.
        if (m_UndoerDisabled) return null;
        else return m_Undoer;
    }

    public void disableUndoer(boolean disabled)
    {
        m_UndoerDisabled = disabled;
    }

    public void useUndoer(Undoer undoer, Variable lineStylesVariable)
    {
        m_Undoer = undoer;
        m_LineStylesVariable = lineStylesVariable;
        updateVariables();
    }

    public void updateVariables()
    {
        // The variable is null until useUndoer supplies one, so a freshly loaded space only
        // refreshes the layer list model.
        if (m_LineStylesVariable != null) m_LineStylesVariable.setValue(m_LineStyles);
        getLayerListModel().fireAllChanged();
    }

    public ShapeSpace()
    {
        // A new space starts with one group at the origin serving as both root and active group.
        m_ActiveGroup = new ShapeGroup(new Point2d(0.0, 0.0));
        m_RootGroup = m_ActiveGroup;
        m_RootGroup.beInSpace(this);
    }

    public Iterator listIterator()
    {
        return m_RootGroup.iterator();
    }

    public void setKeyShape(DraftShape shape)
    {
        m_KeyShape = shape;
    }

    public DraftShape getKeyShape()
    {
        return m_KeyShape;
    }

    public LinkedList<Layer> getLayers()
    {
        return m_Layers;
    }

    public LinkedList<LineStyle> getLineStyles()
    {
        return m_LineStyles;
    }

    public Layer getLayer(Layer fromLayer)
    {
        if (fromLayer == null) return null;
        Iterator i = getLayers().listIterator();
        while (i.hasNext())
        {
            Layer toLayer = (Layer) i.next();
            // Layers match by name, not identity; with no match a new Layer is built from
            // fromLayer and this space.
            if (toLayer.getName().equals(fromLayer.getName())) return toLayer;
        }
        return new Layer(fromLayer, this);
    }

    /**
     *
     * @param i - iterator over the DraftShapes to get the feedback area for
     */
    public Area getFeedbackArea(DocumentView view, Iterator i)
    {
        // Extents are unioned in view coordinates, then mapped back through the inverse view
        // transform, so the returned area is in drawing coordinates.
        Rectangle2d extents = new Rectangle2d();
        Transform2d tform = view.getViewTransform();
        int n = 0;
        while (i.hasNext())
        {
            DraftShape shape = (DraftShape) i.next();
            Rectangle2d bounds = shape.getExtents(tform, true);
            extents = extents.union(bounds);
            n++;
        }
        Area area = new Area(extents.asRectangle2D());
        area.transform(view.getInverseViewTransform());
        return area;
    }

    public LineStyle getLineStyle(LineStyle lineStyle)
    {
        if (lineStyle == null) return null;
        Iterator i = m_LineStyles.iterator();
        while (i.hasNext())
        {
            LineStyle ls = (LineStyle) i.next();
            if (ls.getName().equals(lineStyle.getName())) return ls;
        }
        // With no name match the given style object itself is appended, so later lookups by that
        // name return it; the String overload returns null instead.
        m_LineStyles.addLast(lineStyle);
        return lineStyle;
    }

    public LineStyle getLineStyle(String name)
    {
        Iterator i = m_LineStyles.iterator();
        while (i.hasNext())
        {
            LineStyle ls = (LineStyle) i.next();
            if (ls.getName().equals(name)) return ls;
        }
        return null;
    }

    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException
    {
        // Reads must follow writeObject's order: default fields, line styles, layers, then one
        // slot written as null.
        s.defaultReadObject();
        m_ShapeObservers = new Hashtable<DraftShape, LinkedList<ShapeObserver>>(); // transient: its initializer does not run here
        m_LineStyles = (LinkedList) s.readObject();
        m_Layers = (LinkedList) s.readObject();
        s.readObject();// unused slot, written as null
        updateVariables();
    }

    private void writeObject(ObjectOutputStream s)
            throws IOException, ClassNotFoundException
    {
        s.defaultWriteObject();
        s.writeObject(m_LineStyles);
        s.writeObject(m_Layers);
        s.writeObject(null);
    }

    protected void writeJSON()
    {
    }

    public boolean contains(Layer layer)
    {
        Iterator i = getLayers().listIterator();
        while (i.hasNext())
        {
            // Identity comparison, unlike the name-based getLayer overloads.
            if ((Layer) i.next() == layer) return true;
        }
        return false;
    }

    public Layer getLayer(String name)
    {
        Iterator i = getLayers().listIterator();
        while (i.hasNext())
        {
            Layer layer = (Layer) i.next();
            if (layer.getName().equals(name)) return layer;
        }
        return null;
    }

    public boolean contains(LineStyle linestyle)
    {
        Iterator i = m_LineStyles.iterator();
        while (i.hasNext())
        {
            if ((LineStyle) i.next() == linestyle) return true;
        }
        return false;
    }

    public void insertAfter(DraftShape insert, DraftShape after)
    {
        // A shape without a layer is rejected before it is attached to this space.
        if (insert.getLayer() == null) throw new IllegalArgumentException();
        insert.beInSpace(this);
        ShapeGroup container = m_RootGroup.findParent(after);
        container.insertAfter(insert, after);
    }

    public void replace(DraftShape shape, DraftShape with)
    {
        with.beInSpace(this);
        with.beInLayer(shape.getLayer());
        ShapeGroup container = m_RootGroup.findParent(shape);
        // Inserting the new shape before removing the old one puts it at the old shape's position
        // in the same parent group.
        container.insertAfter(with, shape);
        container.remove(shape);
    }

    public void remove(DraftShape shape)
    {
        m_RootGroup.remove(shape);
    }

    public int getNumberOfLayers()
    {
        return m_Layers.size();
    }

    public Layer getLayer(int i)
    {
        return m_Layers.get(i);
    }

}
