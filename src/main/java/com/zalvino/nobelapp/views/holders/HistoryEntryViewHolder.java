/*
 * Shows one call history entry as its time of day, in the device's 12- or 24-hour style, and its
 * duration in minutes and seconds.
 */
package com.zalvino.nobelapp.views.holders;

import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;

public class HistoryEntryViewHolder extends BaseViewHolder {

    private TextView hourView;
    private TextView durationView;

    public HistoryEntryViewHolder(View itemView) {
        super(itemView);

        hourView = itemView.findViewById(R.id.row_individual_history_hour);
        durationView = itemView.findViewById(R.id.row_individual_history_duration);
    }

    public void bind(CallHistoryEntry callHistoryEntry) {

        boolean is24HourFormat = DateFormat.is24HourFormat(hourView.getContext());
        // The duration is a numeric string of seconds; a non-numeric value makes parseInt throw,
        // and -1 is shown as zero.
        int duration = Integer.parseInt(callHistoryEntry.getDuration());
        duration = duration == -1 ? 0 : duration;
        int min = duration / 60;
        int sec = duration - (min * 60);
        if (is24HourFormat) {
            hourView.setText(DateFormat.format("kk:mm", callHistoryEntry.getDate()));
        } else {
            hourView.setText(DateFormat.format("hh:mm a", callHistoryEntry.getDate()));
        }
        // For example, 125 gives "2 min 5 sec" and 45 gives just "45 sec".
        String minutes = min == 0 ? "" : min + " min ";
        durationView.setText(minutes + sec + " sec");
    }
}
