package com.zalvino.nobelapp.views.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.background.BalanceLoadTask;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.views.settings.AccountsModel;
import com.zalvino.nobelapp.views.settings.LinkedAccountsLayout;

import java.util.List;

/**
 * This adapter provides a bridge between the view and AccountsModel data.
 */
public class LinkedAccountsAdapter extends BaseAdapter {

    /**
     * Also supplies delete mode, so the row's button visibility follows the model on each bind.
     */
    private AccountsModel model;
    private LayoutInflater inflater;
    private Context context;
    private LinkedAccountsLayout.LinkedAccountsLayoutListener listener;

    public LinkedAccountsAdapter(Context context, AccountsModel model, LinkedAccountsLayout.LinkedAccountsLayoutListener listener) {
        this.model = model;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
    }


    @Override
    public LinkedAccount getItem(int position) {
        return model.getItem(position);
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, not a stable account id.
        return position;
    }

    /**
     * Return the view for a given position in the list.
     * <p/>
     * This method uses a ViewHolder pattern to access multiple views without the need
     * to use findViewById frequently. If the recycled View is null, then the main
     * row container is inflated along with a new ViewHolder and initialized.
     * <p/>
     * Finally, the retrieved ViewHolder data (including tag) is populated with the
     * specified LinkedAccount data.
     * @param position the position of the View to return.
     * @param v the recycled view to populate.
     * @param parent The parent ViewGroup that is used for inflation of the view. It will not be attached to the root parent view.
     * @return The View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LinkedAccountHolder holder;
        // First use of a row: inflate it and cache its child views, including the products
        // container, in the tag.
        if(v == null) {
            v = inflater.inflate(R.layout.row_account_item, parent, false);
            holder = new LinkedAccountHolder();
            holder.titleView = (TextView) v.findViewById(R.id.row_account_item_title_textview);
            holder.emailView = (TextView) v.findViewById(R.id.row_account_item_email_textview);
            holder.productsLayout = (LinearLayout) v.findViewById(R.id.row_account_item_products_layout);
            holder.deleteButton = (ImageView) v.findViewById(R.id.row_account_item_delete_button);
            v.setTag(holder);
        }
        else {
            holder = (LinkedAccountHolder) v.getTag();
        }
        LinkedAccount item = model.getItem(position);
        // Only a non-null item updates the row's views.
        if(item != null) {
            holder.titleView.setText(item.getCompanyName());
            holder.emailView.setText(item.getUsername());
            // The product rows are rebuilt on every bind because the container may hold another
            // account's products.
            bindProducts(parent, holder.productsLayout, model.getItem(position).getProducts());
            if(model.isInDeleteMode()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
                // The listener is reassigned on every bind so it captures this row's account, not
                // the one the recycled view showed before.
                holder.deleteButton.setOnClickListener((View deleteButton) -> onDeleteClick(item, deleteButton));
            } else {
                holder.deleteButton.setVisibility(View.GONE);
            }
        }
        return v;
    }

    /**
     * Binds NobelProduct data to the layout.
     * @param parent: The parent ViewGroup that is used for inflation of the view. It will not be attached to the root parent view.
     * @param productsLayout: The layout being populated.
     * @param products: The list of products to render.
     */
    private void bindProducts(ViewGroup parent, LinearLayout productsLayout, List<NobelProduct> products) {
        // Clear product views left by an earlier binding of this recycled row before adding new
        // ones.
        productsLayout.removeAllViews();
        // Products must be non-null; an empty list leaves the container empty.
        for(int i = 0; i < products.size(); i++) {
            View v = inflater.inflate(R.layout.row_product_item, parent, false);
            TextView prodNameTextView = (TextView)v.findViewById(R.id.row_product_name_textview);
            prodNameTextView.setText(products.get(i).getName());
            final TextView creditTextView = (TextView)v.findViewById(R.id.row_product_credit_textview);

            // One task per product per bind. Its text arrives later through the listener and is
            // written into this product's credit view.
            BalanceLoadTask loadBalance = new BalanceLoadTask(products.get(i));
            loadBalance.setListener(new BalanceLoadTask.BalanceListener() {
                @Override
                public void onBalanceLoaded(NobelProduct newBalance, NobelProduct oldBalance) {
                }

                @Override
                public void onBalanceTextReady(String text, double amount, boolean recentlyUpdated) {
                    creditTextView.setText(text);
                }
            });
            // The text color is chosen now from the balance at bind time and is not changed when
            // the loaded text arrives.
            loadBalance.start();
            // Only a balance of exactly zero is shown in red.
            if(products.get(i).getBalanceAsDouble() == 0d) {
                creditTextView.setTextColor(context.getResources().getColor(R.color.gen_red));
            }
            else {
                creditTextView.setTextColor(context.getResources().getColor(R.color.gen_black));
            }
            productsLayout.addView(v);
            //Add separators, except for last row.
            if(i < products.size() - 1) {
                View spaceView = new View(context);
                spaceView.setBackgroundColor(context.getResources().getColor(R.color.gen_gray));
                // Full width, 1 pixel high.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
                spaceView.setLayoutParams(params);
                productsLayout.addView(spaceView);
            }
        }
    }

    /**
     * This static class holds the UI references specific to each row in the linked accounts list.
     */
    private static class LinkedAccountHolder {
        TextView titleView;
        TextView emailView;
        LinearLayout productsLayout;
        ImageView deleteButton;
    }

    /**
     * Reports the account to the layout listener.
     */
    private void onDeleteClick(LinkedAccount item, View v) {
        listener.onDeleteAccount(item);
    }
}
