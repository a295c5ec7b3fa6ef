/*
 * Shows the call history for a single phone number, starting from a CallHistoryEntry passed in the
 * intent. The data lives in a CallDetailViewModel scoped to this activity, and the inflated layout
 * both reads it and reports user actions back through viewListener. Those actions cover calling,
 * top-up, editing or adding the contact, inviting, deleting entries, toggling a favourite and
 * messaging. A local broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * reloads the contact when contacts and favourites finish loading. onResume reloads the history on
 * every return, and reloads the contact once after the system insert-contact screen was opened.
 */
package com.zalvino.nobelapp.activities;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.FreeCreditAccountChooserActivity;
import com.zalvino.nobelapp.activities.settings.FreeCreditInviteActivity;
import com.zalvino.nobelapp.activities.settings.SMSActivity;
import com.zalvino.nobelapp.background.CreditAccountsLoader;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.viewmodels2.CallDetailViewModel;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.views.CallIndividualHistoryLayout;
import com.zalvino.nobelapp.views.dialogs.RecentsDeleteDialog;

import java.util.List;

public class CallIndividualHistoryActivity extends BaseActivity {

    private CallDetailViewModel viewModel;
    /**
     * Set when the insert-contact screen is launched and cleared in onResume, so the contact is
     * reloaded exactly once on return.
     */
    private boolean awaitingContactSave = false;

