/*
 * Lists Country rows, each a CountryHolder that calls back into this adapter, with one title row
 * first in tutorial mode. A box change flows from the row to onCountryToggled and on to the view
 * model's toggleCountry; the adapter itself keeps no selection state. Positions map to
 * countries.get(position - offset), where offset is one in tutorial mode and zero otherwise.
 */
package com.zalvino.nobelapp.newsreader.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.holder.CountriesTitleHolder;
import com.zalvino.nobelapp.holder.CountryHolder;
import com.zalvino.nobelapp.newsreader.entity.Country;
import com.zalvino.nobelapp.viewmodels.CountrySelectionViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The news countries (languages), each with a box; a toggle is kept in the view model until the
 * screen saves it. In the tutorial a title comes first.
 */
public class CountriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_COUNTRY = 1;

    private final LayoutInflater inflater;
    private final CountrySelectionViewModel viewModel;
    private final boolean tutorial;
    /**
     * The adapter's own list, replaced wholesale by setCountries; a null input leaves it empty.
     */
    private final List<Country> countries = new ArrayList<>();

    public CountriesAdapter(Context context, CountrySelectionViewModel viewModel, boolean tutorial) {
        this.inflater = LayoutInflater.from(context);
        this.viewModel = viewModel;
        this.tutorial = tutorial;
    }

    public void setCountries(List<Country> newCountries) {
        countries.clear();
        if (newCountries != null) {
            countries.addAll(newCountries);
        }
        notifyDataSetChanged();
    }

    /**
     * Called by a row when its box changes.
     */
    public void onCountryToggled(Country country) {
        // The adapter only forwards the row's country; what the toggle does to the selection is
        // left to the view model.
        viewModel.toggleCountry(country);
    }

    private int offset() {
        return tutorial ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With tutorial on, position 0 is the title; without it no position is below zero, so
        // every row is a country.
        return position < offset() ? TYPE_TITLE : TYPE_COUNTRY;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_TITLE) {
            return new CountriesTitleHolder(inflater.inflate(R.layout.item_rss_countries_title, parent, false));
        }
        // The holder gets this adapter so its box can call onCountryToggled.
        return new CountryHolder(inflater.inflate(R.layout.item_rss_country, parent, false), this);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // In tutorial mode position 2 binds countries.get(1), since the title takes position 0.
        if (holder instanceof CountriesTitleHolder) {
            ((CountriesTitleHolder) holder).bind(R.string.rss_countries_tutorial_title);
        } else {
            ((CountryHolder) holder).bind(countries.get(position - offset()));
        }
    }

    @Override
    public int getItemCount() {
        // With tutorial on and no countries, one row remains: the title.
        return countries.size() + offset();
    }
}
