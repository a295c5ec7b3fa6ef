package com.zalvino.nobelapp.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.util.DebugLog;

/**
 * Lets the user pick a contact's phone number (mode 72220, result extra "KEY_RESULT") or e-mail address
 * (mode 72221, result extras "extra_chosen_emails" with the address and "extra_chosen_name" with the
 * contact's name) through the contacts app's picker, and returns it to the caller.
 */
public class ContactEmailChooserActivity extends AppCompatActivity {

    private static final String EXTRA_MODE = "extra_chooser_mode";
    private static final int PICK_CONTACT_REQUEST = 1;

    private int mode;

    public static Intent createIntent(Context context, int mode) {
        Intent intent = new Intent(context, ContactEmailChooserActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        return intent;
    }

    private boolean isEmailMode() {
        return mode == 72221;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra(EXTRA_MODE, 72220);
        if (savedInstanceState == null) {
            Uri contentUri = isEmailMode()
                    ? ContactsContract.CommonDataKinds.Email.CONTENT_URI
                    : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            try {
                startActivityForResult(new Intent(Intent.ACTION_PICK, contentUri), PICK_CONTACT_REQUEST);
            } catch (Exception e) {
                DebugLog.log("no contact picker: " + e.getMessage());
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_CONTACT_REQUEST) {
            return;
        }
        Intent result = resultCode == Activity.RESULT_OK && data != null && data.getData() != null
                ? readPickedContact(data.getData()) : null;
        setResult(result != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
        finish();
    }

    /** Reads the number or address of the picked data row into a result intent. */
    private Intent readPickedContact(Uri uri) {
        String valueColumn = isEmailMode()
                ? ContactsContract.CommonDataKinds.Email.ADDRESS
                : ContactsContract.CommonDataKinds.Phone.NUMBER;
        String[] projection = {valueColumn, ContactsContract.Contacts.DISPLAY_NAME};
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            String value = cursor.getString(0);
            String name = cursor.getString(1);
            Intent result = new Intent();
            if (isEmailMode()) {
                result.putExtra("extra_chosen_emails", value);
                result.putExtra("extra_chosen_name", name);
            } else {
                result.putExtra("KEY_RESULT", value);
            }
            return result;
        } catch (Exception e) {
            DebugLog.log("reading the picked contact failed: " + e.getMessage());
            return null;
        }
    }
}
