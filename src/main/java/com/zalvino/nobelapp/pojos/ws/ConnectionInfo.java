package com.zalvino.nobelapp.pojos.ws;

import com.velvevel.talk.api.IConnectionInfo;

/**
 * This class holds a snapshot of a call session's connection info.
 */
public class ConnectionInfo {
    /**
     * Local and remote candidate fields form matching pairs, both read from the same connection
     * info.
     */
    private String localCandidateAddress;

    /**
     * Reads each getter once at construction. The snapshot does not follow later changes to the
     * source connection info.
     */
    public ConnectionInfo(IConnectionInfo connectionInfo){
        this.localCandidateAddress = connectionInfo.GetLocalCandidateAddress();
        this.localCandidateNetworkName = connectionInfo.GetLocalCandidateNetworkName();
        this.localCandidateProtocol = connectionInfo.GetLocalCandidateProtocol();
        this.localCandidateToString = connectionInfo.GetLocalCandidateToString();
        this.localCandidateType = connectionInfo.GetLocalCandidateType();
        this.remoteCandidateAddress = connectionInfo.GetRemoteCandidateAddress();
        this.remoteCandidateNetworkName = connectionInfo.GetRemoteCandidateNetworkName();
        this.remoteCandidateProtocol = connectionInfo.GetRemoteCandidateProtocol();
        this.remoteCandidateToString = connectionInfo.GetRemoteCandidateToString();
        this.remoteCandidateType = connectionInfo.GetRemoteCandidateType();
        // The byte totals are taken at the moment of the snapshot. Two snapshots give traffic over
        // the interval, e.g. 5 000 then 8 000 received means 3 000 bytes in between.
        this.totalReceivedBytes = connectionInfo.GetTotalBytesRecv();
        this.totalSentBytes = connectionInfo.GetTotalBytesSent();
    }

    /**
     * Declaring these fields after the constructor has no effect; the constructor assigns all of
     * them.
     */
    private String localCandidateNetworkName;

    private String localCandidateProtocol;

    private String localCandidateToString;

    private String localCandidateType;

    private String remoteCandidateAddress;

    private String remoteCandidateNetworkName;

    private String remoteCandidateProtocol;

    private String remoteCandidateToString;

    private String remoteCandidateType;

    private long totalReceivedBytes;

    private long totalSentBytes;
    
    
    /**
     * Returns the local candidate address.
     */
    public String getLocalCandidateAddress() {
        return localCandidateAddress;
    }

    /**
     * Returns the local candidate network name
     */
    public String getLocalCandidateNetworkName() {
        return localCandidateNetworkName;
    }

    /**
     * Returns the local candidate protocol
     */
    public String getLocalCandidateProtocol() {
        return localCandidateProtocol;
    }

    /**
     * Returns the local candidate string.
     */
    public String getLocalCandidateToString() {
        return localCandidateToString;
    }

    /**
     * Returns the local candidate type
     */
    public String getLocalCandidateType() {
        return localCandidateType;
    }

    /**
     * Returns the remote candidate address.
     */
    public String getRemoteCandidateAddress() {
        return remoteCandidateAddress;
    }

    /**
     * Returns the remote candidate network name
     */
    public String getRemoteCandidateNetworkName() {
        return remoteCandidateNetworkName;
    }

    /**
     * Returns the remote candidate protocol
     */
    public String getRemoteCandidateProtocol() {
        return remoteCandidateProtocol;
    }

    /**
     * Returns the remote candidate string.
     */
    public String getRemoteCandidateToString() {
        return remoteCandidateToString;
    }

    /**
     * Returns the remote candidate type
     */
    public String getRemoteCandidateType() {
        return remoteCandidateType;
    }

    /**
     * Returns the total bytes received
     */
    public long getTotalReceivedBytes() {
        return totalReceivedBytes;
    }

    /**
     * Returns the total bytes sent
     */
    public long getTotalSentBytes() {
        return totalSentBytes;
    }
}
