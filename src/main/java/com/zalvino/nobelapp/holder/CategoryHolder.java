/*
 * Renders one category row with its name and description. On a tap it hands the bound Category to
 * a selection callback, but only while the app reports a network connection; with no connection it
 * opens a no-internet dialog instead.
 */
package com.zalvino.nobelapp.holder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.newsreader.fragments.ManageCategoriesFragment;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.UiHelper;

public class CategoryHolder extends RecyclerView.ViewHolder {

    /**
     * bind sets this field and the click handler reads it, so a tap always reports the category
     * last bound to this row; a tap before any bind would pass null.
     */
    private Category category;

    private TextView titleView;
    private TextView subtitleView;

    public CategoryHolder(View itemView, ManageCategoriesFragment.CategorySelectListener getNewsCallback) {
        super(itemView);

        titleView = itemView.findViewById(R.id.rss_cat_item_title);
        subtitleView = itemView.findViewById(R.id.rss_cat_item_subtitle);

        itemView.setOnClickListener(v -> onItemClick(itemView, getNewsCallback, v));
    }

    private void onItemClick(View itemView, ManageCategoriesFragment.CategorySelectListener getNewsCallback, View v) {
        if (!AppState.isNetworkConnected()) {
            // The cast needs the row's context to be a FragmentActivity; any other context throws
            // ClassCastException.
            UiHelper.showNoInternetDialog((FragmentActivity) itemView.getContext());
            return;
        }

        if (getNewsCallback != null) getNewsCallback.onCategorySelected(category);
    }

    public void bind(Category data) {
        category = data;

        titleView.setText(category.getName());
        subtitleView.setText(category.getDescription());
    }


}
