/*
 * Receives, through its one method, a DraftShape reported as changed.
 */
package tallaVan.e2;

public interface ShapeObserver
{
    void shapeChanged(DraftShape shape);
}
