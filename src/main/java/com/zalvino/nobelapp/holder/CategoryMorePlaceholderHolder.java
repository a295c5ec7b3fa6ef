/*
 * Wraps a placeholder row view with no bind method and no click handling, so the row shows only
 * what its layout defines.
 */
package com.zalvino.nobelapp.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;

public class CategoryMorePlaceholderHolder extends RecyclerView.ViewHolder {

    public CategoryMorePlaceholderHolder(final View itemView) {
        super(itemView);

        TextView nameView = itemView.findViewById(R.id.rss_cat_more_name);
    }


}
