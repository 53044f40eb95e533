/*
 * Builds a modal dialog with a Copy Objects group holding one Line Mirror checkbox, plus OK and
 * Cancel buttons. The checkbox is bound to the boolean document variable COPY_LINE_MIRROR, which
 * starts true.
 */
package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;

import tallaVan.tallaVanDocument;

import javax.swing.JPanel;

public final class TransformParametersDialog extends ModalDialog {
    private tallaVanDocument document;

    private BooleanVariable copyWhileLineMirroring;
    private BooleanVariable copyWhilePointMirroring;
    private BooleanVariable copyWhileMoving;
    private BooleanVariable copyWhileRotating;

    public TransformParametersDialog(tallaVanDocument document) {
        super(document, "Transform Parameters");
        this.document = document;

        // The checkbox below is bound to this same variable object, so toggling it changes the
        // value the document holds under COPY_LINE_MIRROR.
        document.addVariable("COPY_LINE_MIRROR", copyWhileLineMirroring = new BooleanVariable(true));

        JPanel topbox = PartFactory.createVerticalBox();
        PartFactory.Alligner aligner = new PartFactory.Alligner();

        JPanel box1 = PartFactory.createVerticalBox("Copy Objects");
        box1.add(PartFactory.createCheckBox(aligner, "Line Mirror", copyWhileLineMirroring));
        // Called after the labeled parts have been added so that the aligner can line them up.
        aligner.allign();

        topbox.add(box1);
        topbox.add(createOkCancelPanel(this));

        setContent(topbox);
    }

}
