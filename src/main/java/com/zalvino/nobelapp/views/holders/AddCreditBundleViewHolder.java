/*
 * Binds one credit bundle row in the add-credit list and routes its clicks. The constructor picks
 * views by viewType, which is one of two row layouts, and wires one shared click listener. bind
 * styles the row from the bundle's type and status, and from whether the adapter reports the
 * app-credit product as selected; that state switches the whole row between an enabled look and a
 * greyed-out look. Clicks either select the app-credit product through the adapter or pass the
 * bound bundle to the AddCreditListener, depending on that same state and on which view was
 * clicked.
 */
package com.zalvino.nobelapp.views.holders;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.DrawableUtils;
import com.zalvino.nobelapp.views.adapters.AddCreditAdapter;
import com.zalvino.nobelapp.views.settings.AddCreditLayout;

public class AddCreditBundleViewHolder extends BaseViewHolder {

    /**
     * Adapter that owns the product selection state; both the click handling and bind query it.
     */
    private AddCreditAdapter callbacks;
    private AddCreditLayout.AddCreditListener listener;
    /**
     * Layout resource id of this row, compared with R.layout values to tell the two row types
     * apart.
     */
    private int viewType;

    private View layoutView;
    private TextView appNameView;
    private ImageView checkBox;
    private TextView buyButton;
    private ImageView logoView;
    private ImageView arrowView;
    private TextView nameView;
    private TextView statusView;
    private TextView validView;

    private Context context;

    /**
     * Bundle from the latest bind; the click listener acts on it, so clicks before any bind would
     * see null.
     */
    private NobelBundle bundle;

