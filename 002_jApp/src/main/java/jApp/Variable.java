package jApp;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements a variable which can hold a single stringable object value. A subclass of
 * this class can be created and instantiated to display special data such as copyright info.
 *
 */
public class Variable extends Changeable implements ValueInterface {

    private transient boolean enabled = true;
    private Object m_Value;

    private static final boolean DEBUG_VARIABLE_RW = false;

    public static void writeVariables (ObjectOutputStream stream, Hashtable variables) throws Exception {
        Enumeration e = variables.keys();
        while (e.hasMoreElements()) {
            String name = (String)e.nextElement();
            Variable variable = (Variable)variables.get(name);
            Object value = variable.getValue();
            stream.writeObject(name);
            stream.writeObject(value);
        }
        stream.writeObject(null);
    }

    public static void readVariables (ObjectInputStream stream, Hashtable variables) throws Exception {
        Object name = null;
        Object value = null;
        while (true) {
            // A failure reading a name ends the reading of variables.
            // A failure reading a value sets that variable to null and
            // reading carries on with the next name.
            try {
                name = stream.readObject();
            } catch (Exception e) {
                System.err.println("Could not read the value of variable " + name);
                System.err.println("The exception message was " + e.getMessage());
                name = null;
                value = null;
            }
            if (name == null)
                return;
            try {
                value = stream.readObject();
            } catch (Exception e) {
                System.err.println("Could not read the value of variable " + name);
                System.err.println("The exception message was " + e.getMessage());
                value = null;
            }
            if (variables.containsKey(name)) {
                Variable variable = (Variable)variables.get(name);
                variable.setValue(value);
            }
        }
    }

    /** Constructs a new variable object. Having done this the variable must be added to the document. */
    public Variable () {
    }

    /** Check if the given object's value is equal to this object's value */
    public boolean valueEquals (Object obj) {
        return m_Value == null ? obj == null : m_Value.equals(obj);
    }

    /** Creates a new variable object with an initial value. Having done this the variable must be added to the document. */
    public Variable (Object value) {
        m_Value = value;
    }

    /** A convenience routine which interprets the variable's value as a boolean in the obvious way */
    public boolean booleanValue () {
        return ((Boolean)m_Value).booleanValue();
    }

    public int intValue () {
        return ((Number)getValue()).intValue();
    }
    
    public long longValue () {
        return ((Number)getValue()).longValue();
    }

    public String stringValue () {
        return getValue().toString();
    }

    public double doubleValue () {
        return ((Number)getValue()).doubleValue();
    }

    /** Override this to implement custom value checking */
    public void showAlertDialog (int errorCode, Unit unit) {
    }

    /** Always returns VALUE_VALID - in subclasses you should provide custom code */
    public int validate (Object newValue) {
        return VALUE_VALID;
    }

    /**
     * Sets the variable's new value and notifies listeners with a change event.
     *
     * By telling the current dialog that this value has changed it will not be
     * changed back when it is hidden again.
     */
    public void setValue (Object newValue) {
        final ModalDialog dialog = ModalDialog.getTopModalDialog();
        if (dialog != null)
            dialog.saveVariableValue(this);
        m_Value = newValue;
        fireChangeEvent();
    }

    /**
     * Gets the current value of the variable.
     */
    public Object getValue () {
        return m_Value;
    }

    public void setEnabled (boolean e) {
        enabled = e;
        fireChangeEvent();
    }

    public boolean isEnabled () {
        return enabled;
    }

    public int numberOfValues () {
        return 1;
    }

}
