/*
 * Row holder whose inflated root must itself be a TextView, since itemView is cast directly.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleTextViewHolder extends RecyclerView.ViewHolder {

    public TextView textView;

    public SimpleTextViewHolder(View itemView) {
        super(itemView);
        textView = (TextView) itemView;
    }
}
