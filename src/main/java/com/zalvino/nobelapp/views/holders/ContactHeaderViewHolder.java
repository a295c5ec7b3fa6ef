/*
 * Shows a section header in the contacts list, taking its text from the item's header title.
 */
package com.zalvino.nobelapp.views.holders;

import android.view.View;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.interfaces.ContactListItem;

public class ContactHeaderViewHolder extends BaseViewHolder {
    private TextView nameView;

    public ContactHeaderViewHolder(View itemView) {
        super(itemView);

        nameView = itemView.findViewById(R.id.row_frag_contacts_header_name);
    }

    public void bind(ContactListItem contactListItem) {
        // Passes null to getHeaderTitle; the item decides what that argument changes.
        nameView.setText(contactListItem.getHeaderTitle(null));
    }
}
