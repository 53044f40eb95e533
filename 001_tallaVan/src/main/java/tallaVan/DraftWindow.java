/*
 * Builds a document window around a DraftView, with the settings toolbar on top, the tools panel,
 * command toolbar and option panel on the west, the properties panel on the east, and the
 * coordinate display at the bottom. Every menu item made through item, every command toggle made
 * through commandAction, and the rule solver's edit and align actions are stored by name in
 * m_ShortcutActions. configureShortcuts looks each of those names up in the application's shortcut
 * list and binds the keystroke on the root pane. The plugin loop uses m_PluginsMenu, which only
 * addMenusToMenuBar assigns, so it runs after setJMenuBar(createMenuBar()), and shortcuts are
 * bound after all actions are registered. getWindowState and restoreWindow save and put back the
 * view centre, zoom and rotation as a four-number array.
 */
package tallaVan;

import com.tallavan.plugin.Plugin;

import jApp.Application;
import jApp.Command;
import jApp.DocumentWindow;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.WindowState;
import jApp.ZoomPane;

import tallaVan.dialogs.ConfigParameters;
import tallaVan.dialogs.ShortcutDefinition;
import tallaVan.e2.Grid;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * The drawing window: menus, tools panel, command toolbar, combo boxes, coordinate display, option
 * panel, properties panel and a DraftView in a ZoomPane.
 */
public class DraftWindow extends DocumentWindow {

    /**
     * Kept so that command actions can set the command and notify the rule solver.
     */
    private tallaVanDocument m_Doc;
    /**
     * Kept for the View menu actions, reconfigWindow and the saving and restoring of window state.
     */
    private DraftView m_View;
    /**
     * Kept so that reconfigWindow can apply the rollover preference to it.
     */
    private PagedToolBar m_ToolBar;
    /** Actions that keyboard shortcuts can be bound to, by name. */
    private LinkedHashMap<String, Action> m_ShortcutActions = new LinkedHashMap<String, Action>();

    public DraftWindow(tallaVanDocument document) {
        super(document);
        m_Doc = document;
        setTitle(document.getTitle());

        CoordinateDisplay display = new CoordinateDisplay(document, new PartFactory.Alligner());
        // CoordinateDisplay builds its number format only when the format variable fires.
        document.m_PreferencesDialog.refresh();
        // The display is made first because the view's mouse listener sends coordinates to it.
        m_View = new DraftView(display);
        m_View.setPreferredSize(new Dimension(800, 600));
        addView(m_View);

        JToolBar combos = new JToolBar("Settings");
        combos.setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
        combos.add(UCSComboBox.createComboBox(document));
        JComboBox layers = new JComboBox(new LayersComboBoxModel(document, document.m_CurrentLayer, false));
        layers.setRenderer(new LayerCellRenderer(document));
        layers.setPreferredSize(new Dimension(140, 24));
        document.m_CurrentLayer.addChangeListener(e -> layers.repaint());
        combos.add(layers);
        // The combo model shows grid names and keeps the selected name in m_CurrentGrid.
        JComboBox grids = new JComboBox(new NamesModel(document.m_Grids, document.m_CurrentGrid));
        grids.setRenderer(new GridListCellRenderer(document));
        grids.setPreferredSize(new Dimension(120, 24));
        combos.add(grids);
        JComponent fills = FillPatternComboBox.createComboBox(document);
        // The fill combo matches the layer combo's preferred height, 24, so the settings row lines
        // up.
        fills.setPreferredSize(new Dimension(250, layers.getPreferredSize().height));
        combos.add(fills);

        m_ToolBar = new PagedToolBar(document, "Commands", true);
        // The button group makes the three command toggles exclusive, and the toggle matching the
        // document's current command starts selected.
        ButtonGroup group = new ButtonGroup();
        for (Command c : new Command[] { document.m_SelectionCommand, document.m_SnapCenterCommand, document.m_SnapGridCommand }) {
            // commandAction also registers the action under "Tool " plus the command name, so
            // tools can have shortcuts.
            Action a = commandAction(c);
            JToggleButton b = new JToggleButton(a);
            b.setToolTipText(c.getToolTipText());
            b.setSelected(document.getCommand() == c);
            group.add(b);
            m_ToolBar.add(b);
        }

        JPanel west = new JPanel();
        west.setLayout(new BoxLayout(west, BoxLayout.Y_AXIS));
        ToolsPanel tools = new ToolsPanel(document);
        // Each child is left-aligned at 0, because a Y_AXIS BoxLayout with mixed alignments
        // offsets its children sideways.
        for (JComponent c : new JComponent[] { tools, m_ToolBar, document.m_OptionManager.newOptionPanel(60) }) {
            c.setAlignmentX(0f);
            west.add(c);
        }

        JScrollPane props = new JScrollPane(new PropertiesPanel(document));
        props.setPreferredSize(new Dimension(220, 200));

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(combos, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(west), BorderLayout.WEST);
        // The view is placed inside a ZoomPane with no extra components.
        getContentPane().add(new ZoomPane(m_View, new JComponent[0], new JComponent[0]), BorderLayout.CENTER);
        getContentPane().add(props, BorderLayout.EAST);
        getContentPane().add(display.getPanel(), BorderLayout.SOUTH);

        DraftRuleSolver s = document.m_RuleSolver;
        // These solver actions are registered under their own Action.NAME.
        for (Action a : new Action[] { s.m_DeleteAction, s.m_ExplodeAction, s.m_JoinAction, s.m_GroupItemsAction,
                s.m_UngroupItemsAction, s.m_MoveToCurrentLayerAction, s.m_EditGroupAction, s.m_ExitGroupAction,
                s.m_ExitAllGroupsAction, s.m_SendToBackAction, s.m_SendBackwardAction, s.m_SendForwardAction, s.m_SendToFrontAction })
            m_ShortcutActions.put((String) a.getValue(Action.NAME), a);
        // The alignment actions are keyed as "Align " plus their name, so they get distinct
        // entries in the shortcut list.
        for (Action a : new Action[] { s.m_AlignLeftAction, s.m_AlignHCenterAction, s.m_AlignRightAction,
                s.m_AlignTopAction, s.m_AlignVCenterAction, s.m_AlignBottomAction })
            m_ShortcutActions.put("Align " + a.getValue(Action.NAME), a);

        // Building the menu bar registers every menu item's action and creates m_PluginsMenu,
        // which the plugin loop then uses.
        setJMenuBar(createMenuBar());
        for (Plugin p : document.getPlugins()) p.attachWindow(m_PluginsMenu);
        // Bound only after all actions, plugin ones included, have been put in m_ShortcutActions.
        configureShortcuts();
        setSize(1200, 850);
        // Runs last, because it needs m_ToolBar and m_View to exist.
        reconfigWindow();
    }

