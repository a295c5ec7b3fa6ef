/*
 * Shows a list of NewsItem rows, each inflated from the article layout and filled by
 * ArticleHolder, and reports a tap on a row to one CategoryClickListener. setItems replaces the
 * whole list and redraws every row.
 */
package com.zalvino.nobelapp.newsreader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.holder.ArticleHolder;
import com.zalvino.nobelapp.newsreader.entity.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles of a news category; a tap opens the article.
 */
public class CategoryAdapter extends RecyclerView.Adapter<ArticleHolder> {

    /**
     * Receives the tapped NewsItem; the adapter holds at most one such listener, and a later set
     * replaces it.
     */
    public interface CategoryClickListener {
        void onCategoryClicked(NewsItem item);
    }

    private final LayoutInflater inflater;
    /**
     * The adapter's own list, filled by setItems, so later changes to the caller's list do not
     * show until setItems is called again.
     */
    private final List<NewsItem> items = new ArrayList<>();
    private CategoryClickListener categoryClickListener;

    public CategoryAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * A null list leaves the adapter empty rather than failing, and every row is redrawn because
     * no per-item change is worked out.
     */
    public void setItems(List<NewsItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void setCategoryClickListener(CategoryClickListener listener) {
        categoryClickListener = listener;
    }

    @NonNull
    @Override
    public ArticleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_rss_article, parent, false);
        return new ArticleHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ArticleHolder holder, int position) {
        final NewsItem item = items.get(position);
        holder.bind(item);
        // The lambda captures the item bound now, so a recycled holder gets a fresh listener with
        // its new item on its next bind.
        holder.itemView.setOnClickListener(v -> {
            if (categoryClickListener != null) {
                categoryClickListener.onCategoryClicked(item);
                // Without a listener a tap does nothing; with one, the tapped row is rebound at
                // its current adapter position after the callback runs.
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
