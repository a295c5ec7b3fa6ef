/*
 * Shows a list of phone numbers with a star marking those the account manager reports as
 * favorites. ArrayAdapter holds the list and supplies getItem, while getView only builds or reuses
 * the row and sets the text and star.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;

import java.util.List;

public class PhoneNumbersAdapter extends ArrayAdapter<String> {
    private LayoutInflater inflater;

    public PhoneNumbersAdapter(Context context, List<String> phones) {
        super(context, R.layout.row_phones_item, phones);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_phones_item, parent, false);
            PhoneViewHolder holder = new PhoneViewHolder();
            holder.phoneText = (TextView) convertView.findViewById(R.id.phone_number);
            holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.favorites_icon);
            convertView.setTag(holder);
        }
        // The holder is read back from the tag on every call, whether the view was just inflated
        // or recycled.
        PhoneViewHolder holder = (PhoneViewHolder) convertView.getTag();
        String phone = getItem(position);
        holder.phoneText.setText(phone);
        // Favorite status is checked on each bind, so the star follows the account manager's
        // current state whenever the row is redrawn.
        if(NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(phone)) {
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_favorite);
            // The string tag records which star is showing, so code holding the icon view can read
            // the state without inspecting the drawable.
            holder.favoriteIcon.setTag("fav");
        } else {
            holder.favoriteIcon.setImageResource(R.drawable.ic_star_not_favorite);
            holder.favoriteIcon.setTag("nofav");
        }
        return convertView;
    }

    static class PhoneViewHolder{
        TextView phoneText;
        ImageView favoriteIcon;
    }
}
