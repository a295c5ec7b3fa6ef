/*
 * Signs a user in by email and password. The layout sends its taps to the LoginListener held in
 * listener. That listener checks connectivity, shows a loading dialog and asks ApiRequests for the
 * accounts matching the credentials. handleAccounts then does one of three things: it creates a
 * session for an AP account and opens the send money screen, shows an error, or hands the matched
 * accounts to the chooser, merger or transfer screen and finishes. The listener and the activity
 * share the layout and loadingDialog fields, and onDestroy cancels this activity's pending
 * requests and dismisses the dialog.
 */
package com.zalvino.nobelapp.onboarding.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.onboarding.layouts.UserLoginLayout;
import com.zalvino.nobelapp.pojos.Account;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.views.dialogs.ResetPasswordDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.SignUpRequest;

import java.util.ArrayList;

/**
 * Activity for logging in to an existing account.
 */
public class UserLoginActivity extends BaseActivity {
  private LoginListener listener = new LoginListener() {
    // All requests started from the listener share this handler, so a failure at any step closes
    // the loading dialog.
    private ApiErrorHandler errorHandler = new ApiErrorHandler(activity) {
      @Override
      public void onErrorHandled(ApiError error, boolean handled) {
        LoadingDialog.dismissQuietly(loadingDialog);
      }
    };

    @Override
    public void onSignUpClicked() {
      Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_login,
          R.string.ganalytics_sign_up_tap, R.string.ganalytics_category_login,
          R.string.ganalytics_action_tap);
      Intent intent = UserSignupActivity.createIntent(activity);
      // REORDER_TO_FRONT brings an existing signup screen forward instead of stacking a second one
      // on top.
      intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
      startActivity(intent);
    }

