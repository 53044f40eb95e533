package jApp;

import java.awt.event.ActionEvent;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A class to support undo and redo functions
 *
 **/
public class Undoer {

    private static final boolean DEBUG = false;

    private Selection m_Selection; // an optional selection manager
    private transient int m_MaxUndos = 0; // The limit on undos - set to a positive number to activate
    private transient LinkedList m_Undos = new LinkedList(); // The undos
    private transient LinkedList m_Redos = new LinkedList(); // The redos
    private transient ObjectMementoTask m_OpenState; // Non-null if recording an open memento state
    private transient LinkedList m_Listeners = new LinkedList();
    private transient int m_ChangeCount; // how many things have radically changed since last clean

    public void clear () {
        m_Undos.clear();
        m_Redos.clear();
        m_OpenState = null;
        m_ChangeCount = 0;
        fireChangedEvent();
    }

    public boolean isDirty () {
        if (m_ChangeCount > 0)
            return true;
        else
            return false;
    }

    /**
     * Construct an undoer to manage Undo and Redo.
     * The undoer can have an optional selection manager.
     * When tasks are executed or undone, they will clear the selection in hand and set it up to be as it was
     * before the task was done.
     * @param maxUndos The number of undos to remember. Set this to zero or a negative number to have LOTS of undos.
     */
    public Undoer (Selection selection, int maxUndos) {
        m_MaxUndos = maxUndos;
        m_Selection = selection;
    }

    /**
     * Add a change listener to this undoer.
     * The change listener will be notified when changes to the undo and redo lists occur. It is safe
     * to create change listeners which check the getUndoName() and getRedoName() methods and remember the
     * undo and redo names.
     */
    public void addChangeListener (ChangeListener cl) {
        m_Listeners.add(cl);
        fireChangedEvent(); // do it now to make sure it's right
    }

    public void removeChangeListener (ChangeListener cl) {
        m_Listeners.remove(cl);
        fireChangedEvent(); // do it now to make sure it's right
    }

    private void fireChangedEvent() {
        ChangeEvent ce = new ChangeEvent(this);
        ListIterator i = m_Listeners.listIterator();
        while (i.hasNext())
            ((ChangeListener)i.next()).stateChanged(ce);
    }

    /**
     * Get the name of the undo task.
     * Returns null if there is no undo task.
     */
    public String getUndoName () {
        if (!m_Undos.isEmpty())
            return ((AbstractTask)m_Undos.getLast()).getName();
        else
            return null;
    }

    /**
     * Get the name of the redo task.
     * Returns null if there is no redo task.
     */
    public String getRedoName () {
        if (!m_Redos.isEmpty())
            return ((AbstractTask)m_Redos.getLast()).getName();
        else
            return null;
    }

    /**
     * Used to store an undoable action. Once this call is made you
     * are free to undo and redo the task as often as you like.
     *
     * This method has a side effect of making any prior redo data unable to be re-done.
     */
    public void execute (UndoableTask task) {
        m_OpenState = null;
        m_Redos.clear();
        m_Undos.addLast(task);
        if (m_Selection != null)
            task.m_Before = m_Selection.getSelected();
        task.doIt();
        if (m_Selection != null)
            task.m_After = m_Selection.getSelected();
        m_ChangeCount++;
        trimHistory();
        fireChangedEvent();
    }

    /**
     * Undo the last task in the undo list.
     */
    public void undo () {
        m_OpenState = null;
        if (m_Undos.isEmpty())
            return;
        AbstractTask task = (AbstractTask)m_Undos.removeLast();
        m_Redos.addLast(task);
        boolean schg = false;
        if (m_Selection != null && task.m_After != null) {
            m_Selection.restoreSelection(task.m_After);
            schg = true;
        }
        task.undoIt();
        if (m_Selection != null && task.m_Before != null) {
            m_Selection.restoreSelection(task.m_Before);
            schg = true;
        }
        if (schg)
            m_Selection.fireSelectionChangedEvent();
        m_ChangeCount--;
        fireChangedEvent();
    }

    /**
     * Redo the last task in the redo list.
     */
    public void redo () {
        m_OpenState = null;
        if (m_Redos.isEmpty())
            return;
        AbstractTask task = (AbstractTask)m_Redos.removeLast();
        m_Undos.addLast(task);
        boolean schg = false;
        if (m_Selection != null && task.m_Before != null) {
            m_Selection.restoreSelection(task.m_Before);
            schg = true;
        }
        task.redoIt();
        if (m_Selection != null && task.m_After != null) {
            m_Selection.restoreSelection(task.m_After);
            schg = true;
        }
        if (schg)
            m_Selection.fireSelectionChangedEvent();
        m_ChangeCount++;
        fireChangedEvent();
    }

