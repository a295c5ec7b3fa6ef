package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;

//////////////////////////////////////////////////////////////
/// Contact - Fields (low level detail)
//////////////////////////////////////////////////////////////
public interface IField {

    /// Returns the field information. Fields can be jid, attributes, etc
    String Value();

    /// Sets  the field information. Fields can be jid, attributes, etc
    boolean SetValue(String value);

    /// Returns the field name (used to identify the field)
    String Name();

    /// Sets the field name (used to identify the field)
    boolean SetName(String name);

    /// Returns the field identifier (xml similar, can be used to identify the field)
    String Id();

    /// Sets the field identifier (xml similar, can be used to identify the field)
    boolean SetId(String id);

    /// Returns the field type
    FIELD_TYPE Type();

    /// Sets the field type
    void SetType(FIELD_TYPE type);

    /// Returns the field code
    FIELD_CODE Code();

    /// Sets the field code
    void SetCode(FIELD_CODE code);

    /// Release the resources
    void Release();
}
