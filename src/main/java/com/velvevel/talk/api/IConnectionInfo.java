package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Connection Information for a certain call
//////////////////////////////////////////////////////////////
public interface IConnectionInfo {

    /// Returns the unique identifier of the connection
    String GetKey();

    /// Returns the reference and settings to the local candidate
    String GetLocalCandidateToString();

    /// Returns the type of the local candidate
    String GetLocalCandidateType();

    /// Returns the IP address and port to the local candidate
    String GetLocalCandidateAddress();

    /// Returns the network name linked to local candidate
    String GetLocalCandidateNetworkName();

    /// Returns the protocol used by the local candidate
    String GetLocalCandidateProtocol();

    /// Returns the reference and settings to the remote candidate
    String GetRemoteCandidateToString();

    /// Returns the type of the remote candidate
    String GetRemoteCandidateType();

    /// Returns the IP address and port to the remote candidate
    String GetRemoteCandidateAddress();

    /// Returns the network name linked to remote candidate
    String GetRemoteCandidateNetworkName();

    /// Returns the protocol used by the remote candidate
    String GetRemoteCandidateProtocol();

    /// Return true if the connection is readable
    boolean IsReadable();

    /// Return true if the connection is writable
    boolean IsWritable();

    /// Return true if the connection is timed out
    boolean IsTimeout();

    /// Return true if the connection is new
    boolean IsNewConnection();

    /// Return true if the connection is the best connection currently available
    boolean IsBestConnection();

    /// Returns the number of bytes sent per second
    long GetSentBytesPerSecond();

    /// Returns the number of bytes received per second
    long GetRecvBytesPerSecond();

    /// Returns the rtt (round trip time) for StUN pings
    long GetRTT();

    /// Returns the total bytes sent
    long GetTotalBytesSent();

    /// Returns the total bytes received
    long GetTotalBytesRecv();
}
