/*
 * Shows one contact from the address book, held in a ContactDetailsModel and drawn by a
 * ContactDetailsLayout that reports taps through viewListener. The contact comes from saved state
 * when the activity is recreated, or else from the intent extra, and onSaveInstanceState stores it
 * under the same key. Listener actions call, edit, invite, message and toggle favourites, all
 * going through the shared ContactsRepository. When contacts and favourites are reloaded, the
 * local broadcast receiver resolves the contact again from its phone numbers and finishes the
 * screen if none of them still matches. The receiver and the layout's model listener are both
 * released in onDestroy.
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
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.views.ContactDetailsModel;
import com.zalvino.nobelapp.views.ContactDetailsLayout;
import com.zalvino.nobelapp.views.dialogs.ChoosePhoneNumberDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactDetailsActivity extends BaseActivity {

    private ContactDetailsLayout layout;
    private ContactDetailsModel model;
    /**
     * Remembers the last number the user tried to call, so that onPermissionGranted can retry it
     * once the permission is granted.
     */
    private String selectedPhone;

    private ContactDetailsLayout.ContactActionListener viewListener = new ContactDetailsLayout.ContactActionListener() {
        @Override
        public void onBack() {
            onBackPressed();
        }

        @Override
        public void onCall(String number) {
            selectedPhone = number;
            CallManager.startCallFromActivity(activity, number);
        }

        @Override
        public void onEdit() {
            try {
                Intent intent = new Intent(Intent.ACTION_EDIT);
                // Any exception from building or starting the edit intent is caught and logged,
                // including a missing editor app or a null contact.
                intent.setDataAndType(model.getContact().getContactUri(), ContactsContract.Contacts.CONTENT_ITEM_TYPE);
                intent.putExtra("finishActivityOnSaveCompleted", true);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInvite() {
            CreditAccountsLoader loader = new CreditAccountsLoader();
            // The loader delivers the linked accounts to handleLinkedAccounts, which reads the
            // lookup key of the model's current contact.
            loader.setListener(this::handleLinkedAccounts);
            loader.start();
        }

        @Override
        public void onMessage(Contact contact, String number) {
            Intent intent = new Intent(activity, SMSActivity.class);
            intent.putExtra("EXTRA_CONTACT", contact);
            intent.putExtra("EXTRA_CHOSEN_PHONE_NO", number);
            intent.putExtra("from", "ContactDetailsActivity");
            startActivity(intent);
        }

        @Override
        public void onPhoneFavourite(String number) {
            toggleFavourite(number);
        }

        @Override
        public void onFavouriteClick() {
            Contact contact = model.getContact();
            if (contact != null) {
                List<String> phoneNumbers = contact.getPhones();
                // One number is toggled directly, and several numbers open a chooser dialog. A
                // null or empty phone list does nothing.
                if (phoneNumbers != null && phoneNumbers.size() == 1) {
                    // toggle favourite for the single number in the list
                    String number = phoneNumbers.get(0);
                    toggleFavourite(number);
                } else if (phoneNumbers != null && phoneNumbers.size() > 1) {
                    // show a dialog listing each number
                    boolean allNumbersAreFavourites = true;
                    for (String number : phoneNumbers) {
                        ContactsRepository accountManager = NobelAppManager.getInstance().getAccountManager();
                        if (!accountManager.isFavoriteNumber(number)) {
                            allNumbersAreFavourites = false;
                        }
                    }
                    String title;
                    String message;
                    if (allNumbersAreFavourites) {
                        title = getString(R.string.remove_from_favorites_dialog_title);
                        message = getString(R.string.remove_from_favorites_dialog_message);
                    } else {
                        title = getString(R.string.add_to_fav);
                        message = getString(R.string.add_to_favorites_dialog_message);
                    }
                    ChoosePhoneNumberDialog.Builder builder = new ChoosePhoneNumberDialog.Builder();
                    // The dialog gets its own copy of the list, so the contact's phone list is not
                    // handed to it directly.
                    builder.setPhoneList(new ArrayList<>(phoneNumbers));
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setPositiveButtonRes(R.string.done);
                    builder.setCancelable(true);
                    builder.setDismissOnTouchOutside(true);
                    builder.show(activity);
                }
            }
        }

        // A null or empty list shows the invite-friend dialog. One account opens the invite screen
        // with it preselected, and more open the account chooser, each receiving the contact's
        // lookup key.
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
                        intent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", model.getContact().getLookupKey());
                        startActivity(intent);
                        break;
                    default:
                        // user has multiple linked accounts
                        // open account chooser screen
                        intent = new Intent(activity, FreeCreditAccountChooserActivity.class);
                        intent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", model.getContact().getLookupKey());
                        startActivity(intent);
                        break;
                }
            } else {
                UiHelper.showInviteFriendDialog(activity);
            }
        }
    };

    private BroadcastReceiver contactsLoadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("CONTACTS_AND_FAVORITES_LOADED".equalsIgnoreCase(intent.getAction())) {
                ContactsRepository accountManager = NobelAppManager.getInstance().getAccountManager();
                Contact contact = model.getContact();
                if (contact != null) {
                    // The numbers are captured before the model's contact is cleared. The first
                    // number the repository resolves to a contact then becomes the new contact. If
                    // none resolves, the contact no longer exists and the screen closes.
                    List<String> numbers = contact.getPhones();
                    model.setContact(null, true);
                    for (String phone : numbers) {
                        Contact phoneContact = accountManager.findContactByPhone(phone);
                        if (phoneContact != null) {
                            model.setContact(phoneContact, true);
                            break;
                        }
                    }
                    if (model.getContact() == null) {
                        finish();
                    }
                }
            }
        }
    };

    private void initModel() {
        model = new ContactDetailsModel();
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // String.valueOf keeps a null permission from throwing in the switch. Both permissions
        // retry the call to selectedPhone.
        switch (String.valueOf(permission)) {
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.RECORD_AUDIO: {
                CallManager.startCallFromActivity(activity, selectedPhone);
            }
            break;
        }
    }

    public void toggleFavourite(String phoneNumber) {
        ContactsRepository contactsRepository = NobelAppManager.getInstance().getAccountManager();
        if (contactsRepository.isFavoriteNumber(phoneNumber)) {
            contactsRepository.removeFavorite(phoneNumber);
            // The model's single favourite flag reflects only the number that was toggled last.
            model.setIsFavourite(false);
        } else {
            contactsRepository.addFavorite(phoneNumber);
            model.setIsFavourite(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 42) {
                startActivity(new Intent(activity, WizardSignInActivity.class));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);

        BroadcastUtil.registerLocalReceiver(contactsLoadedReceiver, new IntentFilter("CONTACTS_AND_FAVORITES_LOADED"));

        initModel();

        // Saved state takes precedence over the intent, so a recreated screen shows the contact
        // stored in onSaveInstanceState rather than the one it was first opened with.
        if (savedState != null && savedState.containsKey("CONTACT_ID_KEY")) {
            Contact contact = savedState.getParcelable("CONTACT_ID_KEY");
            model.setContact(contact, false);
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("CONTACT_ID_KEY")) {
            Contact contact = getIntent().getExtras().getParcelable("CONTACT_ID_KEY");
            model.setContact(contact, true);
        }

        // The layout is built in code rather than inflated, and is kept in a field so onDestroy
        // can detach it from the model.
        layout = new ContactDetailsLayout(this);
        layout.setViewListener(viewListener);
        setContentView(layout);
        layout.setModel(model);

        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_contact_details);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout from the model's listeners before the receiver is unregistered.
        model.removeListener(layout);
        BroadcastUtil.unregisterLocalReceiver(contactsLoadedReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After the receiver has cleared the contact this stores null, but the key is still
        // present. onCreate then takes the saved-state branch and sets a null contact.
        outState.putParcelable("CONTACT_ID_KEY", model.getContact());
    }

}
