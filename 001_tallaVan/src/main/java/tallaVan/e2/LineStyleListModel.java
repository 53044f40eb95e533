/*
 * Presents the line styles of a ShapeSpace as a Swing list model without storing any entries of
 * its own. The size, element and set-element overrides read and write the space's line style list
 * directly, showing each style by its name. The mutating methods first change that list and then
 * fire the matching list-data event, so attached views repaint the affected rows.
 */
package tallaVan.e2;

import javax.swing.DefaultListModel;

/**
 * The inherited storage of DefaultListModel stays unused, because every read goes to m_ShapeSpace.
 */
public class LineStyleListModel extends DefaultListModel {

    private ShapeSpace m_ShapeSpace;

    public LineStyleListModel(ShapeSpace iss) {

        m_ShapeSpace = iss;
    }

    /**
     * The new style must already be appended at the end of the space's list, since the event
     * reports only the last row as added.
     */
    public void fireInsertLineStyle() {

        super.fireIntervalAdded(this, getSize() - 1, getSize() - 1);
    }

    public void fireAllChanged() {

        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    @Override
    public int getSize() {
        return m_ShapeSpace.getLineStyles().size();
    }

    @Override
    public Object getElementAt(int index) {

        return m_ShapeSpace.getLineStyles().get(index).getName();
    }

    @Override
    public void setElementAt(Object x, int index) {

        m_ShapeSpace.getLineStyles().get(index).setName((String)x);
    }

    public void moveLineStyle(int src, int dst) {

        // Removing src first shifts later entries down by one, so a later dst is reduced by one.
        // For example, src=1 and dst=4 removes index 1 and inserts at 3, which places the style
        // just before the entry that was at index 4.
        m_ShapeSpace.getLineStyles().add(dst - (dst > src ? 1 : 0),
                                         m_ShapeSpace.getLineStyles().remove(src));

        // Every row between src and dst shifts position, so the whole range is reported as
        // changed.
        super.fireContentsChanged(this,src,dst);
    }

    public void swapLineStyles(int i, int j) {

        LineStyle t = m_ShapeSpace.getLineStyles().get(i);
        
        m_ShapeSpace.getLineStyles().set(i,m_ShapeSpace.getLineStyles().get(j));
        m_ShapeSpace.getLineStyles().set(j, t);
        super.fireContentsChanged(this,i,i);
        super.fireContentsChanged(this,j,j);
    }

    public void changeLineStyle(LineStyle l) {

        int i = m_ShapeSpace.getLineStyles().indexOf(l);

        super.fireContentsChanged(this,i,i);
    }

    public void removeLineStyle(LineStyle l) {

        // The index is looked up before the removal, because afterwards indexOf would no longer
        // find the style.
        int i = m_ShapeSpace.getLineStyles().indexOf(l);
        
        m_ShapeSpace.getLineStyles().remove(l);

        super.fireIntervalRemoved(this, i, i );
    }

    public void renameLineStyle(int row, String name) {

        final LineStyle l = m_ShapeSpace.getLineStyles().get(row);

        l.setName(name);

        // Uses changeLineStyle so that the row is repainted with the new name.
        changeLineStyle(l);
    }
}
