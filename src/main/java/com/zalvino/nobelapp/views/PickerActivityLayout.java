/*
 * Shows a searchable picker list under a toolbar, driven by a SearchPickerBaseModel. setWhich and
 * setModel must be called before the model reports a change. The first onChange builds the adapter
 * chosen by the which code, and later calls refresh it. A loading view serves as the list's empty
 * view until that first change, after which the empty text takes over. Taps pass the model item to
 * the selection listener, and any touch on the list hides the keyboard.
 */
package com.zalvino.nobelapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.adapters.CountryPickerAdapter;
import com.zalvino.nobelapp.adapters.CountryPickerAdapter2;
import com.zalvino.nobelapp.adapters.NameValueAdapter;
import com.zalvino.nobelapp.financial.views.BottomSelector.OnItemSelectedListener;
import com.zalvino.nobelapp.listeners.SearchTextListener;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.zalvino.nobelapp.views.customwidgets.Loading;

public class PickerActivityLayout extends RelativeLayout implements OnChangeListener<SearchPickerBaseModel> {

  private MyToolbar toolbar;
  private TextView emptyView;
  private ListView listView;
  private Context context;
  private BaseAdapter adapter;
  private SearchPickerBaseModel model;
  private Loading loadingView;
  private int which = -1;
  private OnItemSelectedListener itemSelectedListener;

  /**
   * Passes the model item at the clicked position, so list rows must match model indices.
   */
  private void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
    if (itemSelectedListener != null) {
      itemSelectedListener.onItemSelected(model.getItem(position));
    }
  }

  private boolean onListTouched(View view, MotionEvent event) {
    UiHelper.hideKeyboard((Activity) getContext());
    // Returns false so the list still scrolls and handles clicks.
    return false;
  }

  // Offers the search button only for long lists while search is closed
  private void updateEmptyView() {
    if (adapter != null) {
      // With search closed, 6 items show the button and 5 or fewer hide it. An open search always
      // hides it.
      boolean showSearch = adapter.getCount() > 5 && !toolbar.isSearchVisible();
      toolbar.setMenuButtonVisible(showSearch);
    }
  }

  @Override
  public void onChange(int what) {
    if (adapter == null) {
      // The which code picks the adapter. 21 uses NameValueAdapter with true, and -19, 20 and 25
      // use it with false. 652 and 655 each get their own country adapter, and 653 and 654 share a
      // third from the views.adapters package. For -1 or any other code the adapter stays null,
      // nothing is listed, and the next change tries again.
      switch (which) {
        case 21:
          adapter = new NameValueAdapter(context, model, true);
          listView.setAdapter((NameValueAdapter) adapter);
          break;
        case -19:
        case 20:
        case 25:
          adapter = new NameValueAdapter(context, model, false);
          listView.setAdapter((NameValueAdapter) adapter);
          break;
        case 652:
          adapter = new CountryPickerAdapter(context, model);
          listView.setAdapter((CountryPickerAdapter) adapter);
          break;
        case 655:
          adapter = new CountryPickerAdapter2(context, model);
          listView.setAdapter((CountryPickerAdapter2) adapter);
          break;
        case 653:
        case 654:
          adapter = new com.zalvino.nobelapp.views.adapters.CountryPickerAdapter(context, model);
          listView.setAdapter(adapter);
          break;
      }
    } else {
      adapter.notifyDataSetChanged();
    }

    // Runs on every change, replacing the loading view with the empty text as the list's empty
    // view.
    loadingView.setVisibility(View.GONE);
    listView.setEmptyView(emptyView);
    updateEmptyView();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    context = getContext();
    emptyView = (TextView) findViewById(R.id.empty_view);
    toolbar = (MyToolbar) findViewById(R.id.country_search_toolbar);
    toolbar.setNavigationIcon(R.drawable.ic_back);

    loadingView = (Loading) findViewById(R.id.countries_loading_view);
    listView = (ListView) findViewById(R.id.calling_from_listview);
    // The loading view shows until the first onChange sets the real empty view.
    listView.setEmptyView(loadingView);

    listView.setOnItemClickListener((parent, view, position,
        id) -> onItemClicked(parent, view, position, id)
    );
    listView.setOnTouchListener((view, event) -> onListTouched(view, event)
    );
  }

  public PickerActivityLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setItemSelectedListener(OnItemSelectedListener listener) {
    this.itemSelectedListener = listener;
  }

  public void setModel(SearchPickerBaseModel model) {
    this.model = model;
    // Registers this view for the model's change notifications, which drive onChange.
    model.addListener(this);
  }

  public void setTitle(int resourceTitle) {
    toolbar.setTitle(resourceTitle);
  }

  public void setTitle(String title) {
    toolbar.setTitle(title);
  }

  public void setViewListener(SearchTextListener listener) {
    // The listener is handed to the toolbar, which reports every text edit to it.
    toolbar.setViewListener(listener);
  }

  public void setWhich(int which) {
    this.which = which;
  }

}
