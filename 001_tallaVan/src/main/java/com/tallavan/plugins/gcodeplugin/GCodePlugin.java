/*
 * Adds a Plugins menu entry and, when acted on, shows a dialog of G-code settings whose Generate
 * button passes every current value to GCodePlugin2.generateGCodes for the open document. onAct
 * builds the dialog only on its first call and keeps it in m_Dlog. The Variable objects created
 * there stay in use inside the widgets and the two button listeners that capture them. Each
 * setting comes from getVariable with a key and a default. The output-unit choice drives two
 * derived label variables through an observer. Length and speed fields are bound through
 * UIKitInstance.divide with unitSize, while the file name, format, prologue, tool number and delay
 * are bound directly.
 */
package com.tallavan.plugins.gcodeplugin;

import com.tallavan.plugin.Plugin;
import com.tallavan.plugin.proxies.DocumentProxy;
import com.tallavan.uikit.ActionListener;
import com.tallavan.uikit.Button;
import com.tallavan.uikit.Dialog;
import com.tallavan.uikit.SimpleVariable;
import com.tallavan.uikit.UIKitInstance;
import com.tallavan.uikit.Variable;
import com.tallavan.uikit.VariableObserver;

import tallaVan.GCodePlugin2;

public class GCodePlugin extends Plugin {

    /**
     * Null until the first onAct, which builds it; every later call reuses it.
     */
    private Dialog m_Dlog;

    @Override
    public void onCreateWindow() {
        addMenuAction(MenuGroup.PLUGINS, "Generate G-Code for 2D Cutting...");
    }

