/*
 * Row holder for the add-new-recipient entry. It labels add_layout like the bank variant, then
 * replaces its layout params so the row spans the full width with a 10dp top margin and 16dp side
 * margins. A tap reports a fixed item code to the PageController when one exists.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.flow.base.PageController;
import com.zalvino.nobelapp.util.AppUtils;

public class AddRecipientViewHolder extends PaymentViewHolder {

    public AddRecipientViewHolder(View itemView, PageController callback) {
        super(itemView);

        LinearLayout linearLayout = itemView.findViewById(R.id.add_layout);
        TextView addText = linearLayout.findViewById(R.id.text);
        addText.setText(R.string.financial_add_new_recipient);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // dpToPixels converts density-independent units, so the margins scale with screen density.
        int marginLeftRight = AppUtils.dpToPixels(16);

        params.topMargin = AppUtils.dpToPixels(10);
        params.leftMargin = marginLeftRight;
        params.rightMargin = marginLeftRight;
        linearLayout.setLayoutParams(params);

        linearLayout.setOnClickListener(view -> {
           if (callback != null) {
               callback.onItemSelected(1000003);
           }
        });
    }
}
