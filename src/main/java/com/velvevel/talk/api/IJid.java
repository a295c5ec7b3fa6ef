package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// JID
//////////////////////////////////////////////////////////////
public interface IJid {
    
    /// Returns the JID string
    String JidStr();
    
    /// Sets the JID string
    boolean SetJidStr(String value);
    
    /// Returns the jid node as string
    String Node();
    
    /// Sets the jid node as string
    boolean SetNode(String value);
    
    /// Returns the jid domain as string
    String Domain();
    
    /// Sets the jid domain as string
    boolean SetDomain(String value);
    
    /// Returns the jid resource as string
    String Resource();
    
    /// Sets the jid resource as string
    boolean SetResource(String value);
    
    /// Returns if the JID is empty
    boolean IsEmpty();
    
    /// Returns if the JID is a valid one
    boolean IsValid();
    
    /// Returns if the referenced JID is a bare one (without resource)
    boolean IsBare();
    
    /// Returns a new JID in the shape of a string, with no resource (bare JID)
    String BareJidStr();
    
    /// Release the resources
    void Release();
}
