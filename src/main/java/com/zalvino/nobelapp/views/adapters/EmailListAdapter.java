/*
 * Lists e-mail addresses inside a dialog and reports the one tapped. Each bound row's text view
 * gets a click handler for its position; a click forwards that address to the registered listener
 * and then dismisses the dialog given at construction.
 */
package com.zalvino.nobelapp.views.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvino.nobelapp.R;

import java.util.List;

/**
 * Custom adapter for the list of e-mail addresses
 *
 */
public class EmailListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<String> emails;
    private OnEmailSelectedListener listener = null;
    private Dialog dialog;

    public EmailListAdapter(Context context, List<String> data, Dialog dlg) {
        emails = data;
        dialog = dlg;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Without a listener the click is ignored and the dialog stays open; with one, the dialog is
     * dismissed only after the listener has been called.
     */
    private void onEmailClicked(int position, View view) {
        if (listener != null) {
            listener.onEmailSelected(emails.get(position));
            dialog.dismiss();
        }
    }

    @Override
    public String getItem(int position) {
        return emails.get(position);
    }

    public void setOnEmailSelectedListener(OnEmailSelectedListener newListener) {
        listener = newListener;
    }

    @Override
    public int getCount() {
        return emails.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EmailViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_emails_list, parent, false);
            holder = new EmailViewHolder();
            holder.emailText = (TextView) view.findViewById(R.id.email_address_tv);
            view.setTag(holder);
        } else {
            holder = (EmailViewHolder) view.getTag();
        }
        holder.emailText.setText(emails.get(position));
        // The click handler is set again on every bind, replacing the one from the row's previous
        // position, so a recycled row reports its current address.
        holder.emailText.setOnClickListener((v) -> {
            onEmailClicked(position, v);
        });
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface OnEmailSelectedListener {
        void onEmailSelected(String email);
    }

    static class EmailViewHolder {
        private TextView emailText;
    }
}
