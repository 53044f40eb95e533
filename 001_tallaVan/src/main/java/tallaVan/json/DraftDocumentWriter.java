/*
 * Writes a drawing as one JSON object. writeDocument first registers every layer, line style and
 * fill pattern in identity-keyed look-up tables, then writes the sections, the named variables,
 * the plugin variables and the element tree. Shared resources appear once in their sections and
 * are referred to elsewhere by table index. separate() inserts commas based on m_First and
 * m_AfterKey, and m_Depth chooses line breaks; callers must open, key, fill and close containers
 * in JSON order for the output to stay valid.
 */
package tallaVan.json;

import com.tallavan.plugin.Plugin;

import jApp.Point2d;
import jApp.Variable;

import tallaVan.e2.FillPattern;
import tallaVan.e2.Layer;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeSpace;
import tallaVan.tallaVanDocument;

import java.awt.Color;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Writes the JSON that DraftDocumentReader reads. Commas between items and colons after keys
 * are inserted automatically. Layers, line styles and fill patterns are written by
 * their index in look-up tables filled with put(); the tables are written as sections.
 */
public class DraftDocumentWriter
{
    private Writer m_Out;
    /**
     * True right after a container opens, so its first item gets no comma.
     */
    private boolean m_First = true;
    /**
     * Set by key() so that the following value gets no comma.
     */
    private boolean m_AfterKey;
    /**
     * Number of open containers. Items at depth 1 or 2, the top-level keys and section entries,
     * are separated by a line break; deeper items only by a comma.
     */
    private int m_Depth;

    private ArrayList<Layer> m_Layers = new ArrayList<Layer>();
    private ArrayList<LineStyle> m_LineStyles = new ArrayList<LineStyle>();
    private ArrayList<FillPattern> m_FillPatterns = new ArrayList<FillPattern>();
    /**
     * Keyed by identity, so one instance always maps to one index while equal but distinct objects
     * get separate entries.
     */
    private IdentityHashMap<Object, Integer> m_Index = new IdentityHashMap<Object, Integer>();

    public DraftDocumentWriter(OutputStream out)
    {
        m_Out = new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
    }

    private void separate() throws IOException
    {
        // Example: object(); key("a").value(1.0) writes {"a":1.0, and a second key is then
        // preceded by a comma.
        if (m_AfterKey)
            m_AfterKey = false;
        else if (!m_First)
            m_Out.write(m_Depth <= 2 ? ",\n" : ",");
        m_First = false;
    }

    private void open(char c) throws IOException
    {
        separate();
        m_Out.write(c);
        // close() writes no comma itself but clears m_First, so the parent's next item is preceded
        // by one.
        m_First = true;
        m_Depth++;
    }

    private void close(char c) throws IOException
    {
        m_Out.write(c);
        m_First = false;
        m_Depth--;
    }

    public void object() throws IOException { open('{'); }

    /** opens an object and writes its "type" and "vid" */
    public void object(String type) throws IOException
    {
        object();
        key("type").value(type);
        key("vid").value(1.0);
    }

    public void endObject() throws IOException { close('}'); }

    public void array() throws IOException { open('['); }

    public void endArray() throws IOException { close(']'); }