    /** A private method to ensure that there is a non-null m_OpenState */
    private void ensureOpenState () {
        m_Redos.clear(); // The open state prevents future redoes
        if (m_OpenState == null) {
            m_OpenState = new ObjectMementoTask();
            m_Undos.addLast(m_OpenState);        
        }
    }

    /**
     * To be used before radically changing a set of objects. When the next
     * change is given, only the highest level of object (e.g. a collection)
     * needs to be sent off to the undoer for it to be entirely successful.
     * (e.g. in a drawing the Page would simply be sent change and hasChanged
     * messages, not the entire element tree.)
     *
     * The person who calls this method must ensure that there is something
     * to undo on the undo list.
     */
    public void aboutToChange (Object object) {
        ensureOpenState();
        if (m_OpenState == null)
            throw new IllegalArgumentException("m_OpenState cannot be null");
        if (m_OpenState.m_BeforeStates == null)
            throw new IllegalArgumentException("m_OpenState.m_BeforeStates cannot be null");
        m_OpenState.m_BeforeStates.addLast(new ObjectMemento(object));
    }

    /**
     * Called after changing an object to register its new state
     *
     * It's important to note that it is up to the object being
     * changed to notify the undoer if the changes are in fact
     * marked dirty.
     *
     * The person who calls this method must ensure that there are
     * changes to the top object on the undo list.
     */
    public void hasChanged (Object object) {
        if (object == null)
            throw new IllegalArgumentException("argument cannot be null");
        if (m_OpenState == null)
            throw new IllegalArgumentException("m_OpenState cannot be null");
        if (m_OpenState.m_AfterStates == null)
            throw new IllegalArgumentException("m_OpenState.m_AfterStates cannot be null");
        m_OpenState.m_AfterStates.addLast(new ObjectMemento(object));
    }

    /**
     * Mark the entire document as dirty without telling the undoer which parts changed.
     */
    public void markDirty () {
        m_ChangeCount++;
        fireChangedEvent();
    }

    /**
     * Terminate the current state changing operation and give it a name.
     *
     * If there is no open state, an empty one is created and named.
     */
    public void markDirty (String name) {
        m_ChangeCount++;
        ensureOpenState();
        m_OpenState.setName(name);
        m_OpenState = null;
        trimHistory();
        fireChangedEvent();
    }

    private void trimHistory () {
        if (m_MaxUndos > 0)
            while (m_Undos.size() > m_MaxUndos)
                m_Undos.removeFirst();
    }

// The undoable task ---------------------------------------------------------------------

    /**
     * Memento allows actions to be undone without the need
     * for custom undo action objects (although they still may
     * be used for the action).
     * When the task is done, the undoer should have this Memento
     * Collect any states of the target in their current state and then
     * collect them every again before the action makes a change.
     */
    private static class ObjectMementoTask extends AbstractTask {

        public LinkedList m_BeforeStates;
        public LinkedList m_AfterStates;

        public ObjectMementoTask () {
            super();
            m_BeforeStates = new LinkedList();
            m_AfterStates = new LinkedList();
        }

        public void doIt () {
            restoreStates(m_AfterStates, true);
        }

        public void undoIt () {
            restoreStates(m_BeforeStates, false);
        }

        public void redoIt () {
            doIt();
        }

        public void restoreStates (LinkedList list, boolean forward) {
            if (forward) {
                ListIterator i = list.listIterator();
                while (i.hasNext())
                    ((ObjectMemento)i.next()).restoreState();
            } else {
                ListIterator i = list.listIterator(list.size());
                while (i.hasPrevious())
                    ((ObjectMemento)i.previous()).restoreState();
            }
        }

    }

// The object memento ---------------------------------------------------------

    /**
     * An object memento stores an object in its current state and
     * can then restore that state by setting the fields in the object
     * to the values they had when the memento was created.
     *
     * Creating an object memento is likely to be an expensive operation,
     * involving the introspection of the object and the copying of all of
     * its non-transient non-final non-static fields (regardless of their type).
     *
     * Using an object memento to restore the state of an object is also likely
     * to be an expensive operation, involving the introspection of the object
     * and the setting of all of its non-transient non-final non-static fields.
     *
     * If you think either of these operations is going to happen regularly
     * your state management is probably very badly implemented anyway.
     * Consider using a hierarchy of mementoes to solve your problem.
     */
    private static class ObjectMemento {

