/*
 * Fills one news list row from a NewsItem: the title tinted by read state, the description, the
 * feed name, a relative or absolute publish time, and a thumbnail fetched by Picasso. The
 * constructor looks up the child views once. bind runs for each item the row shows and overwrites
 * every text and the image, so nothing from an earlier item stays visible.
 */
package com.zalvino.nobelapp.holder;

import android.content.res.Resources;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.newsreader.entity.NewsItem;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ArticleHolder extends RecyclerView.ViewHolder {

    /**
     * Each holder owns its own formatter, used only for items older than yesterday; the US locale
     * keeps English month names whatever the device language is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d MMMM yyyy", Locale.US);

    private TextView titleView;
    private TextView descriptionView;
    private TextView publisherView;
    private TextView publishTimeView;
    private ImageView thumbView;

    public ArticleHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.rss_title);
        descriptionView = itemView.findViewById(R.id.rss_description);
        publisherView = itemView.findViewById(R.id.rss_publisher);
        publishTimeView = itemView.findViewById(R.id.rss_publishTime);
        thumbView = itemView.findViewById(R.id.rss_thumb);
    }

    public void bind(NewsItem news) {
        titleView.setText(news.getTitle());
        titleView.setTextColor(
                ContextCompat.getColor(itemView.getContext(),
                        news.isRead()
                                ? R.color.rss_news_title_read
                                : R.color.gen_topbar_color
                )
        );
        descriptionView.setText(news.getDescription());
        publisherView.setText(news.getNewsfeedName());
        long time = news.getPubDate();
        String dateString;
        Resources res = titleView.getContext().getResources();
        // Items from today show elapsed hours or minutes, and integer division floors the value,
        // so an item 3 h 59 min old reads as 3 hours.
        if (DateUtils.isToday(time)) {
            long timeDiff = System.currentTimeMillis() - time;
            long hr = TimeUnit.HOURS.toMillis(1);
            long min = TimeUnit.MINUTES.toMillis(1);

            // The test is strictly greater, so an item exactly one hour old falls to the minute
            // branch and reads as 60 minutes.
            if (timeDiff > hr) {
                Integer hours = (int) (timeDiff / hr);
                dateString = res.getQuantityString(R.plurals.hours, hours, hours);
            } else {
                Integer min_ = (int)(timeDiff / min);
                // An item less than a minute old divides to 0, so the value is raised to 1 and the
                // text never says zero minutes.
                if (min_ == 0) min_ = 1;
                dateString = res.getQuantityString(R.plurals.minutes, min_, min_);
            }
        }
        else if (DateUtils.isToday(time + DateUtils.DAY_IN_MILLIS)) {
            dateString = res.getString(R.string.yesterday);
        }
        else {
            dateString = dateFormat.format(new Date(time));
        }


        publishTimeView.setText(dateString);

        // If the image fails to load, Picasso shows the fallback drawable instead. Loading into
        // the same ImageView again replaces any request a recycled row had started earlier.
        Picasso.get()
                .load(news.getImageUrl())
                .error(R.drawable.zalvino_default2)
                .into(thumbView);
    }


}
