/*
 * Loads an external web page in a WebView from the PARAM_TRUEVO_DATA argument and hands control
 * back to the flow when navigation reaches a redirect url. onCreateView sets up the WebView and
 * its client, then onActivityCreated starts the load with POST or GET. As each page starts, the
 * client reads a redirectUrl query parameter and keeps it. When a later url, once decoded, equals
 * that value, handleRedirectUrl asks the host to restore state from the fragment's arguments. A
 * progress bar and an overlay are shown from page start until finish or error.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.TruevoData;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class TruevoWebFragment extends FinancialBaseFragment{
    private WebView webView;
    private ProgressBar progressBar;
    private View loadingOverlay;
    /**
     * Redirect target taken from the latest non-empty redirectUrl query parameter; it is null
     * until one appears, and while it is null no url matches it.
     */
    private String redirectUrl;


    public static TruevoWebFragment newInstance(Bundle args){
        TruevoWebFragment fragment = new TruevoWebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private WebViewClient webViewClient = new WebViewClient(){
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Both loading views are hidden on finish and on error, so they show only while a page
            // loads.
            loadingOverlay.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for the redirect url stops the WebView from loading it, because the
            // flow is restored instead; any other url loads normally.
            return handleRedirectUrl(url);
        }
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadingOverlay.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Only below Lollipop, error code -11 (WebViewClient's ERROR_FAILED_SSL_HANDSHAKE)
            // shows a dialog that finishes the activity; other errors only clear the loading
            // views.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (errorCode == -11){
                    SimpleDialog.Builder builder = new SimpleDialog.Builder();
                    builder.setFinishActivity(true);
                    builder.setTitleRes(R.string.incompatible_device);
                    builder.setMessageRes(R.string.webview_certificate_error);
                    builder.setPositiveButtonRes(R.string.gen_ok);
                    builder.show(TruevoWebFragment.this);
                }
            }
        }
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
            loadingOverlay.setVisibility(View.VISIBLE);
            // The redirect check runs before capture, so a url is compared with a value taken from
            // earlier pages, not with its own parameter.
            if (handleRedirectUrl(url))
                return;
            String redirectUrl = Uri.parse(url).getQueryParameter("redirectUrl");
            // An empty or absent parameter keeps the previous value.
            if (!TextUtils.isEmpty(redirectUrl)){
                TruevoWebFragment.this.redirectUrl = redirectUrl;
            }
        }
    };

    /**
     * Restores the flow state when the decoded url equals the captured redirect url.
     * @param url the url being loaded
     * @return true if the url was the redirect url and has been handled
     */
    private boolean handleRedirectUrl(String url){
        try {
            // The url is decoded as UTF-8 before the exact comparison; a malformed escape throws
            // IllegalArgumentException, which is logged and treated as no match.
            if (URLDecoder.decode(url,"utf-8").equals(redirectUrl)){
                getFlowCallback().restoreState(getArguments());
                return true;
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments or the PARAM_TRUEVO_DATA parcel, the WebView stays blank.
        if (getArguments() == null)
            return;
        TruevoData truevoData = getArguments().getParcelable("PARAM_TRUEVO_DATA");
        if (truevoData == null)
            return;
        // For POST, getPostData is sent to getUrl; otherwise the url with its parameters is loaded
        // as a GET.
        if (truevoData.isMethodPost())
            webView.postUrl(truevoData.getUrl(),truevoData.getPostData());
        else
            webView.loadUrl(truevoData.getUrlWithParams());
    }

    @Override
    protected int getScreenId() {
        return 10000020;
    }

    @Override
    protected Bundle createStartArguments() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The client is attached here, before onActivityCreated starts the load, so the first page
        // already goes through the redirect and loading handling.
        View view = inflater.inflate(R.layout.activity_call_history_webview, container, false);
        webView = view.findViewById(R.id.call_history_webview);
        progressBar = view.findViewById(R.id.call_history_progressBar);
        loadingOverlay = view.findViewById(R.id.opac);
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(webViewClient);
        return view;
    }
}
