package com.tallavan.uikit;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A Variable that tells its observers, in the order they were added, about every change.
 */
public abstract class Observable implements Variable {

    private final CopyOnWriteArrayList<VariableObserver> m_Observers = new CopyOnWriteArrayList<VariableObserver>();

    @Override
    public void addObserver(VariableObserver observer) {
        m_Observers.add(observer);
    }

    protected void fireChangeEvent() {
        for (VariableObserver observer : m_Observers) {
            observer.valueChanged(this);
        }
    }

    public abstract void validate(Object value);

    @Override
    public abstract void setValue(Object value);

    @Override
    public abstract Object getValue();
}
