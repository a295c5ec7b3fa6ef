/*
 * Lets the user pick either a contact's phone number or an e-mail address, and hands the pick back
 * as the activity result. The mode comes from the intent built by createIntent. In contact mode
 * the list is set on the model at once. In e-mail mode a background loader fills the model later,
 * and the layout, registered as the model's listener, redraws. A pick sets RESULT_OK with the
 * value and finishes; leaving without a pick sets no result here.
 */
package com.zalvino.nobelapp.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.background.EmailLoader;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.views.settings.ContactEmailChooserModel;
import com.zalvino.nobelapp.views.settings.ContactEmailChooserLayout;

import java.util.List;

/**
 * Searchable list of the phone's contacts (mode {@link ContactEmailChooserModel#TYPE_CONTACT}, returns the
 * chosen contact's number in "KEY_RESULT") or of their e-mail addresses (mode
 * {@link ContactEmailChooserModel#TYPE_EMAIL}, returns the chosen {@link Email} in "extra_chosen_emails").
 */
public class ContactEmailChooserActivity extends AppCompatActivity {

    private static final String EXTRA_TYPE = "extra_chooser_type";

    private final ContactEmailChooserModel model = new ContactEmailChooserModel();
    private EmailLoader emailLoader;

    /**
     * type should be one of the ContactEmailChooserModel TYPE_ constants; any value other than
     * TYPE_EMAIL opens contact mode.
     */
    public static Intent createIntent(Context context, int type) {
        Intent intent = new Intent(context, ContactEmailChooserActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        return intent;
    }

    private final ContactEmailChooserLayout.Listener viewListener = new ContactEmailChooserLayout.Listener() {
        @Override
        public void onEmailSelected(Email email) {
            // A null pick is ignored and the screen stays open.
            if (email == null) {
                return;
            }
            Intent result = new Intent();
            result.putExtra("extra_chosen_emails", email);
            setResult(Activity.RESULT_OK, result);
            finish();
        }

        @Override
        public void onContactSelected(Contact contact) {
            // Only the contact's first number is returned. A null contact, or one without numbers,
            // is ignored and the screen stays open.
            List<String> phones = contact != null ? contact.getPhones() : null;
            if (phones == null || phones.isEmpty()) {
                return;
            }
            Intent result = new Intent();
            result.putExtra("KEY_RESULT", phones.get(0));
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContactEmailChooserLayout layout = (ContactEmailChooserLayout)
                View.inflate(this, R.layout.activity_contact_email_chooser, null);
        setContentView(layout);
        layout.setViewListener(viewListener);

        int type = getIntent().getIntExtra(EXTRA_TYPE, ContactEmailChooserModel.TYPE_CONTACT);
        if (type == ContactEmailChooserModel.TYPE_EMAIL) {
            // The e-mail list starts as null. The layout is bound and listening before the loader
            // starts, so the loader's later update reaches it.
            model.setEmailsList(null);
            layout.setModel(model);
            model.addListener(layout);
            // the addresses are read from the contacts in the background
            emailLoader = new EmailLoader();
            emailLoader.setListener(emails -> model.setEmailsList(emails, true));
            emailLoader.start();
        } else {
            model.setContactList();
            layout.setModel(model);
            model.addListener(layout);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loader exists only in e-mail mode, hence the null check. Its listener is cleared
        // before the interrupt, so a result it still delivers no longer touches the model.
        if (emailLoader != null) {
            emailLoader.setListener(null);
            emailLoader.interrupt();
        }
    }
}
