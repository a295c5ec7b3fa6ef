package com.velvevel.talk.api;

//////////////////////////////////////////////////////////////
/// Archiver used generate encrypted .zip files
//////////////////////////////////////////////////////////////
public interface IArchiver {

    /// Add an unencrypted file to the archive
    boolean AddRawFile(String fullFilePath, String destinationDirectory, String fileName);

    /// Add an encrypted file to the archive, by providing the encryption password
    boolean AddEncryptedFile(String fullFilePath, String password, String fileName);

    /// Release the memory allocated for this object
    void Release();

}
