/*
 * Shows receiver details in one recycler that switches between a list of receivers (choiceAdapter)
 * and a form of fields (fieldAdapter). Each setter that takes a listener creates its adapter if
 * needed and attaches it, so whichever is called last is shown first. After that, the integer
 * events sent to onChange move between the two adapters or refresh rows, using data from the list
 * model and the field model.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.adapters.DynamicFormAdapter;
import com.zalvino.nobelapp.adapters.PaymentOptionsAdapter;
import com.zalvino.nobelapp.flow.base.PageController;
import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.callbacks.ReceiverListModel;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.EmptyRecyclerView;

import java.util.ArrayList;

public class ReceiverInfoLayout extends RelativeLayout implements OnChangeListener<DynamicFieldsModel> {

    private EmptyRecyclerView recyclerView;
    private DynamicFieldsModel userInfoModel;
    private ReceiverListModel listModel;
    /**
     * The adapters are kept across swaps so that a switch reuses the same instance and its
     * listener.
     */
    private PaymentOptionsAdapter choiceAdapter;
    private DynamicFormAdapter fieldAdapter;

    public ReceiverInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Bind all views in this layout to its actual view in the xml. */
    private void bindViews(){
        recyclerView = (EmptyRecyclerView) findViewById(R.id.receiver_info_recycler_view);
        UiHelper.setupLinearLayout(recyclerView);
        // Row changes do not resize the recycler, so it can skip relayout on those updates.
        recyclerView.setHasFixedSize(true);
    }

    private void scrollToPosition(int pos){
        recyclerView.scrollToPosition(pos);
    }

    public void updateFieldAdapter(){
        // Does nothing until setViewListener or event 1021 has created the form adapter.
        if(fieldAdapter != null) fieldAdapter.refresh(recyclerView);
    }

    /**
     * Does not remove rows: it re-binds each row whose app type is 3 or 8, so those rows redraw
     * with their current visibility.
     */
    public void removeHiddenFields(){
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if(adapter instanceof DynamicFormAdapter){
            ArrayList<DynamicField> fields = ((DynamicFormAdapter) adapter).getFields();
            if(fields == null) return;
            int len = fields.size();
            for (int i = 0; i < len; i++) {
                // refresh fields of app type 3 and 8
                switch(fields.get(i).getAppType()){
                    case 3:
                    case 8:
                        adapter.notifyItemChanged(i);
                        break;
                }
            }
        }
    }

    public RecyclerView getRecyclerView(){
        return recyclerView;
    }

    /**
     * Returns -1 before setEventListener has created the list adapter.
     */
    public int getSelectedPosition(){
        return (choiceAdapter != null) ?
                choiceAdapter.getSelectedIndex(): -1;
    }

    @Override
    public void onChange(int type) {
        switch (type){
            case 1007:
                // Event 1007 passes the list model's current position to the adapter;
                // choiceAdapter must already exist.
                choiceAdapter.onPageSelected(listModel.getPosition());
                break;
            case 1001:
                int pos = userInfoModel.getFirstInvalidIndex();
                if(pos != -1){
                    updateFieldAdapter();
                    LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    if(lm != null){
                        int first = lm.findFirstVisibleItemPosition(), last = lm.findLastVisibleItemPosition();
                        // It only scrolls when the first invalid row is off screen. For example,
                        // with rows 0 to 5 visible and invalid row 8, the recycler smooth-scrolls.
                        // Invalid row 3 causes no scroll.
                        if(pos < first || pos > last) recyclerView.smoothScrollToPosition(pos);
                    }
                }
                break;
            case 1026:
                final int selectedId = listModel.getSelectedId();
                // The selected id is used directly as the adapter index and as the scroll
                // position.
                choiceAdapter.setSelectedIndex(selectedId);
                choiceAdapter.setItems(listModel.getReceivers());
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if(adapter instanceof PaymentOptionsAdapter){
                    choiceAdapter.notifyDataSetChanged();
                    recyclerView.post(()-> scrollToPosition(selectedId));
                } else if(adapter instanceof DynamicFormAdapter){
                    // When the form is showing, the list adapter is re-attached; with no adapter
                    // attached, nothing is shown.
                    recyclerView.setAdapter(choiceAdapter);
                }
                break;
            case 1021:
                adapter = recyclerView.getAdapter();
                // With a form already attached, the fields are replaced in place (flag true).
                // Otherwise the form adapter is created if needed, filled (flag false) and
                // attached.
                if(adapter instanceof DynamicFormAdapter) fieldAdapter
                        .setFields(userInfoModel.getFields(), true);
                else if(adapter == null || adapter instanceof PaymentOptionsAdapter) {
                    if(fieldAdapter == null) fieldAdapter = new DynamicFormAdapter();
                    fieldAdapter.setFields(userInfoModel.getFields(),
                            false);
                    recyclerView.setAdapter(fieldAdapter);
                }
                break;
            case 1028:
                // Event 1028 re-binds the selected row, and only when the form adapter and the
                // field model both exist.
                if(fieldAdapter != null && userInfoModel != null)
                    fieldAdapter.notifyItemChanged(userInfoModel.getSelectedIndex());
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    public void setEventListener(PageController viewListener) {
        // The list adapter is created only once and attached at once, replacing whatever adapter
        // was attached.
        if(choiceAdapter == null) choiceAdapter = new PaymentOptionsAdapter(new int[]{-5,-1},
                new int[]{-4}, -1);
        choiceAdapter.setListener(viewListener);
        recyclerView.setAdapter(choiceAdapter);
    }

    public void setListModel(ReceiverListModel listModel) {
        this.listModel = listModel;
    }

    public void setUserInfoModel(DynamicFieldsModel userInfoModel) {
        this.userInfoModel = userInfoModel;
    }

    /**
     * The form adapter is created only once and attached at once, replacing the receiver list.
     */
    public void setViewListener(PageController viewListener) {
        if(fieldAdapter == null) fieldAdapter = new DynamicFormAdapter();
        fieldAdapter.setListener(viewListener);
        recyclerView.setAdapter(fieldAdapter);
    }
}
