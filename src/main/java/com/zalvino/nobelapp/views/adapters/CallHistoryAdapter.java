/*
 * Feeds a RecyclerView a list of call history entries that mixes header rows and call rows. Each
 * entry's isHeader flag selects the layout id used as its view type, and the same list is handed
 * to the sticky-headers library through getAdapterData. The list is null, and the adapter empty,
 * until setEntries is called.
 */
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
import com.zalvino.nobelapp.views.holders.HistoryDateViewHolder;
import com.zalvino.nobelapp.views.holders.HistoryEntryViewHolder;

import java.util.List;

/**
 * List adapter that holds a list of {@link CallHistoryEntry CallHistoryEntries}.
 *
 * Works with header items and {@link CallHistoryEntry recent calls log items},
 * which get {@link BaseViewHolder ViewHolder}s bound to them based on their type.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter<BaseViewHolder> implements StickyHeaderHandler {
	private LayoutInflater inflater;
	private List<CallHistoryEntry> entries;

	public CallHistoryAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override public List<?> getAdapterData() {
		return entries;
	}

	@Override public int getItemCount() {
		// Zero rows until setEntries supplies a list.
		return entries != null ? entries.size() : 0;
	}

	@Override public int getItemViewType(int position) {
		ContactListItem entry = getEntry(position);
		// Headers get the header layout; every other entry gets the call row layout.
		if (entry.isHeader()) {
			return R.layout.row_history_header;
		}
		return R.layout.row_individual_history_item;
	}

	public ContactListItem getEntry(int position) {
		// Bounds-checked lookup that returns null for a missing list or a position outside
		// 0..size-1 instead of throwing.
		if (entries == null || position >= entries.size() || position < 0) {
			return null;
		}
		return entries.get(position);
	}

	@Override public void onBindViewHolder(BaseViewHolder holder, int position) {
		ContactListItem entry = getEntry(position);
		// Call rows need a CallHistoryEntry; header holders accept any list item.
		if (holder instanceof HistoryEntryViewHolder && entry instanceof CallHistoryEntry) {
			((HistoryEntryViewHolder) holder).bind((CallHistoryEntry) entry);
		} else if (holder instanceof HistoryDateViewHolder) {
			((HistoryDateViewHolder) holder).bind(entry);
		}
	}

	@Override public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = inflater.inflate(viewType, parent, false);
		// viewType is a layout id, so any type other than the header layout builds a call row
		// holder.
		if (viewType == R.layout.row_history_header) {
			return new HistoryDateViewHolder(v);
		} else {
			return new HistoryEntryViewHolder(v);
		}
	}

	public void setEntries(List<CallHistoryEntry> entries) {
		// Keeps the list reference it is given and rebinds every row.
		this.entries = entries;
		notifyDataSetChanged();
	}
}
