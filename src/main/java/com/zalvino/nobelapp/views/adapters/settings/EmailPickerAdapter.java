/*
 * Supplies ListView rows for choosing an email from a SearchEmailModel. Each row shows a display
 * name and the address, or a string resource when the address is empty. Recycled rows reuse a
 * holder stored in the view tag, so child lookups happen once per row. setModel swaps the data
 * source.
 */
package com.zalvino.nobelapp.views.adapters.settings;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.views.SearchEmailModel;

/**
 * This adapter provides a bridge between the view and SearchEmailModel data.
 */
public class EmailPickerAdapter extends BaseAdapter {

    private SearchEmailModel model;
    private LayoutInflater inflater;
    /**
     * Kept only to read the fallback string resource.
     */
    private Context context;

    public EmailPickerAdapter(Context context, SearchEmailModel model) {
        this.model = model;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Does not notify the list, so the caller must call notifyDataSetChanged to redraw.
     */
    public void setModel(SearchEmailModel model) {
        this.model = model;
    }

    @Override
    public int getCount() {
        // Delegates to the model, so the model must be non-null.
        return model.getCount();
    }

    @Override
    public Object getItem(int position) {
        return model.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids change when items shift.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        EmailPickerHolder holder;
        // A new row is inflated and its child views are cached in the holder; recycled rows read
        // that holder back from the tag.
        if(v == null) {
            v = inflater.inflate(R.layout.row_choose_email_item, parent, false);
            holder = new EmailPickerHolder();
            holder.nameView = (TextView) v.findViewById(R.id.row_provider_name);
            holder.emailView = (TextView) v.findViewById(R.id.row_provider_email);
            v.setTag(holder);
        }
        else {
            holder = (EmailPickerHolder) v.getTag();
        }
        Email email = model.getItem(position);
        holder.nameView.setText(email.getNameToShow());
        String emailString = email.getEmail();
        // TextUtils.isEmpty treats both null and "" as empty, and either case falls back to the
        // placeholder text.
        if(!TextUtils.isEmpty(emailString)){
            holder.emailView.setText(emailString);
        }else{
            holder.emailView.setText(context.getString(R.string.free_credit_email_empty));
        }

        return v;
    }

    /**
     * This static class holds the UI references specific to each row in the email picker.
     */
    private static class EmailPickerHolder {
        TextView nameView;
        TextView emailView;
    }
}
