/*
 * Static JNI getters describing one native connection, all read by handle, with no setters. They
 * give candidate details for the local and remote ends, traffic counters and rates, round-trip
 * time, and boolean state flags.
 */
package com.velvevel.talk.api.jni;

public class IConnectionInfoNative {

    private IConnectionInfoNative() {
    }

    public static native String GetKey(long nativeObject);

    /**
     * The five local-candidate getters match the five remote-candidate getters below, field for
     * field.
     */
    public static native String GetLocalCandidateAddress(long nativeObject);
    public static native String GetLocalCandidateNetworkName(long nativeObject);
    public static native String GetLocalCandidateProtocol(long nativeObject);
    public static native String GetLocalCandidateToString(long nativeObject);
    public static native String GetLocalCandidateType(long nativeObject);

    /**
     * Traffic and timing figures come back as longs.
     */
    public static native long GetRTT(long nativeObject);
    public static native long GetRecvBytesPerSecond(long nativeObject);

    public static native String GetRemoteCandidateAddress(long nativeObject);
    public static native String GetRemoteCandidateNetworkName(long nativeObject);
    public static native String GetRemoteCandidateProtocol(long nativeObject);
    public static native String GetRemoteCandidateToString(long nativeObject);
    public static native String GetRemoteCandidateType(long nativeObject);

    public static native long GetSentBytesPerSecond(long nativeObject);
    public static native long GetTotalBytesRecv(long nativeObject);
    public static native long GetTotalBytesSent(long nativeObject);

    /**
     * Each flag is fetched by its own native call, so a set of flags is read at slightly different
     * moments.
     */
    public static native boolean IsBestConnection(long nativeObject);
    public static native boolean IsNewConnection(long nativeObject);
    public static native boolean IsReadable(long nativeObject);
    public static native boolean IsTimeout(long nativeObject);
    public static native boolean IsWritable(long nativeObject);
}
