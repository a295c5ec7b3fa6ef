/*
 * Shows a picker of countries or regions and returns the chosen item to the caller as an activity
 * result. onCreate reads the integer LOAD_TYPE extra, which is 654 when absent, and uses it to
 * fill the list in one of three ways. It may build a search model that loads a country list
 * itself, show a fixed option list passed in under EXTRA_DATA, or, with no account and a live
 * network, make a server request whose success builds the search model. The current model sits in
 * pickerModel, where typed search text and country or region update broadcasts are sent. A tap on
 * an item ends the activity with RESULT_OK and the item cast to the type that matches the load
 * type.
 */
package com.zalvino.nobelapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.Country;
import com.zalvino.nobelapp.financial.pojos.Region;
import com.zalvino.nobelapp.listeners.SearchTextListener;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.callbacks.CountryPickerModel;
import com.zalvino.nobelapp.callbacks.RegionPickerModel;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.views.SearchCountriesModel;
import com.zalvino.nobelapp.pojos.views.settings.SearchPickerBaseModel;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.PickerActivityLayout;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;

/**
 * ACTIVITY THAT DISPLAYS THE COUNTRIES LIST.
 */
public class CountryPickerActivity extends AppCompatActivity {

    // ACTIVITY VARIABLES
    private FragmentActivity activity = this;
    private Context context = this;
    private LoadingDialog progressHelper;
    /**
     * Set from the LOAD_TYPE extra in onCreate and holds -1 only until then. It decides both how
     * the list is filled and how onItemChosen casts the chosen item.
     */
    private int loadType = -1;

    // VIEWS
    private PickerActivityLayout pickerLayout;

    // MODELS
    private SearchPickerBaseModel pickerModel;

