/*
 * Holds one edit-log interval (user name, start and end) and converts it to and from the draft
 * JSON format. write emits an object tagged with type logentry and a vid of 1.0, with both times
 * as formatted strings. DraftDocumentReader feeds parse one key at a time, and parse refills the
 * matching field.
 */
package tallaVan.dialogs;

import tallaVan.json.DraftDocumentReader;
import tallaVan.json.DraftDocumentWriter;
import tallaVan.json.JSONSerializable;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class StatisticsEntry2 implements JSONSerializable {
    private String m_User;
    private Calendar m_Start;
    private Calendar m_End;

    private static String SEPARATOR = "\t";
    /**
     * The Z field writes the zone offset, so a time written in one zone parses back to the same
     * instant in another. Locale.US keeps the text independent of the default locale.
     */
    private static SimpleDateFormat m_Formater = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss Z", Locale.US);

    /**
     * Left empty for the reader. Start and end must both be parsed before getDurationInMillis or
     * toString is called.
     */
    public StatisticsEntry2() {
    }

    public StatisticsEntry2(String user, Calendar start, Calendar end) {
        m_User = user;
        m_Start = start;
        m_End = end;
    }

    public long getDurationInMillis() {
        return m_End.getTimeInMillis() - m_Start.getTimeInMillis();
    }

    @Override
    public String toString() {
        return m_User + SEPARATOR + m_Formater.format(m_Start.getTime()) + SEPARATOR + m_Formater.format(m_End.getTime());
    }

    @Override
    public boolean parse(String key, DraftDocumentReader parser) throws IOException {
        // Returns false only for keys it does not know, and reads no value for them.
        boolean ok = true;
        if ("vid".equals(key)) {
            parser.parseLong(); // must read value!
        } else if ("user".equals(key)) {
            m_User = parser.parseString();
        } else if ("start".equals(key)) {
            m_Start = Calendar.getInstance();
            String datetime = parser.parseString();
            // A string that does not match the format is reported through the parser's
            // throwParseException, with the offending text in the message.
            try {
                m_Start.setTime(m_Formater.parse(datetime));
            } catch (Exception e) {
                parser.throwParseException("bad date/time '" + datetime + "'");
            }
        } else if ("end".equals(key)) {
            m_End = Calendar.getInstance();
            String datetime = parser.parseString();
            try {
                m_End.setTime(m_Formater.parse(datetime));
            } catch (Exception e) {
                parser.throwParseException("bad date/time '" + datetime + "'");
            }
        } else {
            ok = false;
        }
        return ok;
    }

    @Override
    public void write(DraftDocumentWriter out) throws IOException {
        out.object();
        out.key("type").value("logentry");
        out.key("vid").value(1.0);
        out.key("user").value(m_User);
        out.key("start").value(m_Formater.format(m_Start.getTime()));
        out.key("end").value(m_Formater.format(m_End.getTime()));
        out.endObject();
    }

}
