/*
 * Lists NewsProvider rows and, in tutorial mode, adds one trailing row that hands the
 * NavigateCallback to a CategoryMoreHolder. Unlike the title rows of the sibling adapters, the
 * extra row comes last, so providers map straight to their positions with no offset. A follow box
 * change goes from the ProviderHolder to onProviderToggled and then to the view model's
 * toggleProvider; the adapter holds no follow state of its own.
 */
package com.zalvino.nobelapp.newsreader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.holder.CategoryMoreHolder;
import com.zalvino.nobelapp.holder.ProviderHolder;
import com.zalvino.nobelapp.newsreader.entity.NewsProvider;
import com.zalvino.nobelapp.newsreader.fragments.ProvidersFragment;
import com.zalvino.nobelapp.viewmodels.NewsProviderViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The news providers of a category, each with a follow box; a toggle is kept in the view model
 * until the screen saves it. In the tutorial a last row leads on (to the countries).
 */
public class ProvidersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Provider rows come first; the more row, when present, follows the last provider.
     */
    private static final int TYPE_PROVIDER = 0;
    private static final int TYPE_MORE = 1;

    private final LayoutInflater inflater;
    private final ProvidersFragment.NavigateCallback navigateCallback;
    private final NewsProviderViewModel viewModel;
    private final boolean tutorial;
    /**
     * The adapter's own list, replaced wholesale by setProviders; a null input leaves it empty.
     */
    private final List<NewsProvider> providers = new ArrayList<>();

    public ProvidersAdapter(Context context, ProvidersFragment.NavigateCallback navigateCallback,
                            NewsProviderViewModel viewModel, boolean tutorial) {
        this.inflater = LayoutInflater.from(context);
        this.navigateCallback = navigateCallback;
        this.viewModel = viewModel;
        this.tutorial = tutorial;
    }

    public void setProviders(List<NewsProvider> newProviders) {
        providers.clear();
        if (newProviders != null) {
            providers.addAll(newProviders);
        }
        notifyDataSetChanged();
    }

    /**
     * Called by a row when its follow box changes.
     */
    public void onProviderToggled(NewsProvider provider) {
        // Forwards only; the view model keeps the pending change until the screen saves it.
        viewModel.toggleProvider(provider);
    }

    @Override
    public int getItemViewType(int position) {
        // The type is chosen against the list size, not the tutorial flag: with three providers
        // and tutorial on, positions 0 to 2 are providers and 3 is the more row. Outside the
        // tutorial getItemCount equals the size, so no position reaches the more type.
        return position < providers.size() ? TYPE_PROVIDER : TYPE_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MORE) {
            // The more row gets the navigate callback, not this adapter, since it leads on rather
            // than toggling anything.
            return new CategoryMoreHolder(inflater.inflate(R.layout.item_rss_category_more, parent, false), navigateCallback);
        }
        return new ProviderHolder(inflater.inflate(R.layout.item_rss_provider, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The more row always shows the more-countries string; every other row binds
        // providers.get(position) directly.
        if (holder instanceof CategoryMoreHolder) {
            ((CategoryMoreHolder) holder).bind(R.string.rss_more_countries);
        } else {
            ((ProviderHolder) holder).bind(providers.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // One extra row only in tutorial mode, for the trailing more row.
        return providers.size() + (tutorial ? 1 : 0);
    }
}
