package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.dialogs.RegionChangeDialog;
import com.zalvino.nobelapp.forms.FieldErrorHandler;
import com.zalvino.nobelapp.financial.layouts.DynamicFieldLayout;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.callbacks.DynamicFieldsModel;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.NoLicenseError;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.formatting.RegionUtils;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * user input fields screen
 */
public class DynamicFieldFragment extends DynamicFieldBaseFragment {

    private DynamicFieldLayout dynamicFieldLayout;
    /**
     * Must be sorted ascending, because isPageEnabled looks ids up with Arrays.binarySearch. A
     * null array means no id matches.
     */
    private int[] lockedFields;
    private boolean allFieldsLocked = false;

    /**
     * Bridges the field layout to this fragment: title, back navigation, per-field enabling and
     * the loaded-fields callback.
     */
    private BasePage fieldViewListener = new BasePage() {

        @Override
        public AppCompatActivity getActionMode() {
            return (AppCompatActivity) getActivity();
        }

        @Override
        public String getTitle() {
            // The title is the ISO2 code of the selected origin country. It is null when there is
            // no home page or no country selected.
            HomePage m = getFlowCallback().getTransactionStorage().getHomePage();
            if(m != null) {
                Country c = m.getSelectedFromCountry();
                if(c != null) {
                    return c.getIso2();
                }
            }
            return null;
        }

        @Override
        public void onPageExit() {
            dynamicFieldLayout.resetAdapter();
        }

        @Override
        public boolean canGoBack() {
            // Back navigation is allowed only when every field arrived locked through
            // PARAM_ALL_FIELDS_LOCKED.
            return allFieldsLocked;
        }

        @Override
        public Fragment createFragment() {
            return self;
        }

        @Override
        public boolean isPageEnabled(int id) {
            // True only for ids listed in lockedFields. An unsorted array can give wrong answers
            // here.
            return lockedFields != null && Arrays.binarySearch(lockedFields, id) >= 0;
        }

        @Override
        public void onFieldsLoaded(ArrayList<DynamicField> fields) {
            // When validateFields returns true, nothing is submitted and no region dialog is
            // shown.
            if(model.validateFields(fields)) {
                return;
            }
            // a saved partition is available, then fields can be submitted
            if(!AppUtils.isBlank(RegionUtils.getSavedPartition())) {
                setResultFields(fields);
            } else {
                // show region selection
                RegionChangeDialog.Builder builder = new RegionChangeDialog.Builder();
                builder.setPayload(fields);
                builder.setMessageRes(R.string.change_region_warning);
                builder.setPositiveButtonRes(R.string.btn_continue);
                builder.setNegativeButtonRes(R.string.back);
                // The same request code is matched in onActivityResult, where the fields are read
                // back from KEY_PAYLOAD. Change both places together.
                builder.setRequestCode(70);
                builder.show(self);
            }
        }

    };
    /**
     * 1000002 is used both as the bundle key, in string form, and as the saveBundle id. It also
     * matches getScreenId and the model id, so keep them in step.
     */
    private void setResultFields(ArrayList<DynamicField> fields) {
        Bundle b = new Bundle();
        b.putParcelableArrayList(String.valueOf(1000002), fields);
        getFlowCallback().saveBundle(1000002, b);
        submitFields(fields);
    }

    /**
     * Does nothing when offline; loading is not turned on in that case. On success,
     * onFieldsFetched turns loading off again.
     */
    private void fetchFieldsForCountry(String iso2, boolean showContinue) {
        if(checkConnectivity(getActivity())) {

            getFlowCallback().setLoading(true);
            FinancialApiClient.getInstance().fetchCountryDetails(getActivity(), iso2, showContinue, this::onFieldsFetched, errorListener);
        }
    }

    private void onFieldsFetched(ApiResponse response) {
        getFlowCallback().setLoading(false);
        // Data that is not a list is ignored. Loading has already been cleared, so the screen
        // keeps its current fields.
        if(!(response.getData() instanceof ArrayList)) {
            return;
        }
        restoreFieldValues((ArrayList<DynamicField>) response.getData());
    }

    public static DynamicFieldFragment newInstance(Bundle params) {
        DynamicFieldFragment fragment = new DynamicFieldFragment();
        if(params != null) {
            fragment.setArguments(params);
        }
        return fragment;
    }
    /**
     * The model is keyed by the same screen id used for saving and loading the stored fields.
     */
    private void createModel() {
        model = new DynamicFieldsModel(getFlowCallback(), 1000002);
    }

    /**
     * Stores the license error in the arguments and requests the account state.
     * @param response carries the license error as response data
     */
    private void handleNoLicenseError(ApiResponse response) {
        // The success data of submitBillingInfo is cast without a check. Any other type throws
        // ClassCastException.
        NoLicenseError noLicenseError = (NoLicenseError) response.getData();

        // When arguments exist, they are modified in place, so the result carries every original
        // argument plus the license error.
        final Bundle b = (getArguments() != null) ? getArguments() : new Bundle();
        b.putParcelable("KEY_HAS_LICENSE", noLicenseError);

        // The account state reply itself is not read. It only triggers the result once the request
        // succeeds.
        ApiRequests.getInstance().requestAccountState(getActivity(), false, response1 -> {
            onLicenseChecked(noLicenseError, b, response1);
        }, errorListener);
    }

    /**
     * Created in onViewCreated. Requests are only issued after that point, so they never receive a
     * null handler.
     */
    private ApiErrorHandler errorListener;

