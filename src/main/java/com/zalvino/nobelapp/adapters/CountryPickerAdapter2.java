/*
 * Feeds the rows of a searchable picker list from a SearchPickerBaseModel, and asks the model for
 * the count and for each item. Each row shows the item's name and a flag image, or a globe image
 * when the item has no short name. A row is inflated once, its child views are kept in a
 * ViewHolder stored in the view's tag, and the row is rebound whenever the list reuses it.
 */
package com.zalvino.nobelapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Region;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;

/**
 * Country's adapter for a picker list.
 */

public class CountryPickerAdapter2 extends BaseAdapter {

  /**
   * The adapter keeps no list of its own, so the count and the items are read from this model on
   * every call.
   */
  private SearchPickerBaseModel model;

  private LayoutInflater inflater;

  public CountryPickerAdapter2(Context context, SearchPickerBaseModel model) {
    this.model = model;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public Country getItem(int position) {
    return (Country) model.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the row position, so it names a slot in the list rather than a particular
    // country.
    return position;
  }

  @Override
  public int getCount() {
    return model.getCount();
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {
    ViewHolder viewHolder;
    // A null rowView means no reused row is offered, so the layout is inflated and its children
    // looked up once. They are cached in the tag so later binds skip findViewById.
    if (null == rowView) {
      rowView = inflater.inflate(R.layout.row_list_calling_from_login, parent, false);

      viewHolder = new ViewHolder();
      viewHolder.flagView = rowView.findViewById(R.id.calling_from_row_img);
      viewHolder.nameView = rowView.findViewById(R.id.calling_from_row_txt);
      rowView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) rowView.getTag();
    }
    String shortName;
    // Items are read here as Region, so the model must hold Region instances or this cast throws
    // ClassCastException.
    final Region region = (Region) model.getItem(position);
    viewHolder.nameView.setText(region.getName());
    // Both branches set an image, so a reused row never keeps the previous row's flag. A null
    // short name gets the globe; otherwise the short name picks the flag resource.
    if ((shortName = region.getShortName()) == null) {
      viewHolder.flagView.setImageResource(R.drawable.globe);
    } else {
      viewHolder.flagView.setImageResource(UiHelper.getCountryFlagResId(shortName));
    }

    return rowView;
  }

  private static class ViewHolder {
    ImageView flagView;
    TextView nameView;
  }
}
