/*
 * Renders a form's continue button and handles its tap. Binding copies the field's label onto the
 * button and marks the field valid with a non-empty value. A tap first hides the keyboard, calls
 * the host's onPageExit and clears focus. It then either hands the adapter's fields to the host
 * or, when there is no adapter, asks a PageController host to refresh.
 */
package com.zalvino.nobelapp.financial.viewholders;

import android.view.View;
import android.widget.TextView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.adapters.DynamicFormAdapter;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.flow.base.PageController;
import com.zalvino.nobelapp.util.UiHelper;

public class ButtonViewHolder extends PaymentViewHolder {
    private TextView continueButton;

    public ButtonViewHolder(View itemView, BasePage host, DynamicFormAdapter fieldsAdapter) {
        super(itemView);
        continueButton = (TextView) itemView.findViewById(R.id.btn_continue);
        continueButton.setOnClickListener(v -> onContinueClicked(host, fieldsAdapter, v));
    }

    public void bind(DynamicField field) {
        continueButton.setText(field.getLabel());
        // Each bind sets the field VALID and gives it the class's simple name, "ButtonViewHolder",
        // as a non-empty value.
        field.setMode(FloatLabelTextView.MODE.VALID);
        field.setValue(ButtonViewHolder.class.getSimpleName());
    }

    private void onContinueClicked(BasePage host, DynamicFormAdapter fieldsAdapter, View v) {
        hideKeyboardAndClearFocus(host, continueButton);
        if (fieldsAdapter != null) {
            // With an adapter, the host receives the adapter's current field list. A host that is
            // not a PageController and has no adapter gets nothing beyond the keyboard and focus
            // handling.
            host.onFieldsLoaded(fieldsAdapter.getFields());
        } else if (host instanceof PageController) {
            PageController pageController = (PageController) host;
            pageController.onRefresh();
        }
    }

    /**
     * Does nothing when host is null. With a view, the keyboard is hidden from that view;
     * otherwise it is hidden through host.getActionMode(). onPageExit runs before the current
     * focus is cleared.
     */
    public static void hideKeyboardAndClearFocus(BasePage host, View view) {
        if (host != null) {
            if (view != null) {
                UiHelper.hideKeyboardFromView(view);
            } else {
                UiHelper.hideKeyboard(host.getActionMode());
            }
            host.onPageExit();
            if (host.getActionMode().getCurrentFocus() != null) {
                host.getActionMode().getCurrentFocus().clearFocus();
            }
        }
    }
}
