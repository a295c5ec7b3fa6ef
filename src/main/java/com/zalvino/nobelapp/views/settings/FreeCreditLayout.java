/*
 * Shows a FreeCreditModel's accounts in a ListView and reports the tapped row's LinkedAccount to
 * the Listener. The adapter is created on the first onChange after setModel and is only notified
 * after that. The host toggles the empty view, which also flips the title.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.FreeCreditModel;
import com.zalvino.nobelapp.views.adapters.settings.FreeCreditAccountAdapter;

/**
 * The free credit account chooser (FreeCreditAccountChooserActivity): the linked accounts that can
 * invite friends for free credit; tapping one selects it.
 */
public class FreeCreditLayout extends RelativeLayout implements OnChangeListener<FreeCreditModel> {

    private FreeCreditModel model;
    private Listener viewListener;
    /**
     * Created once, on the first onChange; a later setModel reuses this adapter, which was built
     * with the first model.
     */
    private FreeCreditAccountAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private TextView titleView;

    public FreeCreditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.activity_free_credit_accounts_title);
        listView = findViewById(R.id.activity_free_credit_accounts_listview);
        listView.setOnItemClickListener(this::onItemClick);
        emptyView = findViewById(R.id.empty_view);

        ViewGroup topbar = findViewById(R.id.activity_free_credit_topbar_layout);
        TextView topbarTitle = topbar.findViewById(R.id.topbar_title_textview);
        topbarTitle.setText(getContext().getString(R.string.get_free_credit_providers_screen_title));
        topbar.findViewById(R.id.back_icon).setOnClickListener(v -> {
            if (viewListener != null) viewListener.onBack();
        });
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row position indexes the model directly, and nothing happens until both a listener
        // and a model are set.
        if (viewListener != null && model != null) {
            viewListener.onAccountSelected(model.getItem(position));
        }
    }

    /**
     * The empty view and the title are opposites: VISIBLE for the empty view hides the title, and
     * INVISIBLE or GONE shows it.
     */
    public void setEmptyViewVisibility(int visibility) {
        emptyView.setVisibility(visibility);
        titleView.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void setModel(FreeCreditModel model) {
        this.model = model;
        model.addListener(this);
        // The update code is never inspected, so any call builds or refreshes the adapter.
        onChange(0);
    }

    public void setViewListener(Listener listener) {
        this.viewListener = listener;
    }

    @Override
    public void onChange(int updateCode) {
        if (adapter == null) {
            adapter = new FreeCreditAccountAdapter(getContext(), model);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    public interface Listener {
        void onBack();

        void onAccountSelected(LinkedAccount account);
    }
}
