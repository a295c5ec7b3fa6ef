/*
 * Supplies country rows to a list-style view from a SearchPickerBaseModel, which owns the items
 * and their count. Each row shows the country's name and a flag looked up from its ISO-2 code, and
 * row views are reused through a holder kept in the view's tag.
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
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.zalvino.nobelapp.util.UiHelper;

public class CountryPickerAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private SearchPickerBaseModel model;

	/**
	 * Caches the row's child views so a reused row skips the findViewById lookups.
	 */
	private static class CountryRowHolder {
		ImageView flag;
		TextView label;
	}

	public CountryPickerAdapter(Context context, SearchPickerBaseModel model) {
		this.model = model;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Country getItem(int i) {
		// The model's items must be Country objects, or this cast throws ClassCastException.
		return (Country) model.getItem(i);
	}

	@Override
	public int getCount() {
		return model.getCount();
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they do not follow an item when the model's contents change.
		return position;
	}

	@Override
	public View getView(int index, View vi, ViewGroup parent) {
		final CountryRowHolder holder;
		if (vi == null) {
			vi = inflater.inflate(R.layout.row_list_calling_from_login, parent, false);
			holder = new CountryRowHolder();
			holder.flag = (ImageView) vi.findViewById(R.id.calling_from_row_img);
			holder.label = (TextView) vi.findViewById(R.id.calling_from_row_txt);
			vi.setTag(holder);
		} else {
			holder = (CountryRowHolder) vi.getTag();
		}
		Country country = (Country) model.getItem(index);
		holder.label.setText(country.getName());
		// A country with no ISO-2 code gets the globe image instead of a flag.
		if (country.getIso2() == null) {
			holder.flag.setImageResource(R.drawable.globe);
		} else {
			holder.flag.setImageResource(UiHelper.getCountryFlagResId(country.getIso2()));
		}
		return vi;
	}
}
