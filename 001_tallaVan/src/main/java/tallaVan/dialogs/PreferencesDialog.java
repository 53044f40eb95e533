package tallaVan.dialogs;

import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Unit;
import jApp.Variable;

import tallaVan.tallaVanDocument;

import java.awt.Frame;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Preferences of one drawing: number format and on/off of the coordinate display, preferred
 * length and angle unit. Units are kept by name, so they save as plain strings.
 */
public final class PreferencesDialog extends ModalDialog
{
  private static final int INVALID_FORMAT = 1;

  private Variable m_DisplayFormat = new Variable("0.00")
    {
      public int validate(Object value)
      {
        try
        {
          new DecimalFormat(value.toString());
          return VALUE_VALID;
        }
        catch (IllegalArgumentException e)
        {
          return INVALID_FORMAT;
        }
      }

      public void showAlertDialog(int errorCode, Unit unit)
      {
        JOptionPane.showMessageDialog(PreferencesDialog.this, "Not a valid number format (e.g. 0.00)",
                                      "Display Format", JOptionPane.ERROR_MESSAGE);
      }
    };
  private Variable m_DisplayON = new BooleanVariable(true);
  private Variable m_PreferredUnit = new Variable(Unit.MM.getName());
  private Variable m_PreferredAngleUnit = new Variable(Unit.DEG.getName());

  public PreferencesDialog(tallaVanDocument document)
  {
    super(document, "Drawing Preferences");
    document.addVariable("DISPLAY_FORMAT", m_DisplayFormat);
    document.addVariable("DISPLAY_ON", m_DisplayON);
    document.addVariable("PREFERRED_UNIT", m_PreferredUnit);
    document.addVariable("PREFERRED_ANGLE_UNIT", m_PreferredAngleUnit);

    JPanel topbox = PartFactory.createVerticalBox();
    PartFactory.Alligner aligner = new PartFactory.Alligner();
    JPanel box1 = PartFactory.createVerticalBox("Coordinate Display");
    box1.add(PartFactory.createEntryField(aligner, "Number format", 80, null, m_DisplayFormat, null));
    box1.add(PartFactory.createCheckBox(aligner, "Display on", m_DisplayON));
    JPanel box2 = PartFactory.createVerticalBox("Units");
    box2.add(PartFactory.createComboBox(aligner, "Length unit", m_PreferredUnit, pairs(Unit.getStandardLengthUnits())));
    box2.add(PartFactory.createComboBox(aligner, "Angle unit", m_PreferredAngleUnit, pairs(Unit.getStandardAngleUnits())));
    aligner.allign();

    topbox.add(box1);
    topbox.add(box2);
    topbox.add(createOkCancelPanel(this));
    setContent(topbox);
  }

  private static Object[] pairs(Unit[] units)
  {
    ArrayList<Object> list = new ArrayList<Object>();
    for (Unit u : units)
    {
      list.add(u.getName());
      list.add(u.getName());
    }
    return list.toArray();
  }

  public Variable getDisplayFormat() { return m_DisplayFormat; }

  public Variable getDisplayONVariable() { return m_DisplayON; }

  public Unit getPreferredUnit()
  {
    Unit u = Unit.getUnit(m_PreferredUnit.stringValue());
    return u != null ? u : Unit.MM;
  }

  public Unit getPreferredAngleUnit()
  {
    Unit u = Unit.getUnit(m_PreferredAngleUnit.stringValue());
    return u != null ? u : Unit.DEG;
  }

  /** On OK the values are set again, so the displays redraw in the new format and unit. */
  public int showDialog(Frame frame)
  {
    int r = super.showDialog(frame);
    if (r == 0)
      refresh();
    return r;
  }

  /**
   * Sets each value again so listeners added after the values were read (the coordinate
   * display of a new window) get their first change event.
   */
  public void refresh()
  {
    m_DisplayFormat.setValue(m_DisplayFormat.getValue());
    m_DisplayON.setValue(m_DisplayON.getValue());
  }
}
