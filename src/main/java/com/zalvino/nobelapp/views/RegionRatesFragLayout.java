/*
 * A header with a flag and a "(prefix) name" label sits over a list of regions taken from the
 * model. onFinishInflate finds the views, and setModel must come after it. setModel registers this
 * view as a listener, builds the region adapter once and refreshes. Every model change, whatever
 * its code, redraws the header and notifies the adapter; the adapter's data list itself is set
 * only in setModel.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.RegionRatesFragModel;
import com.zalvino.nobelapp.views.adapters.RegionAdapter;

public class RegionRatesFragLayout extends RelativeLayout implements OnChangeListener<RegionRatesFragModel> {

    private RegionRatesFragModel model;

    private Context context;
    private RegionAdapter regionsAdapter;
    private ImageView flagIcon;
    private TextView countryLabel;
    private ListView regionList;

    public RegionRatesFragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    private void refreshCountry() {
        CountryObject countryObject = model.getCountryObject();
        // Without a country nothing changes, and the adapter is not notified either.
        if(countryObject == null) return;

        int resId = UiHelper.getCountryFlagResId(countryObject.getIsoCode());
        // -1 means no flag resource exists, so the previous image stays.
        if (resId != -1) {
            flagIcon.setImageResource(resId);
        }

        String prefix = countryObject.getPrefix();
        if (!AppUtils.isBlank(prefix)) {
            // A prefix of "44" becomes "(+44) " and "+1" becomes "(+1) ", and a blank prefix is
            // left as it is.
            if (!prefix.startsWith("+")) {
                prefix = "+" + prefix;
            }
            prefix = "(" + prefix + ") ";
        }

        String countryName = prefix + countryObject.getName();

        countryLabel.setText(countryName);

        regionsAdapter.notifyDataSetChanged();
    }

    private void refresh() {
        refreshCountry();
    }

    @Override
    public void onChange(int actionCode) {
        // Code 1 and every other code both end in refreshCountry.
        if(actionCode == 1){
            refreshCountry();
        } else {
            refresh();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        flagIcon = findViewById(R.id.frag_region_rates_flag_icon);
        countryLabel = findViewById(R.id.frag_region_rates_country_label);
        regionList = findViewById(R.id.frag_region_rates_listview);
    }

    public void setModel(RegionRatesFragModel model) {
        this.model = model;
        model.addListener(this);
        // Built from the regions the model holds at this moment, and replaced only if setModel is
        // called again.
        regionsAdapter = new RegionAdapter(context, this.model.getRegions());
        regionList.setAdapter(regionsAdapter);
        refresh();
    }
}
