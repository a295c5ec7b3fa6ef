/*
 * Supplies the rows of a dialog list of email addresses: each string in the given array becomes
 * one row_dialog_list row whose email_address_tv shows that address.
 */
package com.zalvino.nobelapp.views.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zalvino.nobelapp.R;

/**
 * Dialog adapter to select the email address
 */
public class EmailAddressAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    public EmailAddressAdapter(Context context, String[] addresses) {
        super(context, R.layout.row_dialog_list, addresses);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so convertView is always replaced; parent is passed
        // with attachToParent false so that the row gets the parent's layout params while the list
        // view adds it itself.
        convertView = mInflater.inflate(R.layout.row_dialog_list, parent, false);

        TextView emailAddressTv = (TextView) convertView.findViewById(R.id.email_address_tv);
        emailAddressTv.setText(getItem(position));
        return convertView;
    }
}
