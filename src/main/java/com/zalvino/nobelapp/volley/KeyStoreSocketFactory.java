/*
 * Builds one TLS SSLContext from a trust store and a client key store, then passes every socket
 * and cipher-suite call straight to that context's socket factory. The trust managers come from
 * the trust store and the key managers from the client store, both using the platform's default
 * algorithms.
 */
package com.zalvino.nobelapp.volley;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * TLS socket factory built from the bundled key stores: the servers are trusted by the
 * certificates of the trust store, and the client store's key (if any) identifies the app.
 */
public class KeyStoreSocketFactory extends SSLSocketFactory {

    /**
     * Factory of the context built in the constructor; every override below forwards to it
     * unchanged.
     */
    private final SSLSocketFactory delegate;

    public KeyStoreSocketFactory(KeyStore trustStore, KeyStore clientStore)
            throws KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The certificates in trustStore decide which server certificate chains the handshake
        // accepts.
        trustManagers.init(trustStore);

        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        try {
            // Keys are read with an empty password, so any private key in the client store must be
            // stored without one, or init throws UnrecoverableKeyException.
            keyManagers.init(clientStore, new char[0]);
        } catch (UnrecoverableKeyException e) {
            // Wrapped so callers only have to handle the KeyStoreException the constructor
            // declares.
            throw new KeyStoreException(e);
        }

        SSLContext context = SSLContext.getInstance("TLS");
        // A null SecureRandom lets the context use its default source of randomness.
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        delegate = context.getSocketFactory();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over an already connected socket; with autoClose the underlying socket is closed
     * together with the TLS one.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
