/*
 * Add-credit screen layout: a top bar with a fixed title and a back button, a recycler list filled
 * by AddCreditAdapter, and a progress overlay. setModel stores the model but registers no
 * listener, so onChange must be called from outside. Its first call builds the adapter from the
 * model and the view listener. Later calls push the model's active calling product and credit
 * product into that adapter and refresh it. The same view listener handles back presses and is
 * handed to the adapter for row actions.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditModel;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.adapters.AddCreditAdapter;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;

public class AddCreditLayout extends RelativeLayout implements OnChangeListener<AddCreditModel> {

    private Context context;
    private AddCreditModel model;
    private AddCreditListener viewListener;
    private ProgressLayout progressLayout;
    private EmptyRecyclerView recyclerView;
    /**
     * Null until the first onChange, so getAddCreditAdapter returns null before then.
     */
    private AddCreditAdapter adapter;

    public AddCreditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.activity_add_credit_nobel_app_listview);
        progressLayout = findViewById(R.id.activity_add_credit_overlay_layout);
        UiHelper.setupLinearLayout(recyclerView);
    }

    private void initTopBar() {
        ViewGroup topbar = findViewById(R.id.activity_add_credit_topbar_layout);
        TextView titleLayout = topbar.findViewById(R.id.topbar_title_textview);
        titleLayout.setText(R.string.settings_activity_add_credit);
        topbar.findViewById(R.id.back_icon).setOnClickListener(this::onBackClick);
    }

    private void onBackClick(View view) {
        // setViewListener must have been called before the back icon is tapped.
        viewListener.onBack();
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE and applies it to the progress
     * overlay.
     */
    public void setProgressVisibility(int visibility) {
        progressLayout.setVisibility(visibility);
    }

    public AddCreditAdapter getAddCreditAdapter() {
        return adapter;
    }

    @Override
    public void onChange(int layout) {
        // The adapter captures viewListener when it is created, so setViewListener must run before
        // the first onChange for rows to report to it.
        if (adapter != null) {
            adapter.setActiveCallingProduct(model.getActiveCallingProduct());
            adapter.setNobelAppCreditProduct(model.getNobelAppCreditProduct());
            adapter.notifyDataSetChanged();
        } else {
            adapter = new AddCreditAdapter(context, model, viewListener);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist only after inflation, and both init methods need findViewById to find
        // them.
        initTopBar();
        initRecyclerView();
    }

    public void setModel(AddCreditModel model) {
        this.model = model;
    }

    public void setViewListener(AddCreditListener viewListener) {
        this.viewListener = viewListener;
    }

    public interface AddCreditListener {
        void onBundleDetails(NobelBundle bundle);
        void onBundleAction(NobelBundle bundle);
        void onBundleSelected(NobelBundle bundle);
        void onProductSelected(NobelProduct product);
        void onProductDetails(NobelProduct product);
        void onBack();
        void onRefresh();
    }
}
