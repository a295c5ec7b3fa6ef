/*
 * Screen layout that shows bundle history entries in a list, under a top bar with a title and a
 * back button. onFinishInflate looks up the views. setModel then registers the layout as the
 * model's listener. Each onChange copies the title and logo from the model, creating the list
 * adapter on the first call and refreshing it afterwards. onChange uses the looked-up views, so
 * the model must not report a change before inflation finishes.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditBundleHistoryModel;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditModel;
import com.zalvino.nobelapp.views.adapters.BundleHistoryAdapter;

public class AddCreditBundleHistoryLayout extends RelativeLayout implements OnChangeListener<AddCreditModel> {

    private AddCreditBundleHistoryModel model;
    private BundleHistoryListener viewListener;
    private BundleHistoryAdapter adapter;
    private ImageView logoView;
    private ListView listView;
    private TextView titleView;

    public AddCreditBundleHistoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initViews() {
        logoView = findViewById(R.id.add_credit_bundle_details_logo);
        listView = findViewById(R.id.add_credit_bundle_details_listview);
    }

    private void initTopBar() {
        ViewGroup topbar = findViewById(R.id.activity_topbar_layout);
        titleView = topbar.findViewById(R.id.topbar_title_textview);
        topbar.findViewById(R.id.back_icon).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        // setViewListener must have been called before the back icon is tapped.
        viewListener.onBack();
    }

    @Override
    public void onChange(int layout) {
        // The layout argument is not read, so every change refreshes the title, logo and list. The
        // adapter is built once over the model itself, so later changes only need
        // notifyDataSetChanged.
        titleView.setText(model.getTitle());
        logoView.setImageResource(model.getLogoResId());
        if (adapter == null) {
            adapter = new BundleHistoryAdapter(getContext(), model);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initTopBar();
        initViews();
    }

    public void setModel(AddCreditBundleHistoryModel model) {
        this.model = model;
        // setModel does not call onChange, so nothing from the model appears until its first
        // reported change.
        model.addListener(this);
    }

    public void setViewListener(BundleHistoryListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface BundleHistoryListener {
        void onBack();
    }
}
