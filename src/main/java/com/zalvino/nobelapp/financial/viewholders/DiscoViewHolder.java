/*
 * Shows the DISCO row, hiding its disco image when the saved region partition equals "NFP_EEA";
 * any other partition, including none, leaves the image as laid out.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.ImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.formatting.RegionUtils;

/**
 * Viewholder showing the DISCO item.
 */

public class DiscoViewHolder extends PaymentViewHolder {

    public DiscoViewHolder(View itemView) {
        super(itemView);
        // The constant is the receiver of equals, so a null saved partition simply keeps the image
        // visible.
        if("NFP_EEA".equals(RegionUtils.getSavedPartition())) {
            ImageView disco = (ImageView) itemView.findViewById(R.id.disco);
            disco.setVisibility(View.GONE);
        }
    }
}
