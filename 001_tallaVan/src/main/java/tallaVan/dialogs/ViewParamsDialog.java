/*
 * Lets the user view and edit a drawing view's center, zoom and rotation in the document's user
 * coordinate system. The constructor builds four unbounded entry fields. showDialog(DraftView)
 * converts the view's values from world to user coordinates, fills the fields and shows the modal
 * dialog. On OK it converts the edited values back and applies them with setView.
 */
package tallaVan.dialogs;

import jApp.DoubleVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;
import tallaVan.tallaVanDocument;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

public final class ViewParamsDialog extends ModalDialog {
    private tallaVanDocument document;

    private DoubleVariable centerX;
    private DoubleVariable centerY;
    private DoubleVariable zoom;
    private DoubleVariable rotation;

    public ViewParamsDialog(tallaVanDocument document) {
        super(document, "View Parameters");
        this.document = document;

        JPanel topbox = PartFactory.createVerticalBox();

        centerX = new DoubleVariable(0.0, -Double.MAX_VALUE, Double.MAX_VALUE);
        centerY = new DoubleVariable(0.0, -Double.MAX_VALUE, Double.MAX_VALUE);
        rotation = new DoubleVariable(0.0, -Double.MAX_VALUE, Double.MAX_VALUE);
        // All four ranges are unbounded, so zero or negative values reach showDialog, which
        // replaces only a zero zoom.
        zoom = new DoubleVariable(1.0, -Double.MAX_VALUE, Double.MAX_VALUE);

        PartFactory.Alligner aligner = new PartFactory.Alligner();
        JPanel box1 = PartFactory.createVerticalBox("View Parameter in UCS");
        box1.add(PartFactory.createEntryField(aligner, "Rotation", 80, null, rotation, document.getPreferredAngleUnit()));
        box1.add(PartFactory.createEntryField(aligner, "Zoom", 80, null, zoom, Unit.PERCENT));
        box1.add(PartFactory.createEntryField(aligner, "Center X", 80, null, centerX, document.getPreferredUnit()));
        box1.add(PartFactory.createEntryField(aligner, "Center Y", 80, null, centerY, document.getPreferredUnit()));

        topbox.add(box1);
        topbox.add(createOkCancelPanel(this));

        aligner.allign();
        setContent(topbox);
    }

    /**
     * Overloads the inherited showDialog(). Its int result is ignored, and getReturnValue is read
     * afterwards instead.
     */
    public void showDialog(DraftView view) {
        CoordinateSystem ucs = document.getCoordinateSystem();
        Point2d p = view.getCenter();
        // The view's rotation is negated before display, and the edited value is negated again
        // before setView. The field therefore shows the opposite sign of what the view stores.
        double r = -view.getRotation();
        double z = view.getZoom();

        p = ucs.toUCS(p);
        r = ucs.toUCSa(r);

        centerX.setValue(p.x);
        centerY.setValue(p.y);
        rotation.setValue(r);
        zoom.setValue(z);

        super.showDialog();

        if (getReturnValue() == JOptionPane.OK_OPTION) {
            p.x = centerX.doubleValue();
            p.y = centerY.doubleValue();
            p = ucs.toWCS(p);
            r = ucs.toWCSa(rotation.doubleValue());
            z = zoom.doubleValue();
            // A zero zoom becomes 1.0, the same value the field starts with.
            if (z == 0.0)
                z = 1.0;

            view.setView(p, z, -r);
        }
    }

}
