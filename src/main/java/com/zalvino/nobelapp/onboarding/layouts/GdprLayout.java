/*
 * Shows a consent screen made of a checkbox, an agree button and a subtitle containing EULA and
 * privacy links. Tapping agree reports the checkbox's current state through AgreeListener. Link
 * taps go to whatever listener setOnWordClickListener installs.
 */
package com.zalvino.nobelapp.onboarding.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.views.customwidgets.ClickableTextView;

public class GdprLayout extends LinearLayout {

    private ClickableTextView subTitle;
    private AgreeListener agreeListener;

    public GdprLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        subTitle = findViewById(R.id.gdpr_sub_title);
        TextView agree = findViewById(R.id.gdpr_btn_agree);
        CheckBox cbAgree = findViewById(R.id.gdpr_checkbox);
        // The checkbox is only read when agree is tapped; toggling it alone reports nothing.
        agree.setOnClickListener(v -> onAgreeClicked(cbAgree, v));
    }

    private void onAgreeClicked(CheckBox cbAgree, View v) {
        if (agreeListener != null) {
            agreeListener.onAgreeChanged(cbAgree.isChecked());
        }
    }

    public void setAgreeClickedListener(AgreeListener listener) {
        this.agreeListener = listener;
    }

    public void setOnWordClickListener(ClickableTextView.OnLinkClickListener listener) {
        // Both link phrases are formatted into the subtitle and also passed as link ids, so the
        // listener can tell them apart by resource id. This needs inflation first, because
        // subTitle is found in onFinishInflate.
        String text = getContext().getString(R.string.gdpr_subtitle,
                getContext().getString(R.string.settings_help_eula),
                getContext().getString(R.string.settings_help_privacy));
        subTitle.setLinks(text,
                new int[]{R.string.settings_help_eula, R.string.settings_help_privacy}, listener);
    }

    public interface AgreeListener {

        void onAgreeChanged(boolean isAgree);
    }
}
