package tallaVan.e2;

import jApp.Point2d;
import jApp.Transform2d;

/**
 * NORMAL applies the whole affine transform; POSITION_ONLY only moves the shape, by the offset the
 * transform gives its reference point, keeping size and orientation.
 */
public enum TransformMode
{
    NORMAL, POSITION_ONLY;

    /** the transform to apply to a shape whose reference point is p */
    public Transform2d adapt(Transform2d t, Point2d p)
    {
        if (this == NORMAL)
            return t;
        Point2d d = t.transform(p).substract(p);
        return Transform2d.getTranslateInstance(d.x, d.y);
    }
}
