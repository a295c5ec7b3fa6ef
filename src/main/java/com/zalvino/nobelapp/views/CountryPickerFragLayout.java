/*
 * Shows a searchable country list backed by SearchCountriesModel. setModel registers this view for
 * changes and binds a CountryPickerAdapter2 over the model; onChange refreshes the list, and
 * change code 1 also hides the loading view and re-sets the empty view. A tap reports
 * model.getItem(position) to the CountryPickerListener and closes search on the toolbar.
 * bindToolbar should run before setModel, since updateEmptyState reads the toolbar.
 */
package com.zalvino.nobelapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.fragments.CountryPickerFragment;
import com.zalvino.nobelapp.listeners.SearchTextListener;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.SearchCountriesModel;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.zalvino.nobelapp.views.customwidgets.Loading;
import com.zalvino.nobelapp.views.adapters.CountryPickerAdapter2;

public class CountryPickerFragLayout extends RelativeLayout implements OnChangeListener<SearchPickerBaseModel> {

    private SearchCountriesModel model;

    private Loading loadingView;
    private ListView countryList;
    private TextView emptyView;
    private MyToolbar toolbar;

    private CountryPickerFragment.CountryPickerListener listener;
    private CountryPickerAdapter2 adapter;

    private Context context;

    public CountryPickerFragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Hides the keyboard, then returns false so the list still handles the touch for scrolling and
     * clicks. The context is cast to Activity.
     */
    private boolean onTouch(View v, MotionEvent event) {
        // hide keyboard when touching the list
        UiHelper.hideKeyboard((Activity) getContext());
        return false;
    }

    private void updateEmptyState() {
        // The menu button shows only when there are more than five items and search is closed;
        // e.g. 6 countries with search hidden show it, while 5 do not.
        boolean showMenuButton = adapter.getCount() > 5 && !toolbar.isSearchVisible();
        toolbar.setMenuButtonVisible(showMenuButton);
    }

    private void refreshList() {
        // Changes that arrive before setModel has created an adapter are ignored.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The selected item is read from the model at the tapped position, not from the
            // adapter.
            listener.onCountrySelected(model.getItem(position));
        }

        // After a pick, search mode ends and the menu button is hidden whether or not a listener
        // is set.
        toolbar.setSearchMode(false);
        toolbar.setMenuButtonVisible(false);
    }

    public void bindToolbar(SearchTextListener searchListener, MyToolbar myToolbar) {
        toolbar = myToolbar;
        toolbar.setViewListener(searchListener);
    }

    @Override
    public void onChange(int changeCode) {
        switch (changeCode) {
            case 1:
                refreshList();
                // Only code 1 hides the loading view; other codes just refresh the list.
                loadingView.setVisibility(GONE);
                countryList.setEmptyView(emptyView);
                break;
            default:
                refreshList();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loadingView = findViewById(R.id.picker_loading_view);
        emptyView = findViewById(R.id.empty_view);
        countryList = findViewById(R.id.fragment_country_picker_listview);

        countryList.setEmptyView(emptyView);
        countryList.setOnTouchListener((v, event) -> onTouch(v, event));
        countryList.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    public void setModel(SearchCountriesModel model) {
        this.model = model;
        this.model.addListener(this);

        // The adapter is built over the model itself, so notifyDataSetChanged picks up the model's
        // current items.
        adapter = new CountryPickerAdapter2(context, this.model);
        countryList.setAdapter(adapter);

        updateEmptyState();
    }

    public void setMainViewListener(CountryPickerFragment.CountryPickerListener listener) {
        this.listener = listener;
    }
}
