/*
 * Captures a snapshot of one native connection's statistics. The constructor reads every property
 * once through IConnectionInfoNative from the given pointer and stores it in final fields. Every
 * getter then returns the stored copy without touching native code again. The pointer is not kept,
 * so the values never update, and a newer reading needs a new instance. The fields cover
 * connection flags, byte counters and rates, round-trip time, and the local and remote candidate
 * descriptions.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IConnectionInfo;
import com.velvevel.talk.api.jni.IConnectionInfoNative;

public class ConnectionInfoImpl implements IConnectionInfo
{

    /**
     * Flags read once from native code; they describe the connection only as it was at
     * construction.
     */
    private final boolean writable_;
    private final boolean readable_;
    private final boolean timeout_;
    private final boolean new_connection_;

    private final String key_;

    /**
     * Cumulative byte counts and per-second rates as native code reported them at construction.
     */
    private final long total_bytes_sent_;
    private final long total_bytes_recv_;
    private final long sent_per_sec_;
    private final long recv_per_sec_;

    /**
     * Round-trip time copied as a long, in whatever unit GetRTT returns.
     */
    private final long rtt_;

    /**
     * Local candidate details: candidate holds the full string form from
     * GetLocalCandidateToString, and the other fields hold its separate parts.
     */
    private final String local_candidate_;
    private final String local_address_;
    private final String local_type_;
    private final String local_protocol_;
    private final String local_network_;

    private final String remote_candidate_;
    private final String remote_address_;
    private final String remote_type_;
    private final String remote_protocol_;
    private final String remote_network_;

    /**
     * The pointer is used only inside this constructor and is not stored, so it must be valid only
     * for the duration of this call; no zero check is made here.
     */
    public ConnectionInfoImpl(long ptr)
    {
        key_ = IConnectionInfoNative.GetKey(ptr);
        // best_connection_ is declared at the end of the class, but as a final field it must still
        // be assigned here like the rest.
        best_connection_ = IConnectionInfoNative.IsBestConnection(ptr);
        writable_ = IConnectionInfoNative.IsWritable(ptr);
        readable_ = IConnectionInfoNative.IsReadable(ptr);
        timeout_ = IConnectionInfoNative.IsTimeout(ptr);
        new_connection_ = IConnectionInfoNative.IsNewConnection(ptr);

        total_bytes_sent_ = IConnectionInfoNative.GetTotalBytesSent(ptr);
        total_bytes_recv_ = IConnectionInfoNative.GetTotalBytesRecv(ptr);

        sent_per_sec_ = IConnectionInfoNative.GetSentBytesPerSecond(ptr);
        recv_per_sec_ = IConnectionInfoNative.GetRecvBytesPerSecond(ptr);

        rtt_ = IConnectionInfoNative.GetRTT(ptr);

        local_candidate_ = IConnectionInfoNative.GetLocalCandidateToString(ptr);
        local_address_ = IConnectionInfoNative.GetLocalCandidateAddress(ptr);
        local_type_ = IConnectionInfoNative.GetLocalCandidateType(ptr);
        local_network_ = IConnectionInfoNative.GetLocalCandidateNetworkName(ptr);
        local_protocol_ = IConnectionInfoNative.GetLocalCandidateProtocol(ptr);

        // Remote candidate details, read the same way as the local ones above.
        remote_candidate_ = IConnectionInfoNative.GetRemoteCandidateToString(ptr);
        remote_address_ = IConnectionInfoNative.GetRemoteCandidateAddress(ptr);
        remote_type_ = IConnectionInfoNative.GetRemoteCandidateType(ptr);
        remote_network_ = IConnectionInfoNative.GetRemoteCandidateNetworkName(ptr);
        remote_protocol_ = IConnectionInfoNative.GetRemoteCandidateProtocol(ptr);
    }

    @Override
    public String GetKey()
    {
        return key_;
    }

    @Override
    public String GetLocalCandidateAddress()
    {
        return local_address_;
    }

    @Override
    public String GetLocalCandidateNetworkName()
    {
        return local_network_;
    }

    @Override
    public String GetLocalCandidateProtocol()
    {
        return local_protocol_;
    }

    @Override
    public String GetLocalCandidateToString()
    {
        return local_candidate_;
    }

    @Override
    public String GetLocalCandidateType()
    {
        return local_type_;
    }

    @Override
    public long GetRTT()
    {
        return rtt_;
    }

    @Override
    public long GetRecvBytesPerSecond()
    {
        return recv_per_sec_;
    }

    @Override
    public String GetRemoteCandidateAddress()
    {
        return remote_address_;
    }

    @Override
    public String GetRemoteCandidateNetworkName()
    {
        return remote_network_;
    }

    @Override
    public String GetRemoteCandidateProtocol()
    {
        return remote_protocol_;
    }

    @Override
    public String GetRemoteCandidateToString()
    {
        return remote_candidate_;
    }

    @Override
    public String GetRemoteCandidateType()
    {
        return remote_type_;
    }

    @Override
    public long GetSentBytesPerSecond()
    {
        return sent_per_sec_;
    }

    @Override
    public long GetTotalBytesRecv()
    {
        return total_bytes_recv_;
    }

    @Override
    public long GetTotalBytesSent()
    {
        return total_bytes_sent_;
    }

    @Override
    public boolean IsBestConnection()
    {
        return best_connection_;
    }

    @Override
    public boolean IsNewConnection()
    {
        return new_connection_;
    }

    @Override
    public boolean IsReadable()
    {
        return readable_;
    }

    @Override
    public boolean IsTimeout()
    {
        return timeout_;
    }

    @Override
    public boolean IsWritable()
    {
        return writable_;
    }

    /**
     * Final like the other fields, and assigned second in the constructor.
     */
    private final boolean best_connection_;
}
