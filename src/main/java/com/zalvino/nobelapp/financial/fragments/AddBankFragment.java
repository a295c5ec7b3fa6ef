/*
 * Shows a bank-account form built from dynamic fields and returns the created bank account to the
 * calling activity. onCreateView inflates the field layout. onViewCreated then builds a
 * DynamicFieldsModel, wires it to the layout and to a FieldErrorHandler, registers a local result
 * receiver, and loads the CONFIG_LIST argument after adding the form's fixed fields. When the
 * layout reports its fields, they are validated and sent through
 * PayMethodFragment.saveBankAccount. The receiver later gets the created Bank, sets it as the
 * activity result and finishes the activity, and onDestroyView releases the receiver and the model
 * listener.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.forms.FieldErrorHandler;
import com.zalvino.nobelapp.financial.layouts.DynamicFieldLayout;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.volley.ApiErrorHandler;

import java.util.ArrayList;

public class AddBankFragment extends DynamicFieldBaseFragment {
    private DynamicFieldLayout fieldLayout;
    private ApiErrorHandler presenter;

    /**
     * Callbacks the field layout uses; onFieldsLoaded is the submit path that turns the entered
     * fields into a save request.
     */
    private BasePage layoutListener = new BasePage() {
        @Override
        public AppCompatActivity getActionMode() {
            return (AppCompatActivity) getActivity();
        }

        @Override
        public void onFieldsLoaded(final ArrayList<DynamicField> transfersListItems) {
            // A true result from the model's validation ends the submit here, so nothing is sent
            // while the fields fail it.
            if (model.validateFields(transfersListItems))
                return;
            // With no network, checkConnectivity shows the no-internet dialog and returns false,
            // so the save is skipped.
            if (checkConnectivity(getActivity())) {
                // Set to true before the request starts; the result receiver sets it back to false
                // on every broadcast it gets.
                getFlowCallback().setButtonsEnabled(true);
                PayMethodFragment.saveBankAccount(getActivity(), transfersListItems, presenter);
            }
        }

        @Override
        public Fragment createFragment() {
            return self;
        }
    };

    /**
     * Receives the local broadcast sent when the create request finishes; only the
     * ACTION_PAYMENT_INFO_REQUEST_CREATE action, matched without regard to case, is handled.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getFlowCallback().setButtonsEnabled(false);
            if (intent == null) return;
            if ("ACTION_PAYMENT_INFO_REQUEST_CREATE".equalsIgnoreCase(intent.getAction())) {
                Bundle resultData = intent.getBundleExtra("RESULT_DATA");
                // A broadcast without a RESULT_DATA bundle, or without CREATE_OBJECT in it, leaves
                // the screen open.
                if (resultData == null || !resultData.containsKey("CREATE_OBJECT")) {
                    return;
                }
                Bank result = resultData.getParcelable("CREATE_OBJECT");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("CREATE_OBJECT", result);
                // Hands the created Bank back under the same CREATE_OBJECT key to whichever
                // activity started this one for a result, then closes this activity.
                requireActivity().setResult(Activity.RESULT_OK, resultIntent);
                requireActivity().finish();
            }
        }
    };

    @Override
    protected int getScreenId() {
        // The id seeds the DynamicFieldsModel and is what the base class passes to saveBundle and
        // showPage.
        return 10000014;
    }

    @Override
    protected Bundle createStartArguments() {
        // Null makes the base class's onSaveInstanceState save no start arguments for this screen.
        return null;
    }

    /**
     * Adds the fields the form always needs, each only if its app type is missing: a type -4 field
     * labelled enter_bank at the front and a type -1 field labelled financial_save at the end. For
     * example, [A, B] with neither type becomes [-4, A, B, -1]. The list is changed in place, and
     * null is returned unchanged.
     */
    private ArrayList<DynamicField> addRequiredFields(ArrayList<DynamicField> fields) {
        if (fields != null) {
            if (!DynamicField.containsType(fields, -4))
                fields.add(0, new DynamicField.Builder()
                        .setAppType(-4)
                        .setLabelRes(R.string.enter_bank)
                        .build());
            if (!DynamicField.containsType(fields, -1)) {
                fields.add(new DynamicField.Builder()
                        .setAppType(-1)
                        .setLabelRes(R.string.financial_save)
                        .build()
                );
            }
        }
        return fields;

    }
    public static AddBankFragment newInstance(Bundle args) {
        AddBankFragment fragment = new AddBankFragment();
        // Null arguments are skipped, so the fragment has no arguments and onViewCreated loads no
        // fields.
        if (args != null){
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void initModel() {
        model = new DynamicFieldsModel(getFlowCallback(), getScreenId());
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter("ACTION_PAYMENT_INFO_REQUEST_CREATE");
        BroadcastUtil.registerLocalReceiver(resultReceiver, filter);
    }

    /**
     * Order matters: the model must exist before the error handler and the layout take it, and
     * fieldLayout is only usable because onCreateView inflated it first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initModel();
        presenter = new FieldErrorHandler(getActivity(), model,getFlowCallback());
        fieldLayout.setModel(model);
        model.addListener(fieldLayout);
        fieldLayout.setViewListener(layoutListener);
        registerReceiver();
        Bundle bundle = getArguments();
        // Fields come only from CONFIG_LIST; without that key the model is given no fields.
        if (bundle != null && bundle.containsKey("CONFIG_LIST")) {
            ArrayList<DynamicField> fields = bundle.getParcelableArrayList("CONFIG_LIST");
            fields = addRequiredFields(fields);
            model.setFields(fields, true);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs before the view exists: it keeps the soft keyboard hidden on entry and logs the
        // screen view once for each fragment creation.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_add_bank);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fieldLayout = (DynamicFieldLayout) inflater.inflate(R.layout.fragment_financial_dynamic_field_main_layout, container, false);
        return fieldLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the listener and receiver registered in onViewCreated, so the destroyed view no
        // longer gets model updates or result broadcasts.
        model.removeListener(fieldLayout);
        BroadcastUtil.unregisterLocalReceiver(resultReceiver);
    }
}
