/*
 * Shows a list of selectable recharge sums and reports the one tapped. After inflation it wires
 * the top bar and the ListView; each model change builds a fresh SumAdapter that reads the count,
 * the values and the current value straight from AutorechargeSumPickerModel. A tap sets the shared
 * edited-flag preference when the value differs from the current one, then passes the value to
 * Listener.onSumSelected. The list stays empty until setModel has been called and the model
 * reports a change.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditModel;
import com.zalvino.nobelapp.pojos.views.settings.AutorechargeSumPickerModel;
import com.zalvino.nobelapp.util.PrefsUtil;

public class AutorechargeSumPickerLayout extends RelativeLayout implements OnChangeListener<AddCreditModel> {


    private ListView listView;
    private AutorechargeSumPickerModel model;
    private SumAdapter adapter;
    private Listener viewListener;

    public AutorechargeSumPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupListView() {
        listView = (ListView) findViewById(R.id.autorecharge_picker_listview);
        listView.setOnItemClickListener((parent, view, position, id)
                -> onItemSelected(parent, view, position, id));
    }

    private void setupTopBar() {
        ViewGroup topbar = (ViewGroup) findViewById(R.id.autorecharge_picker_topbar_layout);
        TextView title = (TextView) topbar.findViewById(R.id.topbar_title_textview);
        title.setText(R.string.autorecharge_title);
        topbar.findViewById(R.id.back_icon).setOnClickListener(view -> onBackClicked(view));
    }

    /**
     * For example, with a current value of 20, tapping 20 writes nothing and tapping 50 writes
     * true; the tapped value is passed on in both cases, and the flag is never cleared here.
     */
    private void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int selectedValue = adapter.getItem(position);
        if (selectedValue!= model.getCurrentValue()){
            // AutorechargeLayout reads this key in isAutorechargeModified to decide whether its
            // save button may be enabled.
            PrefsUtil.putBooleanPref(getContext(),"PREF_AUTORECHARGE_MODIFFIED",true);
        }
        viewListener.onSumSelected(selectedValue);
    }

    private void onBackClicked(View view) {
        viewListener.onBack();
    }



    public void setViewListener(Listener listener) {
        this.viewListener = listener;
    }

    public void setModel(AutorechargeSumPickerModel model) {
        this.model = model;
        model.addListener(this);
    }


    @Override
    public void onChange(int status) {
        adapter = new SumAdapter(getContext(), model);
        listView.setAdapter(adapter);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupTopBar();
        setupListView();
    }


    public interface Listener {
        void onBack();

        void onSumSelected(int id);
    }

    /**
     * Holds the model itself rather than a copy of its values, so each getView shows the model's
     * current state.
     */
    private static class SumAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private AutorechargeSumPickerModel model;

        SumAdapter(Context context, AutorechargeSumPickerModel model) {
            this.model = model;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return model.getCount();
        }

        @Override
        public Integer getItem(int position) {
            return model.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one and inflates only when none is given.
            View currentView = convertView;
            if (currentView == null) {
                currentView = inflater.inflate
                        (R.layout.row_autorecharge_sum_picker, parent, false);
            }
            TextView sumText = (TextView) currentView.findViewById(R.id.autorecharge_sum_text);
            ImageView sumMark = (ImageView) currentView.findViewById(R.id.autorecharge_sum_mark);
            int currentSum = model.getCurrentValue();
            int itemSum = model.getItem(position);
            // Visibility is set both ways because a recycled row keeps the mark from its previous
            // item.
            if (currentSum == itemSum) {
                sumMark.setVisibility(View.VISIBLE);
            } else {
                sumMark.setVisibility(View.GONE);
            }

            // The label is the currency symbol followed by the sum, for example the symbol plus
            // "50".
            sumText.setText(model.getNobelAppCreditCurrencySymbol() + itemSum);

            return currentView;
        }
    }
}
