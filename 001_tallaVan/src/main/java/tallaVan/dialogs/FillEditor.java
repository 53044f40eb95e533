/*
 * Opens a modal editor on a copy of a fill pattern and builds a form that fits its concrete type.
 * Solid fills get a colour button. Hatch patterns get spinners for angle and spacing, a line-style
 * combo and a colour. Bitmap patterns get a clickable cell grid, a colour and a background colour.
 * Every control writes straight into the copy and repaints the shared preview panel. After OK the
 * name field is read back, and the copy is returned.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.Unit;

import tallaVan.e2.FillPattern;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PatternFill;
import tallaVan.e2.SolidFill;
import tallaVan.tallaVanDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Edits a copy of a fill pattern: the name, and a solid's colour, a hatch's angle, spacing, line
 * style and colour, or a bitmap pattern's cells and colours.
 */
public class FillEditor extends ModalDialog {

    /**
     * Pixel size of one bitmap cell; cells are painted CELL-1 wide, so the grey panel background
     * shows through as one-pixel grid lines.
     */
    private static final int CELL = 14;

    private tallaVanDocument m_Document;
    /**
     * Recreated on each edit call; the change listeners and addColor read this field to repaint.
     */
    private FillPatternPreviewPanel m_Preview;

    public FillEditor(tallaVanDocument document) {
        super(document, "Edit Fill Pattern");
        m_Document = document;
    }

