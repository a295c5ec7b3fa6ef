/*
 * Binds a list of Receiver objects to RecyclerView rows that show a formatted name and a country
 * name. Each bind makes one click listener that captures the row's recipient, and that listener is
 * attached to the row, call and send views. dispatchRowClick then uses the clicked view's id to
 * choose which callback of the optional RecipientActionListener to fire. The layout inflater is
 * created lazily from the first parent's context.
 */
package com.zalvino.nobelapp.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Receiver;
import com.zalvino.nobelapp.financial.viewholders.FinancialRecipientViewHolder;

import java.util.List;

/**
 * Adapter for the recipient RecyclerView components.
 */

public class RecipientAdapter extends RecyclerView.Adapter<FinancialRecipientViewHolder> {

  /**
   * Optional and read at click time, so it may be set or replaced after rows are already bound.
   */
  private RecipientActionListener listener;
  private LayoutInflater inflater;
  /**
   * Held by reference, so the adapter shows the caller's list as it is at bind time. A null list
   * gives a count of zero.
   */
  private List<Receiver> recipients;

  public RecipientAdapter(List<Receiver> recipients) {
    this.recipients = recipients;
  }

  /**
   * Set a listener for the the events fired by the rows.
   * @param listener Events listener for this adapter.
   */
  public void setRecipientActionListener(RecipientActionListener listener) {
    this.listener = listener;
  }

  /*
      Listener related functions.
   */
  private void dispatchRowClick(Receiver recipient, View rowView) {
    // Without a listener, clicks are dropped.
    if (listener == null) {
      return;
    }
    // The clicked view's id picks the event. The main layout maps to onRowClick, and the call and
    // send views map to their own callbacks. Any other id does nothing.
    switch (rowView.getId()) {
      case R.id.financial_recipients_row_call:
        listener.onCallClick(recipient);
        break;
      case R.id.financial_recipients_row_main_layout:
        listener.onRowClick(recipient);
        break;
      case R.id.financial_recipients_row_send:
        listener.onSendClick(recipient);
        break;
      default:
    }
  }


  @Override
  public int getItemCount() {
    return null != recipients ? recipients.size() : 0;
  }

  @Override
  public void onBindViewHolder(FinancialRecipientViewHolder holder, int position) {
    // The holder's adapter position is used as the list index. When it is NO_POSITION, the holder
    // is left unbound.
    final int boundPosition = holder.getAdapterPosition();
    if (boundPosition == RecyclerView.NO_POSITION) {
      // we don't want auto-bind views that are not being displayed. It's considered invalid.
      return;
    }
    final Receiver recipient = recipients.get(boundPosition);
    holder.nameView.setText(recipient.getFormattedName());

    // A new listener is made on each bind, so a reused holder reports the recipient it currently
    // shows, not the one it was first bound to.
    View.OnClickListener clickListener = (rowView) ->
        dispatchRowClick(recipient, rowView);

    // A missing country is shown as empty text, so a reused row doesn't keep the previous
    // recipient's country.
    holder.countryView.setText(recipient.getCountry() != null? recipient.getCountry().getName() : "");
    holder.rowLayout.setOnClickListener(clickListener);
    holder.callView.setOnClickListener(clickListener);
    holder.sendView.setOnClickListener(clickListener);
  }

  @Override
  public FinancialRecipientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Created once from the first parent's context and reused for every later row.
    if (null == inflater) {
      inflater = LayoutInflater.from(parent.getContext());
    }
    View rowView = inflater.inflate(R.layout.row_financial_recipient, parent, false);
    return new FinancialRecipientViewHolder(rowView);
  }

  /**
   * One callback for each clickable area of a row.
   */
  public interface RecipientActionListener {
    void onRowClick(Receiver recipient);

    void onCallClick(Receiver recipient);

    void onSendClick(Receiver recipient);
  }
}