    private void onLicenseChecked(NoLicenseError noLicenseError, Bundle b, ApiResponse response) {
        getFlowCallback().setLoading(false);
        if(!noLicenseError.isLicenseAvailable()) {
            // CODE_RESULT is set to 1 only when no license is available. Otherwise the key is
            // absent.
            b.putInt("CODE_RESULT", 1);
        }
        finishWithResult(b);
    }

    private void finishWithResult(Bundle b) {
        // Once the flow callback is gone, the result is dropped silently.
        if(getFlowCallback() != null) {
            getFlowCallback().restoreState(b);
        }
    }

    private void submitFields(ArrayList<DynamicField> fields) {
        if(checkConnectivity(getActivity())) {
            getFlowCallback().setLoading(true);
            FinancialApiClient.getInstance().submitBillingInfo(getActivity(), fields, this::handleNoLicenseError, errorListener);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The model must exist before the error handler and the layout are bound, since both
        // receive it.
        createModel();

        errorListener = new FieldErrorHandler(getActivity(), model, getFlowCallback());

        dynamicFieldLayout.setModel(model);
        model.addListener(dynamicFieldLayout);
        dynamicFieldLayout.setViewListener(fieldViewListener);


        Bundle b = getArguments();
        if(b != null) {
            // Each flag is read only when its key is present. Otherwise the defaults stay: not all
            // locked, and no locked ids.
            if(b.containsKey("PARAM_ALL_FIELDS_LOCKED")) {
                allFieldsLocked = b.getBoolean("PARAM_ALL_FIELDS_LOCKED");
            }
            if(b.containsKey("PARAM_LOCKED_FIELDS")) {
                lockedFields = b.getIntArray("PARAM_LOCKED_FIELDS");
            }
            if(b.containsKey("PARAM_TRANSACTION_STORAGE")) {
                // When storage holds no fields, getFields stays null below and the fields are
                // fetched from the server instead.
                ArrayList<DynamicField> fields = getFlowCallback().getDynamicFields(1000002, 1000002);
                model.setFields(fields, false);
            }
        }

        ArrayList<DynamicField> fields = model.getFields();
        // Fields already in the model are restored. Otherwise the origin country's fields are
        // fetched, and nothing loads without a home page and a selected country.
        if(fields != null) {
            setActionButtonLabel(fields);
            restoreFieldValues(fields);
        } else {
            // load fields for the selected origin country
            HomePage m = getFlowCallback().getTransactionStorage().getHomePage();
            if (m != null) {
                Country country = m.getSelectedFromCountry();
                if (country != null) {
                    // true on the first load. A change to the country field passes false.
                    fetchFieldsForCountry(country.getIso2(), true);
                }
            }
        }
    }

    /**
     * restores saved field values, or assigns values to newly fetched fields
     * @param fields, possibly last field fetched from country
     */
    private void restoreFieldValues(ArrayList<DynamicField> fields) {

        if(model.getFields() == null) {
            // these fields have custom default values
            for(DynamicField f : fields) {
                // Only fields of app type 21 are cleared to an empty string. All others keep the
                // value they arrived with.
                if(f.getAppType() == 21) {
                    f.setValue("");
                }
            }
            model.setFields(fields, true);
        } else if(model.getFields() != null) {

            // copy saved values into the new fields by name
            copyValuesByName(fields, model.getFields());

            model.setFields(fields, true);
        }
    }

    /**
     * Fills the given list in place and returns it. Blank-named fields keep their own value, and
     * names with no saved match get "". Example: new [name, city] with saved [name="A"] gives
     * name="A", city="".
     */
    private ArrayList<DynamicField> copyValuesByName(ArrayList<DynamicField> fields, ArrayList<DynamicField> savedFields) {
        for(DynamicField f : fields) {
            String name = f.getName();
            if(!AppUtils.isBlank(name)) {
                DynamicField saved = DynamicFieldUtils.findFieldByName(name, savedFields);
                f.setValue(saved != null ? saved.getValue() : "");
            }
        }
        return fields;
    }

    @Override
    protected Bundle createStartArguments() {
        // null until onViewCreated has created the model.
        return model != null ? model.toBundle() : null;
    }

    @Override
    public void onDynamicFieldResult(DynamicField field, int requestCode) {
        super.onDynamicFieldResult(field, requestCode);

        // a country field update reloads the dynamic fields
        if("country_code".equalsIgnoreCase(field.getName())) {
            fetchFieldsForCountry(field.getValue(), false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled region dialog leaves the screen as it is, with nothing submitted.
        if(resultCode != Activity.RESULT_OK) {
            return;
        }
        // handle region change result
        if(requestCode == 70) {
            // A missing result bundle ends here without submitting.
            Bundle result = (data != null) ? data.getBundleExtra("KEY_BUNDLE_RESULT") : null;
            if(result == null) {
                return;
            }
            ArrayList<DynamicField> fields = result.getParcelableArrayList("KEY_PAYLOAD");
            setResultFields(fields);
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_sender_info);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view of this layout must be a DynamicFieldLayout, or the cast fails.
        dynamicFieldLayout = (DynamicFieldLayout) inflater.inflate(R.layout.fragment_financial_dynamic_field_main_layout, container, false);
        return dynamicFieldLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        model.removeListener(dynamicFieldLayout);
        // Cancels every queued request tagged with the host activity, not only this screen's.
        RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
    }

    @Override
    protected int getScreenId() {
        return 1000002;
    }

}
