package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;

//////////////////////////////////////////////////////////////
/// Contact Information
//////////////////////////////////////////////////////////////
public interface IContactInfo {

    /// Returns the jid of the contact
    IJid Jid();

    /// Sets the jid of the contact
    boolean SetJid(IJid jid);

    /// Returns true if the contact information (jid, attributes, etc) not exists
    boolean IsEmpty();

    /// Release the memory allocated for this object
    void Release();

    /// Add a field to the contact information (jid, attributes, etc) by specifying its name, value, Id, type and code
    String SetDetail(String name, String value, String id, FIELD_TYPE type, FIELD_CODE code);

    /// Add a field to the contact information (jid, attributes, etc) by providing a IField object
    boolean SetDetail(IField parameter);

    /// Return a field by its name. Fields can be jid, attributes, etc
    IField Detail(String name);

    /// Go through all the fields of the contact
    IField FirstDetail();

    /// Go through all the fields of the contact
    IField NextDetail();
}
