/*
 * Shows a fixed list of access numbers in a ListView, each with its per-minute surcharge. Rates
 * below one unit are shown in the currency's fraction unit and larger rates with its symbol, using
 * the currency found in the account database by the number's currency code.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Adapter for the access numbers of the Calling From details list.
 */
public class CallingFromAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<AccessNumber> accessNumbers;
	private Context context;
	private DecimalFormat decimalFormat;

	public CallingFromAdapter(Context context, List<AccessNumber> accessNumbers) {
		this.accessNumbers = accessNumbers;
		inflater = LayoutInflater.from(context);
		this.context = context;
		// Zero to two fraction digits, so 5.0 prints as "5" and 1.5 as "1.5".
		decimalFormat = new DecimalFormat();
		decimalFormat.setMinimumFractionDigits(0);
		decimalFormat.setMaximumFractionDigits(2);
	}

	@Override
	public AccessNumber getItem(int position) {
		return accessNumbers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return accessNumbers.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;

		// Views are inflated and looked up only for new rows; recycled rows reuse the tagged
		// holder.
		if (view == null) {
			view = inflater.inflate(R.layout.row_list_calling_from_details, parent, false);

			holder = new ViewHolder();
			holder.numberView = view.findViewById(R.id.calling_from_details_row_number);
			holder.rateView = view.findViewById(R.id.calling_from_details_row_rate);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		AccessNumber accessNumber = accessNumbers.get(position);

		holder.numberView.setText(accessNumber.getPhoneNumber());
		// A missing or empty rate or currency code shows the no-surcharge text in green.
		if (accessNumber.getSurchargeRate() == null ||
				accessNumber.getSurchargeCurrency() == null ||
				accessNumber.getSurchargeRate().equalsIgnoreCase("") ||
				accessNumber.getSurchargeCurrency().equalsIgnoreCase("")) {
			holder.rateView.setText(R.string.no_surcharge);
			holder.rateView.setTextColor(context.getResources().getColor(R.color.financial_green));
		} else {
			// The currency is dereferenced below, so the code must resolve to an entry in the
			// database.
			final CurrencyObject currency = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCurrencyByKey(accessNumber.getSurchargeCurrency());
			// An unparseable rate becomes 0, which falls into the below-1 branch and shows "0" in
			// the fraction unit.
			final double surchargeRate = AppUtils.parseDoubleOrZero(accessNumber.getSurchargeRate());
			String text;
			// For example rate "0.05" gives 0.05 * 100 = 5, shown as "5 <fraction code>/min",
			// while rate "1.2" is shown as "1.2 <symbol>/min".
			if (surchargeRate < 1) {
				// use the fraction/cents if the rate is less than 1
				text = decimalFormat.format(surchargeRate * 100) + " " + currency.getFractionCode() + "/min";
				holder.rateView.setText(text);
			} else {
				text = decimalFormat.format(surchargeRate) + " " + currency.getSymbol() + "/min";
				holder.rateView.setText(text);
			}

			// Any surcharge, whichever unit it uses, is coloured orange.
			holder.rateView.setTextColor(context.getResources().getColor(R.color.gen_orange));
		}


		return view;
	}

	private static class ViewHolder {
		TextView numberView;
		TextView rateView;
	}
}
