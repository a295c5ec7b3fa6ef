/*
 * Row holder for a block of styled text. setHtmlText renders the given HTML and applies a color
 * state list resolved through the application context, so colorId must name a color resource.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;

public class TextBlankViewHolder extends PaymentViewHolder {

    private TextView blankTextView;

    public TextBlankViewHolder(View itemView) {
        super(itemView);

        blankTextView = (TextView) itemView.findViewById(R.id.text_blank);
    }

    public void setHtmlText(String htmlText, int colorId) {
        blankTextView.setText(Html.fromHtml(htmlText));
        blankTextView.setTextColor(ContextCompat.getColorStateList(NobelAppApplication.getInstance(), colorId));
    }
}
