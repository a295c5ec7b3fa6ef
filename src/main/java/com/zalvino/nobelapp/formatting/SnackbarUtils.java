/*
 * Shows a financial notice in a snackbar that stays until the user taps OK, closing any snackbar
 * passed in first. The new snackbar is returned so that the caller can keep it and pass it back in
 * on the next call, where dismissSnackbar closes it before another one is shown.
 */
package com.zalvino.nobelapp.formatting;

import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.google.android.material.snackbar.Snackbar;
import com.zalvino.nobelapp.R;

import java.util.Locale;

/**
 * Helper class with static methods for displaying a SnackBar with relative ease
 * of use.
 */
public class SnackbarUtils {

    public static void dismissSnackbar(Snackbar snackbar) {
        if(snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    public static Snackbar showFinancialSnackbar(View parent, Snackbar snackbar) {
        // Only a snackbar that is still showing is dismissed; null is ignored.
        dismissSnackbar(snackbar);
        Snackbar result;
        String msgHtml = "<font color=\"#ffffff\">%s</font>";
        // The resource text is wrapped in a white font tag, and Html.fromHtml turns it into styled
        // text for the message.
        msgHtml = String.format(Locale.ENGLISH, msgHtml, parent.getContext().getString(R.string.snack_financial));
        // LENGTH_INDEFINITE keeps the message on screen until it is dismissed, which is why an OK
        // button is needed.
        result = Snackbar.make(parent, Html.fromHtml(msgHtml), Snackbar.LENGTH_INDEFINITE);
        View snackButton = result.getView().findViewById(R.id.snackbar_action);
        Button okButton = (Button)snackButton;
        okButton.setText(R.string.gen_ok);
        okButton.setVisibility(View.VISIBLE);
        okButton.setOnClickListener(v -> result.dismiss());
        result.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
            }

            @Override
            public void onShown(Snackbar transientBottomBar) {
            }
        });
        // setAction replaces the click listener set above; Material's setAction dismisses the
        // snackbar after running the given listener, so tapping OK still closes it.
        result.setAction(R.string.gen_ok, v -> {
        });
        result.setActionTextColor(parent.getContext().getResources().getColor(android.R.color.holo_red_light));
        result.show();

        return result;
    }
}
