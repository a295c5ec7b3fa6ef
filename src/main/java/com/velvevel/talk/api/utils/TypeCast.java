package com.velvevel.talk.api.utils;

import com.velvevel.talk.api.impl.BaseImpl;

/**
 * Turns the API objects handed in by the application back into the native pointers they wrap.
 */
public class TypeCast {

    private TypeCast() {
        /* Not instantiable */
    }

    /**
     * @param object an API object (IJid, IDateTime, IMessage, ...) implemented by a BaseImpl, or null
     * @return the native pointer of the object, 0 for null
     */
    public static long ToNative(Object object) {
        if (object == null)
            return 0;
        // Any non-null argument must be a BaseImpl; any other type fails here with a
        // ClassCastException.
        return ((BaseImpl) object).GetCppPointer();
    }
}
