package tallaVan.e2;

import javax.swing.DefaultListModel;

/**
 * Exposes the layers of a ShapeSpace as their names, read live from the space's list.
 */
public class LayerListModel extends DefaultListModel
{
    private ShapeSpace m_ShapeSpace;

    public LayerListModel(ShapeSpace space)
    {
        m_ShapeSpace = space;
    }

    /** Call after a layer has been appended. */
    public void fireInsertLayer()
    {
        super.fireIntervalAdded(this, getSize() - 1, getSize() - 1);
    }

    public void fireAllChanged()
    {
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    @Override
    public int getSize()
    {
        return m_ShapeSpace.getLayers().size();
    }

    @Override
    public Object getElementAt(int index)
    {
        return m_ShapeSpace.getLayers().get(index).getName();
    }
}
