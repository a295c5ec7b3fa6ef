/*
 * Shows the access numbers that can be selected in a list. setModel registers this view as a model
 * listener and binds a CallingFromAdapter over the model's access numbers. onChange only tells the
 * adapter its data changed. A tap passes the chosen AccessNumber to the AccessNumberListener.
 * setModel must come after onFinishInflate, because it sets the adapter on the list found there.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.CallSettingsAccNrFragModel;
import com.zalvino.nobelapp.views.adapters.CallingFromAdapter;

public class CallSettingsAccNrFragLayout extends RelativeLayout implements OnChangeListener<CallSettingsAccNrFragModel> {

    private AccessNumberListener viewListener;

    private ListView accessNumberList;

    private CallingFromAdapter adapter;

    private Context context;

    public CallSettingsAccNrFragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
    }

    /**
     * Only signals a data change. The adapter is created in setModel, so this must come after it.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChange(int changeCode) {
        refreshAdapter();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView emptyView = findViewById(R.id.empty_view);

        accessNumberList = findViewById(R.id.call_settings_acc_nr_listview);

        // The empty view takes the list's place whenever the adapter has no items.
        accessNumberList.setEmptyView(emptyView);
        accessNumberList.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    public void setModel(CallSettingsAccNrFragModel model) {
        model.addListener(this);

        adapter = new CallingFromAdapter(context, model.getAccessNumbers());
        accessNumberList.setAdapter(adapter);
    }

    public void setViewListener(AccessNumberListener viewListener) {
        this.viewListener = viewListener;
    }

    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (viewListener != null) {
            // The item is taken from the adapter at the tapped position. Without a listener the
            // tap is ignored.
            viewListener.onAccessNumberSelected(adapter.getItem(position));
        }
    }

    public interface AccessNumberListener {

        void onAccessNumberSelected(AccessNumber accessNumber);
    }
}
