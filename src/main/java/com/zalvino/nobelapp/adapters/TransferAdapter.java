/*
 * Lays out a RecyclerView of transfers as one merged list. In-progress transfers are spliced into
 * the completed list just before its first completed entry, and an optional title row sits at
 * adapter position 0. The first completed transfer is shown with a header view type. layoutItems
 * computes the merged list and the title, header and count values that getItemViewType,
 * onBindViewHolder and the click handlers all read. Every adapter position after the title maps to
 * a list index by subtracting headerCount.
 */
package com.zalvino.nobelapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Transfer;
import com.zalvino.nobelapp.financial.viewholders.SimpleTextViewHolder;
import com.zalvino.nobelapp.financial.viewholders.TransferViewHolder;
import com.zalvino.nobelapp.financial.viewholders.TransferViewHolder2;

import java.util.List;

/**
 * Adapter for the transfer RecyclerView components.
 */

public class TransferAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * Each row kind has its own value. RecyclerView reuses holders only within the same type, so
   * per-type setup done in onCreateViewHolder stays valid.
   */
  private static final int VIEW_TYPE_DRAFT = 100;
  private static final int VIEW_TYPE_IN_PROGRESS = 101;
  private static final int VIEW_TYPE_TITLE = 102;
  private static final int VIEW_TYPE_COMPLETED = 103;
  private static final int VIEW_TYPE_HEADER = 104;

  private List<? extends Transfer> transfers;
  /**
   * Counts the rows that are not transfers before the list: 0, or 1 when the title is shown. A
   * transfer's index is its adapter position minus this.
   */
  private int headerCount = 0;
  private int titlePosition = -1;
  /**
   * Adapter position of the first completed transfer, or -1 when there is none. That row is a
   * transfer bound as a header, not an extra row, so headerCount does not include it.
   */
  private int completedHeaderPosition = -1;
  private TransferActionListener listener;
  /**
   * Size of the merged list plus headerCount.
   */
  private int itemCount;

  public TransferAdapter(List<? extends Transfer> inProgressTransfers, List<Transfer>
      completedTransfers) {
    // No notifyDataSetChanged from the constructor. Only updateTransfers notifies.
    layoutItems(inProgressTransfers, completedTransfers, false);
  }

  private void layoutItems(List<? extends Transfer> inProgressTransfers, List<Transfer>
      completedTransfers, boolean refresh) {
    // First reset the header positions.
    titlePosition = -1;
    completedHeaderPosition = -1;
    itemCount = 0;
    headerCount = 0;

    // Example: in-progress [A, B] and completed [D, C1, C2], where D is a draft and C1 is the
    // first completed one. The in-progress transfers go in at index 1, giving [D, A, B, C1, C2].
    // The title goes at 0, the header at 1+2+1=4, and the item count is 6. The completed list
    // itself is changed, so it must be mutable, or addAll throws UnsupportedOperationException.
    int inProgressCount = inProgressTransfers.size();
    int completedCount = completedTransfers.size();

    for (int pos = 0; pos < completedCount; pos++) {
      Transfer transfer = completedTransfers.get(pos);
      // Look for the first completed transfer.
      if (completedHeaderPosition == -1 && transfer.isCompleted()) {
        if (!inProgressTransfers.isEmpty()) {
          // In progress transactions are inserted right before the first completed transaction.
          completedTransfers.addAll(pos, inProgressTransfers);
          titlePosition = 0;
        } else if (pos > 0) {
          titlePosition = 0;
        }

        // The header index is shifted by the in-progress transfers inserted before it, and by one
        // more when a title row occupies position 0.
        completedHeaderPosition = pos + inProgressCount;
        if (titlePosition != -1) {
          completedHeaderPosition++;
        }
        break;
      }
    }

    // When no completed transfer is found, in-progress transfers are appended at the end. A title
    // is shown whenever the merged list is non-empty, and there is no header row.
    if (completedHeaderPosition == -1) {
      if (!inProgressTransfers.isEmpty()) {
        completedTransfers.addAll(inProgressTransfers);
      }
      if (!completedTransfers.isEmpty()) {
        titlePosition = 0;
      }
    }

    // The merged list is kept by reference, so it is the caller's own list object.
    transfers = completedTransfers;

    itemCount = transfers.size();
    if (titlePosition != -1) {
      headerCount++;
    }
    itemCount += headerCount;
    if (refresh) {
      notifyDataSetChanged();
    }
  }

  /*
      Listener to action related functions.
   */
  public void setTransferActionListener(TransferActionListener listener) {
    this.listener = listener;
  }

  public void updateTransfers(List<? extends Transfer> inProgressTransfers, List<Transfer>
      completedTransfers) {
    // A full refresh is used because the title, the header and every transfer index can move.
    layoutItems(inProgressTransfers, completedTransfers, true);
  }

  /*
      In progress item functions.
   */
  private void onInProgressRowClick(TransferViewHolder2 holder, View v) {
    // The position is read at click time, so a reused holder reports its current transfer.
    // Subtracting before the NO_POSITION check does no harm, because the result is only used once
    // the check passes.
    final int boundPositionProg = holder.getAdapterPosition() - headerCount;
    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION || listener == null) {
      return;
    }
    listener.onTransferClick(transfers.get(boundPositionProg));
  }


  /*
      Default item functions.
   */
  private void onDefaultRowClick(TransferViewHolder holder, View v) {
    final int boundPositionProg = holder.getAdapterPosition() - headerCount;
    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION
        || listener == null) {
      return;
    }

    listener.onTransferClick(transfers.get(boundPositionProg));
  }

  /**
   * Wired to the repeat view of completed and header rows, and reports onTransferAltClick.
   */
  private void onDefaultActionClick(TransferViewHolder holder, View v) {
    final int boundPositionProg = holder.getAdapterPosition() - headerCount;
    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION
        || listener == null) {
      return;
    }

    listener.onTransferAltClick(transfers.get(boundPositionProg));
  }


  /*
      Draft item functions.
   */

  private void onCompletedRowClick(TransferViewHolder holder, View v) {
    // Wired to draft rows. A tap on the row reports onTransferClick.
    final int boundPositionRead = holder.getAdapterPosition() - headerCount;
    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION || listener == null) {
      return;
    }
    listener.onTransferClick(transfers.get(boundPositionRead));
  }

  /**
   * Wired to the repeat view of draft rows, and reports onCompletedActionClick.
   */
  private void onCompletedActionClick(TransferViewHolder holder, View v) {
    final int boundPositionRead = holder.getAdapterPosition() - headerCount;
    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION || listener == null) {
      return;
    }
    listener.onCompletedActionClick(transfers.get(boundPositionRead));
  }

  @Override
  public int getItemCount() {
    return itemCount;
  }

  @Override
  public int getItemViewType(int position) {
    // Title and header positions are checked before the transfer's flags. A transfer that is both
    // a draft and completed gets the draft type, because that check runs first.
    if (position == titlePosition) {
      return VIEW_TYPE_TITLE;
    }
    if (position == completedHeaderPosition) {
      return VIEW_TYPE_HEADER;
    }
    Transfer transfer = transfers.get(position - headerCount);
    if (transfer.isDraft()) {
      // Draft viewholder for drafts;
      return VIEW_TYPE_DRAFT;
    }
    if (transfer.isCompleted()) {
      return VIEW_TYPE_COMPLETED;
    }
    return VIEW_TYPE_IN_PROGRESS;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Defaults to true for the final transfer in the list.
    boolean isLast = true;
    final int transferPosition = position - headerCount;
    switch (holder.getItemViewType()) {
      case VIEW_TYPE_DRAFT:
        Transfer transfer = transfers.get(transferPosition);
        ((TransferViewHolder) holder).bind(transfer);
        break;
      case VIEW_TYPE_HEADER:
      case VIEW_TYPE_COMPLETED:
        transfer = transfers.get(transferPosition);
        ((TransferViewHolder) holder).bind(transfer);
        break;
      case VIEW_TYPE_IN_PROGRESS:
        transfer = transfers.get(transferPosition);
        int nextPosition = transferPosition + 1;
        if (nextPosition < transfers.size()) {
          Transfer nextTransfer = transfers.get(nextPosition);
          // False only when the next transfer is also in progress, meaning neither a draft nor
          // completed. For example, in [A, B, C1] with A and B in progress, A binds with false and
          // B with true.
          isLast = !(!nextTransfer.isDraft() && !nextTransfer.isCompleted());
        }
        ((TransferViewHolder2) holder).bind(transfer, isLast);
        break;
      case VIEW_TYPE_TITLE:
        // The title text comes from the application's resources, not from the holder's context.
        String titleLabel = NobelAppApplication.getInstance().getResources().getString(R.string
            .latest_transfers);
        ((SimpleTextViewHolder) holder).textView.setText(titleLabel);
        break;
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View rowView;

    switch (viewType) {
      case VIEW_TYPE_IN_PROGRESS:
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout
            .row_transfer_in_progress, parent, false);
        final TransferViewHolder2 inProgressViewHolder2 = new TransferViewHolder2(rowView);
        rowView.setOnClickListener(
            (transfersRow) ->
            {
              onInProgressRowClick(inProgressViewHolder2, transfersRow);
            });
        return inProgressViewHolder2;

      case VIEW_TYPE_TITLE:
        // Just a simple title view holder.
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout
            .financial_transaction_title_item, parent, false);
        return new SimpleTextViewHolder(rowView);

      case VIEW_TYPE_DRAFT:
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout
            .row_transfer_completed, parent, false);
        // The grey background is set once, when the holder is created. It stays correct because
        // draft holders are reused only for draft rows.
        rowView.setBackgroundColor(ContextCompat.getColor(NobelAppApplication.getInstance(), R.color.newsreader_grey3));
        final TransferViewHolder completedViewHolder = new TransferViewHolder(rowView, viewType);
        rowView.setOnClickListener(
            (completedTransfersRow) ->
            {
              onCompletedRowClick(completedViewHolder, completedTransfersRow);
            });
        completedViewHolder.repeatView.setOnClickListener(
            (completedTransfersRow) ->
            {
              onCompletedActionClick(completedViewHolder, completedTransfersRow);
            });

        return completedViewHolder;

      // Completed and header rows. Taps on the row and on the amount report onTransferClick, and
      // the repeat view reports onTransferAltClick.
      default:
        rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout
            .row_transfer_completed, parent, false);
        final TransferViewHolder viewHolder = new TransferViewHolder(rowView, viewType);
        View.OnClickListener clickListener = (drafcsTransfersRow) ->
            onDefaultRowClick(viewHolder, drafcsTransfersRow);
        rowView.setOnClickListener(clickListener);
        viewHolder.amountView.setOnClickListener(clickListener);
        viewHolder.repeatView.setOnClickListener(
            (drafcsTransfersRow) ->
            {
              onDefaultActionClick(viewHolder, drafcsTransfersRow);
            });
        return viewHolder;
    }
  }

  /**
   * Callbacks for a tap on a row and for the two kinds of secondary action.
   */
  public interface TransferActionListener {

    void onCompletedActionClick(Transfer transfer);

    void onTransferClick(Transfer transfer);

    void onTransferAltClick(Transfer transfer);
  }
}
