/*
 * Shows the account's credit on the top-up home screen. On each resume it starts a BalanceLoadTask
 * for the account repository's current product. When the balance text is ready, it writes the text
 * into the layout with a color chosen by the credit amount. The view listener can be set before or
 * after the view exists, and the loader is handed to ThreadUtil.interruptThread when the view is
 * destroyed.
 */
package com.zalvino.nobelapp.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.background.BalanceLoadTask;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.views.TopUpHomeFragModel;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.views.TopUpHomeFragLayout;

public class TopUpHomeFragment extends Fragment {

    private TopUpHomeFragModel model;
    private TopUpHomeListener listener;
    private TopUpHomeFragLayout layout;
    private BalanceLoadTask productLoader;

    public static TopUpHomeFragment newInstance() {
        return new TopUpHomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (TopUpHomeFragLayout) inflater.inflate(R.layout.fragment_topup_home, container, false);
        // The listener may still be null here. setListener also pushes it to the layout, so
        // setListener and view creation can happen in either order.
        layout.setViewListener(listener);
        layout.setModel(model);

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create the presentation model if not yet created.
        if (model == null)
            model = new TopUpHomeFragModel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is told onBackRequested on every resume, before the balance load starts.
        if (listener != null) listener.onBackRequested();
        NobelProduct product = NobelAppManager.getInstance().getAccountRepository().getNobelProduct();
        // A new loader is built on each resume, with the product current at that moment, and it
        // replaces the reference to the previous loader.
        productLoader = new BalanceLoadTask(product);
        productLoader.setListener(new BalanceLoadTask.BalanceListener() {
            @Override
            public void onBalanceTextReady(String balanceTxt, double credit, boolean hasPromo) {
                // Credit under 1 is shown in red and anything else in the app's orange: 0.99 gives
                // red, 1.0 gives orange.
                int c = (credit < 1) ? Color.RED : getResources().getColor(R.color.gen_orange);
                layout.setCredit(balanceTxt, c);
            }

            @Override
            public void onBalanceLoaded(NobelProduct oldProduct, NobelProduct productLoaded) {
            }
        });
        productLoader.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregister layout as a model listener and stop the balance loader.
        model.removeListener(layout);
        ThreadUtil.interruptThread(productLoader);
    }

    public void setListener(TopUpHomeListener listener) {
        this.listener = listener;

        if (layout != null)
            layout.setViewListener(listener);
    }

    public interface TopUpHomeListener {
        void onBackRequested();
        void onTopUpPhoneRequested();
    }
}
