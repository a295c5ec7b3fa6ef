/*
 * Declares a typed setting for a JID, readable as either a boolean or an IDateTime.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.SETTING_TYPE;

public interface ISetting {
    SETTING_TYPE Type();
    IJid ApplicableTo();
    boolean ToBool();
    IDateTime ToIDateTime();
    void Release();
}
