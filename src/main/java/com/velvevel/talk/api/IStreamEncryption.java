/*
 * Declares a cipher over byte arrays and files; Init is the only method taking the key, IV, method
 * and decryption flag.
 */
package com.velvevel.talk.api;

import com.velvevel.talk.api.datatypes.ENCRYPTION_METHOD_TYPE;

public interface IStreamEncryption {
    boolean Init(String stream_key, String stream_iv, ENCRYPTION_METHOD_TYPE methodType, boolean decryption);
    byte[] Process(byte[] data);
    /**
     * Takes no input and returns bytes, unlike Process.
     */
    byte[] ProcessFinal();
    boolean ProcessFile(String in_filename, String out_filename);
    void Release();
}
