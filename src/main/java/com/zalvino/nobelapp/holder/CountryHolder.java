/*
 * Shows one country row with a flag, the full language name and an inclusion checkbox. A tap
 * anywhere on the row flips the checkbox. The checkbox listener writes the new state into the
 * bound Country and reports it to the CountriesAdapter. bind sets the checkbox through
 * updateCheck, so restoring saved state is not treated as a user toggle.
 */
package com.zalvino.nobelapp.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.newsreader.adapters.CountriesAdapter;
import com.zalvino.nobelapp.newsreader.entity.Country;
import com.zalvino.nobelapp.util.UiHelper;
import com.squareup.picasso.Picasso;

public class CountryHolder extends RecyclerView.ViewHolder {

    private Country country;
    private ImageView imgView;
    private CheckBox checkBox;
    private TextView nameView;

    private CountriesAdapter countryCallback;

    /**
     * Reads the country field when the event fires, so it always updates the Country that was
     * bound last.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            country.setIncluded(isChecked);
            countryCallback.onCountryToggled(country);
        }
    };

    public CountryHolder(final View itemView, CountriesAdapter callback) {
        super(itemView);

        countryCallback = callback;

        imgView = itemView.findViewById(R.id.rss_country_img);
        checkBox = itemView.findViewById(R.id.rss_country_check);
        nameView = itemView.findViewById(R.id.rss_country_name);

        itemView.setOnClickListener(v -> onItemClick(v));
    }

    private void onItemClick(View v)
    {
        // A change made in code still fires the attached listener, so a row tap follows the same
        // path as a direct tap on the checkbox.
        checkBox.setChecked(!checkBox.isChecked());
    }

    private void updateCheck(boolean checked, boolean forced)
    {
        // The device-language row is forced on: it is shown checked and disabled, and the checked
        // argument is ignored.
        if (forced) {
            checkBox.setChecked(true);
            checkBox.setEnabled(false);
            nameView.setEnabled(false);
        }
        else {
            checkBox.setEnabled(true);
            nameView.setEnabled(true);
            // detach the listener so setting the state while binding does not notify the adapter
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(checkedListener);
        }
    }

    public void bind(Country data) {
        country = data;

        nameView.setText(country.getLanguageFull());
        updateCheck(country.isIncluded(), country.isDeviceLanguage());

        int resId = UiHelper.getCountryFlagResId(country.getCountry());
        // UiHelper returns -1 when there is no flag resource for the country code, and then no
        // image is requested.
        if (resId != -1)
        {
            Picasso.get()
                   .load(resId)
                   .placeholder(R.drawable.shape_white)
                   .into(imgView);
        }
    }



}
