/*
 * Row holder for the add-new-bank entry. It puts the add-new-bank string into the text view inside
 * add_layout. Tapping that layout reports a fixed item code to the PageController, and does
 * nothing when no controller was given.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.flow.base.PageController;

public class AddBankViewHolder extends PaymentViewHolder {

    public AddBankViewHolder(View itemView, PageController callback) {
        super(itemView);

        LinearLayout linearLayout = itemView.findViewById(R.id.add_layout);
        TextView addText = linearLayout.findViewById(R.id.text);
        addText.setText(R.string.add_new_bank);

        linearLayout.setOnClickListener(view -> {
           if (callback != null) {
               callback.onItemSelected(10000014);
           }
        });
    }
}
