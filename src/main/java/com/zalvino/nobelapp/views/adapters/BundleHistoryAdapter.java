/*
 * Fills a ListView with the bundles from an AddCreditBundleHistoryModel, reusing rows through a
 * holder stored in each view's tag. Every row shows a coloured status label and a validity line,
 * both chosen from the bundle's type and status enums.
 */
package com.zalvino.nobelapp.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditBundleHistoryModel;
import com.zalvino.nobelapp.util.DisplayUtil;

/**
 * Adapter for list view that displays bundles currently bought by the user.
 */
public class BundleHistoryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private AddCreditBundleHistoryModel model;

	public BundleHistoryAdapter(Context context, AddCreditBundleHistoryModel model) {
		this.context = context;
		this.model = model;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return model.getCount();
	}

	@Override
	public Object getItem(int position) {
		return model.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift whenever the model's order or contents change.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NobelBundle nobelBundle = model.getItem(position);
		ViewHolder holder;

		// Views are inflated and looked up only for new rows; recycled rows take their holder back
		// from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_add_credit_bundle_details, parent, false);

			holder = new ViewHolder();
			holder.statusView = convertView.findViewById(R.id.row_add_credit_bundle_details_status);
			holder.validView = convertView.findViewById(R.id.row_add_credit_bundle_details_valid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NobelBundle.TYPE type = nobelBundle.getTypeAsEnum();
		NobelBundle.STATUS status = nobelBundle.getStatusAsEnum();

		// Reset on every bind because a recycled row may have been hidden by the final else branch
		// below.
		holder.validView.setVisibility(View.VISIBLE);

		// App-credit bundles hide the status label. Others colour it green when active, navy when
		// available or refunded, red when expired and dusk blue for any other status such as USED.
		if (type != NobelBundle.TYPE.NOBEL_APP_CREDIT) {
			int color;

			if (status == NobelBundle.STATUS.ACTIVE) {
				color = ContextCompat.getColor(context, R.color.financial_green);
			} else if (status == NobelBundle.STATUS.AVAILABLE || status == NobelBundle.STATUS.REFUNDED) {
				color = ContextCompat.getColor(context, R.color.financial_navy);
			} else if (status == NobelBundle.STATUS.EXPIRED) {
				color = ContextCompat.getColor(context, R.color.financial_red);
			} else {
				color = ContextCompat.getColor(context, R.color.financial_dusk_blue);
			}

			// Made visible again because the recycled row may last have shown an app-credit
			// bundle.
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(nobelBundle.getStatus());
			holder.statusView.setTextColor(color);
		} else {
			holder.statusView.setVisibility(View.GONE);
		}

		String text;

		if (NobelBundle.STATUS.ACTIVE == status) {
			String daysUntil = DisplayUtil.daysUntil(nobelBundle.getEndDate());
			// Pieces are joined with no separators except the space before the days label, so the
			// resource strings must carry their own spacing.
			text = String.format(
					"%s%s%s %s.",
					nobelBundle.getRemainingMinutes(),
					context.getString(R.string.add_credit_valid_until),
					daysUntil,
					context.getString(R.string.add_credit_valid_days)
			);
		} else if (NobelBundle.STATUS.AVAILABLE == status) {
			String formattedDate = DisplayUtil.formatDate(context, nobelBundle.getExpirationDate());
			text = String.format(
					"%s%s%s.",
					nobelBundle.getRemainingMinutes(),
					context.getString(R.string.add_credit_available),
					formattedDate
			);
		} else if (NobelBundle.STATUS.USED == status) {
			String formattedDate = DisplayUtil.formatDate(context, nobelBundle.getActivationDate());
			// Used bundles show their activation date, expired bundles their expiration date, each
			// passed as the format argument of its string resource.
			text = context.getString(R.string.add_credit_used, formattedDate);
		} else if (NobelBundle.STATUS.EXPIRED == status) {
			String formattedDate = DisplayUtil.formatDate(context, nobelBundle.getExpirationDate());
			text = context.getString(R.string.add_credit_expired, formattedDate);
		} else {
			// Any other status leaves the validity line empty and hidden.
			text = "";
			holder.validView.setVisibility(View.GONE);
		}
		holder.validView.setText(text);

		return convertView;
	}

	private static class ViewHolder {
		TextView statusView;
		TextView validView;
	}
}
