/*
 * Shows a URL passed in the intent extras in a full-screen WebView, with a progress bar and an
 * overlay that hide when loading finishes or fails. onCreate binds the views from a layout shared
 * with the call history screen, enables DOM storage, and passes the URL and an optional header map
 * to loadUrl. loadUrl configures the WebView and its client callbacks, then starts the load.
 */
package com.zalvino.nobelapp.activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.DebugLog;

import java.util.HashMap;

public class WebViewActivity extends AppCompatActivity {
    
    private WebView webView;
    private ProgressBar progressBar;
    private View loadingOverlay;
    
    /**
     * A null URL is logged and the method returns, leaving both loading indicators visible because
     * no client callback will fire.
     */
    private void loadUrl(String url, HashMap<String, String> headers) {
        if (url == null) {
            DebugLog.log("loadUrl null");
            return;
        }
        
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                DebugLog.log("Finished loading URL: " + url);
                loadingOverlay.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                DebugLog.log("onReceivedError description: " + description + ", errorCode: " + errorCode + ", failingUrl:" + failingUrl);
                loadingOverlay.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                DebugLog.log("Processing webView url click...");
                // Returning false lets this WebView load tapped links itself instead of passing
                // them to another app.
                return false;
            }
        });
        
        DebugLog.log("url: _" + url + "_");
        // Headers come from a Serializable extra cast to HashMap; a missing extra gives null and a
        // plain load.
        if (headers != null) {
            DebugLog.log("loading /w headers");
            webView.loadUrl(url, headers);
        } else {
            DebugLog.log("loading /wo headers");
            webView.loadUrl(url);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history_webview); //Lets reuse the view
        webView = (WebView) findViewById(R.id.call_history_webview);
        progressBar = (ProgressBar) findViewById(R.id.call_history_progressBar);
        loadingOverlay = findViewById(R.id.opac);
        Bundle parameter = getIntent().getExtras();
        // Without extras nothing is loaded, and the loading indicators stay on screen.
        if (parameter == null) {
            return;
        }
        
        webView.getSettings().setDomStorageEnabled(true);
        loadUrl(parameter.getString("EXTRA_URL"), (HashMap<String, String>) parameter.getSerializable("EXTRA_HEADER"));
        
    }
}
