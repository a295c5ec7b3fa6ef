/*
 * Hosts a purchase or top-up flow in a WebView and watches each finished page's URL to detect a
 * completed order. On a completed-order page it hides the close button, records that an order was
 * made and schedules notifications. The first link navigation after that restarts the main screen
 * once, and Back instead may open UserRatingActivity when stored usage thresholds are met. Web
 * data is cleared before every load, and URLs mentioning "token" wait for a fresh login.
 */
package com.zalvino.nobelapp.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.NotificationScheduler;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.HashMap;

public class WebViewActivityBuyFlow extends AppCompatActivity {
    
    private WebView webView;
    private ProgressBar progressBar;
    private View loadingOverlay;
    private ImageView closeButton;
    private Activity activity = this;
    /**
     * Recomputed from the URL on every finished page, so moving on from a completion page sets it
     * back to false.
     */
    private boolean orderComplete = false;
    /**
     * Ensures the restart after a completed order runs only on the first navigation, not on each
     * later one.
     */
    private boolean firstRedirect = true;
    
    /**
     * Drops history, form data and cache, and turns caching off for later loads, so the flow
     * starts without pages left from an earlier session.
     */
    private void clearWebData(WebSettings webSettings) {
        webView.clearHistory();
        webView.clearFormData();
        webView.clearCache(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }
    
    /**
     * No EXTRA_HEADER is added here, so activities started through this intent load without extra
     * headers.
     */
    public static Intent createIntent(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivityBuyFlow.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        return intent;
    }
    
    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * The URL is used as a format string, and its placeholder receives the token present after
     * login; the login response itself is not read.
     */
    private void loadFormattedUrl(String url, HashMap<String,String> headers, ApiResponse response){
        url = String.format(url, CredentialStore.getInstance().getToken());
        loadUrl(url, headers);
    }
    
    private void loadUrl(String url, HashMap<String, String> headers) {
        if (url == null) {
            DebugLog.log("loadUrl null");
            return;
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loadingOverlay.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                // The check is a substring match anywhere in the URL.
                orderComplete = url.contains("thankYou") || url.contains("exitTopup");
                if(orderComplete) {
                    closeButton.setVisibility(View.GONE);
                    PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_has_made_order", true);
                    NotificationScheduler.getInstance().scheduleAllNotifications();
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the progress bar needs hiding here, because onCreate already hid the
                // overlay.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The restart happens on the first navigation after a completed order, but
                // returning false still lets the WebView start that load.
                if(orderComplete && firstRedirect) {
                    firstRedirect = false;
                    UserRatingActivity.restartToMain(activity);
                }
                return false;
            }
        });
        
        if (headers != null) {
            webView.loadUrl(url, headers);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Opens the rating flow only after a completed order, when the long-first-call flag is set,
     * the rating counter is below 2 and the app has been opened at least 10 times. For example,
     * counter 1, flag true and 12 opens gives the prompt, while counter 2 does not.
     */
    private void showRatingIfEligible(){
        if(orderComplete) {
            boolean hasMadeFirstCall = PrefsUtil.getBooleanPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_first_call_with_more_than_6_min", false);
            int timesRated = PrefsUtil.getIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_rated_the_app", 0);
            int timesOpenedApp = PrefsUtil.getIntPref(NobelAppApplication.getInstance(), "com.zalvino.nobelapp.pref_all_time_app_open", 0);
            if (timesRated < 2 && hasMadeFirstCall && timesOpenedApp >= 10) {
                startActivity(new Intent(activity, UserRatingActivity.class));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After a completed order, Back may offer rating and reports RESULT_OK. Otherwise it first
        // steps back through web history, and it reports RESULT_CANCELED either way.
        if(orderComplete) {
            showRatingIfEligible();
            setResult(RESULT_OK);
            super.onBackPressed();
        } else if(webView.canGoBack()) {
            setResult(RESULT_CANCELED);
            webView.goBack();
        } else {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_buy_flow);
        webView = (WebView) findViewById(R.id.call_history_webview);
        TextView titleTextView = (TextView)findViewById(R.id.topbar_title_textview);
        closeButton = (ImageView)findViewById(R.id.close_btn);
        progressBar = (ProgressBar) findViewById(R.id.call_history_progressBar);
        loadingOverlay = findViewById(R.id.opac);
        // The overlay is hidden from the start, so only the progress bar shows loading in this
        // screen.
        loadingOverlay.setVisibility(View.GONE);
        WebSettings settings = webView.getSettings();
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        closeButton.setOnClickListener(view -> onCloseClicked(view));
        Bundle parameter = getIntent().getExtras();
        // The close button is wired before this check, so it still works when no extras were
        // passed.
        if (parameter == null) return;

        titleTextView.setText(parameter.getString("EXTRA_TITLE"));
        String url = parameter.getString("EXTRA_URL");
        HashMap<String,String> headers = (HashMap<String, String>) parameter.getSerializable("EXTRA_HEADER");

        // Clearing happens before either load path below, so cleared state applies to the first
        // page too.
        clearWebData(settings);
        // A URL that carries a token is loaded only after a fresh login, with the current token filled in.
        if(!AppUtils.isBlank(url) && url.contains("token")) {
            SessionManager.getInstance().loginWithSavedCredentials(this,
                    response -> loadFormattedUrl(url, headers, response),
                    new ApiErrorHandler(this){
                        @Override
                        public void onErrorHandled(ApiErrorHandler.ApiError apiError, boolean shouldShowSnackBar) {
                            // On login failure only the progress bar is hidden and no page is
                            // loaded.
                            progressBar.setVisibility(View.GONE);
                        }});
        } else {
            // A blank or tokenless URL is loaded directly; a null URL makes loadUrl return without
            // loading.
            loadUrl(url, headers);
        }
    }
}
