/*
 * Builds the application-wide preferences dialog: colours, the invert and line-width switches,
 * look and feel, file dialogs, rollover and edit logging. Each setting sits in a public static
 * Variable that other code reads directly. The constructor replaces each field with the Variable
 * the application returns for its key. The panel is built lazily on the first showDialog. OK then
 * calls reconfigureAll on the application.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.BooleanVariable;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.tallaVanApplication;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Application preferences. The values live in static Variables so they exist before any window
 * or dialog; the constructor swaps in the stored ones through addVariable.
 */
public class ConfigParameters extends ModalDialog
{
  /**
   * These fields are reassigned in the constructor, so a reference copied out of one before
   * construction keeps the default object, not the registered one.
   */
  public static Variable m_ForegroundColor = new Variable(Color.black);
  public static Variable m_BackgroundColor = new Variable(Color.white);
  public static Variable m_SelectedColor   = new Variable(Color.blue);
  public static Variable m_HiliteColor     = new Variable(new Color(255, 0, 255));
  public static Variable m_InvertColors          = new BooleanVariable(false);
  public static Variable m_IgnoreLineWidths      = new BooleanVariable(false);
  public static Variable m_UseNativeFileDialogs  = new BooleanVariable(false);
  public static Variable m_UseMouseRollOverEffect = new BooleanVariable(true);
  public static Variable m_LoggingEnabled        = new BooleanVariable(false);
  /** Display name of a look and feel; "" means the system one. */
  public static Variable m_LookAndFeel     = new Variable("");
  public static Variable m_RegistrationKey = new Variable("");

  private Application m_Application;
  /**
   * Set at the end of build, so the parts are created only once across shows.
   */
  private boolean m_Built = false;

  public ConfigParameters(Application app)
  {
    // No owner at construction; the parent frame is given later to showDialog(Frame).
    super(null, "Preferences");
    m_Application = app;
    // Each string is the key the value is registered under; the field takes whatever addVariable
    // returns.
    m_ForegroundColor = app.addVariable("FOREGROUND_COLOR", m_ForegroundColor);
    m_BackgroundColor = app.addVariable("BACKGROUND_COLOR", m_BackgroundColor);
    m_SelectedColor = app.addVariable("SELECTED_COLOR", m_SelectedColor);
    m_HiliteColor = app.addVariable("HILITE_COLOR", m_HiliteColor);
    m_InvertColors = app.addVariable("INVERT_COLORS", m_InvertColors);
    m_IgnoreLineWidths = app.addVariable("IGNORE_LINE_WIDTHS", m_IgnoreLineWidths);
    m_UseNativeFileDialogs = app.addVariable("USE_NATIVE_FILE_DIALOGS", m_UseNativeFileDialogs);
    m_UseMouseRollOverEffect = app.addVariable("USE_ROLLOVER", m_UseMouseRollOverEffect);
    m_LoggingEnabled = app.addVariable("EDIT_LOGGING", m_LoggingEnabled);
    m_LookAndFeel = app.addVariable("LOOK_AND_FEEL", m_LookAndFeel);
    m_RegistrationKey = app.addVariable("REGISTRATION_KEY", m_RegistrationKey);
  }

  /**
   * The parts are built on the first show, after the look and feel has been set.
   */
  private void build()
  {
    // The dialog itself was created before the look and feel was set, so its own component tree is
    // re-skinned before parts are added.
    SwingUtilities.updateComponentTreeUI(this);
    JPanel topbox = PartFactory.createVerticalBox();
    // One aligner serves both sections, so labels line up across Colors and User Interface once
    // allign runs below.
    PartFactory.Alligner aligner = new PartFactory.Alligner();

    JPanel colors = PartFactory.createVerticalBox("Colors");
    // Zero rows means as many rows as needed, with two columns: each addColor call adds a label
    // and then its swatch button.
    JPanel grid = new JPanel(new GridLayout(0, 2, 4, 2));
    addColor(grid, "Foreground", m_ForegroundColor);
    addColor(grid, "Background", m_BackgroundColor);
    addColor(grid, "Selected", m_SelectedColor);
    addColor(grid, "Hilite", m_HiliteColor);
    colors.add(grid);
    colors.add(PartFactory.createCheckBox(aligner, "Invert colors", m_InvertColors));
    colors.add(PartFactory.createCheckBox(aligner, "Ignore line widths", m_IgnoreLineWidths));

    // Flat list of display text followed by stored value; "System" maps to the empty string, and
    // each installed look and feel is shown and stored under its own name.
    ArrayList<Object> lafs = new ArrayList<Object>();
    lafs.add("System");
    lafs.add("");
    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
    {
      lafs.add(info.getName());
      lafs.add(info.getName());
    }
    JPanel ui = PartFactory.createVerticalBox("User Interface");
    ui.add(PartFactory.createComboBox(aligner, "Look and feel (on restart)", m_LookAndFeel, lafs.toArray()));
    ui.add(PartFactory.createCheckBox(aligner, "Native file dialogs", m_UseNativeFileDialogs));
    ui.add(PartFactory.createCheckBox(aligner, "Rollover effect", m_UseMouseRollOverEffect));
    ui.add(PartFactory.createCheckBox(aligner, "Edit logging", m_LoggingEnabled));
    // Called after every aligned row has been added, since it lines up only the rows it has seen.
    aligner.allign();

    topbox.add(colors);
    topbox.add(ui);
    topbox.add(createOkCancelPanel(this));
    setContent(topbox);
    m_Built = true;
  }

  /** A button showing the colour as a swatch; a click opens a colour chooser. */
  private void addColor(JPanel grid, final String name, final Variable var)
  {
    // The icon reads the Variable on every paint. The 39x13 outline keeps the border inside the
    // 40x14 icon, because drawRect covers width plus one pixel.
    final JButton button = new JButton(new Icon()
      {
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
          g.setColor((Color)var.getValue());
          g.fillRect(x, y, 40, 14);
          g.setColor(Color.gray);
          g.drawRect(x, y, 39, 13);
        }

        public int getIconWidth() { return 40; }

        public int getIconHeight() { return 14; }
      });
    // Repaints the swatch whenever the value changes, whether from the chooser or from elsewhere.
    var.addChangeListener(new ChangeListener()
      {
        public void stateChanged(ChangeEvent e)
        {
          button.repaint();
        }
      });
    button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // JColorChooser.showDialog returns null on cancel, so the Variable keeps its value.
          Color c = JColorChooser.showDialog(ConfigParameters.this, name + " Color", (Color)var.getValue());
          if (c != null)
            var.setValue(c);
        }
      });
    grid.add(new JLabel(name));
    grid.add(button);
  }

  public int showDialog(Frame frame)
  {
    if (!m_Built)
      build();
    // The dialog is built before the super call, so the first show already has its parts.
    int r = super.showDialog(frame);
    if (getReturnValue() == JOptionPane.OK_OPTION)
      ((tallaVanApplication)m_Application).reconfigureAll();
    return r;
  }
}
