/*
 * Row holder for a file-upload tile. It shows either a tinted upload icon or the chosen file as a
 * circular, bordered thumbnail in the same icon view. setTitleStyle sets the tile's background,
 * its HTML title and the title's text colors. Colors are resolved through the application context,
 * so callers pass color resource ids.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.views.CropCircleTransformation;
import com.zalvino.nobelapp.util.AppUtils;
import com.squareup.picasso.Picasso;

public class UploadFileViewHolder extends PaymentViewHolder {

    protected View rootView;
    public AppCompatImageView iconView;
    protected TextView titleView;
    protected TextView labelView;
    protected View backgroundView;

    /**
     * Package-private, so only classes in this package can construct it.
     */
    UploadFileViewHolder(View itemView) {
        super(itemView);

        rootView = itemView;
        backgroundView = itemView.findViewById(R.id.financial_upload_file_background);
        iconView = (AppCompatImageView) itemView.findViewById(R.id.financial_upload_file_icon);
        titleView = (TextView) itemView.findViewById(R.id.financial_upload_file_title);
        labelView = (TextView) itemView.findViewById(R.id.financial_upload_file_label);
    }

    public void showDefaultIcon(int colorRes) {
        int tintColor = ContextCompat.getColor(NobelAppApplication.getInstance(), colorRes);
        iconView.setColorFilter(tintColor);
        iconView.setImageResource(R.drawable.ic_upload_icon);
    }

    /**
     * Clears the tint set by showDefaultIcon first, so it does not color the photo. Picasso fits
     * the image to the view, rotates it by degrees, crops it around the center and draws a 2dp
     * border in the given color.
     */
    public void loadImage(int colorRes, Uri fileUri, int degrees) {
        iconView.clearColorFilter();

        int borderColor = ContextCompat.getColor(NobelAppApplication.getInstance(), colorRes);
        int borderDp = 2;

        Picasso.get()
                .load(fileUri)
                .fit()
                .rotate(degrees)
                .centerCrop(Gravity.CENTER)
                .transform(new CropCircleTransformation(AppUtils.dpToPixels(borderDp), borderColor))
                .into(iconView);
    }

    public void setTitleStyle(int bgResId, String text, int colorRes) {
        backgroundView.setBackgroundResource(bgResId);
        titleView.setText(Html.fromHtml(text));
        titleView.setTextColor(ContextCompat.getColorStateList(NobelAppApplication.getInstance(), colorRes));
    }

}
