/*
 * Holds one drawing and connects it to the application: the shape space with its undo history,
 * named variables for grids, coordinate systems, line styles and saved windows, and the dialogs,
 * commands and plug-ins that act on it. The constructor builds these in a fixed order.
 * ensureDefaults keeps the named lists non-empty and the current names valid. readFrom and writeTo
 * load and save the drawing, and readFrom detects the older Java-serialized format by its first
 * byte. Clipboard operations work on the selection, and the inner DrawingPrinter lays the drawing
 * out over printed pages.
 */
package tallaVan;

import com.tallavan.plugin.Plugin;

import jApp.Application;
import jApp.Document;
import jApp.DocumentWindow;
import jApp.Point2d;
import jApp.ProgressDialog;
import jApp.Rectangle2d;
import jApp.StringVariable;
import jApp.Transform2d;
import jApp.Unit;
import jApp.Variable;
import jApp.WindowState;

import tallaVan.commands.SelectionCommand;
import tallaVan.commands.SnapCenterCommand;
import tallaVan.commands.SnapGridCommand;
import tallaVan.dialogs.BackgroundImagesDialog;
import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.dialogs.FilletParametersDialog;
import tallaVan.dialogs.PreferencesDialog;
import tallaVan.dialogs.PrintPreviewDialog;
import tallaVan.dialogs.PrintSetupDialog;
import tallaVan.dialogs.StatisticsDialog;
import tallaVan.dialogs.TransformParametersDialog;
import tallaVan.dialogs.ViewParamsDialog;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.FillPattern;
import tallaVan.e2.Grid;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.ShapeSpace;
import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.plugins.PluginManager;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A drawing: its shape space, styles, grids, coordinate systems, dialogs, commands and plug-ins.
 * Values that refer to a named object (current layer, grid, UCS, fill pattern) are kept as names.
 */
public class tallaVanDocument extends Document {

    public ShapeSpace m_ShapeSpace;
    /**
     * Registered in the variable table by the constructor; the grid and coordinate-system lists
     * hold the objects that the current names refer to.
     */
    public Variable m_Grids, m_CoordinateSystems, m_LineStyles, m_WindowStates;
    public StringVariable m_CurrentLayer, m_CurrentGrid, m_CurrentUCS, m_SelectedFillPattern;

    public PreferencesDialog m_PreferencesDialog;
    public OptionManager m_OptionManager;
    public GuideSystem m_GuideSystem;
    public SelectionCommand.SelectionInfo m_SelectionInfo;
    public FillPatternsDialog m_FillPatternsDialog;
    public FilletParametersDialog m_FilletParametersDialog;
    public TransformParametersDialog m_TransformParametersDialog;
    public PrintSetupDialog m_PrintSetupDialog;
    public ViewParamsDialog m_ViewParamsDialog;
    public StatisticsDialog m_StatisticsDialog;
    public BackgroundImagesDialog m_BackgroundImagesDialog;
    public DraftRuleSolver m_RuleSolver;
    public JMenu m_LineStylesMenu;

    public SelectionCommand m_SelectionCommand;
    public SnapCenterCommand m_SnapCenterCommand;
    public SnapGridCommand m_SnapGridCommand;

    /** No initializer: the Document constructor creates it through getSelection() before ours runs. */
    private ShapeSelection m_Selection;
    private LinkedList<Plugin> m_Plugins;

    /** Shapes copied to the clipboard, shared by all drawings. */
    private static LinkedList<DraftShape> m_Copied = new LinkedList<DraftShape>();

