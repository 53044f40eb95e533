package tallaVan.elements;

import jApp.ProgressDialog;

import java.io.Serializable;

/**
 * Shape of the old serialized drawings; only read and converted.
 */
public abstract class DraftShape implements Serializable {

    static final long serialVersionUID = 1L;

    protected ShapeSpace m_Space;
    protected Layer m_Layer;
    protected double m_MinX, m_MinY, m_MaxX, m_MaxY;

    public abstract tallaVan.e2.DraftShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress);
}
