package tallaVan;

import jApp.Command;
import jApp.Document;
import jApp.DocumentWindow;

import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;

/** Guide window showing help for the active rules and tools. */
public class GuideSystem {
    /** HTML line break used in the guide text. */
    final String LF = "<BR>";
    /** Width of the whole Guide. */
    private final int WIDTH= 400;
    /** New with. */
    private int newWidth;
    /** The guide frame. */
    private JFrame window;
    /** Pane showing the guide text. */
    private JTextPane pane ;
    /** Store the tallaVanDocument instance. */
    private tallaVanDocument document;
    /** Adjusted document window. */
    private DocumentWindow adjustedWindow;
    /** Adjusted document windows bounds. */
    private Rectangle adjustedBounds;
    /** Show guide if it is not visible. */
    public void showGuide() {
      // Shrinks the active document window by WIDTH and places the guide in the freed strip on its
      // right, at the same height.
      if (!window.isVisible()) {
        // The window and its new bounds are kept so that hideGuide can give the width back.
        adjustedWindow= document.getActiveWindow();
        adjustedBounds= adjustedWindow.getBounds();
        adjustedBounds.width-= WIDTH;
        adjustedWindow.setBounds(adjustedBounds);
        window.setBounds(adjustedBounds.x+adjustedBounds.width, adjustedBounds.y, WIDTH, adjustedBounds.height);
        window.setVisible(true);
      }
    }
    /** Hide guide if it is visible. */
    public void hideGuide() {
      if (window.isVisible()) {
        // Width is returned only if the window still has the bounds set by showGuide. If the user
        // moved or resized it meanwhile, it is left alone.
        if (adjustedBounds.equals(adjustedWindow.getBounds())) {
          adjustedBounds.width+= WIDTH;
          adjustedWindow.setBounds(adjustedBounds);
        }
        window.setVisible(false);
      }
    }
    /** Create a GuideSystem.
      * @param document the tallaVanDocument;
      */
    public GuideSystem(Document document) {
        // Requires a tallaVanDocument. Any other Document fails this cast.
        this.document = (tallaVanDocument)document;
	window = new JFrame("eGuide");
        // Initial bounds only. showGuide repositions the frame beside the active window.
        window.setBounds(950, 100, WIDTH, 300);
        window.setVisible(false);
	pane = new JTextPane();
	window.getContentPane().add(new JScrollPane(pane));
        pane.setEditable(false);
        pane.setContentType("text/html");
        pane.setText("<HTML>Guidance available here...</HTML>");
	// Closing goes through hideGuide so the document window regains its width.
	window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	window.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent we) {
                hideGuide();
	    }
	});
    }
    /** Return if Guide is visible. */
    public boolean isGuideVisible() {
        return window.isVisible();
    }
    /** Set the guide text.
      * @param text new guide text;
      */
    public void setGuideText(StringBuffer text) {
        pane.setText(text.toString());
    }
    /** Return if linkedList td contains an element e. If contains, the target element is removed from linkedList.
      * @param td linkedList;
      * @param e target element;
      * @return return true if td contains e; else return false;
      */
    private boolean containsArgument(LinkedList<DraftArgument> td, DraftArgument e) {
        // Matches by kind, not identity, and removes only the first match. Each actual argument
        // therefore underlines at most one expected argument. Removing inside the for-each works
        // only because the loop returns right after.
        for (DraftArgument a: td) {
            if (a.kind == e.kind) {
                td.remove(a);
                return true;
            }
        }
        return false;
    }
    /** Update the guide help text by the current rule and tool. */
    public void updateGuide() {
        // No text is built while the guide is hidden.
        if (!document.m_GuideSystem.isGuideVisible()) return;
        StringBuffer help= new StringBuffer(1000);
        DraftRuleSolver solver= document.m_RuleSolver;
        help.append("To ");
        help.append(solver.getActiveRuleSet().getToolTipText());
        help.append("...");
        help.append(LF);
        for (Rule rule : document.m_RuleSolver.getRules()) {
            // A fresh copy for each rule, since containsArgument removes the entries it matches.
            LinkedList<DraftArgument> args= (LinkedList<DraftArgument>)solver.getActualArgs().clone();
            StringBuffer line= new StringBuffer(100);
            line.append("...");
            boolean first= true;
            for (DraftArgument arg : rule.getArgumens()) {
                if (!first) line.append(", ");
                first= false;
                String item= arg.getDescription();
                if (containsArgument(args, arg)) {
                    item= "<u>" + item + "</u>";
                }
                line.append(item);
            }
            help.append(line);
            help.append(LF);
        }
        help.append(LF);
        boolean num= false;
        if (solver.getEnabled(1)) {
            help.append("To enter point...<BR>...Type 'X' and x-value, 'Y' and y-value <BR>");
            generateHelpOnArgType("or ", help, 1);
            num= true;
        }
        if (solver.getEnabled(7)) {
            help.append("To enter angle...<BR>...Type 'A' and angle<BR>");
            num= true;
        }
        if (solver.getEnabled(8)) {
            help.append("To enter arc length...<BR>...Type 'D' and delta angle<BR>");
            num= true;
        }
        if (solver.getEnabled(2)) {
            help.append("To enter radius...<BR>...Type 'R' and radius<BR>");
            num= true;
        }
        if (solver.getEnabled(4)) {
            help.append("To enter length...<BR>...Type 'L' and angle<BR>");
            num= true;
        }
        if (solver.getEnabled(6)) {
            help.append("To enter horizontal length/size...<BR>...Type 'H' and length<BR>");
            num= true;
        }
        if (solver.getEnabled(5)) {
            help.append("To enter vertical length...<BR>...Type 'V' and length<BR>");
            num= true;
        }
        // The ENTER hint is added only if at least one keyboard entry was listed above.
        if (num) {
            help.append(LF);
            help.append("To complete keyboard entry");
            help.append(LF);
            help.append("...press 'ENTER'");
            help.append(LF);
            help.append(LF);
        }
        if (solver.getEnabled(3852)) { //for tangent
            help.append("To pick shape to tanget to...<BR>");
            generateHelpOnArgType("",help, 3852);
        }
        if (solver.getEnabled(3849)) { //for parallel
            help.append("To pick shape to parallel with...<BR>");
            generateHelpOnArgType("",help, 3849);
        }
        if (solver.getEnabled(3850)) { //for extend
            help.append("To pick shape to extend to...<BR>");
            generateHelpOnArgType("",help, 3850);
        }
        if (solver.getEnabled(3853)) {
            help.append("To pick shape to...<BR>");
            generateHelpOnArgType("",help, 3853);
        }
        if (solver.getEnabled(3851)) { // for orthogonalize
            help.append("To pick shape to orthogonalize to...<BR>");
            generateHelpOnArgType("",help, 3851);
        }
        document.m_GuideSystem.setGuideText(help);
    }
    /** Append help on the tools accepting the given argument type.
      * @param or prefix used for the active tool
      * @param help text to append to
      * @param type argument type
      */
    private void generateHelpOnArgType(String or, StringBuffer help, int type) {
        // The active command is compared by identity to pick which tool gets underlined.
        Command acmd= document.getCommand();
        DraftRuleSolver solver= document.m_RuleSolver;
        for (DraftCommand cmd : solver.getActions()) {
            int ctype= cmd.getArgType();
            // A tool is listed when its type equals the given one, or when the two share a bit
            // within 0xf00 and have equal low four bits. For example, 0x10C matches 0x30C but not
            // 0x109.
            if (ctype!=type && ((ctype&type&0xf00)==0 || (ctype&0xf)!=(type&0xf))) continue;
            // The active tool is underlined with the given prefix. Every other matching tool is
            // offered as an alternative.
            if (cmd==acmd) {
                help.append("...");
                help.append(or);
                help.append("<u>");
                help.append(cmd.getGuideText());
                help.append("</u>");
                help.append(LF);
            }
            else {
                help.append("...or select tool '");
                help.append(cmd.getToolTipText());
                help.append("'");
                help.append(LF);
            }
        }
    }
}
