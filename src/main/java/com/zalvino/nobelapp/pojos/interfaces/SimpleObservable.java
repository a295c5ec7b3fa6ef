/*
 * Keeps a list of change listeners and calls each with one integer code on notifyObservers. Add,
 * remove and clear synchronize on the list itself, and notification iterates over a snapshot copy.
 */
package com.zalvino.nobelapp.pojos.interfaces;

import java.util.ArrayList;

@Deprecated
public class SimpleObservable<T> implements EasyObservable<T>{

    private final ArrayList<OnChangeListener<T>> listeners = new ArrayList<>();

    @Override
    public void addListener(OnChangeListener<T> listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(OnChangeListener<T> listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public void clearAllListeners() {
        synchronized (listeners) {
            if (!listeners.isEmpty())
                listeners.clear();
        }
    }

    @SuppressWarnings("unchecked")
    public void notifyObservers(int... codes) {
        // Only the first code is forwarded; called with no arguments, listeners receive -1.
        final int code = codes.length > 0 ? codes[0] : -1;
        // Iterating a copy means a listener may add or remove listeners during onChange without
        // disturbing this loop; such changes apply from the next notification.
        final ArrayList<OnChangeListener<T>> listeners2 = (ArrayList<OnChangeListener<T>>) listeners.clone();
        synchronized (listeners) {
            for (final OnChangeListener<T> item : listeners2) {
                item.onChange(code);
            }
        }
    }
}
