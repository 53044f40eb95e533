package jApp;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The selected objects of a document. add, addAll, remove and clear keep the objects' own selected
 * flag in step and fire one change event each. getSelected/restoreSelection give the Undoer its
 * snapshots; a restore is silent, the Undoer fires afterwards.
 */
public class Selection<T extends Selectable> extends LinkedList<T> {

	private transient LinkedList<ChangeListener> m_Listeners = new LinkedList<ChangeListener>();

	public boolean add(T t) {
		if (contains(t))
			return false;
		super.add(t);
		t.select(true);
		fireSelectionChangedEvent();
		return true;
	}

	public boolean addAll(Collection<? extends T> c) {
		boolean changed = false;
		for (T t : c) {
			if (!contains(t)) {
				super.add(t);
				t.select(true);
				changed = true;
			}
		}
		if (changed)
			fireSelectionChangedEvent();
		return changed;
	}

	public boolean remove(Object o) {
		if (!super.remove(o))
			return false;
		((Selectable) o).select(false);
		fireSelectionChangedEvent();
		return true;
	}

	public void clear() {
		if (isEmpty())
			return;
		restoreSelection(new LinkedList<T>());
		fireSelectionChangedEvent();
	}

	public Object getSelected() {
		return new LinkedList<T>(this);
	}

	@SuppressWarnings("unchecked")
	public void restoreSelection(Object selected) {
		for (T t : this)
			t.select(false);
		super.clear();
		for (T t : (List<T>) selected) {
			super.add(t);
			t.select(true);
		}
	}

	public void addChangeListener(ChangeListener l) {
		m_Listeners.add(l);
	}

	public void removeChangeListener(ChangeListener l) {
		m_Listeners.remove(l);
	}

	public void fireSelectionChangedEvent() {
		ChangeEvent e = new ChangeEvent(this);
		for (ChangeListener l : m_Listeners.toArray(new ChangeListener[0]))
			l.stateChanged(e);
	}
}
