/*
 * Sends a free-credit invitation email for a linked account passed in under EXTRA_ACCOUNT. An
 * email can come from three places: typed into the layout, picked in ContactEmailChooserActivity
 * (request 999, after WRITE_CONTACTS is granted), or chosen in a ChooseEmailDialog (request 998)
 * that onCreate opens when the contact lookup key yields emails. Both results land in
 * onActivityResult and are stored in the model. onSend checks connectivity, then sendInvite
 * validates the address, shows the overlay and calls the API. The success and error callbacks hide
 * the overlay and may show a dialog.
 */
package com.zalvino.nobelapp.activities.settings;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.views.settings.FreeCreditInviteModel;
import com.zalvino.nobelapp.views.dialogs.ChooseEmailDialog;
import com.zalvino.nobelapp.views.settings.FreeCreditInviteLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

public class FreeCreditInviteActivity extends BaseActivity {

    private FreeCreditInviteLayout layout;
    private FreeCreditInviteModel model;

    private FreeCreditInviteLayout.Listener viewListener = new FreeCreditInviteLayout.Listener() {
        @Override
        public void onBack() {
            onBackPressed();
        }

        @Override
        public void onSend(Email email, String message, String symbol) {
            // Without connectivity the send stops here, before any validation or overlay.
            if (!FinancialBaseFragment.checkConnectivity(activity))
                return;

            sendInvite(email, message, symbol);
        }

        @Override
        public void onAddContacts() {
            // If the permission is missing it is requested, and onPermissionGranted opens the same
            // chooser once it is granted.
            if (PermissionHelper.isGranted(Manifest.permission.WRITE_CONTACTS)) {
                openContactChooser();
            } else {
                PermissionHelper.requestPermission(activity, Manifest.permission.WRITE_CONTACTS);
            }
        }
    };

    /**
     * Checks run in order: a null email shows an error dialog, and an address that fails
     * AppUtils.isValidEmail only marks the model invalid. Neither of these sends a request. A
     * valid address marks the model valid and shows the overlay, which onInviteSent or the error
     * handler hides.
     */
    private void sendInvite(Email email, String message, String symbol) {
        if (email == null) {
            FinancialBaseFragment.showActivityError(activity, R.string.free_credit_success_title,
                    getString(R.string.free_credit_email_empty), -1);
            return;
        } else if (!AppUtils.isValidEmail(email.getEmail())) {
            model.setValidEmail(false);
            return;
        }
        model.setValidEmail(true);
        layout.showOverlay();

        final String emailString = email.getEmail();
        final String name = email.getNameToShow();

        //noinspection ConstantConditions
        ApiRequests.getInstance().sendInvitation(activity, emailString, name, message, symbol,
                response -> onInviteSent(response),
                new ApiErrorHandler(activity) {
                    @Override
                    public void onErrorHandled(ApiError error, boolean request) {
                        layout.hideOverlay();
                        // Only this error code gets a message in this override; any other error
                        // here just hides the overlay.
                        if ("400.9.008".equalsIgnoreCase(error.getErrorCode())) {
                            String errorMessage = getString(R.string.free_invite_already_sent);
                            // The dialog is skipped when the activity is finishing, since the
                            // response can arrive after the user has left.
                            if (!activity.isFinishing())
                                FinancialBaseFragment.showActivityError(activity, R.string.gen_error, errorMessage, -1);
                        }
                    }
                });
        // Logged as soon as the request is issued, not when it succeeds, so failed sends are
        // counted too.
        Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_invite_start,
                R.string.ganalytics_invite_sent, R.string.ganalytics_category_referral, R.string.ganalytics_action_tap);
    }

    private void onInviteSent(ApiResponse response) {
        layout.hideOverlay();
        if (!activity.isFinishing()) {
            // The success text is built from the model's symbol, not from the symbol argument that
            // onSend passed to the API.
            String symbol = model.getSymbol();
            String successMessage = getString(R.string.free_credit_success_message, symbol);
            FinancialBaseFragment.showActivityError(activity, R.string.free_credit_success_title, successMessage, -1);
        }
    }

    private void openContactChooser() {
        // The result comes back under request code 999, which onActivityResult reads as an Email
        // parcelable.
        startActivityForResult(ContactEmailChooserActivity.createIntent(activity, 72221), 999);
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // String.valueOf turns a null permission into the string "null", so the switch on a String
        // cannot throw and simply matches no case.
        switch (String.valueOf(permission)) {
            case Manifest.permission.WRITE_CONTACTS:
                openContactChooser();
                break;
        }
    }

    protected FreeCreditInviteLayout inflateLayout() {
        return (FreeCreditInviteLayout) View.inflate(this, R.layout.activity_free_credit_invite, null);
    }

    protected void createModel() {
        model = new FreeCreditInviteModel();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 999: {
                    if (data != null) {
                        // Result of the contact chooser: the chosen Email is passed to the model
                        // as received, even when the extra is absent.
                        Email email = data.getParcelableExtra("extra_chosen_emails");
                        model.setEmailAddressToSend(email, true);
                    }
                    break;
                }
                case 998: {
                    // Result of the ChooseEmailDialog: only the address string comes back, so a
                    // new Email is built with just that address set.
                    Bundle result = data != null ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;
                    if (result == null)
                        break;
                    String selectedEmail = result.getString("KEY_SELECTED_EMAIL");
                    Email email = new Email();
                    email.setEmail(selectedEmail);
                    model.setEmailAddressToSend(email, true);
                    break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras the account is null, and it is still handed to the model.
        LinkedAccount account = extras != null ?
                (LinkedAccount) extras.getParcelable("EXTRA_ACCOUNT") : null;
        createModel();
        layout = inflateLayout();
        layout.setViewListener(viewListener);
        setContentView(layout);
        layout.setModel(model);
        // The model is attached to the layout before the account and lookup key are set, so these
        // setters run on a model the layout already holds.
        model.setLinkedAccount(account, true);
        if (extras != null) {
            String key = extras.getString("EXTRA_CONTACT_LOOKUP_KEY");
            // The key may be null when the extra is absent. The dialog is shown only when
            // setContactLookupKey returns true, and it lists model.getContactEmails(). Its choice
            // returns under request code 998.
            if (model.setContactLookupKey(activity, key, true)) {
                ChooseEmailDialog.Builder builder = new ChooseEmailDialog.Builder();
                builder.setEmailList(model.getContactEmails());
                builder.setCancelable(true);
                builder.setDismissOnTouchOutside(true);
                builder.setTitleRes(R.string.invite_friend_choose_email_title);
                builder.setMessageRes(R.string.invite_friend_choose_email_message);
                builder.setRequestCode(998);
                builder.show(activity);
            }
        }
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_invite_start);
    }


}
