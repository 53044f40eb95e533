/*
 * Paints the document's drawing and turns view moves into undoable steps. The constructor adds a
 * mouse listener that sends world coordinates to the coordinate display, and a resize listener
 * that fits the view to the drawing the first time it gets a nonzero size. setView records the old
 * and new position in the shared m_ViewPos through the document's undoer unless m_Recording is
 * false. fitToDrawing(false) and viewPosChanged clear that flag around their own setView call and
 * set it back in a finally block. restoreView clears m_NeedsFit so that a view put back from saved
 * state is not overwritten by that first fit.
 */
package tallaVan;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;

import tallaVan.e2.BackGroundImage;
import tallaVan.e2.DraftShape;
import tallaVan.e2.Grid;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * The drawing view: paints background images, grid, shapes and selection of the document's
 * ShapeSpace. View moves are undoable through a ViewPos. It is fitted to the drawing's extents when
 * it first gets a size, unless a saved view was put back.
 */
public class DraftView extends DocumentView {

    /**
     * Static, so it is shared by every DraftView; when true, the selection colour is passed
     * through ColoredImage.colorTransform before the selection is painted.
     */
    private static boolean m_UseInverseColor;
    /**
     * One object reused for every recorded move: it is filled with the old position before
     * aboutToChange and with the new one before hasChanged, and undo or redo write back into it
     * and then call viewPosChanged.
     */
    private final ViewPos m_ViewPos = new ViewPos(this);
    /**
     * Cleared by the first fit or by restoreView, so the automatic fit happens at most once per
     * view.
     */
    private boolean m_NeedsFit = true;
    /**
     * True except while fitToDrawing(false) or viewPosChanged runs; setView records the move only
     * when it is true.
     */
    private boolean m_Recording = true;

