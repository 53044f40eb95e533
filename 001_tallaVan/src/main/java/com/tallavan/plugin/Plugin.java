package com.tallavan.plugin;

import com.tallavan.plugin.proxies.DocumentProxy;
import com.tallavan.uikit.NumericVariable;
import com.tallavan.uikit.SimpleVariable;
import com.tallavan.uikit.Variable;

import java.util.LinkedHashMap;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * A plug-in; each document has its own instance. Its variables are saved with the document.
 */
public abstract class Plugin {

    public enum MenuGroup {
        PLUGINS
    }

    private final LinkedHashMap<String, Variable> m_Variables = new LinkedHashMap<String, Variable>();
    private DocumentProxy m_Document;
    private JMenu m_Menu;

    /**
     * Called for each new window of the document; the place to add menu actions.
     */
    public void onCreateWindow() {
    }

    /**
     * Called when one of the plug-in's menu items is chosen.
     */
    public void onAct() {
    }

    public void setDocument(DocumentProxy document) {
        m_Document = document;
    }

    protected Object getDocument() {
        return m_Document;
    }

    public void attachWindow(JMenu pluginsMenu) {
        m_Menu = pluginsMenu;
        onCreateWindow();
    }

    protected void addMenuAction(MenuGroup group, String label) {
        if (m_Menu == null) {
            return;
        }
        JMenuItem item = new JMenuItem(label);
        item.addActionListener(e -> onAct());
        m_Menu.add(item);
    }

    /**
     * Returns the named variable, making it with the initial value when it does not exist yet; a
     * number makes a NumericVariable. A loaded whole number is turned into a Double when the
     * initial value is one.
     */
    public Variable getVariable(String name, Object initial) {
        Variable v = m_Variables.get(name);
        if (v == null) {
            v = initial instanceof Number ? new NumericVariable((Number) initial) : new SimpleVariable(initial);
            m_Variables.put(name, v);
        } else if (initial instanceof Double && v.getValue() instanceof Number && !(v.getValue() instanceof Double)) {
            v.setValue(((Number) v.getValue()).doubleValue());
        }
        return v;
    }

    public LinkedHashMap<String, Variable> getVariables() {
        return m_Variables;
    }
}
