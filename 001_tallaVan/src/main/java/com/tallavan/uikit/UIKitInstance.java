/*
 * Builds Swing widgets and dialogs behind the uikit interfaces and ties each value widget to a
 * Variable: a user edit calls setValue, and an observer added to the variable writes every later
 * value back into the widget. Widgets skip setting a value the variable already holds, which stops
 * the two directions from looping. Numbers entered or computed are converted by sameType to the
 * class the variable already holds. divide makes a derived Variable that stores nothing and reads
 * and writes through two others.
 */
package com.tallavan.uikit;

import java.io.File;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Factories for the Swing based widgets; each widget is bound to its Variable both ways.
 */
public final class UIKitInstance {

    /**
     * Private, so the class is only used through its static factories.
     */
    private UIKitInstance() {
    }

    /**
     * Every Widget added is cast to JComponent, so each must be one.
     */
    static class DialogImpl extends JDialog implements Dialog {
        private final JPanel m_Panel = new JPanel(new MigLayout());
        /**
         * Set after the first showDialog, so later shows keep wherever the user moved the dialog.
         */
        private boolean m_Placed;

        DialogImpl(String title) {
            setTitle(title);
            setContentPane(m_Panel);
        }

        @Override
        public void add(Widget w, String constraints) {
            m_Panel.add((JComponent) w, constraints);
        }

        @Override
        public void add(Widget w) {
            m_Panel.add((JComponent) w);
        }

        @Override
        public void showDialog() {
            // Packing on each show sizes in any widgets added since the last show.
            pack();
            if (!m_Placed) {
                setLocationRelativeTo(null);
                m_Placed = true;
            }
            setVisible(true);
            toFront();
        }
    }

    static class ButtonImpl extends JButton implements Button {
        ButtonImpl(String text) {
            super(text);
        }

        @Override
        public void addActionListener(ActionListener lsnr) {
            super.addActionListener(e -> lsnr.onAction());
        }
    }

    static class LabelImpl extends JLabel implements Widget {
        LabelImpl(String text) {
            super(text);
        }
    }

    static class ComboBoxImpl extends JComboBox<String> implements Widget {
        ComboBoxImpl(String[] names) {
            super(names);
        }
    }

    static class CheckBoxImpl extends JCheckBox implements Widget {
        CheckBoxImpl(String label) {
            super(label);
        }
    }

    /**
     * Returns value converted to the number class of like (Integer, Long, Float or Double), so
     * callers' casts keep working; anything else is returned as it is.
     */
    private static Object sameType(Object value, Object like) {
        if (!(value instanceof Number) || !(like instanceof Number) || value.getClass() == like.getClass()) {
            return value;
        }
        double d = ((Number) value).doubleValue();
        if (like instanceof Integer) {
            // Whole number classes round rather than truncate: 2.6 stored into an Integer variable
            // becomes 3.
            return (int) Math.round(d);
        }
        if (like instanceof Long) {
            return Math.round(d);
        }
        if (like instanceof Float) {
            return (float) d;
        }
        // Double and any other Number class of like both get a Double.
        return d;
    }

    public static Dialog newDialog(String title) {
        return new DialogImpl(title);
    }

    public static Button newButton(String text) {
        return new ButtonImpl(text);
    }

    public static Widget newLabel(String text) {
        return new LabelImpl(text);
    }

    public static Widget newLabel(final Variable v) {
        // String.valueOf shows a null value as the text null.
        final LabelImpl label = new LabelImpl(String.valueOf(v.getValue()));
        v.addObserver(x -> label.setText(String.valueOf(v.getValue())));
        return label;
    }

    public static TextField newTextField(Variable v, float fontSize, int columns) {
        return newTextField(v, fontSize, columns, null);
    }

