package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Geolocation
//////////////////////////////////////////////////////////////
public interface IGeoLocation {

    /// Returns the geolocation message identifier
    String Id();

    /// Sets the geolocation message identifier
    boolean SetId(String id);

    /// Returns the geolocation conversation ID
    IJid ConversationID();

    /// Sets the geolocation conversation ID
    boolean SetConversationID(IJid conversationID);

    /// Returns the geolocation authorID
    IJid AuthorID();

    /// Returns the geolocation timestamp
    IDateTime Timestamp();

    /// Returns the latitude
    double Latitude();

    /// Sets the latitude
    boolean SetLatitude(double value);

    /// Returns the longitude
    double Longitude();

    /// Sets the longitude
    boolean SetLongitude(double value);

    /// Release the resources
    void Release();
}
