/*
 * Lists Category rows, each bound by a CategoryHolder that is given the fragment's
 * CategorySelectListener, and in tutorial mode puts one title row in front of them. The tutorial
 * flag, fixed at construction, sets an offset of one or zero that getItemViewType,
 * onBindViewHolder and getItemCount all use, so a list position maps to categories.get(position -
 * offset). With tutorial on and three categories there are four rows: row 0 is the title and rows
 * 1 to 3 show categories 0 to 2.
 */
package com.zalvino.nobelapp.newsreader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.holder.CategoriesTitleHolder;
import com.zalvino.nobelapp.holder.CategoryHolder;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.newsreader.fragments.ManageCategoriesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The news categories to manage; in the tutorial a title comes first.
 */
public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Any position before the offset is the title row; every other position is a category.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_CATEGORY = 1;

    private final LayoutInflater inflater;
    private final ManageCategoriesFragment.CategorySelectListener listener;
    private final boolean tutorial;
    /**
     * The adapter's own list, replaced wholesale by setCategories; a null input leaves it empty.
     */
    private final List<Category> categories = new ArrayList<>();

    public CategoryListAdapter(Context context, ManageCategoriesFragment.CategorySelectListener listener, boolean tutorial) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.tutorial = tutorial;
    }

    public void setCategories(List<Category> newCategories) {
        categories.clear();
        if (newCategories != null) {
            categories.addAll(newCategories);
        }
        notifyDataSetChanged();
    }

    public boolean isTutorial() {
        return tutorial;
    }

    /**
     * One title row in tutorial mode, none otherwise.
     */
    private int offset() {
        return tutorial ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return position < offset() ? TYPE_TITLE : TYPE_CATEGORY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new CategoriesTitleHolder(inflater.inflate(R.layout.item_rss_categories_title, parent, false));
        }
        // Every category holder shares the one listener passed in at construction.
        return new CategoryHolder(inflater.inflate(R.layout.item_rss_category, parent, false), listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The holder's class, not the position, picks the binding; the title always shows the
        // tutorial title string.
        if (holder instanceof CategoriesTitleHolder) {
            ((CategoriesTitleHolder) holder).bind(R.string.rss_categories_tutorial_title);
        } else {
            ((CategoryHolder) holder).bind(categories.get(position - offset()));
        }
    }

    @Override
    public int getItemCount() {
        // The title row is counted too, so a tutorial list with no categories still shows its
        // title alone.
        return categories.size() + offset();
    }
}
