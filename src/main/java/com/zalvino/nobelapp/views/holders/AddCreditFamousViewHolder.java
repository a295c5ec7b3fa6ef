/*
 * Holds a tappable placeholder row in the add-credit list whose look and click action depend on
 * whether the adapter has the app-credit product selected. A tap asks the listener to refresh when
 * that product is selected and otherwise selects it through the adapter. The row's images, name,
 * arrow and background change only when updateEnabledState is called.
 */
package com.zalvino.nobelapp.views.holders;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.views.adapters.AddCreditAdapter;
import com.zalvino.nobelapp.views.settings.AddCreditLayout;

public class AddCreditFamousViewHolder extends BaseViewHolder {

    private AddCreditAdapter callbacks;

    private View layout;
    private ImageView mustangImage;
    private ImageView elephantImage;
    private TextView nameView;
    private ImageView arrowView;

    private Context context;

    public AddCreditFamousViewHolder(View itemView, AddCreditAdapter callbacks, AddCreditLayout.AddCreditListener listener) {
        super(itemView);

        this.context = itemView.getContext();
        this.callbacks = callbacks;

        layout = itemView.findViewById(R.id.add_credit_famous_layout);
        mustangImage = itemView.findViewById(R.id.empty_mustang_img);
        elephantImage = itemView.findViewById(R.id.empty_elephant_img);
        nameView = itemView.findViewById(R.id.row_add_credit_epic_name);
        arrowView = itemView.findViewById(R.id.empty_arrow);

        // listener is not stored in a field; the lambda captures the constructor parameter.
        layout.setOnClickListener(v -> {
            if (callbacks.isNobelAppCreditSelected()) {
                listener.onRefresh();
            } else {
                callbacks.selectCallingProduct(callbacks.getNobelAppCreditProduct(), v.getId());
            }
        });
    }

    public void updateEnabledState() {
        boolean nobelAppProductSelected = callbacks.isNobelAppCreditSelected();

        mustangImage.setEnabled(nobelAppProductSelected);
        elephantImage.setEnabled(nobelAppProductSelected);
        nameView.setEnabled(nobelAppProductSelected);
        arrowView.setEnabled(nobelAppProductSelected);

        // The selected state uses the selector background; otherwise a flat grey marks the row as
        // inactive.
        if (nobelAppProductSelected) {
            layout.setBackgroundResource(R.drawable.sel_listview_selector);
        } else {
            layout.setBackgroundColor(context.getResources().getColor(R.color.newsreader_grey3));
        }
    }
}
