package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Low Level Time Information
//////////////////////////////////////////////////////////////
public interface IDateTime {

    /// Is the stored time represented in UTC (Universal Time Coordinated)?
    boolean IsUTC();

    /// Returns TRUE if the data is valid
    boolean IsValid();

    /// Sets internally both date and time
    void SetDate(int year, int month, int day, int hour, int minute, int second, int millisecond, boolean UTC);

    /// Sets the date and time by providing the unix timestamp (UTC based)
    void SetDate(long unixTimestamp, int milliunixTimestamp);

    /// Sets the date and time by providing the unix timestamp (UTC based) in milliseconds
    void SetUnixTimestampMSec(long unixTimestampMsec);

    /// Release the memory allocated for this object
    void Release();

    /// Converts the UTC time to local time
    boolean ToLocal();

    /// Converts the local time to UTC time
    boolean ToUTC();

    /// Returns the UTC representation
    IDateTime UTC();

    /// Returns the Local time representation
    IDateTime Local();

    /// Returns the time in milliseconds (UTC)
    long UnixTimestampMSec();

    /// Returns the time in seconds (UTC)
    long UnixTimestamp();

    /// Returns the year
    int Year();

    /// Returns the month of the year starting at index 1 (Jan = 1, Feb = 2...)
    int Month();

    /// Returns the day within the month starting at index 1
    int Day();

    /// Returns the hours
    int Hour();

    /// Returns the minutes
    int Minute();

    /// Returns the seconds
    int Second();

    /// Returns the milliseconds (0 - 999)
    int Millisecond();

    
    
}