    public tallaVanDocument(Application app) {
        super(app);
        // The variables exist before the shape space is made, because useUndoer below is handed
        // m_LineStyles.
        addVariable("GRIDS", m_Grids = new Variable(new LinkedList<Grid>()));
        addVariable("COORDINATE_SYSTEMS", m_CoordinateSystems = new Variable(new LinkedList<CoordinateSystem>()));
        addVariable("LINE_STYLES", m_LineStyles = new Variable(new LinkedList<LineStyle>()));
        addVariable("CURRENT_LAYER", m_CurrentLayer = new StringVariable(""));
        addVariable("CURRENT_GRID", m_CurrentGrid = new StringVariable(""));
        addVariable("CURRENT_UCS", m_CurrentUCS = new StringVariable(""));
        addVariable("FILL_PATTERN", m_SelectedFillPattern = new StringVariable(""));
        addVariable("WINDOW_STATES", m_WindowStates = new Variable(new LinkedList<WindowState>()));
        m_ShapeSpace = new ShapeSpace();
        m_ShapeSpace.useUndoer(m_Undoer, m_LineStyles);
        // Runs before any dialog or command is built, so from then on the current layer, grid and
        // UCS names resolve.
        ensureDefaults();

        m_PreferencesDialog = new PreferencesDialog(this);
        m_OptionManager = new OptionManager();
        m_GuideSystem = new GuideSystem(this);
        m_SelectionInfo = new SelectionCommand.SelectionInfo();
        m_FillPatternsDialog = new FillPatternsDialog(this);
        m_TransformParametersDialog = new TransformParametersDialog(this);
        createUnitDialogs();
        // Rebuilds the unit-dependent dialogs whenever either preferred unit changes; both
        // variables must already be in the table, since the lookups are used directly.
        ChangeListener units = e -> createUnitDialogs();
        getVariables().get("PREFERRED_UNIT").addChangeListener(units);
        getVariables().get("PREFERRED_ANGLE_UNIT").addChangeListener(units);
        m_StatisticsDialog = new StatisticsDialog(this);
        m_BackgroundImagesDialog = new BackgroundImagesDialog(this);
        m_RuleSolver = new DraftRuleSolver(this);
        m_LineStylesMenu = createLineStylesMenu();
        // Each plug-in gets its own instance bound to this document.
        m_Plugins = PluginManager.createPlugins(this);

        m_SelectionCommand = new SelectionCommand(this);
        m_SnapCenterCommand = new SnapCenterCommand(this);
        m_SnapGridCommand = new SnapGridCommand(this);
        // The selection tool is the command active in a new drawing.
        setCommand(m_SelectionCommand);

        // A selection change and a different current grid both need a redraw.
        getSelection().addChangeListener(e -> causeRegen());
        m_CurrentGrid.addChangeListener(e -> causeRegen());
        // After undo/redo, shapes no longer in the drawing leave the selection.
        m_Undoer.addChangeListener(e -> {
            if (m_Selection == null || m_Selection.isEmpty()) return;
            // Walks a copy, so removing from m_Selection does not disturb the iteration.
            for (DraftShape s : new LinkedList<DraftShape>(m_Selection))
                if (!m_ShapeSpace.getRootGroup().contains(s)) m_Selection.remove(s);
            causeRegen();
        });
    }

    @Override
    public ShapeSelection getSelection() {
        // Created on the first call, which comes from the superclass constructor; later calls
        // return that same object.
        if (m_Selection == null) m_Selection = new ShapeSelection();
        return m_Selection;
    }

    @Override
    protected DocumentWindow createWindow() {
        return new DraftWindow(this);
    }

    /** The windows saved with the drawing, or one new window when none was saved. */
    @Override
    public void openWindow() {
        // Each saved state reopens its window, and a new window opens only if none came back.
        for (Object s : (List) m_WindowStates.getValue()) ((WindowState) s).restoreWindow(this);
        if (getWindows().isEmpty()) super.openWindow();
    }

