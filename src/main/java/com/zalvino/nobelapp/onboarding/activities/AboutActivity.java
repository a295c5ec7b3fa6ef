package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.views.TitleView;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

/**
 * Loads a WebView and displays the provided URL.
 */
public class AboutActivity extends AppCompatActivity {
	/**
	 * Keys for the intent extras written by createIntent and read back in onCreate.
	 */
	private final static String EXTRA_URL = "EXTRA_URL";
	private static final String EXTRA_TITLE = "EXTRA_TITLE";
	private static final String EXTRA_ENABLE_JS = "EXTRA_ENABLE_JS";

	/**
	 * Creates an instance of the activity to be launched.
	 */
	public static Intent createIntent(Context context, String url, String title, boolean isJsEnabled) {
		Intent intent = new Intent(context, AboutActivity.class);
		intent.putExtra(EXTRA_URL, url);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_ENABLE_JS, isJsEnabled);
		return intent;
	}

	/**
	 * Loads the web page from the URL read from the intent.
	 */
	private void loadWebPage() {
		WebView webView = findViewById(R.id.about_webview);
		final String url = getIntent().getStringExtra(EXTRA_URL);
		// JavaScript stays enabled when the intent carries no EXTRA_ENABLE_JS flag.
		boolean enableJs = getIntent().getBooleanExtra(EXTRA_ENABLE_JS, true);
		webView.getSettings().setJavaScriptEnabled(enableJs);

		// The URL is loaded directly on API 21 and up, and on older releases for any URL not
		// starting with "https". Only https on pre-21 goes through the fetch below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || !url.startsWith("https")) {
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Load errors are only logged; nothing is shown to the user.
					DebugLog.log("onReceivedError description: " + description + ", errorCode: " + errorCode + ", failingUrl:" + failingUrl);
				}
			});
			webView.loadUrl(url);
		} else {
			// For Android SDK < 21 and https, the page content is fetched and loaded as data
			ApiRequests.getInstance().fetchUserProfile(this, url, (ApiResponse response) -> {
				// The response data is a Pair of page body and encoding, passed as loadData's data
				// and encoding arguments.
				Pair pair = (Pair) response.getData();
				webView.loadData((String) pair.first, "text/html", (String) pair.second);
				},
				new ApiErrorHandler(this) {
					// Nothing is done on failure here, so the WebView stays empty.
					@Override
					public void onErrorHandled(ApiError error, boolean handled) {
					}
				});
		}
	}

	/**
	 * Sets the screen title based on the {@link #EXTRA_TITLE}, and adds the on click action for back.
	 */
	private void setupTitle(){
		String title = getIntent().getStringExtra(EXTRA_TITLE);
		TitleView titleView = findViewById(R.id.about_title);
		titleView.setTitle(title);
		// Clicking the title view finishes the activity.
		titleView.setOnClickListener(this::finish);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		loadWebPage();
		setupTitle();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending Volley requests tagged with this activity, so a late page fetch does not
		// load into a destroyed WebView.
		RequestQueueProvider.getRequestQueue().cancelAll(this);
	}
}
