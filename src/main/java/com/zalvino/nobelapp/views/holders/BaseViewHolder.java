/*
 * Common RecyclerView view holder base that only passes the item view to its superclass.
 */
package com.zalvino.nobelapp.views.holders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }
}