    // BROADCAST RECEIVERS
    private BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for WS_COUNTRIES_UPDATED and COUNTRY_REGIONS_UPDATED, as set up in onStart. The
            // list is rebuilt from the launching intent's LOAD_TYPE, again 654 when missing. A
            // null pickerModel means no list has been built yet, for example while the server
            // request is pending, so the broadcast is ignored.
            if (pickerModel != null) {
                Bundle extras = getIntent().getExtras();
                int previousType = AppUtils.getIntExtra(extras, "LOAD_TYPE", 654);
                pickerModel.setCountryList(previousType, true);
            }
        }
    };

    // OBJECTS
    private SearchTextListener searchListener = new SearchTextListener() {
        @Override
        public void onTextChanged(String applied) {
            // Text typed before any model exists is dropped rather than kept for later.
            if (pickerModel != null) {
                pickerModel.setSearchCriteria(applied);
            }
        }
    };

    /**
     * Requests the countries from the server and shows them once they are loaded.
     */
    private void refreshCountries(final int listType) {
        // With no connection, only the no-internet dialog is shown and nothing is requested.
        // Otherwise a loading dialog stays up until the request ends. On success onCountriesLoaded
        // hides it and builds the search model. On error it is only hidden, so the layout keeps no
        // list.
        if (AppState.isNetworkConnected()) {  // Internet connectivity
            progressHelper = LoadingDialog.showDefault(context);
            ApiRequests.getInstance().fetchSubscriptionStatus(activity,
                    response -> onCountriesLoaded(listType, response), new ApiErrorHandler(activity) {
                @Override
                public void onErrorHandled(ApiError error, boolean serviceDegraded) {
                    LoadingDialog.dismissQuietly(progressHelper);
                }
            });
        } else UiHelper.showNoInternetDialog(activity); // Internet issues
    }

    // INTENT FACTORY
    public static Intent createIntent(Context source) {
        return new Intent(source, CountryPickerActivity.class);
    }

    /**
     * onCreate reads EXTRA_TITLE, and intents built by createIntent fall back to the default
     * select-country string.
     */
    public static Intent createIntentWithTitle(Context source, int titleRes) {
        Intent intent = createIntent(source);
        intent.putExtra("EXTRA_TITLE", titleRes);
        return intent;
    }

    private PickerActivityLayout createPickerLayout() {
        return (PickerActivityLayout) LayoutInflater.from(activity).inflate(R.layout.activity_picker, null);
    }

    /**
     * Shows the searchable country list of the given type.
     */
    private void showCountryModel(int previousTypeSelected) {
        // Each show method replaces pickerModel, so later search text and refresh broadcasts reach
        // the newest model.
        pickerModel = new SearchCountriesModel();
        pickerLayout.setModel((SearchCountriesModel) pickerModel);
        pickerModel.setCountryList(previousTypeSelected, true);
    }

    /**
     * Shows the given countries as options.
     */
    private void showCountryOptions(ArrayList<Country> countries) {
        pickerModel = new CountryPickerModel();
        pickerLayout.setModel((CountryPickerModel) pickerModel);
        // When EXTRA_DATA held no list, the model is still attached to the layout but has no
        // options.
        if (countries != null) pickerModel.setOptions(countries, true);
    }

    /**
     * Shows the given regions as options.
     */
    private void showRegionOptions(ArrayList<Region> regions) {
        pickerModel = new RegionPickerModel();
        pickerLayout.setModel((RegionPickerModel) pickerModel);
        if (regions != null) pickerModel.setOptions(regions, true);
    }

    /**
     * Hides the loading dialog and shows the countries once they are loaded.
     *
     * @param listType  Constant that represents the country list type.
     * @param response  The server response.
     */
    private void onCountriesLoaded(int listType, ApiResponse response) {
        // The dialog is dismissed first so it never outlives the request. The search model then
        // fills its own list for listType.
        LoadingDialog.dismissQuietly(progressHelper);
        showCountryModel(listType);
    }

    /**
     * The chosen item must be of the class that matches loadType, or the cast throws
     * ClassCastException. That class is CountryObject for 654 and 653, Country for 652, and Region
     * for 655. For any other load type, RESULT_OK is returned with no EXTRA_DATA.
     */
    public void onItemChosen(Object chosenItem) {
        Intent j = new Intent();
        if (loadType == 654 || loadType == 653) {
            j.putExtra("EXTRA_DATA", (CountryObject) chosenItem);
        } else if (loadType == 652) {
            j.putExtra("EXTRA_DATA", (Country) chosenItem);
        } else if (loadType == 655) {
            j.putExtra("EXTRA_DATA", (Region) chosenItem);
        }
        // setResult comes before finish so the caller, such as DialpadActivity under request 101,
        // receives the data.
        setResult(RESULT_OK, j);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasAccount = NobelAppManager.getInstance().getAccountRepository().hasAccount();
        pickerLayout = createPickerLayout();
        setContentView(pickerLayout);
        pickerLayout.setItemSelectedListener(this::onItemChosen);
        pickerLayout.setViewListener(searchListener);
        Bundle extras = getIntent().getExtras();
        loadType = AppUtils.getIntExtra(extras, "LOAD_TYPE", 654);
        pickerLayout.setWhich(loadType);
        // && binds tighter than ||, so this reads as (654 with an account) or 653. 654 without an
        // account falls through to the network branch.
        if (loadType == 654 && hasAccount || loadType == 653) {
            showCountryModel(loadType);
        } else if (loadType == 652 && extras != null) {
            showCountryOptions(extras.getParcelableArrayList("EXTRA_DATA"));
        } else if (loadType == 655 && extras != null) {
            showRegionOptions(extras.getParcelableArrayList("EXTRA_DATA"));
        } else {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // If the connectivity service is unavailable, onCreate returns here, before the title
            // is set.
            if (cm == null) return;
            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean isConnected = wifiNetwork != null && wifiNetwork.isConnected();
            boolean isMobile = mobileNetwork != null && mobileNetwork.isConnected();
            isConnected = isConnected || isMobile;
            // A request is made only when Wi-Fi or mobile is connected and there is no account.
            // For example, 654 without an account on Wi-Fi calls refreshCountries(654). Otherwise
            // no model is attached.
            if (isConnected && !hasAccount) refreshCountries(loadType);
        }
        int showTitleRes = getIntent().getIntExtra("EXTRA_TITLE", R.string.phone_validation_select_country);
        pickerLayout.setTitle(showTitleRes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Volley's cancelAll(tag) drops pending requests tagged with this activity so their
        // callbacks don't reach destroyed views.
        RequestQueueProvider.getRequestQueue().cancelAll(activity);
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter();
        filter.addAction("WS_COUNTRIES_UPDATED");
        filter.addAction("COUNTRY_REGIONS_UPDATED");
        // The receiver is registered here and removed in onStop, so updates are only heard while
        // the activity is visible.
        BroadcastUtil.registerLocalReceiver(settingsReceiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BroadcastUtil.unregisterLocalReceiver(settingsReceiver);
    }
}
