/*
 * Feeds the rows of a searchable picker list of name–value items from a SearchPickerBaseModel, and
 * asks the model for the count and for each item. Each row shows the item's name. When flags are
 * turned on, the row also shows a flag chosen from the item's value, or a globe image when the
 * value is null. Rows are inflated once and reused through a ViewHolder kept in the view's tag.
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
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;

/**
 * Adapter implementation for a generic searchable name - value dataset.
 */

public class NameValueAdapter extends BaseAdapter {

  private SearchPickerBaseModel model;
  private LayoutInflater inflater;

  /**
   * Fixed at construction. When false, every row hides its image view, and the value is never used
   * as a flag code.
   */
  private boolean showFlags;

  public NameValueAdapter(Context context, SearchPickerBaseModel model, boolean showFlags) {
    this.model = model;
    this.showFlags = showFlags;
    inflater = LayoutInflater.from(context);
  }

  @Override
  public PojoNameValue getItem(int position) {
    return (PojoNameValue) model.getItem(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public int getCount() {
    return model.getCount();
  }

  @Override
  public View getView(int position, View rowView, ViewGroup parent) {
    ViewHolder viewHolder;
    // With no reused row, the layout is inflated and its two children are cached in the tag, so
    // reused rows skip the lookups.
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
    final PojoNameValue nameValue = getItem(position);
    viewHolder.nameView.setText(nameValue.getName());
    // Visibility is set on every bind rather than relying on the inflated layout's default.
    if (showFlags) {
      viewHolder.flagView.setVisibility(View.VISIBLE);
      // The value doubles as the flag code. A null value shows the globe, and any other value is
      // passed to getCountryFlagResId.
      if ((shortName = nameValue.getValue()) == null) {
        viewHolder.flagView.setImageResource(R.drawable.globe);
      } else {
        viewHolder.flagView.setImageResource(UiHelper.getCountryFlagResId(shortName));
      }
    } else {
      viewHolder.flagView.setVisibility(View.GONE);
    }

    return rowView;
  }

  private static class ViewHolder {
    ImageView flagView;
    TextView nameView;
  }
}
