/*
 * Full-screen dialog whose controls depend on the PREF_RIA_MIGRATION preference. When the
 * preference is false, the migrate button is shown, and both that button and the back key start
 * the onboarding intent with request code 1000. When it is true, the back link is shown instead,
 * and the back key just forwards back to the activity. A store button opens an app listing.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.views.customwidgets.CustomTextViewRegular;

public class RiaMigrationDialogFragment extends DialogFragment {
    public static final String TAG = RiaMigrationDialogFragment.class.getSimpleName();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back is overridden so that leaving the dialog also either leaves the screen or starts
        // onboarding, and the dialog always dismisses afterwards.
        Dialog dialog = new Dialog(getActivity()) {
            @Override
            public void onBackPressed() {
                boolean isRiaMigrationFinished = PreferenceManager2.getInstance().getBoolean("PREF_RIA_MIGRATION");
                if(isRiaMigrationFinished) {
                    getActivity().onBackPressed();
                } else {
                    Intent i = FinancialFragment.getOnboardingIntent(getActivity());
                    if (i != null) {
                        getActivity().startActivityForResult(i, 1000);
                    }
                }
                dismiss();
            }
        };
        // requestFeature has to run before the dialog gets content, which is why it sits here and
        // not in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_financial_for_ria_migration, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied in onStart, once the dialog window exists, so the dialog fills the screen
        // instead of wrapping its content.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageButton migrateNowButton = view.findViewById(R.id.ria_migration_close_button);
        migrateNowButton.setOnClickListener(this::onMigrateClick);
        migrateNowButton.setVisibility(PreferenceManager2.getInstance().getBoolean("PREF_RIA_MIGRATION") ? View.GONE : View.VISIBLE);
        ImageButton riaInstallButton = view.findViewById(R.id.ria_migration_play_store_button);
        riaInstallButton.setOnClickListener(this::onPlayStoreClick);
        CustomTextViewRegular backToNewsButton = view.findViewById(R.id.ria_migration_back_to_news_link);
        backToNewsButton.setOnClickListener(this::onBackToNewsClick);
        backToNewsButton.setVisibility(PreferenceManager2.getInstance().getBoolean("PREF_RIA_MIGRATION") ? View.VISIBLE : View.GONE);
    }

    private void onMigrateClick(View v) {
        Intent i = FinancialFragment.getOnboardingIntent(getActivity());
        if (i != null) {
            // Started from the activity, so the 1000 result reaches the activity's
            // onActivityResult and not this fragment.
            getActivity().startActivityForResult(i, 1000);
        }
        dismiss();
    }

    private void onPlayStoreClick(View v) {
        try {
            // Tries the store app's own scheme first. If no app handles it, the
            // ActivityNotFoundException path opens the same listing as a web page.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ria.moneytransfer")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.ria.moneytransfer")));
        }
    }

    private void onBackToNewsClick(View v) {
        getActivity().onBackPressed();
        dismiss();
    }

    public static RiaMigrationDialogFragment newInstance() {
        return new RiaMigrationDialogFragment();
    }

    /**
     * Reuses a fragment already registered under TAG and shows it only if it is not yet added, so
     * repeated calls never stack duplicate dialogs.
     */
    public static void show(FragmentManager fm) {
        DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag(TAG);
        if (dialogFragment != null) {
            if (!dialogFragment.isAdded()) {
                dialogFragment.show(fm, TAG);
            }
        } else {
            newInstance().show(fm, TAG);
        }
    }
}