    @Override
    public void onAct() {

        // Only the first call builds the dialog and its variables. Later calls go straight to
        // showDialog with the same widgets, so values edited earlier are still shown.
        if (m_Dlog == null) {
            final Variable outputFileName = getVariable("GCODE_OUTPUT_FILE_NAME", "gcode.txt");
            getVariable("GCODE_TOOL_DIAMETER", 1.5);
            final Variable toolNo = getVariable("GCODE_TOOL_NUMBER", 1);
            // Default feed rate is 200.0 * 24 = 4800.0.
            final Variable feedRate = getVariable("GCODE_TOOL_FEED_RATE", 200.0d * 24);
            // The default 3.0 reaches the generator as 1.5, because the Generate handler halves
            // it.
            final Variable minCircleDiameter = getVariable("GCODE_MIN_CIRLCE_DIAMETER", 3.0);
            final Variable insertPause = getVariable("GCODE_INSERT_PAUSE_CODE", true);
            final Variable origin = getVariable("GCODE_ORIGIN", "coordinate_system");
            final Variable outputSpindleControl = getVariable("GCODE_OUTPUT_SPINDLE_CONTROL", true);
            final Variable outputComments = getVariable("GCODE_OUTPUT_COMMENTS", true);
            final Variable unitSize = getVariable("GCODE_OUTPUT_UNIT_SIZE", 1.0d);
            final Variable outputToolCompensation = getVariable("GCODE_OUTPUT_TOOL_COMPENSATION", true);
            final Variable spindleUp = getVariable("GCODE_OUTPUT_SPINDLE_UP", 3.0d);
            final Variable spindleDown = getVariable("GCODE_OUTPUT_SPINDLE_DOWN", 1.5d);
            // unitName and unitsPerMin are local SimpleVariables, not fetched with getVariable.
            // They serve only as the unit labels next to the length and velocity fields. They
            // start as "?" and "" and are rewritten only by the unitSize observer below.
            final Variable unitName = new SimpleVariable("?");
            final Variable torchOnDelay = getVariable("GCODE_OUTPUT_TORCH_ON_DELAY", 1.25d);
            final Variable torchUpVelo = getVariable("GCODE_OUTPUT_TORCH_UP_VELO", 100.0d);
            final Variable torchDownVelo = getVariable("GCODE_OUTPUT_TORCH_DOWN_VELO", 100.0d);
            final Variable lineEndTolerance = getVariable("GCODE_LINE_END_TOLERANCE", 0.01);
            final Variable coordinateFormat = getVariable("GCODE_OUTPUT_COORDINATE_FORMAT", "%1.3f");
            final Variable prologue = getVariable("GCODE_OUTPUT_PROLOGUE", "");
            final Variable pathTolerance = getVariable("GCODE_PATH_TOLERANCE", 1d);
            final Variable unitsPerMin = new SimpleVariable("");

            // Derives the unit labels from unitSize by exact comparison with 1.0. A value of 1.0
            // gives "mm" and "mm/min"; any other value, such as 25.4, gives "inch" and "inch/min".
            // The cast needs unitSize to hold a Double, which the units combo's Double values
            // supply.
            unitSize.addObserver(new VariableObserver() {
                @Override
                public void valueChanged(Variable e) {
                    String name = ((Double) unitSize.getValue()) == 1.0 ? "mm" : "inch";
                    unitName.setValue(name);
                    unitsPerMin.setValue(name + "/min");
                }
            });

            m_Dlog = UIKitInstance.newDialog("G-Code Generation");

            Button browseButton = UIKitInstance.newButton("Browse");
            browseButton.addActionListener(new ActionListener() {

                @Override
                public void onAction() {

                    // The current name is passed as the starting suggestion. A null return leaves
                    // outputFileName unchanged.
                    String newFileName = UIKitInstance.getFileForWriting(outputFileName.getValue().toString());
                    if (newFileName != null) {
                        outputFileName.setValue(newFileName);
                    }
                }
            });

            Button generateButton = UIKitInstance.newButton("Generate");
            generateButton.addActionListener(new ActionListener() {
                @Override
                public void onAction() {
                    // Read at click time, so it reflects edits made in the text field or through
                    // Browse.
                    String filename = outputFileName.getValue().toString();
                    String userHomeDir = System.getProperty("user.home");
                    // Only a leading "~" is expanded: "~/cuts/a.nc" becomes the user.home value
                    // followed by "/cuts/a.nc". A "~" anywhere else stays literal.
                    if (filename.startsWith("~")) {
                        filename = userHomeDir + filename.substring(1);
                    }
                    // A new GCodePlugin2 is created on each click, and every argument is read at
                    // click time. The minimum circle diameter is halved (3.0 becomes 1.5). Feed
                    // rate and tool number go through Number, so any numeric type works, while the
                    // other numeric settings are cast straight to Double and must hold Double
                    // values. The document is unwrapped from the DocumentProxy that getDocument
                    // returns.
                    new GCodePlugin2().generateGCodes(
                            (String) origin.getValue(),
                            ((Number) minCircleDiameter.getValue()).doubleValue() / 2,
                            (Boolean) insertPause.getValue(),
                            ((Number) feedRate.getValue()).doubleValue(),
                            ((Number) toolNo.getValue()).intValue(),
                            filename,
                            ((DocumentProxy) getDocument()).getDocument(),
                            (Boolean) outputSpindleControl.getValue(),
                            (Boolean) outputComments.getValue(),
                            (Double) unitSize.getValue(),
                            (Boolean) outputToolCompensation.getValue(),
                            (Double) spindleUp.getValue(),
                            (Double) spindleDown.getValue(),
                            (Double) torchOnDelay.getValue(),
                            (Double) torchUpVelo.getValue(),
                            (Double) torchDownVelo.getValue(),
                            (Double) lineEndTolerance.getValue(),
                            (String) coordinateFormat.getValue(),
                            (String) prologue.getValue(),
                            (Double) pathTolerance.getValue()
                    );

                    // Reached only when generateGCodes returns normally; an exception from it
                    // skips this message.
                    UIKitInstance.showInfoMessage("GCode Plugin", "G-Code Generated Succesfully");
                }
            });

            m_Dlog.add(UIKitInstance.newLabel("2D G-Code Generator -- version 1.0"), "skip 1,span 6,wrap");
            m_Dlog.add(UIKitInstance.newLabel("Output File:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(outputFileName, 12.0f, 40), "span 7");
            m_Dlog.add(browseButton, "wrap");
            m_Dlog.add(UIKitInstance.newLabel("Origin:"), "align right");
            // names and values are parallel arrays: the combo shows names[i] and stores values[i]
            // in origin. For example, choosing "Left Top" stores "left_top", which is the form the
            // generator receives.
            String[] names = new String[]{"Coordinate System Origin", "Left Bottom", "Left Top", "Right Bottom", "Right Top"};
            String[] values = new String[]{"coordinate_system", "left_bottom", "left_top", "right_bottom", "right_top"};
            m_Dlog.add(UIKitInstance.newComboBox(origin, names, values), "span 6,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Output units:"), "align right");
            // Stores 1.0 for mm and 25.4 for inch in unitSize; this is the value the observer
            // compares with 1.0.
            m_Dlog.add(UIKitInstance.newComboBox(unitSize, new String[]{"mm", "inch"}, new Double[]{1.0d, 25.4d}), "span 6,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Line End Tolerance:"), "align right");
            // Bound through divide with unitSize rather than to lineEndTolerance itself. Every
            // length and velocity field below uses the same wrapping, and each shares the unitName
            // or unitsPerMin label variable.
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(lineEndTolerance, unitSize), 12.0f, 6, "0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName), "align left, wrap");

            m_Dlog.add(UIKitInstance.newLabel("Prologue:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(prologue, 12.0f, 16), "span 2");
            m_Dlog.add(UIKitInstance.newLabel("(G-codes to insert after built-in prologue)"), "align left,span, wrap");
            
            m_Dlog.add(UIKitInstance.newLabel("Path Tolerance (G64 P):"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(pathTolerance, unitSize), 12.0f, 6, "0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName), "align left, wrap");
            
            m_Dlog.add(UIKitInstance.newLabel("Coordinate output format:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(coordinateFormat, 12.0f, 8), "wrap, span 2");

            m_Dlog.add(UIKitInstance.newLabel("Tool No:"), "align right");
            // Bound directly with the integer pattern "0"; Generate reads this value through
            // intValue.
            m_Dlog.add(UIKitInstance.newTextField(toolNo, 12.0f, 6, "0"), "wrap");

            m_Dlog.add(UIKitInstance.newLabel("Spindle/Torch Up:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(spindleUp, unitSize), 12.0f, 6, "0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName), "align left");

            m_Dlog.add(UIKitInstance.newLabel("Velocity:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchUpVelo, unitSize), 12.0f, 6, "0"));
            m_Dlog.add(UIKitInstance.newLabel(unitsPerMin), "align left,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Spindle/Torch Down:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(spindleDown, unitSize), 12.0f, 6, "0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName), "align left");

            m_Dlog.add(UIKitInstance.newLabel("Velocity:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(torchDownVelo, unitSize), 12.0f, 6, "0"));
            m_Dlog.add(UIKitInstance.newLabel(unitsPerMin), "align left,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Feed Rate:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(feedRate, unitSize), 12.0f, 6, "0"));
            m_Dlog.add(UIKitInstance.newLabel(unitsPerMin), "align left,wrap");

            m_Dlog.add(UIKitInstance.newLabel("Min Circle Diameter:"), "align right");
            m_Dlog.add(UIKitInstance.newTextField(UIKitInstance.divide(minCircleDiameter, unitSize), 12.0f, 6, "0.00"));
            m_Dlog.add(UIKitInstance.newLabel(unitName), "wrap");

            m_Dlog.add(UIKitInstance.newLabel("Torch on delay:"), "align right");
            // Bound directly, not through divide, because the delay is in seconds and does not
            // depend on the output unit.
            m_Dlog.add(UIKitInstance.newTextField(torchOnDelay, 12.0f, 6, "0.00"));
            m_Dlog.add(UIKitInstance.newLabel("sec"), "wrap");

            // Generate reads these four variables with Boolean casts, so they must keep Boolean
            // values; all four default to true.
            m_Dlog.add(UIKitInstance.newCheckBox(insertPause, "Output pause after each part (M0)"), "skip,span 5");
            m_Dlog.add(UIKitInstance.newCheckBox(outputSpindleControl, "Output spindle/torch control (M2,M4)"), "skip,wrap,span 6");
            m_Dlog.add(UIKitInstance.newCheckBox(outputToolCompensation, "Output Cutter Compensation (M40,M41,M42)"), "skip,span 5");
            m_Dlog.add(UIKitInstance.newCheckBox(outputComments, "Output comments"), "skip,wrap,span 6");

            m_Dlog.add(generateButton, "skip,wrap,span 2");
        }

        // Runs on every call, including the first one right after the dialog is built.
        m_Dlog.showDialog();
    }
}
