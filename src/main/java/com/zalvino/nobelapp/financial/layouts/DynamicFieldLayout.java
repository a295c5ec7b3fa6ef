/*
 * Shows a form of dynamic fields in a recycler view and updates it when a DynamicFieldsModel
 * reports change codes. The recycler is found and set up with a linear layout once inflation
 * finishes. The adapter is built only on code 1021, after setModel and setViewListener have
 * supplied the model and the page that acts as listener. Code 1001 refreshes the adapter, redraws
 * each invalid row and scrolls to the first invalid one. Code 1028 redraws the selected row.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.adapters.DynamicFormAdapter;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class DynamicFieldLayout extends RelativeLayout implements OnChangeListener<DynamicFieldsModel> {


    private EmptyRecyclerView recyclerView;
    private DynamicFormAdapter adapter;
    private DynamicFieldsModel model;
    private BasePage listener;

    public DynamicFieldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Spacing depends on whether the page has a submit action. The adapter is given the current
     * model, so setModel and setViewListener must both come before code 1021.
     */
    private void setupAdapter(){
        boolean useButton = listener.hasSubmitAction();
        recyclerView.setSpacingDecoration(useButton, 10.0F, 1, -1);
        adapter = new DynamicFormAdapter(this.model);
        adapter.setListener(listener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Posting waits until the recycler's pending layout is done. The scroll target is the
     * adapter's item count at that moment.
     */
    public static void scrollToLast(final RecyclerView recyclerView) {
        recyclerView.post(() -> {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null)
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
        });
    }

    /**
     * Scrolls only when the target lies outside the visible range. Example: with rows 3 to 7
     * visible, position 10 scrolls and position 5 does not. The layout manager must be a
     * LinearLayoutManager or the cast throws.
     */
    public static void scrollToPosition(final RecyclerView recyclerView, final int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager != null) {
            int firstPos = layoutManager.findFirstVisibleItemPosition();
            int lastPos = layoutManager.findLastVisibleItemPosition();
            // No need to scroll within rendered items range
            if (position < firstPos || position > lastPos) {
                recyclerView.post(() -> recyclerView.smoothScrollToPosition(position));
            }
        }
    }

    /**
     * Requires the adapter built on code 1021.
     */
    public void resetAdapter(){
        adapter.refresh(recyclerView);
    }

    /**
     * Walks the adapter's fields and calls notifyItemChanged for each one whose app type is 3 or
     * 8. Does nothing if the recycler's adapter is not a DynamicFormAdapter.
     */
    public void removeUnsupportedFields(){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter instanceof DynamicFormAdapter){
            ArrayList<DynamicField> fields = ((DynamicFormAdapter) adapter).getFields();
            int count  = fields.size();
            for (int i = 0; i < count; i++) {
                DynamicField item = fields.get(i);
                // Check if the field is supported by the app
                int appType = item.getAppType();
                if(appType == 3 ||
                        appType == 8){
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    public DynamicFormAdapter getAdapter(){
        return adapter;
    }

    public EmptyRecyclerView getRecyclerView(){
        return recyclerView;
    }

    @Override
    public void onChange(int code) {
        switch (code){
            case 1001:
                resetAdapter();
                List<Integer> removedFields = model.getInvalidIndexes();
                // A null list skips the per-row redraw, but the scroll to the first invalid index
                // still runs.
                if(removedFields != null) {
                    for (Integer index : removedFields) {
                        adapter.notifyItemChanged(index);
                    }
                }
                int position = model.getFirstInvalidIndex();
                scrollToPosition(recyclerView, position);
                break;
            case 1021:
                setupAdapter();
                break;
            case 1028:
                // Redraws only the row at the model's selected index.
                adapter.notifyItemChanged(model.getSelectedIndex());
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        recyclerView = (EmptyRecyclerView) findViewById(R.id.dynamic_recycler_view);
        UiHelper.setupLinearLayout(recyclerView);
    }

    public void setModel(DynamicFieldsModel model){
        this.model = model;
    }

    public void setViewListener(BasePage listener){
        this.listener = listener;
    }


}