    /**
     * Wraps a command as a button action that makes it the document's current command and then
     * tells the rule solver it started.
     */
    private Action commandAction(final Command c) {
        String name = c.getName();
        Action a = new AbstractAction(name, c.getIcon()) {
            public void actionPerformed(ActionEvent e) {
                m_Doc.setCommand(c);
                m_Doc.m_RuleSolver.commandStarted(c);
            }
        };
        m_ShortcutActions.put("Tool " + name, a);
        return a;
    }

    private JMenu m_PluginsMenu;

    /** View, Tools and Plugins menus, between Edit and Window. */
    @Override
    protected void addMenusToMenuBar(JMenuBar menubar) {
        final tallaVanDocument d = (tallaVanDocument) getDocument();
        JMenu view = Application.newMenu("View");
        // Zoom In multiplies the zoom by 1.5 and Zoom Out divides by 1.5, so one of each restores
        // the zoom; both go through setView and so become undo steps.
        item(view, "View Parameters...", () -> d.m_ViewParamsDialog.showDialog(m_View));
        // Passing true makes this fit undoable, unlike the automatic first fit.
        item(view, "Zoom to Fit", () -> m_View.fitToDrawing(true));
        item(view, "Zoom In", () -> m_View.setView(m_View.getCenter(), m_View.getZoom() * 1.5, m_View.getRotation()));
        item(view, "Zoom Out", () -> m_View.setView(m_View.getCenter(), m_View.getZoom() / 1.5, m_View.getRotation()));
        menubar.add(view);

        JMenu tools = Application.newMenu("Tools");
        item(tools, "Drawing Preferences...", () -> d.m_PreferencesDialog.showDialog());
        item(tools, "Fill Patterns...", () -> d.m_FillPatternsDialog.showDialog(d));
        item(tools, "Fillet Parameters...", () -> d.m_FilletParametersDialog.showDialog());
        item(tools, "Transform Parameters...", () -> d.m_TransformParametersDialog.showDialog());
        item(tools, "Edit Log...", () -> d.m_StatisticsDialog.showDialog());
        item(tools, "Background Images...", () -> d.m_BackgroundImagesDialog.showDialog());
        item(tools, "Guide", () -> {
            // Acts as a toggle: it hides a visible guide, or shows it and updates its content.
            if (d.m_GuideSystem.isGuideVisible()) d.m_GuideSystem.hideGuide();
            else {
                d.m_GuideSystem.showGuide();
                d.m_GuideSystem.updateGuide();
            }
        });
        tools.addSeparator();
        item(tools, "Keyboard Shortcuts...", () -> {
            // The application may be absent, in which case the item does nothing.
            if (tallaVanApplication.getApplication() != null) tallaVanApplication.getApplication().m_ShortcutsDialog.showDialog(this);
        });
        item(tools, "Registration...", () -> {
            if (tallaVanApplication.getApplication() != null) tallaVanApplication.getApplication().m_Registration.showDialog();
        });
        menubar.add(tools);

        menubar.add(m_PluginsMenu = Application.newMenu("Plugins"));
    }

