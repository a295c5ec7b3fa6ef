package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.ContactsFragment;
import com.zalvino.nobelapp.interfaces.ContactListItem;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.ContactListHeader;
import com.zalvino.nobelapp.pojos.interfaces.FilterableUser;
import com.zalvino.nobelapp.viewmodels2.ContactSearchViewModel;
import com.zalvino.nobelapp.views.holders.BaseViewHolder;
import com.zalvino.nobelapp.views.holders.ContactHeaderViewHolder;
import com.zalvino.nobelapp.views.holders.FavoritePhoneViewHolder;
import com.zalvino.nobelapp.views.holders.ContactViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Custom adapter for the contacts list
 *
 */
public class ContactsRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> implements StickyHeaderHandler {
    private LayoutInflater inflater;
    private ContactSearchViewModel model;
    private ContactsFragment.PhoneNumberListener favoritesHelper;


    public ContactsRecyclerAdapter(Context context, ContactSearchViewModel contactsAdapter, ContactsFragment.PhoneNumberListener helper) {
        this.model = contactsAdapter;
        this.inflater = LayoutInflater.from(context);
        this.favoritesHelper = helper;
    }

    @Override
    public List<?> getAdapterData() {
        return getContacts();
    }

    @Override
    public int getItemCount() {
        return getContacts().size();
    }

    @Override
    public int getItemViewType(int position) {
        ContactListItem item = getItemAt(position);
        if(item.isHeader()) return R.layout.row_frag_contacts_header;
        else {
            if (((Contact) item).isFavorite())
                return R.layout.row_frag_favorites_item;
            else return R.layout.row_frag_contacts_item;
        }
    }

    public ContactListItem getItemAt(int position) {
        return getContacts().get(position);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ContactListItem item = getItemAt(position);
        if(holder instanceof ContactHeaderViewHolder)
            ((ContactHeaderViewHolder) holder).bind(item);
        else if(holder instanceof FavoritePhoneViewHolder && item instanceof Contact) {
            Contact contact = (Contact)item;
            ((FavoritePhoneViewHolder) holder).bind(contact);
        }
        else if(holder instanceof ContactViewHolder && item instanceof Contact) {
            Contact contact = (Contact)item;
            ((ContactViewHolder) holder).bind(contact);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        switch(viewType) {
            case R.layout.row_frag_contacts_header:
                return new ContactHeaderViewHolder(view);
            case R.layout.row_frag_favorites_item:
                return new FavoritePhoneViewHolder(view, this.favoritesHelper);
            default:
                return new ContactViewHolder(view);
        }
    }

    // The rows, rebuilt when the search query (the view model) or the contacts change: favourites first,
    // then the other contacts that match the query under a header per initial.
    private List<ContactListItem> rows;
    private String rowsQuery;
    private long rowsStamp = -1;

    private List<ContactListItem> getContacts() {
        ContactsRepository repository = NobelAppManager.getInstance().getAccountManager();
        String query = model.getQuery().getValue();
        String text = query == null ? "" : query.trim().toLowerCase(Locale.getDefault());
        long stamp = repository.getLastUpdateMillis();
        if (rows == null || stamp != rowsStamp || !text.equals(rowsQuery)) {
            List<ContactListItem> favourites = new ArrayList<>();
            List<ContactListItem> others = new ArrayList<>();
            Map<String, Contact> contacts = repository.getContacts();
            String header = null;
            if (contacts != null) {
                for (Contact contact : contacts.values()) {
                    if (!text.isEmpty() && contact.startsWithString(text, text, true, text.startsWith("+"))
                            == FilterableUser.FoundStringIn.NOT_FOUND) {
                        continue;
                    }
                    if (contact.isFavorite()) {
                        favourites.add(contact);
                        continue;
                    }
                    String title = contact.getHeaderTitle(header);
                    if (!title.equals(header)) {
                        others.add(new ContactListHeader(title));
                        header = title;
                    }
                    others.add(contact);
                }
            }
            favourites.addAll(others);
            rows = favourites;
            rowsQuery = text;
            rowsStamp = stamp;
        }
        return rows;
    }
}
