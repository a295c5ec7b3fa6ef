/*
 * Creates a new account. A submit tap fetches the accounts matching the typed credentials, and
 * only when none match does it call verifyCredentials. On success it stores the credentials,
 * clears the stored token and the account ETag preference, logs in and opens the send money
 * onboarding screen. Failures close the loading dialog, log a failure event, and may show an
 * account-exists error or a dialog whose RESULT_OK (request code 11) opens a live chat web page.
 * The layout also reports taps on the privacy and EULA words, which open their dialogs.
 */
package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.WebViewActivity;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.onboarding.layouts.UserSignupLayout;
import com.zalvino.nobelapp.pojos.Account;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.SignUpRequest;

import java.util.ArrayList;

/**
 * Activity for signing up a new account.
 */
public class UserSignupActivity extends BaseActivity {
  private SignupListener listener = new SignupListener() {
    // This handler always closes the dialog and logs a failure. For errors not already handled, it
    // shows the account-exists error for the two listed codes, or otherwise a signup error dialog.
    // A status code of -1 shows nothing further.
    final ApiErrorHandler errorHandler = new ApiErrorHandler(activity) {
      @Override
      public void onErrorHandled(ApiError error, boolean handled) {
        LoadingDialog.dismissQuietly(loadingDialog);
        Analytics.getInstance()
            .logEventByResources(-1,
                R.string.ganalytics_napp_account_create_fail,
                R.string.ganalytics_category_sign_up,
                R.string.ganalytics_action_system);
        if (handled) {
          return;
        }
        if ("400.9.016".equals(error.getErrorCode()) ||
            "400.9.017".equals(error.getErrorCode())) {
          layout.showAccountExistsError();
        } else if (-1 != error.getStatusCode()) {
          String message =
              getString(R.string.phone_number_validation_denied_signup);
          showErrorDialogWithButtons(getString(R.string.signup_error),
              message, R.string.chat_with_us, R.string.gen_ok,
              11);
        }
      }
    };

    @Override
    public void onSubmitClicked() {
      Analytics.getInstance()
          .logEventByResources(R.string.ganalytics_case_one_signup,
              R.string.ganalytics_sign_up_tap,
              R.string.ganalytics_category_sign_up,
              R.string.ganalytics_action_tap);
      if (!AppState.isNetworkConnected()) {
        UiHelper.showNoInternetDialog(activity);
        return;
      }
      // The dialog is shown only while the activity is not finishing, so loadingDialog may keep an
      // earlier value or stay null here.
      if (!isFinishing()) {
        loadingDialog = LoadingDialog.showDefault(activity);
      }
      final ApiRequests apiRequests = ApiRequests.getInstance();
      // First request: any account that matches these credentials blocks signup.
      apiRequests.fetchAccountCredentials(activity, layout.getUsername(),
          layout.getPassword(),
          result -> handleExistingAccounts(apiRequests, result),
          errorHandler);
    }

    @Override
    public void onLoginClicked() {
      Analytics.getInstance()
          .logEventByResources(R.string.ganalytics_case_one_signup,
              R.string.ganalytics_login_tap,
              R.string.ganalytics_category_sign_up,
              R.string.ganalytics_action_tap);
      Intent intent = new Intent(activity, UserLoginActivity.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
      // Unlike the signup tap on the login screen, this tap also finishes the current screen after
      // bringing login forward.
      finish();
    }

    private void handleExistingAccounts(final ApiRequests apiRequests,
        SignUpRequest.SignUpResult response) {
      ArrayList<Account> matchingAccounts =
          response.getMatchingAccounts();
      // If even one account already matches, the flow stops before verifyCredentials is called.
      if (!matchingAccounts.isEmpty()) {
        LoadingDialog.dismissQuietly(loadingDialog);
        layout.showAccountExistsError();
        return;
      }
      // Username and password are read from the layout again when the response arrives, not taken
      // from the first request.
      final String username = layout.getUsername();
      final String password = layout.getPassword();
      apiRequests.verifyCredentials(activity, username, password,
          response1 -> onSignupSuccess(username, password, response1),
          new ApiErrorHandler() {
            @Override
            public void onErrorHandled(ApiError error, boolean handled) {
              LoadingDialog.dismissQuietly(loadingDialog);
              Analytics.getInstance()
                  .logEventByResources(-1,
                      R.string.ganalytics_napp_account_upgrade_signup_fail,
                      R.string.ganalytics_category_sign_up,
                      R.string.ganalytics_action_system);
              // Same rule as the shared handler: no dialog for errors already handled or for
              // status -1.
              if (!handled && -1 != error.getStatusCode()) {
                errorHandler.showErrorDialogWithButtons(getString(R.string.signup_error),
                    getString(R.string.phone_number_validation_denied_signup),
                    R.string.chat_with_us, R.string.gen_ok, 11);
              }
            }

            @Override
            public boolean handleCommonError(ApiError error) {
              return errorHandler
                  .handleCommonError(error);
            }
          });
    }

    private void onSignupSuccess(String username, String password,
        final ApiResponse response) {
      Analytics.getInstance()
          .logEventByResources(-1,
              R.string.ganalytics_napp_account_upgrade_signup_success,
              R.string.ganalytics_category_sign_up,
              R.string.ganalytics_action_system);
      SessionManager.getInstance()
          .saveFinancialCredentials(username, password);
      // After the new credentials are saved, the stored token and the ETag preference are cleared
      // before loginWithListener runs.
      CredentialStore.getInstance().clearToken();
      PreferenceManager2.getInstance()
          .remove("PREF_ACCOUNT_ETAG");
      SessionManager.getInstance()
          .loginWithListener(activity, response1 -> openSendMoney(response1), errorHandler);
    }

    // Ends the flow the same way the login screen does: the dialog is closed, send money
    // onboarding is opened, and this activity stays on the stack.
    private void openSendMoney(ApiResponse response1) {
      LoadingDialog.dismissQuietly(loadingDialog);
      startActivity(SendMoneyActivity.createOnboardingIntent(activity));
    }
  };

  private UserSignupLayout layout;
  private LoadingDialog loadingDialog;

  public static Intent createIntent(Context context) {
    return new Intent(context, UserSignupActivity.class);
  }

  /**
   * The inflated root itself must be a UserSignupLayout, or the cast fails.
   */
  private UserSignupLayout createLayout() {
    return (UserSignupLayout) View
        .inflate(this, R.layout.activity_financial_user_signup, null);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // 11 is the request code of both signup error dialogs. RESULT_OK opens the live chat URL from
    // AppConfig in a WebViewActivity.
    if (resultCode == RESULT_OK
        && requestCode == 11) {
      Intent chatIntent = new Intent(activity, WebViewActivity.class);
      chatIntent.putExtra("EXTRA_URL",
          AppConfig.liveChatUrl);
      startActivity(chatIntent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final UserSignupLayout view = createLayout();
    setContentView(view);
    layout = view;
    layout.setViewListener(listener);
    Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_one_signup);

    layout.setOnWordClickListener(this::handleWordClick);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Requests tagged with this activity are cancelled before the dialog is closed, so their
    // responses are not delivered after destruction.
    RequestQueueProvider.getRequestQueue().cancelAll(activity);
    LoadingDialog.dismissQuietly(loadingDialog);
  }

  /**
   * word is a string resource id. Only the privacy and EULA ids open a dialog; any other id is
   * ignored.
   */
  private void handleWordClick(int word) {
    switch (word) {
      case R.string.settings_help_privacy:
        UiHelper.showDialogTypeThree(activity);
        break;
      case R.string.settings_help_eula:
        UiHelper.showDialogTypeTwo(activity);
        break;
    }
  }

  /**
   * Callbacks that the signup layout sends to this activity through setViewListener.
   */
  public interface SignupListener {
    void onSubmitClicked();

    void onLoginClicked();
  }
}