    public DraftView(final CoordinateDisplay display) {
        MouseAdapter mouse = new MouseAdapter() {
            public void mouseMoved(MouseEvent e) {
                // The display may be null, and without a document there is no coordinate system to
                // convert the point into.
                if (display != null && getDocument() != null) display.updateCoordinates(viewToWorld(e.getPoint()));
            }
            public void mouseDragged(MouseEvent e) {
                // Dragging reports coordinates the same way as a plain move.
                mouseMoved(e);
            }
        };
        addMouseMotionListener(mouse);
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Width and height are zero before layout, and the drawing extents need a
                // document, so the fit waits until both are present.
                if (m_NeedsFit && getWidth() > 0 && getHeight() > 0 && getDocument() != null) {
                    // Cleared before fitting so that a resize caused by the fit itself does not
                    // fit again.
                    m_NeedsFit = false;
                    fitToDrawing(false);
                }
            }
        });
    }

    /** Shape antialiasing stays off: it would make the zero-width (hairline) strokes faint. */
    public static void setQualityHints(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
    }

    public static void setUseInverseColor(boolean inverse) {
        m_UseInverseColor = inverse;
    }

    /** Shows all of the drawing; undoable when record is true. */
    public void fitToDrawing(boolean record) {
        Rectangle2d r = ((tallaVanDocument) getDocument()).getDrawingExtents();
        // The margin is 3% of the larger side: for extents 0..200 by 0..100, m = 6 and the fitted
        // rectangle is -6..206 by -6..106.
        double m = 0.03 * Math.max(r.x2 - r.x1, r.y2 - r.y1);
        // With record false the fit moves the view without an undo step; finally sets recording
        // back on even if the fit throws.
        m_Recording = record;
        try {
            fitToView(new Rectangle2d(r.x1 - m, r.y1 - m, r.x2 + m, r.y2 + m));
        } finally {
            m_Recording = true;
        }
    }

    /** Records the old and new position in the document's undoer, then moves the view. */
    @Override
    public void setView(Point2d center, double zoom, double rotation) {
        tallaVanDocument doc = (tallaVanDocument) getDocument();
        if (!m_Recording || doc == null) {
            super.setView(center, zoom, rotation);
            return;
        }
        // The current position goes into m_ViewPos before aboutToChange, so the undoer captures
        // the state from before the move.
        Point2d c = getCenter();
        m_ViewPos.setViewPos(c.x, c.y, getRotation(), getZoom());
        doc.m_Undoer.aboutToChange(m_ViewPos);
        // Only after aboutToChange is m_ViewPos set to the new position and reported through
        // hasChanged.
        m_ViewPos.setViewPos(center.x, center.y, rotation, zoom);
        doc.m_Undoer.hasChanged(m_ViewPos);
        super.setView(center, zoom, rotation);
        doc.markDirty("View Change");
    }

    /** Puts back a saved view: not recorded, and not fitted when the view first gets a size. */
    void restoreView(double[] v) {
        m_NeedsFit = false;
        // The array holds centre x, centre y, zoom, rotation (the order getWindowState writes),
        // while setViewPos takes rotation before zoom, hence indices 3 then 2.
        m_ViewPos.setViewPos(v[0], v[1], v[3], v[2]);
        viewPosChanged();
    }

    /** Undo or redo restored m_ViewPos: follow it without recording. */
    void viewPosChanged() {
        // setView must not record here, or following an undo would push a new undo step.
        m_Recording = false;
        try {
            setView(new Point2d(m_ViewPos.getCenterX(), m_ViewPos.getCenterY()), m_ViewPos.getZoom(), m_ViewPos.getRotation());
        } finally {
            m_Recording = true;
        }
        causeRegen();
    }

    @Override
    protected void paintDocument(Graphics2D g2) {
        tallaVanDocument doc = (tallaVanDocument) getDocument();
        if (doc == null) return;
        setQualityHints(g2);
        PerformanceTest.configureGraphics(g2);
        AffineTransform inv = getInverseViewTransform();
        // The inverse view transform maps the window rectangle to world coordinates; with a
        // rotated view this is a rotated quadrilateral and vb is its bounding box.
        Shape visible = inv.createTransformedShape(new Rectangle2D.Double(0, 0, getWidth(), getHeight()));
        Rectangle2D vb = visible.getBounds2D();
        g2.setColor(ColoredImage.getBackground());
        // The background fill comes first; images, grid and shapes follow in that order, so each
        // later layer covers the earlier ones.
        g2.fill(visible);
        for (Object image : (List) doc.m_BackgroundImagesDialog.backGroundImages.getValue())
            ((BackGroundImage) image).paint(g2);
        // The bounding box of the visible area becomes the region of interest passed to the grid
        // and to every shape render.
        Rectangle2d roi = new Rectangle2d(vb.getMinX(), vb.getMinY(), vb.getMaxX(), vb.getMaxY());
        Grid grid = doc.getGrid();
        if (grid != null) grid.paint(g2, roi, doc.getCoordinateSystem().getScale());

        ShapeSpace space = doc.getShapeSpace();
        final ShapeGroup root = space.getRootGroup(), active = space.getActiveGroup();
        RenderContext rc = new RenderContext();
        rc.m_RegionOfInterest = roi;
        // With no inner group being edited, the whole tree is painted with one default context.
        if (active == root || active == null)
            root.paint(g2, rc, null);
        else {
            // When editing inside a group, the rest of the tree is painted inactive, with the
            // filter skipping the active group; that group is then painted last with its own fresh
            // context, so it sits on top.
            rc.m_Active = false;
            root.paint(g2, rc, s -> s != active);
            RenderContext arc = new RenderContext();
            arc.m_RegionOfInterest = roi;
            active.paint(g2, arc, null);
        }
        // The selection is painted last, over everything else, in the selected colour (inverted if
        // m_UseInverseColor is set).
        RenderContext sel = new RenderContext();
        sel.m_RegionOfInterest = roi;
        Color selected = RenderContext.getSelectedColor();
        sel.m_Color = m_UseInverseColor ? ColoredImage.colorTransform(selected) : selected;
        for (DraftShape s : doc.getSelection())
            s.paint(g2, sel, null);
    }
}