    private BroadcastReceiver contactsLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CONTACTS_AND_FAVORITES_LOADED".equals(intent.getAction())) {
                // The receiver is registered before initViewModel runs in onCreate, so a broadcast
                // can arrive while viewModel is still null.
                if (viewModel != null) {
                    viewModel.loadContact();
                }
            }
        }
    };

    private CallIndividualHistoryLayout.CallIndividualHistoryListener viewListener = new CallIndividualHistoryLayout.CallIndividualHistoryListener() {
        @Override
        public void onBack() {
            onBackPressed();
        }

        @Override
        public void onTopUp() {
            Intent intent = TopUpActivity.createIntent();
            // The extra's value is the phone number shown on this screen.
            intent.putExtra("COMES_FROM_RECENTS_LONG_CLICK", viewModel.getPhoneNumber());
            startActivity(intent);
            Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_top_up_tap, R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
        }

        @Override
        public void onEdit() {
            // A known contact is opened in the system editor by its URI, and the
            // finishActivityOnSaveCompleted extra asks the editor to close after saving. For an
            // unknown number, a new raw contact is inserted with the number prefilled.
            if (viewModel.getContact() != null) {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setDataAndType(viewModel.getContactUri(), "vnd.android.cursor.item/contact");
                intent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(intent);
            } else {
                try {
                    // Set before startActivity, so it stays true even if the launch throws. The
                    // next onResume then reloads the contact anyway.
                    awaitingContactSave = true;
                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                    intent.putExtra(ContactsContract.Intents.Insert.PHONE, viewModel.getPhoneNumber());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onInvite() {
            // The invite screens need the contact's lookup key, so there is nothing to invite
            // without a contact.
            if (viewModel.getContact() == null) {
                return;
            }
            CreditAccountsLoader loader = new CreditAccountsLoader();
            // The loader delivers the linked accounts to handleLinkedAccounts once it finishes.
            loader.setListener(this::handleLinkedAccounts);
            loader.start();
        }

        @Override
        public void onDelete() {
            // Skipped while the activity is finishing, so that no dialog is shown on a closing
            // window.
            if (!activity.isFinishing()) {
                RecentsDeleteDialog.Builder builder = new RecentsDeleteDialog.Builder();
                // The dialog is given the phone number and day stamp that select the entries to
                // delete.
                builder.setPhoneNumber(viewModel.getPhoneNumber());
                builder.setDayStamp(viewModel.getDayStamp());
                builder.setMessageRes(R.string.confirm_delete);
                builder.setPositiveButtonRes(R.string.gen_ok);
                builder.setNegativeButtonRes(R.string.no);
                builder.setCancelable(true);
                builder.setDismissOnTouchOutside(true);
                builder.show(activity);
            }
        }

        @Override
        public void onPhoneContainerClick() {
            CallManager.startCallFromActivity(activity, viewModel.getPhoneNumber());
        }

        @Override
        public void onFavouriteClick() {
            toggleFavourite(viewModel.getPhoneNumber());
            // Asks the view model to refresh so that the layout shows the new favourite state.
            viewModel.notifyRefresh();
        }

        @Override
        public void onMessage() {
            Intent intent = new Intent(activity, SMSActivity.class);
            // For a number without a contact, a Contact is built with that number as its only
            // phone and as its display name, so SMSActivity always receives a contact.
            if (viewModel.getContact() == null) {
                Contact contact = new Contact();
                contact.getPhones().add(viewModel.getPhoneNumber());
                contact.setNameToShow(viewModel.getPhoneNumber());
                intent.putExtra("EXTRA_CONTACT", contact);
            } else {
                intent.putExtra("EXTRA_CONTACT", viewModel.getContact());
            }
            intent.putExtra("EXTRA_CHOSEN_PHONE_NO", viewModel.getPhoneNumber());
            // Names this screen as the caller for SMSActivity.
            intent.putExtra("from", "CallIndividualHistoryActivity");
            startActivity(intent);
        }

        @Override
        public FragmentActivity getHostFragment() {
            return activity;
        }

        // A null or empty list shows the invite-friend dialog. A single account opens the invite
        // screen with that account preselected, and two or more open the account chooser. Both
        // screens receive the contact's lookup key, which onInvite guarantees is available.
        private void handleLinkedAccounts(List linkedAccounts) {
            if (linkedAccounts != null) {
                int numberOfLinkedAccounts = linkedAccounts.size();
                switch (numberOfLinkedAccounts) {
                    case 0:
                        UiHelper.showInviteFriendDialog(activity);
                        break;
                    case 1:
                        // user has exactly 1 linked account
                        // open invitation screen directly with this account selected
                        Intent intent = new Intent(activity, FreeCreditInviteActivity.class);
                        // The list is raw, so the element is cast to Parcelable before it is put
                        // into the intent.
                        intent.putExtra("EXTRA_ACCOUNT", (Parcelable) linkedAccounts.get(0));
                        intent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", viewModel.getContact().getLookupKey());
                        startActivity(intent);
                        break;
                    default:
                        // user has multiple linked accounts
                        // open account chooser screen
                        intent = new Intent(activity, FreeCreditAccountChooserActivity.class);
                        intent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", viewModel.getContact().getLookupKey());
                        startActivity(intent);
                        break;
                }
            } else {
                UiHelper.showInviteFriendDialog(activity);
            }
        }
    };

    /**
     * Reads the number's current state from the repository and flips it. The new state is then
     * passed to the view model through setBlocked: true after adding, false after removing.
     */
    private void toggleFavourite(String number) {
        ContactsRepository contactsRepository = NobelAppManager.getInstance().getAccountManager();
        if (contactsRepository.isFavoriteNumber(number)) {
            contactsRepository.removeFavorite(number);
            viewModel.setBlocked(false);
        } else {
            contactsRepository.addFavorite(number);
            viewModel.setBlocked(true);
        }
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // String.valueOf turns a null permission into the string "null", so the switch falls
        // through instead of throwing. Either of the two permissions retries the call to this
        // screen's number.
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.RECORD_AUDIO: {
                CallManager.startCallFromActivity(activity, viewModel.getPhoneNumber());
            }
            break;
        }
    }

    protected CallIndividualHistoryLayout inflateLayout() {
        return (CallIndividualHistoryLayout) View.inflate(activity, R.layout.activity_call_individual_history, null);
    }

    protected void initViewModel() {
        // ViewModelProviders.of(activity) scopes the view model to this activity, so it survives
        // configuration changes.
        viewModel = ViewModelProviders.of(activity).get(CallDetailViewModel.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result for request code 42 opens the sign-in wizard; any other result is
            // ignored.
            if (requestCode == 42) {
                startActivity(new Intent(activity, WizardSignInActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        BroadcastUtil.registerLocalReceiver(contactsLoadedReceiver, new IntentFilter("CONTACTS_AND_FAVORITES_LOADED"));

        initViewModel();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // If the extra is missing, getParcelable returns null and that null is passed to the
            // view model as is.
            CallHistoryEntry entry = extras.getParcelable("extraHistoryEntry");
            viewModel.setCallEntry(entry);
        }
        CallIndividualHistoryLayout layout = inflateLayout();
        layout.setViewListener(viewListener);
        // Here the model is attached before setContentView, unlike the other screens, which set
        // the content first.
        layout.setModel(viewModel);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is not left registered after
        // the activity is gone.
        BroadcastUtil.unregisterLocalReceiver(contactsLoadedReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (awaitingContactSave) {
            // Cleared before reloading, so later resumes skip the contact reload until a new
            // insert is launched.
            awaitingContactSave = false;
            viewModel.loadContact();
        }
        // Runs on every resume, including the first one after onCreate, so entries deleted or
        // added elsewhere show up on return.
        viewModel.loadHistory();
    }

}
