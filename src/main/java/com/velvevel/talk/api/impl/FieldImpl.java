/*
 * Wraps a native field handle, and its getters and setters pass pThis to IFieldNative. FIELD_CODE
 * and FIELD_TYPE values are converted with getValue on the way in and get on the way out. SetId,
 * SetName and SetValue return the native boolean, while SetCode and SetType return nothing.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;
import com.velvevel.talk.api.jni.IFieldNative;

public class FieldImpl extends BaseImpl implements IField {

    private FieldImpl(long pThis, boolean allowDelete) {

        super(pThis, allowDelete);

    }

    /**
     * The native integer maps back to an enum through FIELD_CODE.get, which pairs with the
     * getValue used in SetCode.
     */
    @Override
    public FIELD_CODE Code() {

        return FIELD_CODE.get(IFieldNative.Code(pThis));
    }

    @Override
    public String Id() {

        return IFieldNative.Id(pThis);
    }

    @Override
    public String Name() {

        return IFieldNative.Name(pThis);
    }

    @Override
    protected void NativeRelease(long pThis) {

        IFieldNative.Release(pThis);
    }

    /**
     * code.getValue() is evaluated first, so a null code throws NullPointerException before any
     * native call.
     */
    @Override
    public void SetCode(FIELD_CODE code) {

        IFieldNative.SetCode(pThis, code.getValue());
    }

    /**
     * Returns the native call's boolean without interpreting it, and SetName and SetValue do the
     * same.
     */
    @Override
    public boolean SetId(String id) {

        return IFieldNative.SetId(pThis, id);
    }

    @Override
    public boolean SetName(String name) {

        return IFieldNative.SetName(pThis, name);
    }

    /**
     * Like SetCode, a null type fails in Java before anything reaches the native side.
     */
    @Override
    public void SetType(FIELD_TYPE type) {

        IFieldNative.SetType(pThis, type.getValue());
    }

    @Override
    public boolean SetValue(String value) {

        return IFieldNative.SetValue(pThis, value);
    }

    @Override
    public FIELD_TYPE Type() {

        return FIELD_TYPE.get(IFieldNative.Type(pThis));
    }

    @Override
    public String Value() {

        return IFieldNative.Value(pThis);
    }

    /**
     * Defaults the BaseImpl flag to false, whereas FactoryImpl passes true when it creates or
     * copies a field.
     */
    public static FieldImpl CreateInstance(long pThis) {
        return CreateInstance(pThis, false);
    }

    /**
     * Returns null for a zero handle, so FactoryImpl's field methods can also return null.
     */
    public static FieldImpl CreateInstance(long pThis, boolean allowDelete) {
        if (pThis == 0)
            return null;
        return new FieldImpl(pThis, allowDelete);
    }
}
