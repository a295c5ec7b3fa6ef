/*
 * Contract for adding and removing change listeners typed by the observed class.
 */
package com.zalvino.nobelapp.pojos.interfaces;

public interface EasyObservable<T> {

    void addListener(OnChangeListener<T> listener);
    void removeListener(OnChangeListener<T> listener);
}
