/*
 * Holds the name, call, send and country views of one recipient row as public fields, so the
 * adapter fills them and wires their clicks; the holder binds no data and sets no listeners.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;

public class FinancialRecipientViewHolder extends RecyclerView.ViewHolder {

    public View rowLayout;
    public TextView nameView;
    public TextView callView;
    public TextView sendView;
    public TextView countryView;

    public FinancialRecipientViewHolder(View itemView) {
        super(itemView);

        // rowLayout is the row's main layout, not itemView itself.
        rowLayout = itemView.findViewById(R.id.financial_recipients_row_main_layout);
        ImageView rowInfoView = (ImageView) itemView.findViewById(R.id.financial_recipients_row_info);
        nameView = (TextView) itemView.findViewById(R.id.financial_recipients_row_name);
        callView = (TextView) itemView.findViewById(R.id.financial_recipients_row_call);
        sendView = (TextView) itemView.findViewById(R.id.financial_recipients_row_send);
        countryView = (TextView) itemView.findViewById(R.id.financial_recipients_row_country);
    }
}
