/*
 * Renders one transfer row: recipient name, amount with currency, the newest available date and a
 * status badge. The row type chosen at construction decides whether the latest marker shows. Every
 * branch of bind sets each shown view, so a recycled row keeps no text or visibility from its
 * previous transfer. The one exception is the repeat label, which is set only when the bottom
 * group is visible.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Transfer;

import java.util.Date;
import java.util.Locale;

public class TransferViewHolder extends RecyclerView.ViewHolder {
    private TextView statusView, nameView, dateView;
    public TextView amountView;
    public TextView repeatView;
    private Group bottomGroup;

    public TransferViewHolder(View itemView, int viewType) {
        super(itemView);
        statusView = (TextView) itemView.findViewById(R.id.financial_transfer_row_status);
        nameView = (TextView) itemView.findViewById(R.id.financial_transfer_row_name);
        dateView = (TextView) itemView.findViewById(R.id.financial_transfer_row_date);
        amountView = (TextView) itemView.findViewById(R.id.financial_transfer_row_amount);
        repeatView = (TextView) itemView.findViewById(R.id.financial_transfer_row_repeat_transfer);
        bottomGroup = itemView.findViewById(R.id.financial_transfer_bottom_group);
        View latest = itemView.findViewById(R.id.financial_transfer_latest);
        // View type 104 shows the latest marker; any other type hides it.
        if (viewType == 104) {
            latest.setVisibility(View.VISIBLE);
        } else {
            latest.setVisibility(View.GONE);
        }
    }

    public void bind(Transfer transfer) {
        Context context = nameView.getContext();
        nameView.setText(transfer.getToCustomer() != null ? transfer.getToCustomer().getFormattedName() : "");
        // Falls back to an empty currency when the source account, its currency or its ISO code is
        // missing or empty.
        String currency = (transfer.getFromAccount() != null && transfer.getFromAccount().getCurrency() != null && !TextUtils.isEmpty(transfer.getFromAccount().getCurrency().getIso())) ? transfer.getFromAccount().getCurrency().getIso() : "";
        // Locale.US fixes the decimal point and two decimal places. trim drops the trailing space
        // when the currency is empty, so 12.5 with "EUR" gives "12.50 EUR" and 12.5 with no
        // currency gives "12.50".
        amountView.setText(String.format(Locale.US, "%.2f %s", transfer.getFromAmount(), currency).trim());
        // Uses the first positive time among latest try, transaction date and last modified. If
        // none is positive, the date view is hidden.
        long dateMillis = 0;
        if (transfer.getLatestTry() > 0) {
            dateMillis = transfer.getLatestTry();
        } else if (transfer.getTransactionDate() > 0) {
            dateMillis = transfer.getTransactionDate();
        } else if (transfer.getLastModified() > 0) {
            dateMillis = transfer.getLastModified();
        }
        if (dateMillis > 0) {
            String dateText = TransferViewHolder2.DATE_FORMAT.format(new Date(dateMillis));
            // The date is formatted with TransferViewHolder2.DATE_FORMAT, placed into the
            // financial_date string and rendered as HTML.
            dateView.setText(Html.fromHtml(context.getString(R.string.financial_date, dateText)));
            dateView.setVisibility(View.VISIBLE);
        } else {
            dateView.setText("");
            dateView.setVisibility(View.GONE);
        }

        // A draft shows as unfinished regardless of its online status.
        if (transfer.isDraft()) {
            statusView.setText(R.string.unfinished_transfer);
            statusView.setBackgroundResource(R.drawable.shape_transfer_orange);
            repeatView.setText(R.string.finish_transfer);
            bottomGroup.setVisibility(View.VISIBLE);
        } else {
            // String.valueOf turns a null status into "null", which falls to the default case.
            switch(String.valueOf(transfer.getOnlineStatus())) {
                case "FAILED_PAYMENT":
                    statusView.setText(R.string.payment_failed);
                    statusView.setBackgroundResource(R.drawable.shape_transfer_red);
                    repeatView.setText(R.string.retry_transfer);
                    bottomGroup.setVisibility(View.VISIBLE);
                    break;

                // Canceled and refunded transfers hide the bottom group, so the repeat label is
                // not set.
                case "CANCELED":
                    statusView.setText(R.string.financial_canceled);
                    statusView.setBackgroundResource(R.drawable.shape_transfer_red);
                    bottomGroup.setVisibility(View.GONE);
                    break;

                case "REFUNDED":
                    statusView.setText(R.string.refunded);
                    statusView.setBackgroundResource(R.drawable.shape_transfer_grey);
                    bottomGroup.setVisibility(View.GONE);
                    break;

                // Any other status, including null, is shown as completed with a repeat action.
                default:
                    statusView.setText(R.string.financial_completed);
                    statusView.setBackgroundResource(R.drawable.shape_transfer_green);
                    repeatView.setText(R.string.financial_repeat_transfer);
                    bottomGroup.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }
}