    /** One menu item per line style of the drawing, rebuilt each time the menu opens. */
    private JMenu createLineStylesMenu() {
        final JMenu menu = new JMenu("Line Styles");
        menu.addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                // Emptied and refilled on every opening, so styles added since the last opening
                // appear.
                menu.removeAll();
                for (final LineStyle ls : m_ShapeSpace.getLineStyles()) {
                    JMenuItem item = new JMenuItem(ls.getName());
                    item.addActionListener(ev -> {
                        // Only primitive shapes get the style, groups in the selection are passed
                        // over, and one markDirty covers the whole change.
                        for (DraftShape s : getSelection())
                            if (s instanceof PrimitiveShape) ((PrimitiveShape) s).setLineStyle(ls);
                        markDirty("Set Line Style " + ls.getName());
                    });
                    menu.add(item);
                }
            }
            public void menuDeselected(MenuEvent e) { }
            public void menuCanceled(MenuEvent e) { }
        });
        return menu;
    }

    /** Gives an empty drawing one layer, line style, grid set and coordinate system, and valid current names. */
    private void ensureDefaults() {
        // Only when the space has no layers; the Layer is given the space and is not kept here.
        if (m_ShapeSpace.getNumberOfLayers() == 0) new Layer("0", m_ShapeSpace);
        if (m_ShapeSpace.getLineStyles().isEmpty()) m_ShapeSpace.getLineStyle(new LineStyle("Default"));
        LinkedList<Grid> grids = getGrids();
        if (grids.isEmpty()) {
            grids.add(new Grid("NONE", 0.0, Color.BLACK, false));
            // The 10 mm spacing goes through Unit.MM.convertFrom, so it is stored in the drawing's
            // own units.
            grids.add(new Grid("10 mm", Unit.MM.convertFrom(10.0), new Color(170, 170, 170), true));
        }
        LinkedList<CoordinateSystem> ucss = getCoordinateSystems();
        if (ucss.isEmpty()) ucss.add(new CoordinateSystem("WCS", new Point2d(), 0.0, 1.0, Unit.MM));
        // A current name that names no layer falls back to the first layer.
        if (getCurrentLayer() == null) m_CurrentLayer.setValue(m_ShapeSpace.getLayer(0).getName());
        // String.valueOf turns a null value into the text "null"; any name that matches no grid
        // falls back to the first.
        if (getGrid(String.valueOf(m_CurrentGrid.getValue())) == null) m_CurrentGrid.setValue(grids.getFirst().getName());
        if (findUCS(String.valueOf(m_CurrentUCS.getValue())) == null) m_CurrentUCS.setValue(ucss.getFirst().getName());
        // Saved before the variables are set again, because that step can change the current UCS.
        Object ucs = m_CurrentUCS.getValue();
        // The lists were filled in place; they are set on their variables again only after every
        // current name is valid.
        m_Grids.setValue(grids);
        m_CoordinateSystems.setValue(ucss);
        m_CurrentUCS.setValue(ucs); // the UCS combo, refilled, chose its first
    }

    // ---------------------------------------------------------------- reading and writing

    @Override
    protected void readFrom(InputStream ins) throws Exception {
        BufferedInputStream in = new BufferedInputStream(ins);
        // Marking lets the first byte be read and the stream rewound, so the chosen reader still
        // sees the whole file.
        in.mark(4);
        int first = in.read();
        in.reset();
        // Shapes of the previous content must not stay selected.
        getSelection().clear();
        // The readers append to these lists; the legacy converter expects old objects only.
        m_Grids.setValue(new LinkedList());
        m_CoordinateSystems.setValue(new LinkedList());
        m_LineStyles.setValue(new LinkedList());
        m_WindowStates.setValue(new LinkedList());
        ((List) m_BackgroundImagesDialog.backGroundImages.getValue()).clear();
        ((List) m_StatisticsDialog.m_EditLogs.getValue()).clear();
        // Keeps the ShapeSpace that is in place before reading; the legacy branch copies whatever
        // m_ShapeSpace then holds into it and puts it back.
        ShapeSpace space = m_ShapeSpace;
        // Loading records no undo steps, and the finally re-enables and reattaches the undoer even
        // when reading fails.
        space.disableUndoer(true);
        try {
            // 0xAC is the first byte of the Java serialization stream header and marks the older
            // format; anything else is read as JSON.
            if (first == 0xAC) {
                ObjectInputStream ois = new ObjectInputStream(in);
                // The document variables are read before the converter reads the objects.
                Variable.readVariables(ois, getVariables());
                ProgressDialog progress = new ProgressDialog(getActiveWindow(), "Opening " + getTitle());
                progress.setVisible(true);
                try {
                    new OldObjectStreamConverter(this, ois).convert(progress);
                } finally {
                    progress.dispose();
                }
                // Keep the one ShapeSpace object the windows' models listen to.
                space.initFrom(m_ShapeSpace);
                m_ShapeSpace = space;
            } else {
                // Resets the same space to empty rather than replacing it, for the same reason as
                // in the legacy branch.
                space.initFrom(new ShapeSpace());
                DraftDocumentReader reader = new DraftDocumentReader(this, in);
                reader.parse();
                // The reader keeps its error instead of throwing, so it is rethrown here to fail
                // the load.
                if (reader.getException() != null) throw reader.getException();
                // The root becomes the active group before the space's integrity check runs.
                space.setActiveGroup(space.getRootGroup());
                space.checkAndFixIntegrity();
            }
        } finally {
            space.disableUndoer(false);
            space.useUndoer(m_Undoer, m_LineStyles);
        }
        // Files lacking layers, styles, grids or coordinate systems get the defaults, and clearing
        // the undoer afterwards means the load itself cannot be undone.
        ensureDefaults();
        m_Undoer.clear();
        causeRegen();
    }

    @Override
    protected void writeTo(OutputStream out) throws Exception {
        m_StatisticsDialog.updateUsage(true);
        LinkedList<WindowState> states = new LinkedList<WindowState>();
        // Only windows currently showing are recorded; openWindow restores them when the file is
        // opened again.
        for (DocumentWindow w : getWindows())
            if (w.isShowing()) states.add(((DraftWindow) w).getWindowState());
        m_WindowStates.setValue(states);
        DraftDocumentWriter writer = new DraftDocumentWriter(out);
        writer.writeDocument(this);
        writer.close();
    }

    // ---------------------------------------------------------------- clipboard

    @Override
    protected void copy() {
        // Shapes are cloned on copy, so later edits to the originals leave the clipboard
        // unchanged, and the static list lets another drawing paste them.
        m_Copied.clear();
        for (DraftShape s : getSelection()) m_Copied.add((DraftShape) s.clone());
    }

    @Override
    protected void paste() {
        ShapeGroup group = m_ShapeSpace.getActiveGroup();
        getSelection().clear();
        for (DraftShape c : m_Copied) {
            // Each paste clones again, so pasting twice gives two independent sets of shapes.
            DraftShape s = (DraftShape) c.clone();
            s.select(false);
            s.beInSpace(m_ShapeSpace, null);
            // Pasted shapes go into the active group and become the new selection, recorded as one
            // undo step.
            group.add(s, false);
            getSelection().add(s);
        }
        markDirty("Paste");
    }

    @Override
    protected boolean canPaste() {
        return !m_Copied.isEmpty();
    }

    @Override
    protected void cut() {
        // Copying must come before removal, because removal clears the selection.
        copy();
        removeSelected("Cut");
    }

    @Override
    protected void delete() {
        removeSelected("Delete");
    }

    private void removeSelected(String undoName) {
        // Copied first, because clearing the selection would empty the collection being removed.
        LinkedList<DraftShape> shapes = new LinkedList<DraftShape>(getSelection());
        getSelection().clear();
        for (DraftShape s : shapes) m_ShapeSpace.remove(s);
        markDirty(undoName);
    }

    // ---------------------------------------------------------------- shapes

    /** Adds the shape to the active group, on the current layer when it has none, as one undo step. */
    public void insertNewShape(String undoName, DraftShape s) {
        // A shape that has a layer keeps it, and a group keeps its layer even when that is null;
        // only a non-group shape without a layer takes the current layer.
        Layer layer = s.getLayer() != null || s.isGroup() ? s.getLayer() : getCurrentLayer();
        s.beInSpace(m_ShapeSpace, layer);
        m_ShapeSpace.getActiveGroup().add(s, false);
        s.shapeChanged();
        markDirty(undoName);
    }

    /** A null layer means the layer of after, or the current layer. */
    public void insertAfter(DraftShape insert, DraftShape after, Layer layer) {
        // Unlike insertNewShape, this method makes no markDirty call.
        if (layer == null) layer = after.getLayer() != null ? after.getLayer() : getCurrentLayer();
        insert.beInSpace(m_ShapeSpace, layer);
        m_ShapeSpace.insertAfter(insert, after);
        insert.shapeChanged();
    }

    public void remove(DraftShape s) {
        // Leaving the selection first keeps it from holding a shape that is no longer in the
        // space.
        getSelection().remove(s);
        m_ShapeSpace.remove(s);
    }

    public ShapeSpace getShapeSpace() {
        return m_ShapeSpace;
    }

    /** Union of the extents of the visible shapes; an empty drawing gives an A4 page. */
    public Rectangle2d getDrawingExtents() {
        // Starts empty and grows by union with each visible shape's extents under the identity
        // transform.
        Rectangle2d r = new Rectangle2d();
        Transform2d id = new Transform2d();
        for (DraftShape s : m_ShapeSpace.getRootGroup()) {
            if (!s.isVisible()) continue;
            Rectangle2d e = s.getExtents(id, true);
            // The sum is NaN when any bound is NaN, so such shapes are skipped.
            if (!Double.isNaN(e.x1 + e.x2 + e.y1 + e.y2)) r = r.union(e);
        }
        // The negated test is also true for NaN bounds; those and an infinite width both give the
        // A4 fallback.
        if (!(r.x2 >= r.x1 && r.y2 >= r.y1) || Double.isInfinite(r.x2 - r.x1)) return new Rectangle2d(0, 0, 595.28, 841.89);
        // A point-sized drawing is padded by 36 on every side: extents at (10, 20) become (-26,
        // -16) to (46, 56).
        if (r.x2 - r.x1 < 1e-6 && r.y2 - r.y1 < 1e-6) return new Rectangle2d(r.x1 - 36, r.y1 - 36, r.x2 + 36, r.y2 + 36);
        return r;
    }

    // ---------------------------------------------------------------- named objects

    @SuppressWarnings("unchecked")
    private LinkedList<Grid> getGrids() {
        return (LinkedList<Grid>) m_Grids.getValue();
    }

    @SuppressWarnings("unchecked")
    private LinkedList<CoordinateSystem> getCoordinateSystems() {
        return (LinkedList<CoordinateSystem>) m_CoordinateSystems.getValue();
    }

    public Variable getGridsVariable() {
        return m_Grids;
    }

    public Variable getCoordinateSystemsVariable() {
        return m_CoordinateSystems;
    }

    /** Null when the name is unknown. */
    public Grid getGrid(String name) {
        for (Grid g : getGrids())
            if (g.getName().equals(name)) return g;
        return null;
    }

    public Grid getGrid() {
        Grid g = getGrid(String.valueOf(m_CurrentGrid.getValue()));
        // An unknown current name falls back to the first grid; the result is null only when there
        // are no grids.
        return g != null || getGrids().isEmpty() ? g : getGrids().getFirst();
    }

    private CoordinateSystem findUCS(String name) {
        for (CoordinateSystem cs : getCoordinateSystems())
            if (cs.getName().equals(name)) return cs;
        return null;
    }

    public CoordinateSystem getCoordinateSystem() {
        CoordinateSystem cs = findUCS(String.valueOf(m_CurrentUCS.getValue()));
        // As in getGrid, falls back to the first system and is null only when the list is empty.
        return cs != null || getCoordinateSystems().isEmpty() ? cs : getCoordinateSystems().getFirst();
    }

    public void setCoordinateSystem(CoordinateSystem cs) {
        // Stores the name, not the object, as for all current values.
        m_CurrentUCS.setValue(cs.getName());
        causeRegen();
    }

    /** Null when the current-layer name names no layer. */
    public Layer getCurrentLayer() {
        Object name = m_CurrentLayer.getValue();
        return name == null ? null : m_ShapeSpace.getLayer(name.toString());
    }

    public FillPattern getSelectedFillPattern() {
        javax.swing.ListModel patterns = m_FillPatternsDialog.getListModel();
        // A linear search by name; null when the dialog has no list model or no pattern matches.
        for (int i = 0; patterns != null && i < patterns.getSize(); i++) {
            FillPattern fp = (FillPattern) patterns.getElementAt(i);
            if (fp.getName().equals(m_SelectedFillPattern.getValue())) return fp;
        }
        return null;
    }

    public void setSelectedFillPattern(FillPattern fp) {
        // Null clears the choice by storing the empty name.
        m_SelectedFillPattern.setValue(fp == null ? "" : fp.getName());
    }

    public Variable getSelectFillPatternVariable() {
        return m_SelectedFillPattern;
    }

    /** These dialogs show lengths and angles in the preferred units: they are built again when those change, keeping their values. */
    private void createUnitDialogs() {
        // Snapshot of the variable table, taken before the dialogs are rebuilt.
        Hashtable<String, Variable> old = new Hashtable<String, Variable>(getVariables());
        m_FilletParametersDialog = new FilletParametersDialog(this);
        m_PrintSetupDialog = new PrintSetupDialog(this);
        m_ViewParamsDialog = new ViewParamsDialog(this);
        // A key now mapped to a different Variable object gets the old object's value copied in;
        // keys absent from the snapshot keep what the new dialogs gave them.
        for (Map.Entry<String, Variable> e : old.entrySet())
            if (getVariables().get(e.getKey()) != e.getValue())
                getVariables().get(e.getKey()).setValue(e.getValue().getValue());
    }

    public Unit getPreferredUnit() {
        return m_PreferencesDialog.getPreferredUnit();
    }

    public Unit getPreferredAngleUnit() {
        return m_PreferencesDialog.getPreferredAngleUnit();
    }

    public PreferencesDialog getPreferences() {
        return m_PreferencesDialog;
    }

    /** Nothing lists the tool bars of a drawing. */
    public void addToolBar(String title, JToolBar toolBar) {
    }

    public RenderContext getAsNewContext() {
        return new RenderContext();
    }

    public LinkedList<Plugin> getPlugins() {
        return m_Plugins;
    }

    public Plugin getPluginByClassName(String name) {
        // Matches the fully qualified class name and returns the first plug-in found, or null.
        for (Plugin p : m_Plugins)
            if (p.getClass().getName().equals(name)) return p;
        return null;
    }

    // ---------------------------------------------------------------- printing

    /** File > Print shows the Print Options first, then, with Show Preview checked, the pages to print. */
    @Override
    protected boolean preparePrint() {
        // Cancelling the options stops printing. With Show Preview unchecked, printing goes ahead;
        // otherwise the preview's answer decides.
        return m_PrintSetupDialog.showDialog() == JOptionPane.OK_OPTION
                && (!m_PrintSetupDialog.getShowPreview() || PrintPreviewDialog.preview(this, (Pageable) getDocumentPrinter()));
    }

    @Override
    public Printable getDocumentPrinter() {
        // A new printer each call, which lays pages out from the options and extents current when
        // it prints.
        return new DrawingPrinter();
    }

    /** Lays the drawing out on pages as the Print Options say: crop, all pages or fit; margins, alignment, scale, colours. */
    private class DrawingPrinter implements Printable, Pageable {
        private PageFormat m_Format;

        DrawingPrinter() {
            try {
                // Any failure getting the default page falls back to a plain PageFormat.
                m_Format = PrinterJob.getPrinterJob().defaultPage();
            } catch (Exception e) {
                m_Format = new PageFormat();
            }
            Paper paper = m_Format.getPaper();
            // The imageable area is widened to the whole paper, so margins come only from the
            // print options through applyMargins.
            paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
            m_Format.setPaper(paper);
        }

        /** {columns, rows, scale, x offset, y offset} of the drawing on the page grid. */
        private double[] layout(Rectangle2d area, Rectangle2d ext) {
            PrintSetupDialog o = m_PrintSetupDialog;
            double aw = area.x2 - area.x1, ah = area.y2 - area.y1;
            double w = ext.x2 - ext.x1, h = ext.y2 - ext.y1;
            int mode = o.getCropMode();
            // Fit-to-page takes the smaller of the two area-to-drawing ratios; the 1e-9 floor
            // keeps a zero-width or zero-height drawing from dividing by zero.
            double s = mode == PrintSetupDialog.FIT_TO_PAGE ? Math.min(aw / Math.max(w, 1e-9), ah / Math.max(h, 1e-9)) : o.getPrintScaling();
            int cols = 1, rows = 1;
            if (mode == PrintSetupDialog.PRINT_ALL_PAGES) {
                // The 1e-9 keeps an exact fit from rounding up to an extra page: a drawing 1000
                // wide at scale 1 over areas 500 wide gives 2 columns. The other modes print a
                // single page.
                cols = Math.max(1, (int) Math.ceil(w * s / aw - 1e-9));
                rows = Math.max(1, (int) Math.ceil(h * s / ah - 1e-9));
            }
            // The slack left on the page grid is shifted by the alignment value over 2: with aw
            // 500, one column, w*s 300 and alignment 1, ox is area.x1 + 100.
            double ox = area.x1 + (cols * aw - w * s) * o.getHorizontalAligment() / 2.0;
            double oy = area.y1 + (rows * ah - h * s) * o.getVericalAligment() / 2.0;
            return new double[] { cols, rows, s, ox, oy };
        }

        private Rectangle2d area(PageFormat pf) {
            return m_PrintSetupDialog.applyMargins(new Rectangle2d(0, 0, pf.getWidth(), pf.getHeight()));
        }

        public int print(Graphics g, PageFormat pf, int page) {
            Rectangle2d area = area(pf), ext = getDrawingExtents();
            double[] l = layout(area, ext);
            // Pages run row by row: with 2 columns, page 3 is column 1, row 1.
            if (page >= l[0] * l[1]) return NO_SUCH_PAGE;
            int col = page % (int) l[0], row = page / (int) l[0];
            double aw = area.x2 - area.x1, ah = area.y2 - area.y1;
            // Works on a copy of the graphics and disposes it at the end, so the caller's state is
            // untouched.
            Graphics2D g2 = (Graphics2D) g.create();
            DraftView.setQualityHints(g2);
            g2.clip(new Rectangle2D.Double(area.x1, area.y1, aw, ah));
            // Shifts so this page's part of the grid falls in the area. It then scales with
            // negative y, turning the drawing's upward y into the page's downward y, and moves the
            // extents' top-left corner (x1, y2) to the origin.
            g2.translate(l[3] - col * aw, l[4] - row * ah);
            g2.scale(l[2], -l[2]);
            g2.translate(-ext.x1, -ext.y2);
            RenderContext rc = new RenderContext();
            rc.m_Printing = true;
            // Black-and-white printing sets the render context's colour to black.
            if (m_PrintSetupDialog.getBlackAndWhite()) rc.m_Color = Color.BLACK;
            m_ShapeSpace.getRootGroup().paint(g2, rc, null);
            g2.dispose();
            return PAGE_EXISTS;
        }

        public int getNumberOfPages() {
            // Counts with the page format fixed in the constructor, while print lays out against
            // the format it is given.
            double[] l = layout(area(m_Format), getDrawingExtents());
            return (int) (l[0] * l[1]);
        }

        public PageFormat getPageFormat(int page) {
            return m_Format;
        }

        public Printable getPrintable(int page) {
            return this;
        }
    }
}
