/*
 * Builds a vertical side panel of icon buttons, grouped under small captions, for aligning,
 * stacking, moving to a layer, exploding or joining and grouping drawing items. Every button runs
 * an Action taken from the document's m_RuleSolver, so enabling and behaviour come from those
 * actions, while the panel supplies only the icon and the tooltip. Buttons sit in a white
 * MigLayout grid that wraps after each group, and glue below keeps the grid at the top when the
 * panel is taller.
 */
package tallaVan;

import tallaVan.icons.Icons;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.BevelBorder;

import net.miginfocom.swing.MigLayout;

public class ToolsPanel extends JPanel {

    /**
     * Must be set before any Button is created, since the constructor reads every action through
     * it.
     */
    tallaVanDocument m_Document;
    JPanel m_Panel;

    static class SmallLabel extends JLabel {
        SmallLabel(String text) {
            super(text);
            setFont(new Font(getFont().getName(),Font.PLAIN,9));
        }
    }

    static class Separator extends JSeparator {
        public Separator() {
            super(JSeparator.HORIZONTAL);
            setPreferredSize(new Dimension(100,10));
        }
    }
    /**
     * The icon name doubles as the resource file name (name + ".png" beside Icons.clss) and as the
     * ToolTips key, so both must exist under the same string; setText("") drops the text the
     * Action would otherwise show.
     */
    static class Button extends JButton {
        public Button(Action action,String icon ) {
            super(action);
            setText("");
            setIcon(new ImageIcon(Icons.clss.getResource(icon + ".png")));
            setToolTipText(ToolTips.getToolTip(icon));
        }
    }

    /**
     * Gives an existing button the same treatment as Button: clears its text, loads name.png as
     * icon and looks up name as tooltip key, then returns the same button for chaining.
     */
    public JButton wrap(JButton c,String name ) {
        c.setText("");
        c.setIcon(new ImageIcon(Icons.clss.getResource(name + ".png")));
        c.setToolTipText(ToolTips.getToolTip(name));
        return c;
    }

    public ToolsPanel(tallaVanDocument document ) {
        setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	    m_Document = document;

        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        // At most four buttons share a row (the Arrange group), which is why captions and
        // separators use span 4; gaps are fixed at 2 pixels, and hidemode 2 shrinks hidden buttons
        // to zero size with no gaps around them.
        m_Panel = new JPanel(new MigLayout("insets 2,flowx,left,top,hidemode 2,gap 2:2:2",""));
        m_Panel.setAlignmentX(LEFT_ALIGNMENT);
    	m_Panel.setBackground(Color.white);
        add(m_Panel,"grow");

        // Each group follows the same pattern: a caption spanning the row, its buttons, and wrap
        // on the last button so the next group starts on a new row.
        m_Panel.add(new SmallLabel("Align Horizontally"),"span 4,wrap");
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignLeftAction,"align_left"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignHCenterAction,"align_hcenter"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignRightAction,"align_right"),"wrap");

        m_Panel.add(new Separator(),"span 4,wrap,grow");
        m_Panel.add(new SmallLabel("Align Vertically"),"span 4,wrap");
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignTopAction,"align_top"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignVCenterAction,"align_vcenter"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_AlignBottomAction,"align_bottom"),"wrap");

        m_Panel.add(new Separator(),"span 4,wrap,grow");
        m_Panel.add(new SmallLabel("Arrange"),"span 4,wrap");
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendToBackAction,"send_to_back"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendBackwardAction,"send_backward"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendForwardAction,"send_forward"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_SendToFrontAction,"send_to_front"),"wrap");

        m_Panel.add(new Separator(),"span 4,wrap,grow");
        m_Panel.add(new SmallLabel("Move Layer"),"span 4,wrap");
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_MoveToCurrentLayerAction,"to_current_layer"),"wrap");

        m_Panel.add(new Separator(),"span 4,wrap,grow");
        m_Panel.add(new SmallLabel("Explode / Join"),"span 4,wrap");
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExplodeAction,"explode"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_JoinAction,"join"),"wrap");

        m_Panel.add(new Separator(),"span 4,wrap,grow");
        m_Panel.add(new SmallLabel("Group"),"span 4,wrap");
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_GroupItemsAction,"group"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_UngroupItemsAction,"ungroup"),"wrap");

        m_Panel.add(new Separator(),"span 4,wrap,grow");
        m_Panel.add(new SmallLabel("Edit Group"),"span 4,wrap");
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_EditGroupAction,"activategroup"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExitGroupAction,"popgroupone"));
        m_Panel.add(new Button(m_Document.m_RuleSolver.m_ExitAllGroupsAction,"popgroupall"),"wrap");

        m_Panel.add(new Separator(),"span 4,wrap,grow");
        // Glue takes up any extra height so the grid stays packed at the top.
        add(Box.createVerticalGlue());
    }
}
