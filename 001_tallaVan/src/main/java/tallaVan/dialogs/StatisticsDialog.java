/*
 * Shows a modal edit-log dialog that lists timed usage entries, totals their duration and lets the
 * user copy or clear them. The entries live in a LinkedList of StatisticsEntry2 held by the
 * document variable EDIT_LOGS, which the constructor registers. updateUsage appends an interval
 * from m_Time0 to now, and showDialog prints every entry, sums the durations and fills the summary
 * before opening. The nested StatisticsEntry is a Serializable record of user, start and end that
 * convertToNewElements turns into a StatisticsEntry2 with the same values.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.Variable;

import tallaVan.tallaVanDocument;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class StatisticsDialog extends ModalDialog {
    public static class StatisticsEntry implements Serializable {
        static final long serialVersionUID = -5934136566278782686L;

        private int m_Version = 0;
        private String m_User = System.getProperty("user.name");
        private Calendar m_Start;
        private Calendar m_End;

        private static String SEPARATOR = "\t";
        /**
         * The tab between date and time is a quoted literal, so toString yields five tab-separated
         * columns: user, start date, start time, end date and end time.
         */
        private static SimpleDateFormat m_Formater = new SimpleDateFormat("yyyy.MM.dd'" + SEPARATOR + "'HH:mm:ss");

        private StatisticsEntry(String user, Calendar start, Calendar end) {
            m_Start = start;
            m_End = end;
        }

        /**
         * No ordering check is made, so an end before the start gives a negative duration.
         */
        public long getDurationInMillis() {
            return m_End.getTimeInMillis() - m_Start.getTimeInMillis();
        }

        @Override
        public String toString() {
            return m_User + SEPARATOR + m_Formater.format(m_Start.getTime()) + SEPARATOR
                    + m_Formater.format(m_End.getTime());
        }

        public StatisticsEntry2 convertToNewElements() {
            return new StatisticsEntry2(m_User, m_Start, m_End);
        }
    }

    private static tallaVanDocument m_Document;
    public Variable m_EditLogs;
    /**
     * Start of the interval not yet committed. It is set when the dialog is created and moved
     * forward by each updateUsage(true).
     */
    private Calendar m_Time0 = Calendar.getInstance();
    private JTextArea m_LogTextArea;
    private JTextArea m_SummaryField;

    /**
     * Does nothing while logging is disabled. Otherwise it appends an entry from m_Time0 to now.
     * With commit true the end becomes the next start, so consecutive committed entries do not
     * overlap. With commit false m_Time0 stays put, and a later call covers the same span again.
     */
    public void updateUsage(boolean commit) {
        if (!ConfigParameters.m_LoggingEnabled.booleanValue())
            return;

        // The cast relies on EDIT_LOGS still holding a LinkedList; a value of another class stored
        // there makes it throw ClassCastException.
        @SuppressWarnings("unchecked")
        LinkedList<StatisticsEntry2> log = (LinkedList<StatisticsEntry2>) m_EditLogs.getValue();
        String user = System.getProperty("user.name");
        Calendar start = m_Time0;
        Calendar end = Calendar.getInstance();
        log.add(new StatisticsEntry2(user, start, end));
        if (commit)
            m_Time0 = end;
    }

    private boolean confirmClear() {
        int n = m_Document.showConfirmDialog(
                "This will clear all Edit Log info.\n" + "Undo is not available.\n" + "Clear Edit Log?\n",
                "Confirm Clear...", JOptionPane.YES_NO_OPTION);
        // Only the YES button counts as consent; NO or closing the prompt returns false.
        return n == JOptionPane.YES_OPTION;
    }

    public StatisticsDialog(tallaVanDocument doc) {
        super(doc, "Edit-Log Entries");
        m_Document = doc;

        // Registers a fresh, empty list under EDIT_LOGS. updateUsage appends to this same list,
        // and Clear Log empties it.
        m_Document.addVariable(null, "EDIT_LOGS", m_EditLogs = new Variable(new LinkedList<StatisticsEntry2>()));

        m_LogTextArea = new JTextArea();
        m_SummaryField = new JTextArea();
        JScrollPane scroll = new JScrollPane(m_LogTextArea);
        JPanel panel = PartFactory.createVerticalBox();

        scroll.setPreferredSize(new Dimension(600, 400));

        panel.add(scroll);

        // Copy to Clip-Board
        JButton copyButton = new JButton("Copy To Clipboard");
        copyButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                StringSelection clipString = new StringSelection(m_LogTextArea.getText());
                // The selection serves as both the clipboard contents and its owner.
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(clipString, clipString);
            }

        });

        // Clear Log
        JButton clearButton = new JButton("Clear Log");
        clearButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing empties the shared list itself, not just the two text areas, so the
                // entries are gone from the document variable as well.
                if (confirmClear()) {
                    m_LogTextArea.setText("");
                    m_SummaryField.setText("");

                    @SuppressWarnings("unchecked")
                    LinkedList<StatisticsEntry2> log = (LinkedList<StatisticsEntry2>) m_EditLogs.getValue();
                    log.clear();
                }
            }
        });

        // Close
        JButton closeButton = new JButton("Close");
        closeButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                closeDialog();
            }
        });

        JPanel toolbar = PartFactory.createHorizontalBox();
        toolbar.add(m_SummaryField);
        toolbar.add(Box.createHorizontalStrut(20));
        // The glue keeps the summary at the left and pushes the three buttons toward the right
        // edge.
        toolbar.add(Box.createHorizontalGlue());
        toolbar.add(clearButton);
        toolbar.add(Box.createHorizontalStrut(40));
        toolbar.add(copyButton);
        toolbar.add(Box.createHorizontalStrut(20));
        toolbar.add(closeButton);
        toolbar.add(Box.createHorizontalStrut(20));

        panel.add(Box.createVerticalStrut(4));
        panel.add(toolbar);
        panel.add(Box.createVerticalStrut(4));

        setContent(panel);
    }

    @Override
    public int showDialog() {
        // While logging is on, adds an uncommitted entry for the time since the last commit, so the
        // shown total includes the current session; it is removed once the dialog closes.
        boolean added = ConfigParameters.m_LoggingEnabled.booleanValue();
        updateUsage(false);
        @SuppressWarnings("unchecked")
        LinkedList<StatisticsEntry2> log = ((LinkedList<StatisticsEntry2>) m_EditLogs.getValue());

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            PrintWriter writer = new PrintWriter(stream);
            // Each entry is truncated to whole seconds before it is added, so entries of 1500 ms
            // and 2700 ms total 3 s, not 4. The compound assignment narrows the long quotient to
            // int.
            int sum = 0;
            for (StatisticsEntry2 entry : log) {
                writer.println(entry);
                sum += entry.getDurationInMillis() / 1000;
            }
            // Closing the writer flushes its buffer into the byte stream before toString reads it;
            // without this the text area could stay empty.
            writer.close();
            stream.flush();
            m_LogTextArea.setText(stream.toString());

            // Leftover seconds are dropped. A sum of 3725 gives hours 1 and minutes (3725 % 3600)
            // / 60 = 2, shown as "Total edit time: 1 h 2 min ". With zero hours only the minutes
            // appear.
            int hours = sum / 3600;
            int minutes = (sum % 3600) / 60;
            String summary = "Total edit time: " + (hours != 0 ? ("" + hours + " h ") : "") + minutes + " min ";
            if (!ConfigParameters.m_LoggingEnabled.booleanValue())
                summary += "(loggin disabled) ";
            m_SummaryField.setText(summary);

            stream.close();

        } catch (IOException e) {
            // flush and close on the byte stream declare IOException. Such an exception is only
            // printed, and the dialog still opens.
            e.printStackTrace();
        }

        // The temporary entry stays in the list until this call returns. If Clear Log is used
        // meanwhile, the list is empty afterwards, which is why the removal below checks isEmpty
        // before removeLast.
        int ret = super.showDialog();

        // Remove the temporary entry, if updateUsage(false) added one
        if (added && !log.isEmpty())
            log.removeLast();

        return ret;
    }

}
