/*
 * A call-rating screen whose content is chosen by the screen code in its model. setRootModel
 * stores the model, registers this view as a listener and then binds. Code 860 shows a picture and
 * a list with large rows, 861 and 862 show a title and a list with small rows, and 863 shows a
 * title, a message field and a send button. List taps and sends are forwarded to
 * RateCallViewListener, and the close button finishes the hosting Activity. onChange is empty, so
 * later model changes do not re-bind.
 */
package com.zalvino.nobelapp.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.RateCallFragmentModel;

public class RateCallFragmentLayout extends RelativeLayout implements OnChangeListener<RateCallFragmentModel> {

    /**
     * Set by setRootModel before bindScreen reads it.
     */
    private RateCallFragmentModel model;
    private EditText messageField;
    /**
     * Must be set before any row tap or send, since those handlers call it without a null check.
     */
    private RateCallViewListener viewListener;
    /**
     * Stays null on screen 863 and before binding, so getRateItem needs one of the list screens.
     */
    private RateItemAdapter rateAdapter;

    public RateCallFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void bindScreen(int screen) {
        // The close button is wired for every screen code, including codes that match no case.
        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);

        // An unknown code leaves only the close button working.
        switch (screen) {
            case 860:
                ((ImageView) findViewById(R.id.a_image)).setImageResource(model.getPic());
                ListView mainList = findViewById(R.id.ratecall_list);

                int[] strings = model.getStrings();
                int[] drawables = model.getDrawables();

                mainList.setAdapter(
                        rateAdapter = new RateItemAdapter(getContext(), R.layout.row_rate_call_list_large, strings, drawables));
                mainList.setOnItemClickListener(this::onLargeItemClicked);
                break;
            case 861:
            case 862:
                TextView title = findViewById(R.id.title);
                // -1 means no title, so the layout's own text stays.
                if (model.getTitle() != -1) {
                    title.setText(model.getTitle());
                }
                mainList = findViewById(R.id.ratecall_list);

                strings = model.getStrings();
                drawables = model.getDrawables();

                mainList.setAdapter(
                        rateAdapter = new RateItemAdapter(getContext(), R.layout.row_rate_call_list_small, strings, drawables));
                mainList.setOnItemClickListener(this::onSmallItemClicked);
                break;
            case 863:
                TextView title2 = findViewById(R.id.title);
                if (model.getTitle() != -1) {
                    title2.setText(model.getTitle());
                }
                messageField = findViewById(R.id.edittext);
                findViewById(R.id.btn_send).setOnClickListener(this::onSendClicked);

                break;
        }

    }

    /**
     * Casts the context, so this view must be inflated with an Activity context.
     */
    private void onCloseClicked(View v) {
        ((Activity) getContext()).finish();
    }

    private void onLargeItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        // Passes the row position; getRateItem turns it back into that row's title resource id.
        viewListener.onRateSelected(i);
    }

    private void onSmallItemClicked(AdapterView<?> adapterView, View view, int i, long l) {
        viewListener.onRateSelected(i);
    }

    private void onSendClicked(View v) {
        UiHelper.hideKeyboardFromView(messageField);
        // The text is trimmed before it is sent, so "  hi " arrives as "hi".
        viewListener.onMessageSent(messageField.getText().toString().trim());
    }

    public int getRateItem(int pos) {
        // getItem returns null for a position past the end, and that null cannot unbox into the
        // int return type.
        return rateAdapter.getItem(pos);
    }

    /**
     * Left empty, so the screen is drawn only once, when the model is set.
     */
    @Override
    public void onChange(int what) {

    }

    public void setRootModel(RateCallFragmentModel model) {
        this.model = model;
        // The listener is registered before bindScreen, while the screen code is read once.
        model.addListener(this);
        bindScreen(model.getScreen());
    }

    public void setViewListener(RateCallViewListener listener) {
        viewListener = listener;
    }

    public interface RateCallViewListener {
        void onRateSelected(int position);

        void onMessageSent(String message);
    }

    /**
     * titles and icons are parallel arrays of resource ids. The row count comes from titles alone,
     * so icons must be at least as long.
     */
    private static class RateItemAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private int layoutId;
        private int[] titles;
        private int[] icons;

        RateItemAdapter(Context context, int layoutId, int[] titles, int[] icons) {
            this.inflater = LayoutInflater.from(context);
            this.layoutId = layoutId;
            this.titles = titles;
            this.icons = icons;
        }

        @Override
        public Integer getItem(int position) {
            // Null when titles is missing or the position is at or past its end.
            return titles != null && position < titles.length ? titles[position] : null;
        }

        @Override
        public int getCount() {
            return titles != null ? titles.length : 0;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;

            // Recycled rows carry their holder as the tag, so only new rows are inflated and
            // searched for their child views.
            if (convertView != null) {
                holder = (RowHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(layoutId, parent, false);
                holder = new RowHolder();
                holder.icon = convertView.findViewById(R.id.pic);
                holder.label = convertView.findViewById(R.id.row);
                convertView.setTag(holder);
            }

            // Both arrays are read at the same position, which pairs each icon with its label.
            holder.icon.setImageResource(icons[position]);
            holder.label.setText(titles[position]);

            return convertView;
        }

        private static class RowHolder {
            public ImageView icon;
            public TextView label;
        }
    }
}
