/*
 * Binds a phone-number entry screen to a TopUpPhoneFragModel in both directions: typing updates
 * the model's phone string and recomputes its country from the number's digits, and the model's
 * change codes redraw the flag, the prefix and the field. Clicks on back, contacts and continue go
 * to the ViewListener, and each is ignored while no listener is set. onFinishInflate wires the
 * views, so setModel must come after inflation for onChange to find them. Until a model is bound,
 * edits only toggle the continue button.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.TopUpPhoneFragModel;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.UiHelper;

/**
 * The top-up number screen (TopUpPhoneFragment): the number to top up with a button to pick it from the contacts,
 * the country its prefix names (flag and prefix), and a continue button.
 */
public class TopUpPhoneFragLayout extends LinearLayout implements OnChangeListener<TopUpPhoneFragModel> {

    /**
     * Null until setModel; the text watcher and onChange both skip model work while it is null.
     */
    private TopUpPhoneFragModel model;
    private ViewListener viewListener;
    private ImageView flagView;
    private TextView prefixView;
    private EditText numberField;
    private View continueButton;

    public TopUpPhoneFragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ViewGroup topbar = findViewById(R.id.topup_phone_topbar_layout);
        TextView title = topbar.findViewById(R.id.topbar_title_textview);
        title.setText(R.string.topup_phone_title);
        topbar.findViewById(R.id.back_icon).setOnClickListener(v -> {
            if (viewListener != null) viewListener.onBackRequested();
        });

        flagView = findViewById(R.id.topup_phone_flag);
        prefixView = findViewById(R.id.topup_phone_prefix);
        numberField = findViewById(R.id.topup_phone_number_edittext);
        continueButton = findViewById(R.id.topup_phone_continue_button);
        findViewById(R.id.topup_phone_contacts_button).setOnClickListener(v -> {
            if (viewListener != null) viewListener.onContactPickRequested();
        });
        continueButton.setOnClickListener(v -> {
            if (viewListener != null) viewListener.onNumberEntered(numberField.getText().toString());
        });
        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String number = s.toString();
                // Whitespace alone keeps continue disabled, because "  " trims to length 0.
                continueButton.setEnabled(number.trim().length() > 0);
                // The phone string is written back only when it differs; together with the
                // equality check in onChange, this stops a model update from resetting the field
                // while the user types.
                if (model != null) {
                    // the number's country code picks the country (US, or Canada / Dominican Republic for their prefixes)
                    if (!number.equals(model.getPhoneString())) model.setPhoneString(number);
                    // The country is recomputed on every edit from the digits-only form of the
                    // text, and the model's two flags are passed to the lookup unchanged.
                    model.setCountryObject(NobelAppManager.getInstance().getChatManager().getCountryByPhone(
                            PhoneNumbers.digitsOnly(number), model.getHackToShowCanada(), model.getHackToShowDominicRepublic()));
                }
            }
        });
        // The button starts disabled, and only the watcher enables it, on the first non-blank
        // text.
        continueButton.setEnabled(false);
    }

    /**
     * Registers this view as a listener and then replays both change codes, so the flag, the
     * prefix and the field show the model's current state at once instead of waiting for its next
     * change.
     */
    public void setModel(TopUpPhoneFragModel model) {
        this.model = model;
        model.addListener(this);
        onChange(TopUpPhoneFragModel.COUNTRY_UPDATED);
        onChange(TopUpPhoneFragModel.PHONE_STRING_CHANGED);
    }

    public void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    @Override
    public void onChange(int updateCode) {
        // Change codes are ignored while no model is bound.
        if (model == null) return;
        switch (updateCode) {
            case TopUpPhoneFragModel.COUNTRY_UPDATED:
                CountryObject country = model.getCountryObject();
                if (country != null) {
                    // The flag comes from the country's ISO code, and the prefix gets a leading
                    // "+", so prefix "1" shows "+1".
                    flagView.setImageResource(UiHelper.getCountryFlagResId(country.getIsoCode()));
                    prefixView.setText("+" + country.getPrefix());
                } else {
                    // With no country, both views are cleared instead of keeping the previous
                    // match.
                    flagView.setImageDrawable(null);
                    prefixView.setText("");
                }
                break;
            case TopUpPhoneFragModel.PHONE_STRING_CHANGED:
                String phone = model.getPhoneString();
                // The field is set only when its text differs, which avoids moving the cursor
                // mid-typing. After a programmatic set, the cursor goes to the end, so "5551234"
                // puts it at 7.
                if (phone != null && !phone.equals(numberField.getText().toString())) {
                    numberField.setText(phone);
                    numberField.setSelection(phone.length());
                }
                break;
        }
    }

    /**
     * Callbacks to the hosting screen; onNumberEntered receives the raw field text, not the
     * digits-only form.
     */
    public interface ViewListener {
        void onBackRequested();

        void onContactPickRequested();

        void onNumberEntered(String number);
    }
}
