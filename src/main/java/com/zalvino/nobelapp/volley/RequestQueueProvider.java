/*
 * Lazily builds the one shared Volley request queue: an HTTP stack chosen by API level, a disk
 * cache under the app's cache directory, an AppNetwork and 12 network threads. From API 21 on the
 * default stack is used; earlier versions get a TlsStack whose socket factory is built from two
 * bundled BKS key stores. The queue is started as soon as it is created and is kept in a static
 * field from then on.
 */
package com.zalvino.nobelapp.volley;

import android.os.Build;
import android.util.Log;

import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLSocketFactory;

public class RequestQueueProvider {

    private static com.android.volley.RequestQueue requestQueue;

    private static com.android.volley.RequestQueue createRequestQueue() {
        HurlStack stack;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // A HurlStack with a null URL rewriter uses the platform's default socket factory.
                stack = new HurlStack(null);
            } else {
                // Older versions use a socket factory built from the bundled key stores
                SSLSocketFactory sslSocketFactory = null;
                try {
                    sslSocketFactory = createTlsSocketFactory();
                } catch (CertificateException | KeyStoreException | IOException e) {
                    // If a key store cannot be loaded, the factory stays null and is handed to
                    // TlsStack as null.
                    e.printStackTrace();
                }
                stack = new TlsStack(null, sslSocketFactory);
            }
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            // When the TLS stack cannot be set up, a plain HurlStack is used so that requests can
            // still be sent.
            e.printStackTrace();
            Log.e("Volley", "Could not create new stack for TLS v1.2");
            stack = new HurlStack();
        }

        File cacheDir = new File(NobelAppApplication.getInstance().getCacheDir(), "com/zalvino/nobelapp/activities/volley");
        AppNetwork network = new AppNetwork(stack);
        // 12 network dispatcher threads instead of Volley's default of 4.
        com.android.volley.RequestQueue requestQueue = new com.android.volley.RequestQueue(new DiskBasedCache(cacheDir), network, 12);
        // Started here so that requests added by any caller are dispatched right away.
        requestQueue.start();
        return requestQueue;
    }

    /**
     * Loads two key stores from raw resources, using separate resource variants below API 17. Each
     * stream is closed on both success and failure, and any load error is rethrown to the caller.
     */
    private static SSLSocketFactory createTlsSocketFactory() throws IOException, KeyStoreException, KeyManagementException, NoSuchAlgorithmException, CertificateException {
        int firstRes;
        int secondRes;
        if (Build.VERSION.SDK_INT >= 17) {
            firstRes = R.raw.digicert_g2;
            secondRes = R.raw.nobelone;
        } else {
            firstRes = R.raw.digicert_g2_bks1;
            secondRes = R.raw.nobelone_bks_v1;
        }

        InputStream keyStoreStream = NobelAppApplication.getInstance().getResources().openRawResource(firstRes);
        KeyStore digicertKeyStore;
        try {
            digicertKeyStore = KeyStore.getInstance("BKS");
            digicertKeyStore.load(keyStoreStream, "<TRUST_KEYSTORE_PASSWORD>".toCharArray());
        } catch (Throwable e) {
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (Throwable ignored) {
                }
            }
            throw e;
        }
        if (keyStoreStream != null) {
            keyStoreStream.close();
        }

        keyStoreStream = NobelAppApplication.getInstance().getResources().openRawResource(secondRes);
        KeyStore nobelOneKeyKeystore;
        try {
            nobelOneKeyKeystore = KeyStore.getInstance("BKS");
            nobelOneKeyKeystore.load(keyStoreStream, "<CLIENT_KEYSTORE_PASSWORD>".toCharArray());
        } catch (Throwable e) {
            if (keyStoreStream != null) {
                try {
                    keyStoreStream.close();
                } catch (Throwable ignored) {
                }
            }
            throw e;
        }
        if (keyStoreStream != null) {
            keyStoreStream.close();
        }

        return new KeyStoreSocketFactory(digicertKeyStore, nobelOneKeyKeystore);
    }

    public static com.android.volley.RequestQueue getRequestQueue() {
        // Double-checked on the RequestQueue class so that concurrent first callers create only
        // one queue.
        if (requestQueue == null) {
            synchronized (com.android.volley.RequestQueue.class) {
                if (requestQueue == null) {
                    requestQueue = createRequestQueue();
                }
            }
        }

        return requestQueue;
    }

}
