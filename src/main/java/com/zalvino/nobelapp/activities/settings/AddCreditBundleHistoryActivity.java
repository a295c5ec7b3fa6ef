package com.zalvino.nobelapp.activities.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Lists every instance of a bundle the user bought (the bundle of the "NOBEL_BUNDLE_EXTRA" extra, found by
 * its name), newest first, with its status, remaining minutes and end date.
 */
public class AddCreditBundleHistoryActivity extends AppCompatActivity {

    private List<NobelBundle> loadInstances(NobelBundle bundle) {
        List<NobelBundle> bundles = new ArrayList<>();
        Cursor cursor = NobelAppManager.getInstance().getAccountRepository().getDatabase()
                .getBundlesByName(bundle.getName());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                bundles.add(NobelBundle.createFromCursor(cursor));
            }
            cursor.close();
        }
        if (bundles.isEmpty()) {
            bundles.add(bundle);
        }
        return bundles;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit_bundle_history);
        NobelBundle bundle = getIntent().getParcelableExtra("NOBEL_BUNDLE_EXTRA");
        if (bundle == null) {
            finish();
            return;
        }
        TextView title = findViewById(R.id.add_credit_bundle_history_title);
        title.setText(bundle.getName());
        findViewById(R.id.add_credit_bundle_history_back).setOnClickListener(v -> finish());

        ListView list = findViewById(R.id.add_credit_bundle_history_list);
        list.setAdapter(new ArrayAdapter<NobelBundle>(this, android.R.layout.simple_list_item_2,
                android.R.id.text1, loadInstances(bundle)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                NobelBundle item = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(item.getStatus());
                String endDate = DateFormat.getDateFormat(getContext()).format(new Date(item.getEndDate()));
                ((TextView) row.findViewById(android.R.id.text2)).setText(
                        getString(R.string.add_credit_bundle_history_details, item.getRemainingMinutes(), endDate));
                return row;
            }
        });
    }
}