    private void string(String s) throws IOException
    {
        StringBuilder sb = new StringBuilder("\"");
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '"' || c == '\\')
                sb.append('\\').append(c);
            else if (c == '\n')
                sb.append("\\n");
            else if (c < 0x20)
                sb.append(String.format("\\u%04x", (int) c));
            else
                sb.append(c);
        }
        m_Out.write(sb.append('"').toString());
    }

    public DraftDocumentWriter key(String key) throws IOException
    {
        separate();
        string(key);
        m_Out.write(':');
        m_AfterKey = true;
        return this;
    }

    private DraftDocumentWriter raw(String s) throws IOException
    {
        separate();
        m_Out.write(s);
        return this;
    }

    public DraftDocumentWriter nul() throws IOException { return raw("null"); }

    public DraftDocumentWriter value(String s) throws IOException
    {
        if (s == null)
            return nul();
        separate();
        string(s);
        return this;
    }

    public DraftDocumentWriter value(double d) throws IOException { return raw(Double.toString(d)); }

    public DraftDocumentWriter value(long n) throws IOException { return raw(Long.toString(n)); }

    public DraftDocumentWriter value(boolean b) throws IOException { return raw(Boolean.toString(b)); }

    public DraftDocumentWriter value(Color c) throws IOException
    {
        // getRGB includes alpha and is signed, so opaque black is written as -16777216.
        return c == null ? nul() : value((long) c.getRGB());
    }

    public DraftDocumentWriter value(byte[] bytes) throws IOException
    {
        // Byte arrays are written as Base64 strings.
        return bytes == null ? nul() : value(Base64.getEncoder().encodeToString(bytes));
    }

    public DraftDocumentWriter value(Point2d p) throws IOException
    {
        if (p == null)
            return nul();
        // A point becomes the two-element array [x, y].
        array();
        value(p.x);
        value(p.y);
        endArray();
        return this;
    }

    private <T> void put(ArrayList<T> lut, T x)
    {
        // Null and already registered objects are ignored; a new object gets the table's current
        // size as its index.
        if (x != null && !m_Index.containsKey(x))
        {
            m_Index.put(x, lut.size());
            lut.add(x);
        }
    }

    private <T> DraftDocumentWriter ref(ArrayList<T> lut, T x) throws IOException
    {
        if (x == null)
            return nul();
        // Registers the object on first reference. An index only resolves if the object was
        // already in the table when its section was written, which writeDocument ensures by
        // filling the tables first.
        put(lut, x);
        return value((long) m_Index.get(x));
    }

    public void put(Layer layer) { put(m_Layers, layer); }

    public void put(LineStyle lineStyle) { put(m_LineStyles, lineStyle); }

    public void put(FillPattern pattern) { put(m_FillPatterns, pattern); }

    public DraftDocumentWriter value(Layer layer) throws IOException { return ref(m_Layers, layer); }

    public DraftDocumentWriter value(LineStyle lineStyle) throws IOException { return ref(m_LineStyles, lineStyle); }

    public DraftDocumentWriter value(FillPattern pattern) throws IOException { return ref(m_FillPatterns, pattern); }

    /** Writes "key":[…] with each element's write(). */
    private void writeList(String key, List<?> list) throws IOException
    {
        key(key);
        array();
        // A null list writes an empty array; every element must be a JSONSerializable.
        for (int i = 0; list != null && i < list.size(); i++)
            ((JSONSerializable) list.get(i)).write(this);
        endArray();
    }

    public void writeLineStyles() throws IOException { writeList("linestyles", m_LineStyles); }

    public void writeFillStyles() throws IOException { writeList("fillstyles", m_FillPatterns); }

    /**
     * Turns a variable value into what writeVariableValue writes: lists item by item, simple
     * values and JSONSerializables as they are, any other Serializable as its serialized bytes.
     */
    private Object prepare(Object v) throws IOException
    {
        // Lists are converted recursively into new lists.
        if (v instanceof List)
        {
            ArrayList<Object> l = new ArrayList<Object>();
            for (Object o : (List<?>) v)
                l.add(prepare(o));
            return l;
        }
        if (v == null || v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof JSONSerializable)
            return v;
        if (!(v instanceof Serializable))
            throw new NotSerializableException(v.getClass().getName());
        // Any other Serializable is Java-serialized to bytes, which writeVariableValue then writes
        // as a Base64 "object".
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bytes);
        oos.writeObject(v);
        oos.close();
        return bytes.toByteArray();
    }

    private void writeVariableValue(Object v) throws IOException
    {
        // Only the types prepare() returns arrive here. Floats and doubles are written as doubles
        // and other numbers as longs; null falls through to value((String) null), which writes
        // null.
        if (v instanceof List)
        {
            array();
            for (Object o : (List<?>) v)
                writeVariableValue(o);
            endArray();
        }
        else if (v instanceof byte[] || v instanceof JSONSerializable)
        {
            // Bytes become an "object" whose value is Base64; a JSONSerializable becomes a
            // "jsonobject" that nests its own object as the value.
            object(v instanceof byte[] ? "object" : "jsonobject");
            key("value");
            if (v instanceof byte[])
                value((byte[]) v);
            else
                ((JSONSerializable) v).write(this);
            endObject();
        }
        else if (v instanceof Double || v instanceof Float)
            value(((Number) v).doubleValue());
        else if (v instanceof Number)
            value(((Number) v).longValue());
        else if (v instanceof Boolean)
            value(((Boolean) v).booleanValue());
        else
            value((String) v);
    }

    /** Writes {"name":N,"value":V}; a value that cannot be written skips the variable. */
    private void writeVariable(String name, Object value)
    {
        try
        {
            // prepare runs before the object opens, so a failed conversion leaves no partial
            // output; the cause is only printed to standard output.
            Object v = prepare(value);
            object();
            key("name").value(name);
            key("value");
            writeVariableValue(v);
            endObject();
        }
        catch (IOException e)
        {
            System.out.println("variable '" + name + "' not saved: " + e);
        }
    }

    /** Writes the whole document in the section order DraftDocumentReader.parse() reads. */
    public void writeDocument(tallaVanDocument doc) throws IOException
    {
        ShapeSpace space = doc.getShapeSpace();
        // The space's layers and line styles are registered first, so their indices follow the
        // space's order.
        for (Layer layer : space.getLayers())
            put(layer);
        for (LineStyle lineStyle : space.getLineStyles())
            put(lineStyle);
        // Fill patterns are then collected from the elements. The loop re-reads the size, so
        // patterns added while updating are visited too.
        space.getRootGroup().updateLUTs(this);
        for (int i = 0; i < m_FillPatterns.size(); i++)
            m_FillPatterns.get(i).updateLUTs(this);

        Variable grids = doc.getGridsVariable();
        Variable coordinateSystems = doc.getCoordinateSystemsVariable();
        Variable images = doc.m_BackgroundImagesDialog.backGroundImages;
        Variable logs = doc.m_StatisticsDialog.m_EditLogs;

        // The tables are complete at this point, so every index written later refers to an entry
        // in these sections.
        object();
        writeList("grids", (List<?>) grids.getValue());
        writeList("coordinatesystems", (List<?>) coordinateSystems.getValue());
        writeLineStyles();
        writeFillStyles();
        writeList("layers", m_Layers);
        writeList("backgroundimages", (List<?>) images.getValue());
        writeList("editlogs", (List<?>) logs.getValue());

        key("variables");
        array();
        Hashtable<String, Variable> variables = doc.getVariables();
        // Sorting gives a stable output order; variables already written as sections are skipped.
        for (String name : new TreeSet<String>(variables.keySet()))
        {
            Variable v = variables.get(name);
            if (v != grids && v != coordinateSystems && v != doc.m_LineStyles && v != images && v != logs)
                writeVariable(name, v.getValue());
        }
        endArray();

        key("plugins");
        array();
        for (Plugin plugin : doc.getPlugins())
        {
            // Each plugin is written as its class name as a key, followed by an array of its
            // variables.
            key(plugin.getClass().getName());
            array();
            for (Map.Entry<String, com.tallavan.uikit.Variable> e : plugin.getVariables().entrySet())
                writeVariable(e.getKey(), e.getValue().getValue());
            endArray();
        }
        endArray();

        key("elements");
        space.getRootGroup().write(this);
        endObject();
        // Ends with a newline and flushes, leaving the stream open; close() closes it.
        m_Out.write('\n');
        m_Out.flush();
    }

    public void flush() throws IOException
    {
        m_Out.flush();
    }

    public void close() throws IOException
    {
        m_Out.close();
    }
}
