/*
 * Builds the list row for adding a new card: it labels the row's text with the add-card string
 * and, when the row layout is tapped, forwards the fixed code 10000013 to the page controller.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.flow.base.PageController;

/**
 * Shows the 'add new card' item in the RecyclerView.
 */

public class AddCardViewHolder extends PaymentViewHolder {

    public AddCardViewHolder(View itemView, final PageController listener) {
        super(itemView);
        LinearLayout addLayout = (LinearLayout) itemView.findViewById(R.id.add_layout);
        TextView addCard = (TextView) itemView.findViewById(R.id.text);
        addCard.setText(R.string.add_new_card);
        addLayout.setOnClickListener(v -> {
            // The controller may be null, in which case taps on the row do nothing.
            if(listener != null) {
                listener.onItemSelected(10000013);
            }
        });
    }
}
