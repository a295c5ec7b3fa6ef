/*
 * Extends the phone input with a plus button that opens ContactEmailChooserActivity from the
 * host's fragment with request code 997, so the result returns to that fragment. Enabling or
 * disabling the row also toggles the button and dims it to half opacity.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.ContactEmailChooserActivity;
import com.zalvino.nobelapp.flow.base.BasePage;

public class EmailViewHolder extends PhoneViewHolder {
    private ImageView plusButton;
    private BasePage host;

    public EmailViewHolder(View v, BasePage host) {
        super(v);
        this.host = host;
        plusButton = (ImageView) v.findViewById(R.id.plus);
        plusButton.setOnClickListener(p -> onPlusClicked(p));
    }

    private void onPlusClicked(View p) {
        openEmailChooser();
    }

    private void openEmailChooser() {
        // The host must be set, since the chooser is started through host.createFragment().
        Intent intent = ContactEmailChooserActivity.createIntent(plusButton.getContext(), 72220);
        host.createFragment().startActivityForResult(intent, 997);
    }

    @Override
    public void setEnabledState(boolean enabled) {
        super.setEnabledState(enabled);
        plusButton.setEnabled(enabled);
        plusButton.setAlpha(enabled ? 1.0f : 0.5f);
    }
}
