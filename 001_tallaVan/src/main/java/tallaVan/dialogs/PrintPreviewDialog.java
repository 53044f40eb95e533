/*
 * Renders every page of a Pageable into an image in its constructor and lays the images out in a
 * scrolling row above Print and Cancel buttons. The static preview method builds the dialog, shows
 * it, disposes it and reports whether Print was pressed.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;

import tallaVan.tallaVanDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.PrinterException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Print preview: each page of the print drawn into an image, side by side, with Print and Cancel.
 */
public class PrintPreviewDialog extends ModalDialog {

    /**
     * Private; dialogs are made only through preview, which also handles the PrinterException.
     */
    private PrintPreviewDialog(tallaVanDocument doc, Pageable pages) throws PrinterException {
        super(doc, "Print Preview");
        JPanel row = new JPanel();
        for (int i = 0; i < pages.getNumberOfPages(); i++) {
            PageFormat pf = pages.getPageFormat(i);
            // One pixel per PageFormat unit, that is one point; the cast truncates, so a width of
            // 595.3 gives 595 pixels.
            BufferedImage img = new BufferedImage((int) pf.getWidth(), (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            // A TYPE_INT_RGB image starts out black, so it is filled white to look like paper.
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            pages.getPrintable(i).print(g, pf, i);
            g.dispose();
            JLabel page = new JLabel(new ImageIcon(img));
            page.setBorder(BorderFactory.createLineBorder(Color.GRAY));
            row.add(page);
        }
        JScrollPane scroll = new JScrollPane(row);
        scroll.setPreferredSize(new Dimension(700, 700));
        JPanel buttons = createOkCancelPanel(this);
        ((JButton) buttons.getComponent(0)).setText("Print");
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(scroll);
        panel.add(buttons, BorderLayout.SOUTH);
        setContent(panel);
    }

    /** Shows the pages; true when Print is pressed. */
    public static boolean preview(tallaVanDocument doc, Pageable pages) {
        try {
            PrintPreviewDialog d = new PrintPreviewDialog(doc, pages);
            boolean print = d.showDialog() == JOptionPane.OK_OPTION;
            d.dispose();
            return print;
        } catch (PrinterException e) {
            // The checked exception is wrapped, so callers of preview get an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
