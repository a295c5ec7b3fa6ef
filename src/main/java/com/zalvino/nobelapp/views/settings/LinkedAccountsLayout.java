/*
 * Shows an AccountsModel's linked accounts and switches the buttons between normal and delete mode
 * according to model.isInDeleteMode. Taps become Listener calls, and after each change
 * notification onChange refreshes the list and the button states from the model. The row delete
 * callback is a fixed field handed to the adapter and forwards to onUnlinkAccountClicked.
 * showOverlay and hideOverlay cover the screen with a progress overlay.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.AccountsModel;
import com.zalvino.nobelapp.views.adapters.settings.LinkedAccountsAdapter;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;

/**
 * The linked accounts screen (LinkedAccountsActivity): the accounts with their products, an add button
 * and a remove button that switches the list to delete mode (tap an account's delete button to unlink it).
 */
public class LinkedAccountsLayout extends RelativeLayout implements OnChangeListener<AccountsModel> {

    private AccountsModel model;
    private Listener viewListener;
    private LinkedAccountsAdapter adapter;
    private ListView listView;
    private ProgressLayout overlay;
    private TextView addButton;
    private TextView removeButton;

    /**
     * One instance for the life of the view; it reads viewListener at tap time, so a listener set
     * after the adapter was built still receives row deletes.
     */
    private final LinkedAccountsLayoutListener rowListener = account -> {
        if (viewListener != null) viewListener.onUnlinkAccountClicked(account);
    };

    public LinkedAccountsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        overlay = findViewById(R.id.layout_overlay);
        listView = findViewById(R.id.activity_accounts_listview);
        listView.setEmptyView(findViewById(R.id.empty_view));
        addButton = findViewById(R.id.activity_accounts_add_button);
        removeButton = findViewById(R.id.activity_accounts_remove_button);
        addButton.setOnClickListener(v -> {
            if (viewListener != null) viewListener.onAddAccountClicked();
        });
        removeButton.setOnClickListener(this::onRemoveClicked);

        ViewGroup topbar = findViewById(R.id.activity_accounts_topbar_layout);
        TextView title = topbar.findViewById(R.id.topbar_title_textview);
        title.setText(R.string.linked_accounts_title);
        topbar.findViewById(R.id.back_icon).setOnClickListener(v -> {
            if (viewListener != null) viewListener.onBack();
        });
    }

    /**
     * One button toggles both ways: outside delete mode it asks to enter it, and inside it asks to
     * cancel. This method only reads the mode and never changes it.
     */
    private void onRemoveClicked(View view) {
        if (viewListener == null || model == null) return;
        if (model.isInDeleteMode()) viewListener.onCancelDeleteMode();
        else viewListener.onRemoveAccountClicked();
    }

    public void setModel(AccountsModel model) {
        this.model = model;
        model.addListener(this);
        onChange(0);
    }

    public void setViewListener(Listener listener) {
        this.viewListener = listener;
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    @Override
    public void onChange(int updateCode) {
        if (adapter == null) {
            // Built once with the first model; later calls only notify it.
            adapter = new LinkedAccountsAdapter(getContext(), model, rowListener);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        boolean deleteMode = model.isInDeleteMode();
        // In delete mode the add button is hidden and the remove button reads Cancel.
        addButton.setVisibility(deleteMode ? View.GONE : View.VISIBLE);
        removeButton.setText(deleteMode ? R.string.cancel : R.string.linked_accounts_remove);
        // The remove button hides only when there are no accounts and delete mode is off. With 0
        // accounts in delete mode it stays visible, so the mode can still be cancelled.
        removeButton.setVisibility(model.getCount() > 0 || deleteMode ? View.VISIBLE : View.GONE);
    }

    /** A row's delete button (LinkedAccountsAdapter). */
    public interface LinkedAccountsLayoutListener {
        void onDeleteAccount(LinkedAccount account);
    }

    public interface Listener {
        void onBack();

        void onAddAccountClicked();

        void onRemoveAccountClicked();

        void onCancelDeleteMode();

        void onUnlinkAccountClicked(LinkedAccount account);
    }
}
