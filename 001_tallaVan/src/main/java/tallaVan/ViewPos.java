package tallaVan;

import jApp.UndoableInterface;

/**
 * Holds one view's position (center, rotation, zoom) as undoable state, and tells the owning
 * DraftView to refresh when undo restores it.
 */
class ViewPos implements UndoableInterface,Cloneable {

    private final DraftView draftView;
    ViewPos(DraftView draftView) {this.draftView = draftView;}

    private double rotation = 0;
    private double centerx = 0;
    private double centery = 0;
    private double zoom = 1;

    public void stateRestored() {
        draftView.viewPosChanged();
    }

    public void setViewPos(double x,double y,double r,double z) {
        centerx = x;
        centery = y;
        rotation = r;
        zoom = z;
    }

    /**
     * Shallow copy, so the clone shares the same DraftView; the null fallback cannot occur because
     * the class implements Cloneable.
     */
    protected Object clone() {
        try { return super.clone(); } catch (CloneNotSupportedException e) { return null; }
    }
    public double getZoom() { return zoom; }  
    public double getCenterX() { return centerx; }
    public double getCenterY() { return centery; }
    public double getRotation() { return rotation; }
}
