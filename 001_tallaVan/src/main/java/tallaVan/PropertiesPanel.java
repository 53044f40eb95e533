/*
 * Keeps a grid of label and text-field rows for the one selected shape, built by the shape itself
 * through addProperty. update clears the old shape's editors and the rows, then asks the new shape
 * for its rows; selection changes rebuild only for a different shape, while display format, UCS
 * and unit changes force a rebuild. Each field follows its Variable through an observer, and Enter
 * or leaving the field parses the text and writes it back, restoring the shown text when parsing
 * fails.
 */
package tallaVan;

import com.tallavan.uikit.Variable;
import com.tallavan.uikit.VariableObserver;

import tallaVan.e2.DraftShape;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DecimalFormat;
import java.text.ParsePosition;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows the property editors of the one selected shape; the shape adds them in
 * DraftShape.initPropertyEditor(document, this) through addProperty.
 */
public class PropertiesPanel extends JPanel
{
  private tallaVanDocument m_Document;
  private DraftShape m_Shape;
  /**
   * Zero rows lets the grid grow as rows are added; two columns put each label beside its field.
   */
  private JPanel m_Grid = new JPanel(new GridLayout(0, 2, 4, 2));

  public PropertiesPanel(tallaVanDocument document)
  {
    super(new BorderLayout());
    m_Document = document;
    setBorder(BorderFactory.createTitledBorder("Properties"));
    add(m_Grid, BorderLayout.NORTH);
    // A selection change rebuilds only when it leaves a different single shape, or none.
    document.getSelection().addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          update(false);
        }
      });
    // These settings change how the same values read, so the rows are rebuilt even when the shape
    // is unchanged.
    ChangeListener shown = new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          update(true);
        }
      };
    document.m_PreferencesDialog.getDisplayFormat().addChangeListener(shown);
    document.m_CurrentUCS.addChangeListener(shown);
    document.getVariables().get("PREFERRED_UNIT").addChangeListener(shown);
  }

  private void update(boolean always)
  {
    // An empty selection or one of several shapes shows no rows.
    DraftShape shape = m_Document.getSelection().size() == 1 ? m_Document.getSelection().iterator().next() : null;
    if (shape == m_Shape && !always)
      return;
    // The old shape drops its editors only while it still reports a space; the grid rows are
    // cleared either way.
    if (m_Shape != null && m_Shape.getSpace() != null)
      m_Shape.removePropertyEditors();
    m_Grid.removeAll();
    m_Shape = shape;
    if (shape != null)
      shape.initPropertyEditor(m_Document, this);
    revalidate();
    repaint();
  }

  /**
   * Adds a row: a text field showing the number in the drawing's display format. Enter or
   * leaving the field sets the variable; a bad entry is undone.
   */
  public void addProperty(String label, final Variable var)
  {
    final JTextField field = new JTextField(8);
    field.setHorizontalAlignment(JTextField.RIGHT);
    field.setText(format(var.getValue()));
    // The field is reformatted whenever the variable changes, so it never shows a stale value.
    var.addObserver(new VariableObserver()
      {
        public void valueChanged(Variable v)
        {
          field.setText(format(var.getValue()));
        }
      });
    final ActionListener commit = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          String text = field.getText().trim();
          Object old = var.getValue();
          // Unedited text returns early, so leaving the field does not set the variable again;
          // with format "0.00", a value of 2.5 shows "2.50" and compares equal.
          if (text.equals(format(old)))
            return;
          try
          {
            // DecimalFormat.parse stops at the first bad character, so the index check catches
            // trailing text: "12abc" stops at 2, falls to Double.valueOf, which throws, and the
            // old text returns.
            ParsePosition pos = new ParsePosition(0);
            Number n = getFormat().parse(text, pos);
            if (n == null || pos.getIndex() != text.length())
              n = Double.valueOf(text);
            var.setValue(Double.valueOf(n.doubleValue()));
          }
          catch (RuntimeException ex)
          {
            field.setText(format(old));
          }
        }
      };
    field.addActionListener(commit);
    field.addFocusListener(new FocusAdapter()
      {
        public void focusLost(FocusEvent e)
        {
          // The commit ignores its event, so null is passed.
          commit.actionPerformed(null);
        }
      });
    m_Grid.add(new JLabel(label));
    m_Grid.add(field);
  }

  private DecimalFormat getFormat()
  {
    // Built fresh on each call, so it always uses the current display format pattern.
    return new DecimalFormat(m_Document.m_PreferencesDialog.getDisplayFormat().stringValue());
  }

  private String format(Object value)
  {
    return getFormat().format(value);
  }
}
