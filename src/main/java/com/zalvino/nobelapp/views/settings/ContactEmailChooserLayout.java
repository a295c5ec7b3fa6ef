/*
 * Presents a searchable list of either contacts or emails, chosen by the model's type code. Text
 * typed in the toolbar search goes into model.setSearchCriteria. updateAdapter sets the title and
 * the adapter for the current type, creating each adapter once and later giving it fresh model
 * data. A tap passes the item at that position to the Listener. setModel assigns the model and
 * then does the toolbar and list setup, so nothing is wired before it is called.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.listeners.SearchTextListener;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.ContactEmailChooserModel;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.zalvino.nobelapp.views.MyToolbar;
import com.zalvino.nobelapp.views.adapters.ContactsAdapter;
import com.zalvino.nobelapp.views.adapters.settings.EmailPickerAdapter;

public class ContactEmailChooserLayout extends RelativeLayout implements OnChangeListener<SearchPickerBaseModel> {


    private ListView listView;
    private ContactEmailChooserModel model;
    private MyToolbar toolbar;
    private ContactsAdapter contactAdapter;
    private EmailPickerAdapter emailAdapter;
    private Listener viewListener;
    /**
     * Filtering is done by the model; text that arrives while no model is set is dropped.
     */
    private SearchTextListener searchListener = new SearchTextListener() {
        @Override
        public void onSearchTextChanged(String searchText) {
            if (model != null) {
                model.setSearchCriteria(searchText);
            }
        }
    };

    public ContactEmailChooserLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.activity_free_credit_chooser_listview);

        listView.setOnItemClickListener((adapterView, view, position, id)
                -> onItemSelected(adapterView, view, position, id));
        TextView emptyView = (TextView) findViewById(R.id.empty_view);
        listView.setEmptyView(emptyView);
    }

    private void setupToolbar() {
        toolbar = (MyToolbar) findViewById(R.id.activity_free_credit_chooser_topbar_layout);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setViewListener(searchListener);
    }

    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes straight into the model's contact or email list; any other
        // type code does nothing.
        switch (model.getType()) {
            case 72220: // contacts
                viewListener.onContactSelected(model.getContactItem(position));
                break;
            case 72221: // emails
                viewListener.onEmailSelected(model.getEmailItem(position));
                break;
        }
    }

    private void updateAdapter() {
        // Read first so the filter already typed in the toolbar is applied again after the data is
        // swapped.
        String searchText = toolbar.getSearchText();
        switch (model.getType()) {
            case 72220:
                toolbar.setTitle(R.string.choose_contacts);
                // An existing adapter gets the model's current data, the filter is applied again,
                // and the list is refreshed.
                if (contactAdapter != null) {
                    contactAdapter.setModel(model.getContactModel());
                    model.setSearchCriteria(searchText);
                    contactAdapter.notifyDataSetChanged();
                } else {

                    contactAdapter = new ContactsAdapter(getContext(), model.getContactModel());
                    listView.setAdapter(contactAdapter);
                }
                break;
            case 72221:
                toolbar.setTitle(R.string.choose_emails);
                if (emailAdapter != null) {
                    emailAdapter.setModel(model.getEmailModel());
                    model.setSearchCriteria(searchText);
                    emailAdapter.notifyDataSetChanged();
                } else {
                    // The filter is set before the email adapter is built, so the first list shown
                    // already matches the search text.
                    model.setSearchCriteria(searchText);
                    emailAdapter = new EmailPickerAdapter(getContext(), model.getEmailModel());
                    listView.setAdapter(emailAdapter);
                }
                break;
        }
    }


    @Override
    public void onChange(int status) {
        // The status is ignored; every change rebuilds or refreshes the list for the current type.
        updateAdapter();
    }

    public void setModel(ContactEmailChooserModel model) {
        // Assigned before the setup calls because updateAdapter and the search listener both read
        // the model.
        this.model = model;
        setupToolbar();
        setupListView();
        updateAdapter();
    }

    public void setViewListener(Listener viewListener) {
        this.viewListener = viewListener;
    }

    public interface Listener {
        void onEmailSelected(Email email);

        void onContactSelected(Contact contact);
    }
}
