/*
 * Shows an update prompt built from the AppUpdateObj list passed in the launching intent. A
 * mandatory update hides the skip control and ignores the back button, so the screen can only be
 * left through the store link. Tapping update opens the app's store listing and logs an analytics
 * event.
 */
package com.zalvino.nobelapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BuildEnvironment;
import com.zalvino.nobelapp.pojos.AppUpdateObj;
import com.zalvino.nobelapp.pojos.views.settings.AppUpdateModel;

import java.util.ArrayList;

public class AppUpdateActivity extends AppCompatActivity implements View.OnClickListener {
	
	/**
	 * Stays false unless the update item marks the update as mandatory.
	 */
	private boolean mandatory;
	private AppUpdateModel model;
	
	public AppUpdateActivity() {
		this.mandatory = false;
	}
	
	public static Intent createIntent(ArrayList<AppUpdateObj> params) {
		Intent intent = new Intent(NobelAppApplication.getInstance(), AppUpdateActivity.class);
		// Stored under "KEY_PARAMS", the same key restoreModel reads back.
		intent.putExtra("KEY_PARAMS", params);
		return intent;
	}
	
	private void openPlayStore() {
		String packageName = NobelAppApplication.getInstance().getPackageName();
		// Outside release builds, the store link uses the fixed package name instead of this
		// build's own package.
		if (!BuildEnvironment.isRelease("release")) {
			packageName = "com.zalvino.nobelapp";
		}
		String baseUrl = "market://details?id=";
		// Uses the market: scheme when the store app is present, and otherwise falls back to the
		// web URL.
		if (!AppUtils.isPlayStoreInstalled()) {
			baseUrl = "https://play.google.com/store/apps/details?id=";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl + packageName));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException ignore) {}
	}
	
	/**
	 * Returns whether a model was built. onCreate passes it the intent extras and does not use the
	 * return value.
	 */
	private boolean restoreModel(Bundle savedState) {
		if (savedState != null) {
			ArrayList<AppUpdateObj> params = savedState.getParcelableArrayList("KEY_PARAMS");
			model = new AppUpdateModel(params);
			return true;
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// For a mandatory update, back presses are swallowed and the activity stays open.
		if (!mandatory) {
			super.onBackPressed();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.app_update_dialog_btn:
				openPlayStore();
				// Tapping update leaves this screen open, so a mandatory prompt is still shown
				// when the user comes back.
				Analytics.getInstance().logEventByResources(R.string.ganalytics_update_screen, R.string.ganalytics_tap_update_app, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
				break;
			case R.id.app_update_dialog_skip:
				finish();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_update);
		restoreModel(getIntent().getExtras());
		ImageView skipView = (ImageView) findViewById(R.id.app_update_dialog_skip);
		ImageView imageView = (ImageView) findViewById(R.id.app_update_dialog_img);
		TextView titleView = (TextView) findViewById(R.id.app_update_dialog_title);
		TextView infoView = (TextView) findViewById(R.id.app_update_dialog_info);
		TextView btn = (TextView) findViewById(R.id.app_update_dialog_btn);

		AppUpdateObj update = model.getItem();
		// A null item keeps the layout's default texts and leaves mandatory as false.
		if (update != null) {
			titleView.setText(update.getTitle());
			infoView.setText(update.getBody());
			mandatory = update.isMandatory();
		}
		
		// The skip control is made visible and clickable only for optional updates.
		if (!mandatory) {
			skipView.setVisibility(View.VISIBLE);
			skipView.setOnClickListener(this);
		}
		btn.setOnClickListener(this);
		imageView.setImageResource(2131231450);
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_update_screen);
	}

}
