/*
 * Shows a date heading in a call history list, using the item's header title as the text.
 */
package com.zalvino.nobelapp.views.holders;

import android.view.View;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.interfaces.ContactListItem;

public class HistoryDateViewHolder extends BaseViewHolder {

    private TextView dateView;

    public HistoryDateViewHolder(View itemView) {
        super(itemView);

        dateView = itemView.findViewById(R.id.row_individual_history_date);
    }

    public void bind(ContactListItem contactListItem) {
        // Passes the same null argument to getHeaderTitle as ContactHeaderViewHolder does.
        dateView.setText(contactListItem.getHeaderTitle(null));
    }
}
