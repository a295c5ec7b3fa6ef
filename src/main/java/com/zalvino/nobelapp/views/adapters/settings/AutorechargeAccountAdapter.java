package com.zalvino.nobelapp.views.adapters.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.views.settings.AutorechargeAccountPickerModel;

/**
 * This adapter provides a bridge between the view and AutorechargeAccountPickerModel data.
 */
public class AutorechargeAccountAdapter extends BaseAdapter {

    /**
     * Must be non-null; every method reads it without a check.
     */
    private AutorechargeAccountPickerModel model;
    private LayoutInflater inflater;

    public AutorechargeAccountAdapter(Context context, AutorechargeAccountPickerModel model) {
        this.model = model;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public LinkedAccount getItem(int position) {
        return model.getItem(position);
    }

    @Override
    public int getCount() {
        return model.getCount();
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids do not stay with an account when the list changes.
        return position;
    }

    /**
     * Return the view for a given position in the list.
     * <p/>
     * {@inheritDoc}
     * @param position the position of the View to return.
     * @param v the recycled view to populate.
     * @param parent The parent ViewGroup that is used for inflation of the view. It will not be attached to the root parent view.
     * @return The View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View v, ViewGroup parent) {
        AutorechargeHolder holder;
        // First use of a row: inflate it and cache its child views in the tag.
        if(v == null) {
            v = inflater.inflate(R.layout.row_provider_item, parent, false);
            holder = new AutorechargeHolder();
            holder.titleView = (TextView) v.findViewById(R.id.row_provider_title_textview);
            holder.emailView = (TextView) v.findViewById(R.id.row_provider_email_textview);
            v.setTag(holder);
        }
        else {
            // The recycled view must come from this adapter, otherwise the tag is not an
            // AutorechargeHolder.
            holder = (AutorechargeHolder) v.getTag();
        }
        LinkedAccount item = model.getItem(position);
        // Both texts are set on every call so a recycled row never shows a previous account.
        holder.titleView.setText(item.getCompanyName());
        holder.emailView.setText(item.getUsername());
        return v;
    }

    /**
     * This static class holds the UI references specific to each row in the autorecharge account picker.
     */
    private static class AutorechargeHolder {
        TextView titleView;
        TextView emailView;
    }
}
