/*
 * Shows the purchase history of one bundle. onCreate takes the bundle from the intent and finishes
 * when it is missing; otherwise it inflates the layout, binds the model, and fills the model with
 * the stored rows of that bundle's name, the name itself and a logo chosen by type.
 */
package com.zalvino.nobelapp.activities.settings;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditBundleHistoryModel;
import com.zalvino.nobelapp.views.settings.AddCreditBundleHistoryLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every instance of a bundle the user bought (the bundle of the "NOBEL_BUNDLE_EXTRA" extra, found by
 * its name), newest first, in an {@link AddCreditBundleHistoryLayout}.
 */
public class AddCreditBundleHistoryActivity extends AppCompatActivity {

    private final AddCreditBundleHistoryModel model = new AddCreditBundleHistoryModel();

    /**
     * Reads every stored row with the same name through createFromCursor; a null cursor gives no
     * rows. When nothing is found, the passed bundle becomes the only row, so the list is never
     * empty.
     */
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

    /** The bundle logo the add credit list shows for this type (drawable ids as AddCreditBundleViewHolder uses them). */
    private static int logoFor(NobelBundle bundle) {
        // Only MUSTANG and ELEPHANT have their own logos. The comparison uses ==, so any other
        // type, including null, gets the last logo.
        NobelBundle.TYPE type = bundle.getTypeAsEnum();
        if (type == NobelBundle.TYPE.MUSTANG) {
            return 2131231293;
        } else if (type == NobelBundle.TYPE.ELEPHANT) {
            return 2131231163;
        }
        return 2131231154;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NobelBundle bundle = getIntent().getParcelableExtra("NOBEL_BUNDLE_EXTRA");
        if (bundle == null) {
            finish();
            return;
        }
        AddCreditBundleHistoryLayout layout = (AddCreditBundleHistoryLayout)
                View.inflate(this, R.layout.activity_add_credit_bundle_history, null);
        setContentView(layout);
        // The layout's back action finishes the screen.
        layout.setViewListener(this::finish);
        layout.setModel(model);
        model.setData(loadInstances(bundle), bundle.getName(), logoFor(bundle), true);
    }
}
