package tallaVan.elements;

import java.io.Serializable;

/**
 * Old extended window state: the view's centre, zoom and rotation.
 */
public class ViewState implements Serializable {

    static final long serialVersionUID = 1L;

    private double m_CenterX, m_CenterY;
    private double m_Zoom = 1.0;
    private double m_Rotation;

    /**
     * Returns {centerX, centerY, zoom, rotation}.
     */
    public Object convertToNewElements() {
        return new double[]{m_CenterX, m_CenterY, m_Zoom, m_Rotation};
    }
}
