package tallaVan.elements;

import jApp.ProgressDialog;

import java.io.Serializable;
import java.util.LinkedList;

/**
 * The drawing of the old serialized format: layers, line styles and shapes.
 */
public class ShapeSpace implements Serializable {

    static final long serialVersionUID = 2L;

    private LinkedList<Layer> m_Layers = new LinkedList<Layer>();
    private LinkedList<LineStyle> m_LineStyles = new LinkedList<LineStyle>();
    private LinkedList<DraftShape> m_Shapes = new LinkedList<DraftShape>();

    public long countElements() {
        return m_Shapes.size();
    }

    /**
     * Layers add themselves to the new space. Shapes go into the new root group in their old
     * order, on the layer of the same name (else the first layer), which keeps its visibility; the
     * progress advances per shape.
     */
    public tallaVan.e2.ShapeSpace convertToNewElements(ProgressDialog progress) {
        tallaVan.e2.ShapeSpace space = new tallaVan.e2.ShapeSpace();
        for (Layer layer : m_Layers) {
            layer.convertToNewElements(space);
        }
        if (space.getNumberOfLayers() == 0) {
            new tallaVan.e2.Layer("Layer 1", space);
        }
        for (LineStyle lineStyle : m_LineStyles) {
            space.getLineStyle(lineStyle.convertToNewElements());
        }
        long n = 0;
        for (DraftShape shape : m_Shapes) {
            tallaVan.e2.DraftShape newShape = shape.converToNewElements(space, progress);
            if (newShape != null) {
                tallaVan.e2.Layer layer = shape.m_Layer == null ? null : space.getLayer(shape.m_Layer.getName());
                newShape.beInSpace(space);
                newShape.setLayer(layer != null ? layer : space.getLayer(0));
                space.getRootGroup().add(newShape, false);
            }
            progress.setProgress(++n);
        }
        return space;
    }
}
