/*
 * Paints a FillPattern into the area inside the panel's border, over the drawing background
 * colour; with no pattern set, only the plain panel is painted.
 */
package tallaVan.dialogs;

import tallaVan.ColoredImage;
import tallaVan.RenderContext;
import tallaVan.e2.FillPattern;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Shows a fill pattern over the drawing background, inside the border.
 */
public class FillPatternPreviewPanel extends JPanel {

    private FillPattern m_Pattern;

    public void setPattern(FillPattern pattern) {
        m_Pattern = pattern;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (m_Pattern == null) return;
        Insets in = getInsets();
        // The area excludes the insets, so the border is not painted over.
        Rectangle2D r = new Rectangle2D.Double(in.left, in.top, getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
        // Works on a copy of the Graphics so the colour set here does not carry over to later
        // painting; the copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setColor(ColoredImage.getBackground());
        g2.fill(r);
        m_Pattern.paint(g2, r, RenderContext.AS_NORMAL);
        g2.dispose();
    }
}