    /**
     * Returns the edited copy on OK, null on Cancel; the given pattern is left unchanged.
     */
    public FillPattern edit(FillPattern pattern) {
        // Every listener below writes into this copy, never into the pattern passed in.
        final FillPattern copy = pattern.copy();
        // Two columns: labels aligned right, and fields that grow to fill; each field ends its row
        // with "wrap".
        JPanel form = new JPanel(new MigLayout("", "[right][grow,fill]"));
        JTextField name = new JTextField(copy.m_Name, 16);
        form.add(new JLabel("Name:"));
        form.add(name, "wrap");
        m_Preview = new FillPatternPreviewPanel();
        m_Preview.setPreferredSize(new Dimension(120, 120));
        m_Preview.setBorder(BorderFactory.createLoweredBevelBorder());
        m_Preview.setPattern(copy);

        if (copy instanceof SolidFill) {
            final SolidFill solid = (SolidFill) copy;
            addColor(form, "Colour:", solid.m_Color, c -> solid.m_Color = c);
        } else if (copy instanceof HatchPattern) {
            final HatchPattern hatch = (HatchPattern) copy;
            // Built with double arguments, so getValue returns a Double, which the listener casts.
            final JSpinner angle = new JSpinner(new SpinnerNumberModel(hatch.m_Angle, -360.0, 360.0, 5.0));
            angle.addChangeListener(e -> {
                hatch.m_Angle = (Double) angle.getValue();
                m_Preview.repaint();
            });
            form.add(new JLabel("Angle (deg):"));
            form.add(angle, "wrap");
            final Unit unit = m_Document.getPreferredUnit();
            // Shown in the document's preferred unit and stored back through convertFrom, so the
            // hatch keeps its internal length whatever unit is displayed.
            final JSpinner spacing = new JSpinner(new SpinnerNumberModel(unit.convertTo(hatch.m_Spacing), 0.01, 10000.0, 1.0));
            spacing.addChangeListener(e -> {
                hatch.m_Spacing = unit.convertFrom((Double) spacing.getValue());
                m_Preview.repaint();
            });
            form.add(new JLabel("Spacing (" + unit.getName() + "):"));
            form.add(spacing, "wrap");
            final JComboBox<LineStyle> lineStyle = new JComboBox<LineStyle>();
            for (LineStyle ls : m_Document.getShapeSpace().getLineStyles()) lineStyle.addItem(ls);
            // A non-editable JComboBox ignores setSelectedItem for an item not in its list, so a
            // style from outside the space is added first to keep it selectable.
            if (hatch.m_LineStyle != null && !m_Document.getShapeSpace().getLineStyles().contains(hatch.m_LineStyle)) {
                lineStyle.addItem(hatch.m_LineStyle);
            }
            // Selection is set before the listener is attached, so filling and preselecting the
            // combo do not write back into the hatch.
            lineStyle.setSelectedItem(hatch.m_LineStyle);
            lineStyle.addActionListener(e -> {
                hatch.m_LineStyle = (LineStyle) lineStyle.getSelectedItem();
                m_Preview.repaint();
            });
            form.add(new JLabel("Line style:"));
            form.add(lineStyle, "wrap");
            addColor(form, "Colour:", hatch.m_Color, c -> hatch.m_Color = c);
        } else if (copy instanceof PatternFill) {
            final PatternFill fill = (PatternFill) copy;
            final JPanel cells = new JPanel() {
                @Override
                protected void paintComponent(Graphics g) {
                    super.paintComponent(g);
                    // Bits are stored row by row at y * width + x; for a width of 8, cell (3, 2)
                    // is index 19.
                    for (int y = 0; y < fill.m_Height; y++) {
                        for (int x = 0; x < fill.m_Width; x++) {
                            boolean on = fill.m_Bits[y * fill.m_Width + x] != 0;
                            // Off cells use the background, or white when there is none.
                            g.setColor(on ? fill.m_Color : (fill.m_Background != null ? fill.m_Background : Color.WHITE));
                            g.fillRect(x * CELL, y * CELL, CELL - 1, CELL - 1);
                        }
                    }
                }
            };
            cells.setPreferredSize(new Dimension(fill.m_Width * CELL, fill.m_Height * CELL));
            cells.setBackground(Color.GRAY);
            cells.addMouseListener(new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    // Pixel to cell by integer division: a click at x = 45 gives column 45 / 14 =
                    // 3. The bounds test skips clicks beyond the last cell.
                    int x = e.getX() / CELL, y = e.getY() / CELL;
                    if (x < fill.m_Width && y < fill.m_Height) {
                        // XOR with 1 toggles the cell on or off.
                        fill.m_Bits[y * fill.m_Width + x] ^= 1;
                        cells.repaint();
                        m_Preview.repaint();
                    }
                }
            });
            form.add(new JLabel("Cells:"), "top");
            // "grow 0" keeps the grid at its preferred size, so pixel positions map onto cells as
            // computed in mousePressed.
            form.add(cells, "grow 0, wrap");
            addColor(form, "Colour:", fill.m_Color, c -> {
                fill.m_Color = c;
                cells.repaint();
            });
            // The background may start out null; the swatch then shows white with a diagonal line.
            addColor(form, "Background:", fill.m_Background, c -> {
                fill.m_Background = c;
                cells.repaint();
            });
        }

        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(form, BorderLayout.CENTER);
        content.add(m_Preview, BorderLayout.EAST);
        content.add(ModalDialog.createOkCancelPanel(this), BorderLayout.SOUTH);
        setContent(content);
        // Content is rebuilt on every edit call before showing. The name is taken only on OK.
        if (showDialog() != JOptionPane.OK_OPTION) return null;
        copy.m_Name = name.getText();
        return copy;
    }

    /**
     * Builds a 32x14 icon filled with the colour; null is drawn as white crossed by a diagonal
     * line.
     */
    private static ImageIcon swatch(Color c) {
        BufferedImage image = new BufferedImage(32, 14, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setColor(c != null ? c : Color.WHITE);
        g2.fillRect(0, 0, 32, 14);
        g2.setColor(Color.BLACK);
        g2.drawRect(0, 0, 31, 13);
        if (c == null) g2.drawLine(0, 13, 31, 0);
        g2.dispose();
        return new ImageIcon(image);
    }

    /**
     * A button showing the colour; it opens a colour chooser and hands the choice to setter.
     */
    private void addColor(JPanel form, String label, Color color, final Consumer<Color> setter) {
        final JButton button = new JButton(swatch(color));
        // One-element array so the lambda can update it; the chooser then reopens on the last
        // picked colour, not the initial one.
        final Color[] current = {color};
        button.addActionListener(e -> {
            Color c = JColorChooser.showDialog(this, label, current[0]);
            if (c != null) {
                current[0] = c;
                setter.accept(c);
                button.setIcon(swatch(c));
                m_Preview.repaint();
            }
        });
        form.add(new JLabel(label));
        form.add(button, "growx 0, wrap");
    }
}
