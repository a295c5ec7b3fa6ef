/*
 * Shows call and SMS rates for a list of regions in a ListView. For each row it looks up the
 * region's currency through the account repository's database, labels the region type with a
 * string and icons, and formats the rates with the shared NumberFormatter. Rates below one are
 * shown in the currency's fraction unit scaled by 100, and rates of one or more in its main unit.
 * The SMS line and its separator appear only when the SMS rate is above zero.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.util.NumberFormatter;

import java.util.List;

/**
 * Custom adapter for the list of regions/destinations
 *
 */
public class RegionAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Region> regions;

    public RegionAdapter(Context context, List<Region> data) {
        regions = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public Region getItem(int position) {
        return regions.get(position);
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RegionViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.row_list_region, parent, false);
            holder = new RegionViewHolder();
            holder.smsRow = (LinearLayout)view.findViewById(R.id.row_region_row2);
            holder.nameText = (TextView) view.findViewById(R.id.row_region_reg_name);
            holder.typeText = (TextView) view.findViewById(R.id.row_region_row1_type);
            holder.separator = view.findViewById(R.id.row_region_separator);
            holder.callCostText = (TextView) view.findViewById(R.id.row_region_row1_cost);
            holder.smsCostText = (TextView) view.findViewById(R.id.row_region_row2_cost);
            holder.callIcon = (ImageView) view.findViewById(R.id.row_region_row1_icon_l);
            holder.mobileIcon = (ImageView) view.findViewById(R.id.row_region_row1_icon_m);
            view.setTag(holder);
        } else {
            holder = (RegionViewHolder) view.getTag();
        }
        Region region = regions.get(position);
        // The currency is resolved per row from the region's currency key; when none is found the
        // cost fields are not written.
        CurrencyObject currency = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCurrencyByKey(region.getCurrency());
        holder.nameText.setText(region.getName());
        // The region type selects the label and the icons: "L" shows only the call icon, "M" only
        // the mobile icon, and "A" both.
        switch(region.getRegType()) {
            case "L":
                holder.typeText.setText(R.string.rates_activity_landline);
                holder.callIcon.setVisibility(View.VISIBLE);
                holder.mobileIcon.setVisibility(View.GONE);
                break;
            case "M":
                holder.typeText.setText(R.string.rates_activity_cell);
                holder.callIcon.setVisibility(View.GONE);
                holder.mobileIcon.setVisibility(View.VISIBLE);
                break;
            case "A":
                holder.typeText.setText(R.string.rates_activity_all);
                holder.callIcon.setVisibility(View.VISIBLE);
                holder.mobileIcon.setVisibility(View.VISIBLE);
                break;
        }

        if (currency != null) {
            double tempRate = 0.0;
            // Example: a call rate of 0.05 becomes 5, shown with the currency's fraction code per
            // minute, while 1.5 is shown unscaled as 1.5 with the currency symbol per minute.
            if (region.getCallRate() < 1) {
                tempRate = region.getCallRate() * 100;
                holder.callCostText.setText(NumberFormatter.getInstance().getFormat().format(tempRate) + " " + currency.getFractionCode() + "/min");
            } else {
                tempRate = region.getCallRate();
                holder.callCostText.setText(NumberFormatter.getInstance().getFormat().format(tempRate) + " " + currency.getSymbol() + "/min");
            }
            // A zero or negative SMS rate hides the SMS line and its separator; both are set
            // visible explicitly otherwise, because the row may be recycled from one where they
            // were hidden.
            if ((region.getSmsRate() > 0.0)) {
                holder.smsRow.setVisibility(View.VISIBLE);
                holder.separator.setVisibility(View.VISIBLE);
                // Uses the same scaling as the call rate, so an SMS rate of 0.2 becomes 20 with
                // the fraction code per sms.
                if (region.getSmsRate() < 1) {
                    tempRate = region.getSmsRate() * 100;
                    holder.smsCostText.setText(NumberFormatter.getInstance().getFormat().format(tempRate) + " " + currency.getFractionCode() + "/sms");
                } else {
                    tempRate = region.getSmsRate();
                    holder.smsCostText.setText(NumberFormatter.getInstance().getFormat().format(tempRate) + " " + currency.getSymbol() + "/sms");
                }
            } else {
                holder.smsRow.setVisibility(View.GONE);
                holder.separator.setVisibility(View.GONE);
            }
        }
        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable when the region list changes.
        return position;
    }

    /**
     * View holder for the list, which avoids repeated findViewById calls
     */
    private static class RegionViewHolder {
        LinearLayout smsRow;
        View separator;
        TextView nameText;
        TextView typeText;
        TextView callCostText;
        TextView smsCostText;
        ImageView callIcon;
        ImageView mobileIcon;
    }
}
