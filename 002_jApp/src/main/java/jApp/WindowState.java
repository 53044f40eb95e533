package jApp;

import java.awt.Dimension;
import java.awt.Point;
import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Defines the state of a window in enough detail to restore that state.
 *
 * If the target window implements restoreWindow then calling
 * it with the window state should ensure that is exactly the same as it was
 * when getWindowState was invoked.
 *
 * The state of the document itself is a different matter managed by the
 * document class.
 *
 */
public class WindowState implements Serializable {
    static final long serialVersionUID = 1L;

    private Point       m_Location;     // The location of the window
    private Dimension   m_Size;         // The size of the window
    private String      m_ClassName;    // The name of the class which created the window
    private Object      m_ExtendedState;    // A state which the window can define in it's own
                                            // terms, that state will be stored with the window state

    /**
     * Create a new window state from an existing window and an optional
     * extended state object.
     */
    public WindowState (DocumentWindow target, Object extendedState) {
        m_Location = target.getLocationOnScreen();
        m_Size = target.getSize();
        m_ClassName = target.getClass().getName();
        m_ExtendedState = extendedState;
    }

    /**
     * Create a new window state from an existing window's state and an optional
     * extended state object.
     */
    public WindowState (WindowState state, Object extendedState) {
        m_Location = state.m_Location;
        m_Size = state.m_Size;
        m_ClassName = state.m_ClassName;
        m_ExtendedState = extendedState;
    }

    public Object getExtendedState () {
        return m_ExtendedState;
    }

    /**
     * Create a DocumentWindow which corresponds to the window state which this object represents.
     */
    public void restoreWindow (Document document) {
        try {
            Object[] actualArgs = {document};
            Class[] formalArgs  = {document.getClass()};
            Class windowClass = Class.forName(m_ClassName);
            Constructor constructor = null;
            try {
                constructor = windowClass.getConstructor(formalArgs);
            } catch (NoSuchMethodException e) {
                formalArgs[0] = Document.class;
                constructor = windowClass.getConstructor(formalArgs);
            }
            DocumentWindow window = (DocumentWindow)constructor.newInstance(actualArgs);
            document.addWindow(window);
            window.setLocation(m_Location); // the location is set again below, once the window is visible
            window.setSize(m_Size);
            window.setVisible(true);
            window.setLocation(document.getApplication().ensureWindowOnScreen(m_Location));
            window.restoreWindow(this);
        } catch (Throwable e) {
            System.err.println("Failed to restore window state.");
            e.printStackTrace(System.err);
        }
    }

}