    /**
     * Enter or focus loss parses the text into the class of the current value and sets it; a
     * value that does not parse or is refused colours the field.
     */
    public static TextField newTextField(final Variable v, float fontSize, int columns, String decimalFormat) {
        final DecimalFormat fmt = decimalFormat == null ? null : new DecimalFormat(decimalFormat);
        final TextFieldImpl field = new TextFieldImpl(format(v.getValue(), fmt), fontSize, columns, 1, fmt != null);
        // The field's own colours are kept so a good commit can undo the error colouring.
        final int fore = field.getForeground().getRGB(), back = field.getBackground().getRGB();
        final ActionListener commit = () -> {
            Object old = v.getValue();
            String text = field.getFieldText().trim();
            // Unedited text is not parsed or set, so leaving the field fires no observers and,
            // with a rounding format such as 0.00, does not overwrite 1.2345 with the shown 1.23.
            if (text.equals(format(old, fmt))) {
                field.setColor(fore, back);
                return;
            }
            try {
                Object value = text;
                if (old instanceof Number) {
                    if (fmt != null) {
                        ParsePosition pos = new ParsePosition(0);
                        // With a ParsePosition, parse returns null on failure; requiring the index
                        // to reach the end refuses text such as 12abc, which parse alone reads as
                        // 12.
                        value = fmt.parse(text, pos);
                        if (value == null || pos.getIndex() != text.length()) {
                            throw new InvalidValueException("Not a number: " + text);
                        }
                    } else {
                        value = Double.valueOf(text);
                    }
                    value = sameType(value, old);
                } else if (old instanceof Boolean) {
                    // Never fails: any text other than true, in any case, gives false.
                    value = Boolean.valueOf(text);
                }
                v.setValue(value);
                field.setColor(fore, back);
            } catch (IllegalArgumentException e) {
                field.setColor(0x000000, 0xFFB0B0);
            }
        };
        field.addActionListener(commit);
        field.addFocusListener(new FocusListener() {
            @Override
            public void focusGained() {
            }

            @Override
            public void focusLost() {
                // Losing focus commits like Enter, so tabbing away does not drop an edit.
                commit.onAction();
            }
        });
        // Any later change of the variable, from this field or elsewhere, rewrites the text in the
        // field's format.
        v.addObserver(x -> field.setFieldText(format(v.getValue(), fmt)));
        return field;
    }

    private static String format(Object value, DecimalFormat fmt) {
        return fmt != null && value instanceof Number ? fmt.format(value) : String.valueOf(value);
    }

    /**
     * Linear search by equals; -1 when absent, which setSelectedIndex shows as no selection.
     */
    private static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Item i shows names[i] and stores values[i]. The variable is set once to the shown value, so
     * its observers see the start value.
     */
    public static Widget newComboBox(final Variable v, String[] names, final Object[] values) {
        final ComboBoxImpl combo = new ComboBoxImpl(names);
        // Done before the listener is added, so this first selection does not set the variable.
        combo.setSelectedIndex(indexOf(values, v.getValue()));
        combo.addActionListener(e -> {
            int i = combo.getSelectedIndex();
            // JComboBox fires this listener again when the observer below reselects, so only a
            // real change is set.
            if (i >= 0 && !values[i].equals(v.getValue())) {
                v.setValue(values[i]);
            }
        });
        v.addObserver(x -> combo.setSelectedIndex(indexOf(values, v.getValue())));
        // Example: values {1, 2} and start 2 select index 1; setValue(2) fires observers, whose
        // reselect fires the listener, which sees 2 equal and stops.
        if (combo.getSelectedIndex() >= 0) {
            v.setValue(values[combo.getSelectedIndex()]);
        }
        return combo;
    }

    public static Widget newCheckBox(final Variable v, String label) {
        final CheckBoxImpl box = new CheckBoxImpl(label);
        // Only Boolean.TRUE ticks the box; null or any other value shows unticked.
        box.setSelected(Boolean.TRUE.equals(v.getValue()));
        box.addActionListener(e -> v.setValue(box.isSelected()));
        v.addObserver(x -> box.setSelected(Boolean.TRUE.equals(v.getValue())));
        return box;
    }

    /**
     * A Double variable a/b; setting x sets a to x*b. It fires when a or b changes.
     */
    public static Variable divide(final Variable a, final Variable b) {
        final Observable quotient = new Observable() {
            @Override
            public void validate(Object value) {
                if (!(value instanceof Number)) {
                    throw new InvalidValueException("Value " + value + " is not number");
                }
            }

            @Override
            public Object getValue() {
                // Recomputed on every read; a zero b gives Infinity or NaN from double division.
                return ((Number) a.getValue()).doubleValue() / ((Number) b.getValue()).doubleValue();
            }

            @Override
            public void setValue(Object value) {
                validate(value);
                // Writes a = value × b in a's class: with b = 4 and a an Integer, setting 2.6
                // stores round(10.4) = 10, and the quotient then reads 2.5.
                a.setValue(sameType(((Number) value).doubleValue() * ((Number) b.getValue()).doubleValue(), a.getValue()));
            }
        };
        // setValue fires nothing itself; observers hear it through a's change, and changes of b
        // reach them the same way.
        VariableObserver forward = x -> quotient.fireChangeEvent();
        a.addObserver(forward);
        b.addObserver(forward);
        return quotient;
    }

    public static String getFileForWriting(String initialName) {
        JFileChooser chooser = new JFileChooser();
        // A relative name is resolved against the working directory, so the chooser opens there
        // with the name filled in.
        chooser.setSelectedFile(new File(initialName).getAbsoluteFile());
        // Cancel or an error gives null instead of a path.
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            return null;
        }
        return chooser.getSelectedFile().getPath();
    }

    public static void showInfoMessage(String title, String message) {
        JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
    }
}
