/*
 * Shows a section header whose text comes from a string resource id; binding -1 skips the update
 * and leaves whatever text the recycled view already showed.
 */
package com.zalvino.nobelapp.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;

public class CategoriesTitleHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public CategoriesTitleHolder(final View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.rss_categories_title);

    }

    public void bind(int resId) {
        if (resId != -1)
        {
            // The string is looked up through the application instance, not through the view's
            // context.
            String title = NobelAppApplication.getInstance().getString(resId);
            titleView.setText(title);
        }
    }


}