    /**
     * Makes a menu action that runs r; the menu title doubles as its shortcut name.
     */
    private void item(JMenu menu, String title, final Runnable r) {
        Action a = new AbstractAction(title) {
            public void actionPerformed(ActionEvent e) {
                r.run();
            }
        };
        menu.add(a);
        m_ShortcutActions.put(title, a);
    }

    /** Binds the keys of the application's shortcut list to this window's actions. */
    public void configureShortcuts() {
        tallaVanApplication app = tallaVanApplication.getApplication();
        // Without an application or its shortcuts dialog the existing bindings are left as they
        // are.
        if (app == null || app.m_ShortcutsDialog == null) return;
        InputMap im = getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
        ActionMap am = getRootPane().getActionMap();
        // The input map is cleared first so that running this again replaces earlier key bindings
        // rather than adding to them.
        im.clear();
        for (Map.Entry<String, Action> e : m_ShortcutActions.entrySet()) {
            ShortcutDefinition sd = app.m_ShortcutsDialog.getShortCut(e.getKey(), e.getKey(), null, false);
            // Every action goes into the ActionMap, but only names whose definition has a
            // keystroke get a key in the InputMap.
            am.put(e.getKey(), e.getValue());
            if (sd.m_KeyStroke != null) im.put(sd.m_KeyStroke, e.getKey());
        }
    }

    /** Re-reads the preferences: look and feel, rollover, colours. */
    public void reconfigWindow() {
        // Reapplies the current look and feel to every component in the window.
        SwingUtilities.updateComponentTreeUI(this);
        m_ToolBar.setRollover(ConfigParameters.m_UseMouseRollOverEffect.booleanValue());
        m_View.setBackground(ColoredImage.getBackground());
        causeRegen();
        repaint();
    }

    @Override
    protected WindowState getWindowState() {
        Point2d c = m_View.getCenter();
        // The order is centre x, centre y, zoom, rotation, which DraftView.restoreView reads back
        // by index.
        return new WindowState(this, new double[] { c.x, c.y, m_View.getZoom(), m_View.getRotation() });
    }

    @Override
    protected void restoreWindow(WindowState state) {
        // Window state without a double array is ignored, and the view keeps its automatic first
        // fit.
        if (state.getExtendedState() instanceof double[]) m_View.restoreView((double[]) state.getExtendedState());
    }

    /** Grid names of the document, the selected one kept as a name in a variable. */
    private static class NamesModel extends AbstractListModel implements ComboBoxModel {
        /**
         * m_List holds a List of Grid objects, and m_Selected holds the selected grid's name.
         */
        private jApp.Variable m_List, m_Selected;

        NamesModel(jApp.Variable list, jApp.Variable selected) {
            m_List = list;
            m_Selected = selected;
            // A list change refreshes the whole range; a selection change uses -1, -1, which a
            // JComboBox takes as a change of selection only.
            list.addChangeListener(e -> fireContentsChanged(this, -1, getSize()));
            selected.addChangeListener(e -> fireContentsChanged(this, -1, -1));
        }

        public int getSize() {
            return ((List) m_List.getValue()).size();
        }

        public Object getElementAt(int i) {
            // Elements are grid names, so selection is matched to a grid by its name.
            return ((Grid) ((List) m_List.getValue()).get(i)).getName();
        }

        public Object getSelectedItem() {
            return m_Selected.getValue();
        }

        public void setSelectedItem(Object o) {
            // Null and unchanged values are ignored, so the variable's listeners do not fire for a
            // selection that is already set.
            if (o != null && !o.equals(m_Selected.getValue())) m_Selected.setValue(o);
        }
    }
}
