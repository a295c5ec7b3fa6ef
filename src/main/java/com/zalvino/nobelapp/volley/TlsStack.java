/*
 * Wraps an SSLSocketFactory so that every socket it creates also has TLSv1.1 and TLSv1.2 enabled
 * when the socket supports them, and gives that wrapper to HurlStack. When no factory is given,
 * the constructor falls back to HttpsURLConnection's default one. Each createSocket variant
 * delegates and then passes the new socket through enableTls, so protocols are widened however the
 * connection is opened. Cipher-suite queries are forwarded unchanged.
 */
package com.zalvino.nobelapp.volley;

import com.android.volley.toolbox.HurlStack;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * HurlStack for Android versions before 5.0, where TLS 1.1/1.2 exist but are not enabled by
 * default: every socket of the given factory (or the default one) gets them switched on.
 */
public class TlsStack extends HurlStack {

    /**
     * The urlRewriter goes to HurlStack as is; a null factory selects the platform default.
     */
    public TlsStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, new TlsSocketFactory(sslSocketFactory != null
                ? sslSocketFactory : HttpsURLConnection.getDefaultSSLSocketFactory()));
    }

    private static class TlsSocketFactory extends SSLSocketFactory {
        private final SSLSocketFactory delegate;

        TlsSocketFactory(SSLSocketFactory delegate) {
            this.delegate = delegate;
        }

        /**
         * Sockets that are not SSLSocket are returned untouched.
         */
        private Socket enableTls(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                // Protocols are only added, never removed: e.g. supported [SSLv3, TLSv1, TLSv1.1,
                // TLSv1.2] with enabled [SSLv3, TLSv1] becomes [SSLv3, TLSv1, TLSv1.1, TLSv1.2],
                // so older versions stay allowed.
                List<String> supported = Arrays.asList(sslSocket.getSupportedProtocols());
                List<String> enabled = new ArrayList<>(Arrays.asList(sslSocket.getEnabledProtocols()));
                for (String protocol : new String[]{"TLSv1.1", "TLSv1.2"}) {
                    // The supported check keeps setEnabledProtocols from rejecting a name the
                    // socket does not know; the enabled check avoids listing a protocol twice.
                    if (supported.contains(protocol) && !enabled.contains(protocol)) {
                        enabled.add(protocol);
                    }
                }
                // Written back even when nothing was added, which leaves the list as it was.
                sslSocket.setEnabledProtocols(enabled.toArray(new String[0]));
            }
            return socket;
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            // Every createSocket variant routes its result through enableTls in the same way.
            return enableTls(delegate.createSocket(s, host, port, autoClose));
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
            return enableTls(delegate.createSocket(host, port, localHost, localPort));
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            return enableTls(delegate.createSocket(host, port));
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
            return enableTls(delegate.createSocket(address, port, localAddress, localPort));
        }
    }
}
