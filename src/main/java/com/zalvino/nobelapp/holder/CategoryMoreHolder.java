/*
 * A "more" row whose label comes from a string resource id. A tap calls the navigate callback when
 * the network is up, or shows the no-internet dialog when it is not.
 */
package com.zalvino.nobelapp.holder;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.newsreader.fragments.ProvidersFragment;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.UiHelper;

public class CategoryMoreHolder extends RecyclerView.ViewHolder {

    private TextView titleView;

    public CategoryMoreHolder(final View itemView, ProvidersFragment.NavigateCallback navigateCallback) {
        super(itemView);

        titleView = itemView.findViewById(R.id.rss_cat_more_name);

        itemView.setOnClickListener(v -> {
            if (!AppState.isNetworkConnected()) {
                UiHelper.showNoInternetDialog((FragmentActivity) itemView.getContext());
                return;
            }

            // The callback may be null, and in that case a tap while connected does nothing.
            if (navigateCallback != null) navigateCallback.onNavigate();
        });


    }

    public void bind(int resId) {
        // -1 means there is no label, so the view keeps its previous text.
        if (resId != -1)
        {
            String title = NobelAppApplication.getInstance().getString(resId);
            titleView.setText(title);
        }
    }


}
