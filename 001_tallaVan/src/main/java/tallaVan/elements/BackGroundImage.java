/*
 * Background image from the old serialized format, converted into the new element with the same
 * name, image bytes, position and scale.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.io.Serializable;

public class BackGroundImage implements Serializable {

    static final long serialVersionUID = 1L;

    private String m_Name;
    private byte[] m_ImageData;
    private Point2d m_Position = new Point2d();
    private double m_Scale = 1.0;

    public tallaVan.e2.BackGroundImage convertToNewElements() {
        return new tallaVan.e2.BackGroundImage(m_Name, m_ImageData, m_Position, m_Scale);
    }
}
