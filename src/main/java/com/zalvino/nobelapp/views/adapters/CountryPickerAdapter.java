/*
 * Lists countries from a SearchPickerBaseModel in a ListView, casting each item to CountryObject
 * and showing its name, dialing prefix and flag. Flags are loaded from drawable resources with
 * Picasso; countries without an ISO code get a blank bitmap made once in the constructor and
 * shared by all rows.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.squareup.picasso.Picasso;

/**
 * Adapter for the country picker list, showing flag, name and dialing prefix.
 */
public class CountryPickerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private SearchPickerBaseModel model;
	private Bitmap placeholderBitmap;

	public CountryPickerAdapter(Context context, SearchPickerBaseModel model) {
		this.model = model;
		inflater = LayoutInflater.from(context);
		// One small blank bitmap is created here and reused for every row that has no ISO code.
		placeholderBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		placeholderBitmap.eraseColor(-1);
	}

	@Override
	public CountryObject getItem(int position) {
		// The model must hold CountryObject items; any other type fails this cast.
		return (CountryObject) model.getItem(position);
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
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;

		// Views are inflated and looked up only for new rows; recycled rows reuse the tagged
		// holder.
		if (view == null) {
			view = inflater.inflate(R.layout.row_list_calling_from_login, parent, false);

			holder = new ViewHolder();
			holder.flagView = view.findViewById(R.id.calling_from_row_img);
			holder.nameView = view.findViewById(R.id.calling_from_row_txt);
			holder.prefixView = view.findViewById(R.id.calling_from_row_prefix);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		CountryObject country = (CountryObject) model.getItem(position);

		holder.nameView.setText(country.getName());
		// The prefix is shown with a leading plus, e.g. prefix 44 shows as "+44".
		holder.prefixView.setText("+" + country.getPrefix());

		if (country.getIsoCode() == null) {
			holder.flagView.setImageBitmap(placeholderBitmap);
		} else {
			// try to load the flag resource for this country
			int flagResId = UiHelper.getCountryFlagResId(country.getIsoCode());
			// -1 means no flag drawable exists for this ISO code, and then no image load is
			// started.
			if (flagResId != -1) {
				// No placeholder and no fade, so the flag drawable is shown without a transition.
				Picasso.get()
						.load(flagResId)
						.noPlaceholder()
						.noFade()
						.into(holder.flagView);
			}
		}

		return view;
	}

	private static class ViewHolder {
		ImageView flagView;
		TextView nameView;
		TextView prefixView;
	}
}
