/*
 * Binds one Transfer to a history row showing the recipient name, the amount with its currency
 * code, the date, and a progress bar. The bar's flex basis and pickup marker follow the online
 * status. A refund request gets its own labels and a half basis. IN_PROGRESS uses a quarter basis
 * for cash and a half basis for bank or mobile-money payments, and READY_FOR_PICKUP uses a half
 * basis. Any other status restores the basis read from the layout at construction.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayout;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TransferViewHolder2 extends RecyclerView.ViewHolder {

    /**
     * Locale.US makes month names English whatever the device locale is.
     */
    final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy", Locale.US);

    private TextView amountView;
    private TextView dateView;
    private TextView nameView;
    private View progressView;
    private TextView pickupReadyText;
    private ImageView pickupIcon;
    private TextView inProgressText;
    private TextView completedText;
    private TextView statusView;
    /**
     * The progress view's flex basis when it was inflated; it is restored for statuses without a
     * pickup step.
     */
    private float defaultFlexBasisPercent;

    private View rootView;

    public TransferViewHolder2(View itemView) {
        super(itemView);

        rootView = itemView;
        amountView = (TextView) itemView.findViewById(R.id.financial_transfer_row_amount);
        dateView = (TextView) itemView.findViewById(R.id.financial_transfer_row_date);
        nameView = (TextView) itemView.findViewById(R.id.financial_transfer_row_name);
        progressView = itemView.findViewById(R.id.transfer_row_progress);
        pickupReadyText = (TextView) itemView.findViewById(R.id.transfer_pickup_ready_text);
        pickupIcon = (ImageView) itemView.findViewById(R.id.transfer_pickup_ready_icon);
        inProgressText = (TextView) itemView.findViewById(R.id.transfer_in_progress_text);
        completedText = (TextView) itemView.findViewById(R.id.transfer_completed_text);
        statusView = (TextView) itemView.findViewById(R.id.financial_transfer_row_status);
        defaultFlexBasisPercent = ((FlexboxLayout.LayoutParams) progressView.getLayoutParams()).getFlexBasisPercent();
    }

    /**
     * isLastItem adds 10dp of bottom padding. Other rows get zero, which also clears padding left
     * on a recycled holder.
     */
    public void bind(Transfer transfer, boolean isLastItem) {
        Context context = nameView.getContext();

        int bottomPadding = 0;
        if (isLastItem) {
            int dp = 10;
            bottomPadding = AppUtils.dpToPixels(dp);
        }

        rootView.setPadding(
                rootView.getPaddingLeft(),
                rootView.getPaddingTop(),
                rootView.getPaddingRight(),
                bottomPadding);


        // A missing recipient leaves the name blank.
        String name = transfer.getToCustomer() != null ? transfer.getToCustomer().getFormattedName() : "";
        nameView.setText(name);

        // amount value
        String currencyIso = transfer.getFromAccount() != null
                && transfer.getFromAccount().getCurrency() != null
                && !TextUtils.isEmpty(transfer.getFromAccount().getCurrency().getIso()) ? transfer.getFromAccount().getCurrency().getIso() : "";

        // A missing account, currency or ISO code gives an empty code, and trim() then drops the
        // trailing space. For example, 12.5 with "USD" shows "12.50 USD", and without a code it
        // shows "12.50".
        amountView.setText(String.format(Locale.US, "%.2f %s", transfer.getFromAmount(), currencyIso).trim());

        // date
        if (transfer.getTransactionDate() > 0) {
            // Only positive timestamps are formatted; zero or negative clears the text. The date
            // is placed into a string resource that is parsed as HTML.
            String dateText = DATE_FORMAT.format(new Date(transfer.getTransactionDate()));
            dateView.setText(Html.fromHtml(context.getString(R.string.financial_date, dateText)));
        } else
            dateView.setText("");

        // These are the live layout params of progressView, so setting the flex basis on them
        // changes the bar on the next layout.
        FlexboxLayout.LayoutParams params = (FlexboxLayout.LayoutParams) progressView.getLayoutParams();

        // status
        if ("REFUND_REQUEST".equals(transfer.getOnlineStatus())) {
            // Matched exactly, while the later statuses ignore case. Refund requests relabel all
            // three steps and show a white dot for the review step.
            inProgressText.setText(R.string.refund_requested);
            completedText.setText(R.string.refunded);
            pickupReadyText.setVisibility(View.VISIBLE);
            pickupReadyText.setText(R.string.in_review);
            pickupReadyText.setTextColor(ContextCompat.getColor(context, R.color.financial_dusk_blue));
            pickupIcon.setVisibility(View.VISIBLE);
            pickupIcon.setImageResource(R.drawable.white_dot);
            params.setFlexBasisPercent(0.5f);
            statusView.setText(R.string.refund_requested);
            statusView.setVisibility(View.VISIBLE);

        } else {
            // For any other status, the extra status line is hidden and the standard step labels
            // are restored.
            statusView.setVisibility(View.GONE);
            inProgressText.setText(R.string.financial_in_progress);
            completedText.setText(R.string.financial_completed);
            pickupReadyText.setText(R.string.financial_pickup_ready);

            if ("IN_PROGRESS".equalsIgnoreCase(transfer.getOnlineStatus())) {

                // String.valueOf turns a null payment method into "null", so the switch needs no
                // null check.
                switch (String.valueOf(transfer.getPaymentMethod())) {
                    case "CASH":
                        params.setFlexBasisPercent(0.25f);
                        pickupReadyText.setVisibility(View.VISIBLE);
                        pickupReadyText.setTextColor(ContextCompat.getColor(context, R.color.financial_gray4));
                        pickupIcon.setVisibility(View.VISIBLE);
                        pickupIcon.setImageResource(R.drawable.ic_pickup);
                        break;
                    case "BANK_TRANSFER":
                    case "MOBILE_MONEY":
                        pickupReadyText.setVisibility(View.GONE);
                        pickupIcon.setVisibility(View.GONE);
                        params.setFlexBasisPercent(0.5f);
                        break;
                }

            } else if ("READY_FOR_PICKUP".equalsIgnoreCase(transfer.getOnlineStatus())) {
                pickupIcon.setVisibility(View.VISIBLE);
                pickupIcon.setImageResource(R.drawable.ic_pickup);
                params.setFlexBasisPercent(0.5f);
                pickupReadyText.setVisibility(View.VISIBLE);
                pickupReadyText.setTextColor(ContextCompat.getColor(context, R.color.financial_dusk_blue));
            } else {
                pickupIcon.setVisibility(View.GONE);
                pickupReadyText.setVisibility(View.GONE);
                params.setFlexBasisPercent(defaultFlexBasisPercent);
            }
            // A flex basis change on existing params takes effect only after a new layout pass.
            progressView.requestLayout();
        }
    }
}
