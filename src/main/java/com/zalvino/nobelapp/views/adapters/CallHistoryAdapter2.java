package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.interfaces.ContactListItem;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.views.holders.BaseViewHolder;
import com.zalvino.nobelapp.views.holders.ContactHeaderViewHolder2;
import com.zalvino.nobelapp.views.holders.RecentCallViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom adapter for the list of recent calls
 *
 */
public class CallHistoryAdapter2 extends RecyclerView.Adapter<BaseViewHolder> implements StickyHeaderHandler {
    /**
     * Starts as an empty list so counts and lookups work before setEntries is first called.
     * setEntries may later store null, which getItemCount and getEntryAt treat as an empty list.
     */
    private List<CallHistoryEntry> entries = new ArrayList<>();
    private LayoutInflater inflater;
    private CallHistoryListener listener;

    public CallHistoryAdapter2(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Sticky-header hook. It returns the same list the rows are drawn from, so header positions
     * match adapter positions.
     */
    @Override
    public List<?> getAdapterData() {
        return entries;
    }

    @Override
    public int getItemCount() {
        return entries != null ? entries.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id doubles as the view type, so onCreateViewHolder can inflate it
        // directly.
        ContactListItem item = getEntryAt(position);
        if(item.isHeader()) return R.layout.row_frag_contacts_header;
        else return R.layout.row_frag_recents_item;
    }

    /**
     * Returns null instead of throwing when there is no list or the position is outside it.
     */
    public ContactListItem getEntryAt(int position) {
        if(entries != null && position < entries.size() && position >= 0)
            return entries.get(position);
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        ContactListItem item = getEntryAt(position);
        // A row is bound only when the holder and item kinds match; a call row also needs a
        // CallHistoryEntry.
        if(holder instanceof RecentCallViewHolder && item instanceof CallHistoryEntry) {
            CallHistoryEntry entry = (CallHistoryEntry)item;
            ((RecentCallViewHolder) holder).bind(entry);
        } else if(holder instanceof ContactHeaderViewHolder2) {
            ((ContactHeaderViewHolder2) holder).bind(item);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(viewType, parent, false);
        // Call rows capture the listener present when they are created. setListener does not reach
        // rows already built.
        if(viewType == R.layout.row_frag_contacts_header)
            return new ContactHeaderViewHolder2(view);
        else return new RecentCallViewHolder(view, listener);
    }

    /**
     * Sets the list to be displayed
     * @param entries the calls history
     */
    public void setEntries(List<CallHistoryEntry> entries) {
        // The list is kept by reference, not copied, and every row is redrawn.
        this.entries = entries;
        notifyDataSetChanged();
    }

    /**
     * Sets the listener for the call entries elements
     * @param listener the listener handed to each call entry row
     */
    public void setListener(CallHistoryListener listener) {
        this.listener = listener;
    }

    public interface CallHistoryListener{
        /**
         * Callback for when a call should be initiated from an entry
         * @param entry the entry from which the call should be initiated
         */
        void onCallEntry(CallHistoryEntry entry);
        /**
         * Callback for when a message should be initiated from an entry
         * @param entry the entry from which the message should be initiated
         */
        void onMessageEntry(CallHistoryEntry entry);
        /**
         * Callback for when the details of an entry should be shown
         * @param entry the entry from which the details should be shown
         */
        void onDetailsEntry(CallHistoryEntry entry);
    }
}
