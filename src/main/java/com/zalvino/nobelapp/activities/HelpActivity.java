/*
 * Builds the help menu screen: each row gets a title and a click action, and the top bar's back
 * icon finishes the activity. Rows open the tutorial list, the help page, two dialogs through
 * UiHelper, or the Facebook page through a URI chosen to fit the installed Facebook app. A version
 * line shows the app name with a fixed suffix. onActivityResult chains request codes: a cancelled
 * 24 shows a two-button dialog under request 64, and the result for 64 opens one of two QA menus.
 */
package com.zalvino.nobelapp.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.QAMenuCallingActivity;
import com.zalvino.nobelapp.activities.settings.QAMenuFinancialActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.SimpleDialog;

/**
 * Help screen with links to tutorials, FAQ, legal pages and the Facebook page.
 */
public class HelpActivity extends BaseActivity {

    // AUXILIARY METHODS
    private String getFacebookUrl() {
        // If the Facebook app is not installed, the mobile web URL is used. A versionCode at or
        // above 3002850 gives a facewebmodal link wrapping that web URL, and a lower one gives the
        // page URI. The 0 default is only left on the exception path, which returns first.
        PackageManager packageManager = activity.getPackageManager();
        int versionCode = 0;
        try {
            versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return "https://m.facebook.com/ExampleCallingApp";
        }
        if (versionCode >= 3002850) return "fb://facewebmodal/f?href=https://m.facebook.com/ExampleCallingApp";
        return "fb://page/ExampleCallingApp";
    }

    // COMPONENTS
    private void setupMenuItems() {
        // Each id must name a ViewGroup holding settings_help_item_title_textview, or
        // setupMenuItem throws NullPointerException.
        ViewGroup tutorialsMenuItemVG = setupMenuItem(R.id.dialog_settings_help_tutorial_item,
                R.string.settings_help_tutorials);
        tutorialsMenuItemVG.setOnClickListener(v -> onTutorialsClick(v));
        ViewGroup faqMenuItemVG = setupMenuItem(R.id.dialog_settings_help_faq_item, R.string.settings_help_faq);
        faqMenuItemVG.setOnClickListener(v -> onFaqClick(v));
        ViewGroup eulaMenuItemVG = setupMenuItem(R.id.dialog_settings_help_eula_item, R.string.settings_help_eula);
        eulaMenuItemVG.setOnClickListener(v -> onEulaClick(v));
        ViewGroup privacyMenuItemVG = setupMenuItem(R.id.dialog_settings_help_privacy_item, R.string.settings_help_privacy);
        privacyMenuItemVG.setOnClickListener(v -> onPrivacyClick(v));
        ViewGroup facebookMenuItemVG = setupMenuItem(R.id.dialog_settings_help_facebook_item, R.string.settings_help_facebook);
        facebookMenuItemVG.setOnClickListener(v -> onFacebookClick(v));
        String appName = getString(R.string.app_name);
        String version = appName + " 4.5.10";
        TextView appVersionMenuItemVG = findViewById(R.id.dialog_settings_help_version_item);
        appVersionMenuItemVG.setText(version);
    }

    private ViewGroup setupMenuItem(int resId, int resName) {
        ViewGroup menuItemVG = findViewById(resId);
        TextView titleTV = menuItemVG.findViewById(R.id.settings_help_item_title_textview);
        titleTV.setText(resName);
        return menuItemVG;
    }

    private void setupTopBar() {
        ViewGroup topBarVG = findViewById(R.id.dialog_settings_help_topbar_layout);
        TextView titleTV = topBarVG.findViewById(R.id.topbar_title_textview);
        titleTV.setText(R.string.settings_activity_help);
        View backIconV = topBarVG.findViewById(R.id.back_icon);
        backIconV.setOnClickListener(v -> onBackClick(v));
    }

    // LISTENERS
    private void onTutorialsClick(View v) { openTutorials(); }

    private void onFaqClick(View v) { openFaq(); }

    private void onEulaClick(View v) { UiHelper.showDialogTypeTwo(activity); }

    private void onPrivacyClick(View v) { UiHelper.showDialogTypeThree(activity); }

    private void onFacebookClick(View v) { openFacebookPage(); }

    private void onBackClick(View v) { finish(); }

    // METHODS
    private void openFacebookPage() {
        // ActivityNotFoundException is caught so a URI no app can open doesn't crash the screen.
        // The tap is logged either way.
        try {
            Intent fbIntent = new Intent(Intent.ACTION_VIEW);
            String fbUrl = getFacebookUrl();
            fbIntent.setData(Uri.parse(fbUrl));
            startActivity(fbIntent);
        } catch(ActivityNotFoundException e) {

        }
        Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_menu,
                R.string.ganalytics_tap_fb_like, R.string.ganalytics_category_attitudinal,
                R.string.ganalytics_action_tap);
    }

    private void openFaq() { UiHelper.showHelpPage(activity, 1, null); }

    private void openTutorials() {
        Intent intent = new Intent(activity, TutorialListActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 64 with RESULT_OK opens the financial QA menu, and with RESULT_CANCELED it
            // opens the calling QA menu. All other codes and results are ignored.
            switch (requestCode) {
                case 64:
                    Intent intent = new Intent(activity, QAMenuFinancialActivity.class);
                    startActivity(intent);
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            switch (requestCode) {
                case 64:
                    Intent intent = new Intent(activity, QAMenuCallingActivity.class);
                    startActivity(intent);
                    break;
                case 24:
                    // The dialog's positive button is labelled qa_financial and its negative
                    // qa_calling. It is built under request code 64, so its outcome comes back
                    // into this method.
                    BaseDialogFragment.Builder builder = new SimpleDialog.Builder();
                    builder.setMessage("Choose:");
                    builder.setPositiveButtonRes(R.string.qa_financial);
                    builder.setNegativeButtonRes(R.string.qa_calling);
                    builder.setRequestCode(64);
                    builder.show(activity);
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because the platform throws if
        // features are requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_settings_help);
        // The menu rows and top bar are looked up in the layout, so both setup calls must follow
        // setContentView.
        setupMenuItems();
        setupTopBar();
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_help);
    }
}
