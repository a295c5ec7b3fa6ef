/*
 * Binds one product row in the add-credit list. The row shows the product name, a linked-account
 * label and a balance that arrives asynchronously, and it is styled by whether the adapter holds
 * the product as the active calling product. Clicks on the row, its round checkbox and its details
 * button share one listener that dispatches by view id. Depending on the view, it asks the adapter
 * to change the selection or passes the product to the screen's listener. bind sets the product
 * field and the click handler reads it, so clicks act on the product bound last.
 */
package com.zalvino.nobelapp.views.holders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.background.BalanceLoadTask;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.DrawableUtils;
import com.zalvino.nobelapp.views.adapters.AddCreditAdapter;
import com.zalvino.nobelapp.views.settings.AddCreditLayout;

public class AddCreditProductViewHolder extends BaseViewHolder {

    private Context context;
    private TextView nameView;
    private TextView emailView;
    private TextView sumView;
    private ImageView checkboxView;
    private TextView buttonView;
    private View layout;
    private AddCreditAdapter adapter;
    /**
     * Product from the latest bind; null until the first bind, and read by every click.
     */
    private NobelProduct product;

    public AddCreditProductViewHolder(View itemView, final AddCreditAdapter adapter,
                                      final AddCreditLayout.AddCreditListener listener) {
        super(itemView);
        this.adapter = adapter;
        context = itemView.getContext();
        layout = itemView.findViewById(R.id.add_credit_product_layout);
        nameView = itemView.findViewById(R.id.row_add_credit_product_name);
        emailView = itemView.findViewById(R.id.row_add_credit_product_email);
        sumView = itemView.findViewById(R.id.row_add_credit_product_sum);
        checkboxView = itemView.findViewById(R.id.row_add_credit_product_checkbox);
        buttonView = itemView.findViewById(R.id.row_add_credit_product_btn);
        // One listener serves three views, and handleClick tells them apart by getId, so the
        // layout ids must match its case labels.
        View.OnClickListener clickListener = v -> handleClick(adapter, listener, v);
        layout.setOnClickListener(clickListener);
        checkboxView.setOnClickListener(clickListener);
        buttonView.setOnClickListener(clickListener);
    }

    /**
     * A tap on the row body selects the product only when it is not already active, so re-tapping
     * the active row does nothing. A tap on the checkbox always forwards to selectCallingProduct,
     * together with the clicked id. Ids that match no case are ignored.
     */
    private void handleClick(AddCreditAdapter adapter, AddCreditLayout.AddCreditListener listener, View v) {
        switch (v.getId()) {
            case R.id.add_credit_product_layout:
                if (!adapter.isActiveCallingProduct(product)) {
                    adapter.selectCallingProduct(product, v.getId());
                }
                break;
            case R.id.row_add_credit_product_checkbox:
                adapter.selectCallingProduct(product, v.getId());
                break;
            case R.id.row_add_credit_product_btn:
                listener.onProductDetails(product);
                break;
        }
    }

    public void bind(NobelProduct product) {
        this.product = product;
        // A new BalanceLoadTask starts on each bind. Only its text callback is used, and it shows
        // the delivered amount string as is in sumView.
        BalanceLoadTask task = new BalanceLoadTask(product);
        task.setListener(new BalanceLoadTask.BalanceListener() {
            @Override
            public void onBalanceLoaded(NobelProduct activeCallingProduct, NobelProduct nobelAppCreditProduct) {/*unused*/}

            @Override
            public void onBalanceTextReady(String amount, double balanceAsDouble, boolean isActiveCallingProduct) {
                sumView.setText(amount);
            }
        });
        task.start();
        nameView.setText(product.getName());
        String linkedAccount = product.getLinkedAccount();
        // The label is the part of the linked account before its last '@', prefixed by a localized
        // option name. "NC" is checked before "EP", so "x1NC@host" shows the option_nc string, " -
        // ", and "x1NC". If the account is null or has neither marker, emailView keeps whatever
        // text it had before.
        if(linkedAccount != null && linkedAccount.contains("NC")){
            linkedAccount = linkedAccount.substring(0, linkedAccount.lastIndexOf("@"));
            String nc = context.getString(R.string.option_nc);
            emailView.setText(nc + " - " + linkedAccount);
        } else if(linkedAccount != null && linkedAccount.contains("EP")) {
            linkedAccount = linkedAccount.substring(0, linkedAccount.lastIndexOf("@"));
            String ep = context.getString(R.string.option_ep);
            emailView.setText(ep + " - " + linkedAccount);
        }

        int color;
        // The active product gets a white background, a selected checkbox and enabled views. Its
        // balance is red below 1 (0.50 is red) and orange otherwise (1.00 is orange). The colour
        // uses the product's own getBalanceAsDouble at bind time, not the value the balance task
        // reports later.
        if (adapter.isActiveCallingProduct(product)) {
            layout.setBackgroundColor(Color.WHITE);
            checkboxView.setImageBitmap(DrawableUtils.toBitmap(R.drawable.ic_checkbox_round_selected));
            nameView.setEnabled(true);
            sumView.setEnabled(true);
            buttonView.setEnabled(true);
            if (product.getBalanceAsDouble() < 1) {
                color = context.getResources().getColor(R.color.financial_red);
            } else {
                color = context.getResources().getColor(R.color.gen_orange);
            }
        } else {
            // Inactive rows are greyed and disabled, and their balance is grey whatever the
            // amount.
            layout.setBackgroundColor(context.getResources().getColor(R.color.newsreader_grey3));
            checkboxView.setImageBitmap(DrawableUtils.toBitmap(R.drawable.ic_checkbox_round_unselected));
            nameView.setEnabled(false);
            sumView.setEnabled(false);
            buttonView.setEnabled(false);
            color = context.getResources().getColor(R.color.wizard_gray_2);
        }
        sumView.setTextColor(color);
    }
}