    public AddCreditBundleViewHolder(View itemView, AddCreditAdapter callbacks, AddCreditLayout.AddCreditListener listener, int viewType) {
        super(itemView);

        this.callbacks = callbacks;
        this.listener = listener;
        this.viewType = viewType;

        this.context = itemView.getContext();

        // The checkbox and the app name view exist only in the app-credit bundle layout. For the
        // other layout they stay null, which is why bind checks appNameView for null.
        if (R.layout.row_add_credit_nobel_bundle == viewType) {
            checkBox = itemView.findViewById(R.id.row_add_credit_bundle_checkbox);
            appNameView = itemView.findViewById(R.id.activity_add_credit_nobel_app_name_textview);
            layoutView = itemView.findViewById(R.id.row_add_credit_nobel_bundle_layout);
            checkBox.setOnClickListener(clickListener);
        } else if (R.layout.row_add_credit_bundle == viewType) {
            layoutView = itemView.findViewById(R.id.row_add_credit_bundle_layout);
        }

        buyButton = itemView.findViewById(R.id.row_add_credit_bundle_btn);
        logoView = itemView.findViewById(R.id.row_add_credit_bundle_logo);
        arrowView = itemView.findViewById(R.id.row_add_credit_bundle_arrow);
        nameView = itemView.findViewById(R.id.row_add_credit_bundle_name);
        statusView = itemView.findViewById(R.id.row_add_credit_bundle_status);
        validView = itemView.findViewById(R.id.row_add_credit_bundle_valid);

        // layoutView is found in both branches, so it is set for either known viewType.
        layoutView.setOnClickListener(clickListener);
        buyButton.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.row_add_credit_nobel_bundle_layout:
                case R.id.row_add_credit_bundle_layout:
                    // When the app-credit product is selected, tapping a row opens details only
                    // for bundles with more than one instance. Otherwise the tap selects the
                    // app-credit product.
                    if (callbacks.isNobelAppCreditSelected()) {
                        if (bundle.instanceCount > 1) {
                            listener.onBundleDetails(bundle);
                        }
                    } else {
                        // Passes the clicked view's id to the adapter along with the product.
                        callbacks.selectCallingProduct(callbacks.getNobelAppCreditProduct(), v.getId());
                    }
                    break;
                case R.id.row_add_credit_bundle_checkbox:
                    callbacks.selectCallingProduct(callbacks.getNobelAppCreditProduct(), v.getId());
                    break;
                case R.id.row_add_credit_bundle_btn:
                    // The buy button selects the bundle in the app-credit layout and triggers the
                    // bundle action in the other layout.
                    if (R.layout.row_add_credit_nobel_bundle == viewType) {
                        listener.onBundleSelected(bundle);
                    } else {
                        listener.onBundleAction(bundle);
                    }
                    break;
                default:
            }
        }
    };

    public void bind(NobelBundle nobelBundle) {
        this.bundle = nobelBundle;

        NobelBundle.STATUS status = nobelBundle.getStatusAsEnum();
        NobelBundle.TYPE type = nobelBundle.getTypeAsEnum();
        int logo = 0;
        int textColor = 0;
        int balanceColor = 0;

        // Enabled look: a logo per type, a color per status and the adapter's balance color. The
        // else branch uses greyed variants of the logos and one gray for both text and balance.
        if (callbacks.isNobelAppCreditSelected()) {
            // drawable resource ids
            if (type == NobelBundle.TYPE.MUSTANG) {
                logo = 2131231293;
            } else if (type == NobelBundle.TYPE.ELEPHANT) {
                logo = 2131231163;
            } else {
                logo = 2131231154;
            }

            // For example ACTIVE is green, AVAILABLE and REFUNDED are navy, EXPIRED is red, and
            // any other status is dusk blue.
            if (status == NobelBundle.STATUS.ACTIVE) {
                textColor = ContextCompat.getColor(context, R.color.financial_green);
            } else if (status == NobelBundle.STATUS.AVAILABLE || status == NobelBundle.STATUS.REFUNDED) {
                textColor = ContextCompat.getColor(context, R.color.financial_navy);
            } else if (status == NobelBundle.STATUS.EXPIRED) {
                textColor = ContextCompat.getColor(context, R.color.financial_red);
            } else {
                textColor = ContextCompat.getColor(context, R.color.financial_dusk_blue);
            }

            balanceColor = callbacks.getBalanceColor();
            buyButton.setEnabled(true);
            arrowView.setEnabled(true);
            nameView.setEnabled(true);

            if (appNameView != null) {
                appNameView.setEnabled(true);
            }

            // The app-credit row keeps a plain white background, while other rows get the selector
            // background.
            if (NobelBundle.TYPE.NOBEL_APP_CREDIT == nobelBundle.getTypeAsEnum()) {
                layoutView.setBackgroundColor(Color.WHITE);
            } else {
                layoutView.setBackgroundResource(R.drawable.sel_listview_selector);
            }
        } else {

            if (type == NobelBundle.TYPE.MUSTANG) {
                logo = 2131231292;
            } else if (type == NobelBundle.TYPE.ELEPHANT) {
                logo = 2131231162;
            } else {
                logo = 2131231153;
            }

            textColor = ContextCompat.getColor(context, R.color.unfocused_gray);
            buyButton.setEnabled(false);
            arrowView.setEnabled(false);
            nameView.setEnabled(false);

            if (appNameView != null) {
                appNameView.setEnabled(false);
            }

            layoutView.setBackgroundColor(ContextCompat.getColor(context, R.color.newsreader_grey3));
            // In the disabled look the balance uses the same gray as the text.
            balanceColor = textColor;
        }

        logoView.setImageResource(logo);
        nameView.setText(nobelBundle.getName());

        // The app-credit row shows its status in the balance color and hides the validity text and
        // arrow. Its checkbox is marked when its name matches the active calling product, ignoring
        // case.
        if (NobelBundle.TYPE.NOBEL_APP_CREDIT == nobelBundle.getTypeAsEnum()) {
            statusView.setText(nobelBundle.getStatus());
            statusView.setTextColor(balanceColor);
            validView.setVisibility(View.GONE);
            arrowView.setVisibility(View.GONE);

            NobelProduct selectedProduct = callbacks.getActiveCallingProduct();

            // selectedProduct may be null, and then the row shows as unselected.
            if (selectedProduct != null && nobelBundle.getName().equalsIgnoreCase(selectedProduct.getName())) {
                checkBox.setImageBitmap(DrawableUtils.toBitmap(R.drawable.ic_checkbox_round_selected));
                appNameView.setEnabled(true);
            } else {
                checkBox.setImageBitmap(DrawableUtils.toBitmap(R.drawable.ic_checkbox_round_unselected));
                appNameView.setEnabled(false);
            }
        } else {
            // Stays null for statuses not listed below, so the hidden validity view is also
            // cleared.
            String validText = null;
            validView.setVisibility(View.VISIBLE);
            buyButton.setVisibility(View.VISIBLE);
            arrowView.setVisibility(View.VISIBLE);
            // Re-attached on every bind of a non-credit row.
            layoutView.setOnClickListener(clickListener);

            if (NobelBundle.STATUS.ACTIVE == status) {
                String days = DisplayUtil.daysUntil(bundle.getEndDate());
                int remainingMinutes = nobelBundle.getRemainingMinutes();
                // Built by concatenation, e.g. 120 minutes and 5 days give 120 + the valid-until
                // string + "5" + " " + the days string + ".".
                validText = remainingMinutes + context.getString(R.string.add_credit_valid_until) + days + " " + context.getString(R.string.add_credit_valid_days) + ".";
            } else if (NobelBundle.STATUS.AVAILABLE == status) {
                String availableDate = DisplayUtil.formatDate(context, nobelBundle.getExpirationDate());
                validText = nobelBundle.getRemainingMinutes() + context.getString(R.string.add_credit_available) + availableDate + ".";
            } else if (NobelBundle.STATUS.USED == status) {
                String usedSince = DisplayUtil.formatDate(context, nobelBundle.getActivationDate());
                validText = context.getString(R.string.add_credit_used, usedSince);
            } else if (NobelBundle.STATUS.EXPIRED == status) {
                String expirationDate = DisplayUtil.formatDate(context, nobelBundle.getExpirationDate());
                validText = context.getString(R.string.add_credit_expired, expirationDate);
            } else {
                validView.setVisibility(View.GONE);
            }

            validView.setText(validText);

            statusView.setText(nobelBundle.getStatus());
            statusView.setTextColor(textColor);
            // Every non-credit row uses the renew label, whatever its status.
            buyButton.setText(R.string.add_credit_renew_deal);

            // FREE bundles hide both the buy button and the arrow. Other bundles hide only the
            // arrow when they have at most one instance, matching the click rule that opens
            // details only above one.
            if (NobelBundle.TYPE.FREE == nobelBundle.getTypeAsEnum()) {
                buyButton.setVisibility(View.GONE);
                arrowView.setVisibility(View.GONE);
            } else if (nobelBundle.instanceCount <= 1) {
                arrowView.setVisibility(View.GONE);
            }
        }
    }

}
