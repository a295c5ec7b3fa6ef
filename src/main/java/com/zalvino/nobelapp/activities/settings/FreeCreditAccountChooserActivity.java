/*
 * Lists the user's linked accounts so one can be chosen for a free-credit invite. A
 * LinkedAccountLoader is started on every resume and hands its list to showLinkedAccounts, which
 * either fills the model or shows the empty view. Picking an account opens
 * FreeCreditInviteActivity with that account and with any contact lookup key this screen itself
 * was started with. The loader reference is shared by onResume and onDestroy, which both interrupt
 * the last one started.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.background.LinkedAccountLoader;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.views.settings.FreeCreditModel;
import com.zalvino.nobelapp.views.settings.FreeCreditLayout;

import java.util.List;

public class FreeCreditAccountChooserActivity extends BaseActivity {

    private FreeCreditLayout layout;
    private FreeCreditModel model;
    private LinkedAccountLoader accountLoader;

    private FreeCreditLayout.Listener viewListener = new FreeCreditLayout.Listener() {
        @Override
        public void onBack() {
            onBackPressed();
        }

        @Override
        public void onAccountSelected(LinkedAccount account) {
            // Forwards the chosen account to the invite screen; the contact lookup key is copied
            // from this activity's own extras, and is left out entirely when the starting intent
            // had no extras.
            Intent intent = new Intent(FreeCreditAccountChooserActivity.this, FreeCreditInviteActivity.class);
            intent.putExtra("EXTRA_ACCOUNT", account);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String key = extras.getString("EXTRA_CONTACT_LOOKUP_KEY", null);
                intent.putExtra("EXTRA_CONTACT_LOOKUP_KEY", key);
            }
            startActivity(intent);
        }
    };

    private FreeCreditLayout.Listener getViewListener() {
        return viewListener;
    }

    private FreeCreditLayout inflateLayout() {
        return (FreeCreditLayout) View.inflate(this, R.layout.activity_free_credit, null);
    }

    private void createModel() {
        model = new FreeCreditModel();
    }

    /**
     * A null list shows the empty view and leaves the model's list unchanged; any non-null list,
     * including an empty one, hides the empty view and goes to the model.
     */
    private void showLinkedAccounts(List<LinkedAccount> list) {
        if (list != null) {
            layout.setEmptyViewVisibility(View.GONE);
            model.setLinkedAccountsList(list, true);
        } else {
            layout.setEmptyViewVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The model is created before the layout is inflated so it can be attached to the layout
        // once the layout is the content view.
        createModel();
        layout = inflateLayout();
        layout.setViewListener(getViewListener());
        setContentView(layout);
        layout.setModel(model);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupts the loader started by the most recent onResume, whose listener refers back to
        // this activity.
        ThreadUtil.interruptThread(accountLoader);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The previous loader is interrupted before the field is overwritten, so the list is
        // reloaded on each resume without losing the reference to a loader that may still be
        // running.
        ThreadUtil.interruptThread(accountLoader);
        accountLoader = new LinkedAccountLoader();
        accountLoader.setListener(this::showLinkedAccounts);
        accountLoader.start();
    }

}
