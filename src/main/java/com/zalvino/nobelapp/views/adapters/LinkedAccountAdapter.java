/*
 * Shows linked accounts in a ListView, one row with the account's username and a company label.
 * Rows reuse views through a tagged holder, and a null account list is treated as empty by
 * getCount and getItem.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;

import java.util.List;

/**
 * Custom adapter for the list of linked accounts
 *
 */
public class LinkedAccountAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<LinkedAccount> accounts;


    public LinkedAccountAdapter(Context context, List<LinkedAccount> data) {
        accounts = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public LinkedAccount getItem(int position) {
        // A null list gives null here instead of throwing; positions outside a non-null list still
        // throw from List.get.
        return accounts != null ? accounts.get(position) : null;
    }

    @Override
    public int getCount() {
        return accounts != null ? accounts.size() : 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        AccountViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_emails_list2, parent, false);
            holder = new AccountViewHolder();
            holder.usernameText = (TextView) view.findViewById(R.id.email_address_tv);
            holder.companyText = (TextView) view.findViewById(R.id.email_address_company);
            view.setTag(holder);
        } else {
            holder = (AccountViewHolder) view.getTag();
        }
        // Direct access holds because the list only asks for positions below getCount, which is
        // zero for a null list.
        LinkedAccount account = accounts.get(position);
        holder.usernameText.setText(account.getUsername());
        // The company code is compared case-insensitively against the two known codes and replaced
        // with a display name; any other code leaves the label text unchanged.
        if("NC".equalsIgnoreCase(account.getCompany()))
            holder.companyText.setText("NorthwindCall");
        else if("EP".equalsIgnoreCase(account.getCompany()))
            holder.companyText.setText("ContosoMobile");
        return view;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    static class AccountViewHolder {
        TextView usernameText;
        TextView companyText;
    }

    public interface OnAccountSelectedListener{
        void onAccountSelected(String company, String email);
    }
}
