/*
 * Shows the title of a contact-list section header in a single text view.
 */
package com.zalvino.nobelapp.views.holders;

import android.view.View;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.interfaces.ContactListItem;

public class ContactHeaderViewHolder2 extends BaseViewHolder {

    private TextView headerNameView;

    public ContactHeaderViewHolder2(View itemView) {
        super(itemView);
        headerNameView = itemView.findViewById(R.id.row_frag_contacts_header_name);
    }

    public void bind(ContactListItem contact) {
        // getHeaderTitle is called with null, and the title it returns is shown unchanged.
        String headerTitle = contact.getHeaderTitle(null);
        headerNameView.setText(headerTitle);
    }
}
