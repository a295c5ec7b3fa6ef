/*
 * Adapts a SearchCountriesModel to a ListView of countries showing flag, name and dialing prefix.
 * Rows reuse views through a tagged holder, and the flag image view itself carries the resource id
 * of the flag last loaded into it, so getView can skip reloading the same flag into a recycled
 * row.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.SearchCountriesModel;
import com.zalvino.nobelapp.util.UiHelper;
import com.squareup.picasso.Picasso;

/**
 * Custom adapter for the list of Countries
 *
 */
public class CountryPickerAdapter2 extends BaseAdapter {
    private LayoutInflater inflater;
    private SearchCountriesModel countries;
    private Bitmap placeholderBitmap;

    public CountryPickerAdapter2(Context context, SearchCountriesModel data) {
        countries = data;
        inflater = LayoutInflater.from(context);
        // A 10 by 10 white bitmap, built once per adapter and shared by every row whose country
        // has no ISO code.
        placeholderBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        placeholderBitmap.eraseColor(Color.WHITE);
    }

    @Override
    public CountryObject getItem(int position) {
        return countries.getItem(position);
    }

    @Override
    public int getCount() {
        return countries.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_list_country_picker_fragment, parent, false);
            holder = new CountryViewHolder();
            holder.flagView = (ImageView) convertView.findViewById(R.id.country_row_img);
            holder.nameText = (TextView) convertView.findViewById(R.id.country_row_txt);
            holder.codeText = (TextView) convertView.findViewById(R.id.country_row_no);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }
        CountryObject country = countries.getItem(position);
        holder.nameText.setText(country.getName());
        // The prefix is shown with a leading plus sign, so a prefix of 44 displays as "+44".
        holder.codeText.setText("+" + country.getPrefix());
        if (country.getIsoCode() == null) {
            holder.flagView.setImageBitmap(placeholderBitmap);
        } else {
            int flagRes = UiHelper.getCountryFlagResId(country.getIsoCode());
            // -1 means no flag resource was found for the ISO code; the image view is then left as
            // it is.
            if (flagRes != -1) {
                // The image view's tag holds the last flag resource id, and a Picasso load only
                // starts when there is no tag yet or it differs, as when a recycled row switches
                // from one country's flag to another.
                if (holder.flagView.getTag() == null || flagRes != (int) holder.flagView.getTag()) {
                    Picasso.get().load(flagRes).noPlaceholder().noFade().into(holder.flagView);
                    holder.flagView.setTag(flagRes);
                }
            }
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private static class CountryViewHolder {
        ImageView flagView;
        TextView nameText;
        TextView codeText;
    }
}
