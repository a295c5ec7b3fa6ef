/*
 * Receives an integer code saying what changed; T is not used by the method.
 */
package com.zalvino.nobelapp.pojos.interfaces;

public interface OnChangeListener<T> {
    void onChange(int updateCode);
}