        public Object m_Object;
        public Object m_State;
        public LinkedList m_Values;

        public ObjectMemento (Object object) {
            m_Object = object;
            storeState();
        }

        private void storeState () {
            if (m_Object == null)
                return;
            try {
                if (m_Object instanceof CustomisedUndoableInterface) {
                    m_State = ((CustomisedUndoableInterface)m_Object).getState();
                } else {
                    m_Values = new LinkedList();
                    Class clss = m_Object.getClass();
                    while (clss != null) {
                        if (clss.isArray())
                            for (int i = 0; i < Array.getLength(m_Object); i++)
                                m_Values.addLast(Array.get(m_Object, i));
                        Field[] fields = clss.getDeclaredFields();
                        for (int i = 0; i < fields.length; i++) {
                            Field field = fields[i];
                            int modifiers = field.getModifiers();
                            if (Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
                                continue;
                            boolean ia = field.isAccessible();
                            field.setAccessible(true);
                            Object value = field.get(m_Object);
                            field.setAccessible(ia);
                            m_Values.addLast(value);
                        }
                        clss = clss.getSuperclass();
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot store the state of " + m_Object, e);
            }
        }

        public void restoreState () {
            if (m_Object == null)
                return;
            try {
                if (m_Object instanceof CustomisedUndoableInterface) {
                    ((CustomisedUndoableInterface)m_Object).setState(m_State);
                } else {
                    ListIterator vi = m_Values.listIterator();
                    Class clss = m_Object.getClass();
                    while (clss != null) {
                        if (clss.isArray())
                            for (int i = 0; i < Array.getLength(m_Object); i++)
                                Array.set(m_Object, i, vi.next());
                        Field[] fields = clss.getDeclaredFields();
                        for (int i = 0; i < fields.length; i++) {
                            Field field = fields[i];
                            int modifiers = field.getModifiers();
                            if (Modifier.isTransient(modifiers) || Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
                                continue;
                            boolean ia = field.isAccessible();
                            field.setAccessible(true);
                            field.set(m_Object, vi.next());
                            field.setAccessible(ia);
                        }
                        clss = clss.getSuperclass();
                    }
                    if (m_Object instanceof UndoableInterface)
                        ((UndoableInterface)m_Object).stateRestored();
                }
            } catch (Exception e) {
                throw new IllegalStateException("Cannot restore the state of " + m_Object, e);
            }
        }

    }

// Using undoer as a menu action ---------------------------------------------------------------

    /**
     * Create an Undo action which can be used in a menu or palette.
     * The call to this method will register a change listener for the undoer.
     * Correctly updates the Name and ShortDescription properties,
     * allows the action to be enabled and disabled.
     */
    public Action createUndoAction (String label, ImageIcon icon, KeyStroke accelerator) {
        final Action action = new AbstractAction(label, icon) {
            public void actionPerformed (ActionEvent e) {
                if (m_Selection != null)
                    m_Selection.clear();
                undo();
            }
        };
        action.putValue(Action.ACCELERATOR_KEY, accelerator);
        addChangeListener(
            new ChangeListener() {
                public void stateChanged (ChangeEvent e) {
                    String undo = getUndoName();
                    action.setEnabled(undo != null);
                    undo = "Undo" + (undo != null ? " " + undo : "");
                    action.putValue(Action.NAME, undo);
                    action.putValue(Action.SHORT_DESCRIPTION, undo);
                }
            }
        );
        return action;
    }

    /**
     * Create a Redo action which can be used in a menu or palette.
     * The call to this method will register a change listener for the undoer.
     * Correctly updates the Name and ShortDescription properties,
     * allows the action to be enabled and disabled.
     */
    public Action createRedoAction (String label, ImageIcon icon, KeyStroke accelerator) {
        final Action action = new AbstractAction(label, icon) {
            public void actionPerformed (ActionEvent e) {
                if (m_Selection != null)
                    m_Selection.clear();
                redo();
            }
        };
        action.putValue(Action.ACCELERATOR_KEY, accelerator);
        addChangeListener(
            new ChangeListener() {
                public void stateChanged (ChangeEvent e) {
                    String redo = getRedoName();
                    action.setEnabled(redo != null);
                    redo = "Redo" + (redo != null ? " " + redo : "");
                    action.putValue(Action.NAME, redo);
                    action.putValue(Action.SHORT_DESCRIPTION, redo);
                }
            }
        );
        return action;
    }

}
