/*
 * Binds a news provider row: the feed name, its description, the latest item title, an icon and a
 * follow checkbox. Tapping the row flips the checkbox, and its listener stores the new follow
 * state on the bound NewsProvider and tells the ProvidersAdapter through onProviderToggled. bind
 * restores the stored state through updateCheck, so only changes made by the user reach the
 * adapter.
 */
package com.zalvino.nobelapp.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.newsreader.adapters.ProvidersAdapter;
import com.zalvino.nobelapp.newsreader.entity.NewsProvider;
import com.squareup.picasso.Picasso;

public class ProviderHolder extends RecyclerView.ViewHolder {

    private NewsProvider provider;
    private ImageView iconView;
    private TextView titleView;
    private TextView sub1View;
    private TextView sub2View;
    private CheckBox checkBox;

    /**
     * The adapter that receives every toggle made on this row.
     */
    private ProvidersAdapter categoryCallback;

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uses the provider field when the event fires, so a recycled row updates the provider
            // it currently shows.
            provider.setFollowing(isChecked);
            categoryCallback.onProviderToggled(provider);
        }
    };

    public ProviderHolder(final View itemView, ProvidersAdapter callback) {
        super(itemView);

        categoryCallback = callback;

        iconView = itemView.findViewById(R.id.rss_cat_item_icon);
        titleView = itemView.findViewById(R.id.rss_cat_item_title);
        sub1View = itemView.findViewById(R.id.rss_cat_item_sub1);
        sub2View = itemView.findViewById(R.id.rss_cat_item_sub2);
        checkBox = itemView.findViewById(R.id.rss_cat_item_follow_cb);

        itemView.setOnClickListener(v -> onItemClick(v));



    }

    private void onItemClick(View v)
    {
        // Setting the checkbox in code triggers checkedListener whenever it is attached, so row
        // taps and checkbox taps share one path.
        checkBox.setChecked(!checkBox.isChecked());
    }

    private void updateCheck(boolean checked)
    {
        // detach the listener so setting the state while binding does not notify the adapter
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(checkedListener);
    }

    public void bind(NewsProvider data) {
        provider = data;

        titleView.setText(provider.getFeedName());
        sub1View.setText(provider.getFeedDescription());
        sub2View.setText(provider.getLatestItemTitle());
        updateCheck(provider.isFollowing());

        // If the icon fails to load, Picasso shows the default drawable instead.
        Picasso.get()
                .load(provider.getImageUrl())
                .error(R.drawable.zalvino_default2)
                .into(iconView);
    }


}
