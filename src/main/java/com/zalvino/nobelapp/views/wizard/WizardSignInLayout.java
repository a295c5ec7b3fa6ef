/*
 * Builds the account-linking screen from its inflated children and turns each tap into a call on a
 * ViewListener. onFinishInflate looks up the views and wires the back icon, both company tabs, the
 * forgot-password link and the link button. Every handler does nothing until setViewListener has
 * been called. setModel subscribes the layout to the model and replays a company update, so the
 * tab selection follows the model's company from the start. On link, the typed credentials are
 * copied into the model, when one is set, before the listener gets the company code, username and
 * password.
 */
package com.zalvino.nobelapp.views.wizard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.wizard.WizardSignInModel;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;

/**
 * Linking an account (WizardSignInActivity): the company (Nobel or the prepaid brand), username and
 * password, a "forgot password" link and the link button; a loading overlay while linking.
 */
public class WizardSignInLayout extends RelativeLayout implements OnChangeListener<WizardSignInModel> {

    /**
     * Null until setModel; getCompanySufix then answers "NC" and onChange does nothing.
     */
    private WizardSignInModel model;
    /**
     * Null until setViewListener; each click handler checks it, so taps made before then are
     * dropped.
     */
    private ViewListener viewListener;
    private TextView mainCompanyTab;
    private TextView prepaidCompanyTab;
    private EditText usernameField;
    private EditText passwordField;
    private ProgressLayout overlay;

    public WizardSignInLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The title and back icon are searched only inside the topbar group, not the whole layout.
        ViewGroup topbar = findViewById(R.id.wizard_sign_in_topbar_layout);
        TextView title = topbar.findViewById(R.id.topbar_title_textview);
        title.setText(R.string.wizard_sign_in_title);
        topbar.findViewById(R.id.back_icon).setOnClickListener(v -> {
            if (viewListener != null) viewListener.onBackClicked();
        });

        overlay = findViewById(R.id.layout_overlay);
        mainCompanyTab = findViewById(R.id.wizard_sign_in_company_main);
        prepaidCompanyTab = findViewById(R.id.wizard_sign_in_company_prepaid);
        usernameField = findViewById(R.id.wizard_sign_in_username_edittext);
        passwordField = findViewById(R.id.wizard_sign_in_password_edittext);

        mainCompanyTab.setOnClickListener(v -> {
            if (viewListener != null) viewListener.onMainCompanySelected();
        });
        prepaidCompanyTab.setOnClickListener(v -> {
            if (viewListener != null) viewListener.onPrepaidCompanySelected();
        });
        findViewById(R.id.wizard_sign_in_forgot_password).setOnClickListener(v -> {
            // The trimmed username is what the listener receives as the email.
            if (viewListener != null) viewListener.onForgotPasswordClicked(getEmail());
        });
        findViewById(R.id.wizard_sign_in_link_button).setOnClickListener(this::onLinkClicked);
    }

    private void onLinkClicked(View view) {
        // With no listener the click is ignored entirely, and the model is not updated either.
        if (viewListener == null) return;
        String username = getEmail();
        // Unlike the username, the password is not trimmed, so leading or trailing spaces are sent
        // as typed.
        String password = passwordField.getText().toString();
        // Without a model the listener still receives the typed values; only the copy into the
        // model is skipped.
        if (model != null) {
            model.setAccount(username);
            model.setPassword(password);
        }
        viewListener.onLinkClicked(getCompanySufix(), username, password);
    }

    /** The typed username (an email address). */
    public String getEmail() {
        return usernameField.getText().toString().trim();
    }

    /** The selected company as the account APIs name it: "NC" (Nobel) or "EP" (prepaid). */
    public String getCompanySufix() {
        // Only the exact string "COMPANY_ENJOY_PREPAID" yields "EP"; any other company, a null
        // company or a missing model gives "NC".
        return model != null && "COMPANY_ENJOY_PREPAID".equals(model.getCompany()) ? "EP" : "NC";
    }

    public void setModel(WizardSignInModel model) {
        this.model = model;
        // The model must be non-null here, since addListener is called on it directly.
        model.addListener(this);
        // Replays a company update so the tabs match the model at once rather than after its first
        // change.
        onChange(WizardSignInModel.COMPANY_UPDATED);
    }

    public void setViewListener(ViewListener listener) {
        this.viewListener = listener;
    }

    public void showLoading() {
        overlay.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        overlay.setVisibility(View.GONE);
    }

    @Override
    public void onChange(int updateCode) {
        // Other update codes are ignored.
        if (updateCode == WizardSignInModel.COMPANY_UPDATED && model != null) {
            boolean prepaid = "COMPANY_ENJOY_PREPAID".equals(model.getCompany());
            // Exactly one tab is selected: prepaid selects the prepaid tab and clears the main
            // one, and the reverse otherwise.
            mainCompanyTab.setSelected(!prepaid);
            prepaidCompanyTab.setSelected(prepaid);
        }
    }

    public interface ViewListener {
        void onBackClicked();

        void onLinkClicked(String company, String username, String password);

        void onMainCompanySelected();

        void onPrepaidCompanySelected();

        void onForgotPasswordClicked(String email);
    }
}
