/*
 * Lets the user pick a linked account for automatic recharge from a list backed by
 * AutorechargeAccountPickerModel. onFinishInflate wires only the top bar. setModel registers for
 * model changes, looks up the list, title and empty views, and fills the list. It must therefore
 * run after inflation and before setEmptyVisibility. Choosing an account sets a preference flag
 * when it differs from the model's current value, then hands the account to the view listener.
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
import com.zalvino.nobelapp.pojos.views.settings.AutorechargeAccountPickerModel;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.views.adapters.settings.AutorechargeAccountAdapter;

public class AutorechargeAccountPickerLayout extends RelativeLayout implements OnChangeListener<AutorechargeAccountPickerModel> {

    private AutorechargeAccountPickerModel model;
    private AutorechargeListener viewListener;
    private AutorechargeAccountAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private TextView titleView;

    public AutorechargeAccountPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        titleView = findViewById(R.id.activity_free_credit_accounts_title);
        listView = findViewById(R.id.activity_free_credit_accounts_listview);
        // The clicked position is used directly as the model index, which relies on the adapter
        // listing accounts in model order.
        listView.setOnItemClickListener(this::onItemClick);
        emptyView = findViewById(R.id.empty_view);
    }

    private void initTopBar() {
        ViewGroup topbar = findViewById(R.id.activity_free_credit_topbar_layout);
        TextView titleView = topbar.findViewById(R.id.topbar_title_textview);
        Context context = getContext();
        titleView.setText(context.getString(R.string.get_free_credit_providers_screen_title));
        topbar.findViewById(R.id.back_icon).setOnClickListener(this::onBackClick);
    }

    private void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        LinkedAccount account = model.getItem(pos);
        // The comparison ignores case: a username "ABC" against a current value "abc" sets no
        // flag. The flag is only ever written as true here, so reselecting the current account
        // leaves any earlier value untouched.
        if (!account.getUsername().equalsIgnoreCase(model.getCurrentValue())) {
            PrefsUtil.putBooleanPref(getContext(), "PREF_AUTORECHARGE_MODIFFIED", true);
        }
        // The listener hears about every selection, whether it changed the account or not.
        getViewListener().onAccountSelected(account);
    }

    private void onBackClick(View view) {
        getViewListener().onBack();
    }

    public void setEmptyVisibility(int visibility) {
        emptyView.setVisibility(visibility);
        // The title swaps VISIBLE and GONE with the empty view; any other value is passed through
        titleView.setVisibility(visibility == View.GONE ? View.VISIBLE
                : visibility == View.VISIBLE ? View.GONE : visibility);
    }

    public AutorechargeListener getViewListener() {
        return viewListener;
    }

    public void refreshList() {
        // The first call creates the adapter over the model. Later calls only notify it, since it
        // was built over the same model object.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AutorechargeAccountAdapter(getContext(), model);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onChange(int layout) {
        refreshList();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initTopBar();
    }

    public void setModel(AutorechargeAccountPickerModel model) {
        this.model = model;
        model.addListener(this);
        // The list and empty views exist only after this call. The following refreshList shows the
        // current accounts without waiting for a model change.
        initViews();
        refreshList();
    }

    public void setViewListener(AutorechargeListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface AutorechargeListener {
        void onAccountSelected(LinkedAccount account);
        void onBack();
    }
}