    @Override
    public void onChatHelpClicked() {
      Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_login,
          R.string.ganalytics_tap_chat_help, R.string.ganalytics_category_login,
          R.string.ganalytics_action_tap);
      // The reset dialog needs a valid email, so the username field is checked first. Blank and
      // malformed input each get their own field error, and the error is cleared only on the path
      // that opens the dialog.
      String username = layout.getUsername();
      if (AppUtils.isBlank(username)) {
        layout.setEmailError(R.string.please_fill_in_this_field);
      } else if (!AppUtils.isValidEmail(username)) {
        layout.setEmailError(R.string.financial_invalid_email);
      } else {
        layout.clearEmailError();
        ResetPasswordDialog.showForCompanyAndEmail(activity, "NAPP", username);
      }
    }

    @Override
    public void onLoginClicked(final String username, final String password) {
      Analytics.getInstance().logEventByResources(R.string.ganalytics_case_one_login,
          R.string.ganalytics_login_tap, R.string.ganalytics_category_login,
          R.string.ganalytics_action_tap);
      // Without a connection, neither the request nor the loading dialog is started.
      if (!AppState.isNetworkConnected()) {
        UiHelper.showNoInternetDialog(activity);
        return;
      }
      // The dialog is kept in the shared field so that handleAccounts and the error handler can
      // close it later.
      loadingDialog = LoadingDialog.showDefault(activity);
      ApiRequests apiRequests = ApiRequests.getInstance();
      apiRequests.fetchAccountCredentials(activity, username, password,
          response -> handleAccounts(password, response), errorHandler);
    }

    // Picks one outcome for the matched accounts. The loop records flags per account, and the
    // branches below are tried in order: an AP account comes before a linked account, which comes
    // before the chooser, which comes before the merge and link paths.
    private void handleAccounts(final String password, SignUpRequest.SignUpResult response) {
      ArrayList<Account> matchingAccounts = response.getMatchingAccounts();
      if (matchingAccounts.isEmpty()) {
        layout.showInvalidCredentialsError();
        LoadingDialog.dismissQuietly(loadingDialog);
        return;
      }

      Account apAccount = null;
      boolean hasMarkedAccount = false;
      boolean linkedAccountExists = false;
      boolean hasEpAccount = false;
      boolean hasNcAccount = false;
      // Starts true and is ANDed for each account, so it stays true only if every account the loop
      // visits is authenticated. hasMarkedAccount is the OR counterpart and is true if any one of
      // them is.
      boolean hasExtraAuthenticatedAccounts = true;
      for (Account account : matchingAccounts) {
        hasExtraAuthenticatedAccounts &= account.isAuthenticated();
        hasMarkedAccount |= account.isAuthenticated();
        if ("EP".equals(account.getCompany())) {
          hasEpAccount = true;
        }
        if ("NC".equals(account.getCompany())) {
          hasNcAccount = true;
        }
        // The loop stops at the first AP account, so accounts after it set no flags and do not get
        // the password.
        if ("AP".equals(account.getCompany())) {
          apAccount = account;
          break;
        }
        if (!TextUtils.isEmpty(account.getLinkedAccount())) {
          linkedAccountExists = true;
        }
        // Only authenticated accounts receive the typed password and the used-for-login mark
        // before the list is passed on.
        if (account.isAuthenticated()) {
          account.setPassword(password);
          account.setUsedForLogin(true);
        }
      }

      // an AP account logs in directly; otherwise the accounts are chosen, merged or linked
      if (apAccount != null) {
        if (apAccount.isAuthenticated()) {
          createSessionForAccount(apAccount.getUsername(), password);
        } else {
          LoadingDialog.dismissQuietly(loadingDialog);
          layout.showInvalidCredentialsError();
        }
      } else if (linkedAccountExists) {
        LoadingDialog.dismissQuietly(loadingDialog);
        showLinkedAccountError();
      } else if (hasExtraAuthenticatedAccounts && matchingAccounts.size() > 1) {
        Intent intent = ChooseAccountActivity.createIntent(activity, matchingAccounts);
        startActivity(intent);
        finish();
      } else if (hasMarkedAccount) {
        // Here at least one account is authenticated, and either not all are or there is only one.
        // For example, an authenticated EP account plus an unauthenticated NC account go to the
        // merger, while a single authenticated EP account goes to the link path.
        if (hasEpAccount && hasNcAccount) {
          Intent intent = AccountMergerActivity.createIntent(activity, matchingAccounts);
          startActivity(intent);
          finish();
        } else if (hasEpAccount || hasNcAccount) {
          // Every matched account is marked as master before the link screen receives the list and
          // the loading dialog.
          for (Account account : matchingAccounts) {
            account.setIsMasterAccount(true);
          }
          Intent intent = TransferPaymentDetailsActivity
              .createLinkIntentWithDialog(activity, matchingAccounts, loadingDialog);
          // A null intent keeps this screen open, and the dialog is not dismissed in this method.
          if (intent != null) {
            startActivity(intent);
            finish();
          }
        } else {
          LoadingDialog.dismissQuietly(loadingDialog);
          layout.showInvalidCredentialsError();
        }
      } else {
        LoadingDialog.dismissQuietly(loadingDialog);
        layout.showInvalidCredentialsError();
      }
    }

    // Second request on the AP path. Its success feeds saveCredentialsAndLogin, and failures go to
    // the shared handler.
    private void createSessionForAccount(final String username, final String password) {
      ApiRequests apiRequests = ApiRequests.getInstance();
      apiRequests.createSession(activity, username, password,
          response -> saveCredentialsAndLogin(username, password, response), errorHandler);
    }

    // Third step on the AP path: it stores the credentials in SessionManager and then logs in. The
    // createSession response itself is not read.
    private void saveCredentialsAndLogin(String username, String password,
        ApiResponse response) {
      SessionManager.getInstance().saveFinancialCredentials(username, password);

      // log in with the saved credentials, then open the send money screen
      SessionManager.getInstance().loginWithListener(activity,
          response1 -> openSendMoney(response1), errorHandler);
    }

    // Last step on the AP path. It closes the dialog and opens the send money onboarding screen
    // without finishing this activity.
    private void openSendMoney(ApiResponse response1) {
      LoadingDialog.dismissQuietly(loadingDialog);
      startActivity(SendMoneyActivity.createOnboardingIntent(activity));
    }

    private void showLinkedAccountError() {
      Analytics.getInstance().logEventByResources(-1,
          R.string.ganalytics_telco_account_already_linked,
          R.string.ganalytics_category_login, R.string.ganalytics_action_system);
      // Request code 20 links this dialog to onActivityResult, which opens live chat when the
      // dialog returns RESULT_OK.
      errorHandler.showErrorDialogWithButtons(null,
          getString(R.string.error_linked_account), R.string.chat_with_us,
          R.string.choose_email_dialog_close, 20);
    }
  };

  private UserLoginLayout layout;
  /**
   * Null until the first login tap. onDestroy passes it to dismissQuietly either way.
   */
  private LoadingDialog loadingDialog;

  public static void openLiveChat(Context context, String username) {
    // The opening chat message names the user only when a username was typed. The thread
    // identifier is the fixed prefix followed by the phone number from BillingInfo.
    String extra = !TextUtils.isEmpty(username) ? context
        .getString(R.string.i_need_help_logging_in_with, username) :
        context.getString(R.string.i_need_help_logging_in);
    Intent intent = LiveChatActivity.createIntent(context, extra,
        "com.nobel.nobelapp.livechat.thread.troubleAuthenticating"
            + BillingInfo.getBillingInfo().getPhoneNumber());
    context.startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // 20 is the request code of the linked-account dialog. The username is read from the field
    // when the result arrives.
    if (resultCode == RESULT_OK && requestCode == 20) {
      openLiveChat(activity, layout.getUsername());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final View loginView = View.inflate(this, R.layout.activity_financial_user_login, null);
    setContentView(loginView);
    // The view with id login_root must be a UserLoginLayout, or the cast fails.
    layout = (UserLoginLayout) loginView.findViewById(R.id.login_root);
    layout.setViewListener(listener);
    Analytics.getInstance().logViewItemByResource(R.string.ganalytics_case_one_login);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    LoadingDialog.dismissQuietly(loadingDialog);
    // Volley's cancelAll with the activity as tag drops requests carrying that tag, so their
    // responses are not delivered to this destroyed screen.
    RequestQueueProvider.getRequestQueue().cancelAll(activity);
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, UserLoginActivity.class);
  }

  /**
   * Callbacks that the login layout sends to this activity through setViewListener.
   */
  public interface LoginListener {
    void onSignUpClicked();

    void onChatHelpClicked();

    void onLoginClicked(String username, String password);
  }
}
