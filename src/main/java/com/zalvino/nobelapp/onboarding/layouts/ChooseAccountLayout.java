/*
 * Shows a list of accounts for the user to pick from, as a header row followed by one row per
 * account. showAccounts sorts the caller's list in place, wraps it in the inner adapter and
 * attaches that adapter to the recycler view found after inflation. Each row's choose button
 * passes its account back to the AccountSelectListener. Because the adapter keeps the same list
 * object, the caller and the rows both see the sorted order.
 */
package com.zalvino.nobelapp.onboarding.layouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.onboarding.activities.ChooseAccountActivity;
import com.zalvino.nobelapp.pojos.AbstractAccount;
import com.zalvino.nobelapp.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChooseAccountLayout extends RelativeLayout {

    private EmptyRecyclerView recyclerView;

    public ChooseAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void findViews() {
        recyclerView = findViewById(R.id.choose_account_recyclerview);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    /**
     * Must run after inflation, since recyclerView is only looked up in onFinishInflate.
     */
    public void showAccounts(ArrayList<? extends AbstractAccount> accounts,
                             ChooseAccountActivity.AccountSelectListener listener) {
        // Orders accounts with company "NC" ahead of "EP". Pairs from the same company that are
        // not equal compare as 1, and every other pair, including other or null companies,
        // compares as 0.
        Collections.sort(accounts, (o1, o2) -> {
            if ("NC".equals(o1.getCompany()) && "EP".equals(o2.getCompany())) {
                return -1;
            } else if ("EP".equals(o1.getCompany()) && "NC".equals(o2.getCompany())) {
                return 1;
            } else if ("NC".equals(o1.getCompany()) && "NC".equals(o2.getCompany())) {
                return (!o1.equals(o2)) ? 1 : 0;
            } else if ("EP".equals(o1.getCompany()) && "EP".equals(o2.getCompany())) {
                return (!o1.equals(o2)) ? 1 : 0;
            }
            return 0;
        });
        ChooseAccountAdapter adapter = new ChooseAccountAdapter(listener, accounts);
        recyclerView.setAdapter(adapter);
        UiHelper.setupLinearLayout(recyclerView);
    }

    private class ChooseAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ChooseAccountActivity.AccountSelectListener listener;
        private List<? extends AbstractAccount> accounts;

        ChooseAccountAdapter(ChooseAccountActivity.AccountSelectListener listener,
                             List<? extends AbstractAccount> accounts) {
            this.listener = listener;
            this.accounts = accounts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Unknown view types fall through to the header case, because default is placed above
            // case 0.
            switch (viewType) {
                default:
                case 0:
                    View header = LayoutInflater.from(getContext())
                            .inflate(R.layout.row_choose_account_header, parent, false);
                    return new HeaderViewHolder(header);
                case 1:
                    View row = LayoutInflater.from(getContext())
                            .inflate(R.layout.row_choose_account_item, parent, false);
                    return new ItemViewHolder(row);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ItemViewHolder) {
                // Position 0 is the header, so row n shows accounts.get(n - 1). With three
                // accounts, position 2 binds the second account.
                AbstractAccount account = accounts.get(position - 1);
                ItemViewHolder vh = ((ItemViewHolder) holder);
                vh.emailText.setText(account.getUsername());
                int logoRes;
                // Only "EP", in any letter case, gets the earn logo; every other company value,
                // including "NC" and null, gets the connect logo.
                if ("EP".equalsIgnoreCase(account.getCompany())) {
                    logoRes = R.drawable.nobel_earn_host_logo;
                } else {
                    logoRes = R.drawable.nobel_connect_host_logo;
                }
                vh.logoImage.setImageResource(logoRes);
                // The counter shows the adapter position, which is the 1-based index of the
                // account in the sorted list.
                vh.counterText.setText(String.valueOf(position));
                vh.phoneText.setText(account.getPhoneNumber());
                if (!TextUtils.isEmpty(account.getFormattedAddress())) {
                    vh.addressText.setText(account.getFormattedAddress());
                } else {
                    vh.addressText.setText(R.string.not_available);
                }
                // This later assignment decides the final phone text, replacing an empty number
                // with the not-available string.
                if (!TextUtils.isEmpty(account.getPhoneNumber())) {
                    vh.phoneText.setText(account.getPhoneNumber());
                } else {
                    vh.phoneText.setText(R.string.not_available);
                }
                // A new click listener is set on each bind, so a recycled row always reports the
                // account it currently shows.
                vh.chooseButton.setOnClickListener(v -> onAccountChosen(account, v));
            }
        }

        private void onAccountChosen(AbstractAccount account, View v) {
            // Selection is ignored when showAccounts was given a null listener.
            if (listener != null) {
                listener.onAccountSelected(account);
            }
        }

        @Override
        public int getItemCount() {
            // One extra slot holds the header: three accounts give four items, and an empty list
            // still shows the header.
            return accounts.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 marks the header at position 0; every later position is an account row of
            // type 1.
            return position == 0 ? 0 : 1;
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {

            TextView emailText;
            TextView counterText;
            TextView phoneText;
            TextView addressText;
            TextView chooseButton;
            ImageView logoImage;

            ItemViewHolder(View itemView) {
                super(itemView);
                logoImage = itemView.findViewById(R.id.account_item_row_logo);
                counterText = itemView.findViewById(R.id.account_item_row_counter);
                emailText = itemView.findViewById(R.id.account_item_email_address);
                phoneText = itemView.findViewById(R.id.account_item_phone);
                addressText = itemView.findViewById(R.id.account_item_address);
                chooseButton = itemView.findViewById(R.id.account_item_choose);
            }
        }

        class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
