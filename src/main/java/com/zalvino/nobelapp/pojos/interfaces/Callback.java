/*
 * Generic single-method callback that delivers one value of type T.
 */
package com.zalvino.nobelapp.pojos.interfaces;

public interface Callback <T> {
    void onCallback(T t);
}
