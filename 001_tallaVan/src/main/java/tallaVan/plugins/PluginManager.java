/*
 * Discovers plug-in implementations once through ServiceLoader and keeps only their classes. Every
 * document then gets its own fresh instances, each given a DocumentProxy around that document.
 */
package tallaVan.plugins;

import com.tallavan.plugin.Plugin;
import com.tallavan.plugin.proxies.DocumentProxy;

import tallaVan.tallaVanDocument;

import java.util.LinkedList;
import java.util.ServiceLoader;

/**
 * Finds the plug-in classes listed in META-INF/services/com.tallavan.plugin.Plugin and makes
 * one instance of each for every document.
 */
public class PluginManager {

    /**
     * Static, so one list serves all documents; null until the first load.
     */
    private static LinkedList<Class<? extends Plugin>> m_PluginClasses;

    public void loadPluginClasses() {
        LinkedList<Class<? extends Plugin>> classes = new LinkedList<Class<? extends Plugin>>();
        for (Plugin plugin : ServiceLoader.load(Plugin.class, Plugin.class.getClassLoader())) {
            // ServiceLoader builds one instance of each provider while iterating, and only its
            // class is kept.
            classes.add(plugin.getClass());
        }
        m_PluginClasses = classes;
    }

    public static LinkedList<Plugin> createPlugins(tallaVanDocument document) {
        // The classes are loaded lazily, when the first document asks for plug-ins.
        if (m_PluginClasses == null) {
            new PluginManager().loadPluginClasses();
        }
        LinkedList<Plugin> plugins = new LinkedList<Plugin>();
        for (Class<? extends Plugin> c : m_PluginClasses) {
            try {
                // Needs a no-argument constructor. A plug-in that cannot be instantiated is
                // printed and skipped, so the document still gets the others.
                Plugin plugin = c.getDeclaredConstructor().newInstance();
                plugin.setDocument(new DocumentProxy(document));
                plugins.add(plugin);
            } catch (ReflectiveOperationException e) {
                e.printStackTrace();
            }
        }
        return plugins;
    }
}
