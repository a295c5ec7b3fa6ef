package com.zalvino.nobelapp.newsreader.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.newsreader.fragments.CountryListFragment;
import com.zalvino.nobelapp.newsreader.fragments.ManageCategoriesFragment;
import com.zalvino.nobelapp.newsreader.fragments.ProvidersFragment;
import com.zalvino.nobelapp.newsreader.fragments.WelcomeTutorialFragment;
import com.zalvino.nobelapp.viewmodels.CountrySelectionViewModel;
import com.zalvino.nobelapp.viewmodels.NewsProviderViewModel;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

/**
 * <h2>NewsActivity</h2><br/>
 * Activity class for News Reader section.
 */
public class NewsActivity extends BaseActivity {
    /**
     * Cached by ensureFragmentManager. onBackPressed uses it without a null check, so it relies on
     * onCreate having set it.
     */
    private FragmentManager fragmentManager;
    /**
     * Holds the fragment last shown or found under "FRAGMENT_NEWS_TAG". It is re-read on each back
     * press because popping the back stack changes which fragment is visible.
     */
    private Fragment currentFragment;

    /**
     * Adds the initial {@link Fragment} to be displayed according to the intent extras
     */
    private void showInitialFragment() {
        final Bundle extras = getIntent().getExtras();
        // -1 is returned when the extra is absent, and it matches no case below.
        final int fragmentId = AppUtils.getIntExtra(extras, "FRAGMENT_NEWS_KEY", -1);

        // An id outside these cases leaves currentFragment null. showFragment then adds nothing
        // and the container stays empty.
        switch (fragmentId) {
            case 1000102:
                currentFragment = CountryListFragment.newInstance();
                break;
            case 1000103:
                currentFragment = ManageCategoriesFragment.newInstance();
                break;
            case 1000104:
                // Without a Category extra the providers screen is not created, and this case ends
                // like an unknown id.
                final Category category = NewsActivity.getCategoryExtra(extras, "FRAGMENT_CATEGORY_KEY");
                if (category != null) {
                    currentFragment = ProvidersFragment.newInstance(category.getId(), category.getName(), false);
                }
                break;
            case 1000105:
                currentFragment = WelcomeTutorialFragment.newInstance();
                break;
        }

        showFragment(currentFragment);
    }

    /**
     * Ensures that a {@link FragmentManager} is available and
     * stores a reference to it for future use
     *
     * @return the stored {@link FragmentManager}
     */
    private FragmentManager ensureFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        return fragmentManager;
    }

    /**
     * Creates an {@link Intent} with useful extras to display the
     * specified {@link Fragment}
     *
     * @param fragment one of the fragment ids handled by this activity
     * @return an {@link Intent} to launch this same activity but with specific extras
     */
    public static Intent createFragmentIntent(final int fragment) {
        // Built from the application context, so it can be called without an activity at hand. The
        // key must stay identical to the one read in showInitialFragment.
        final Intent intent = new Intent(NobelAppApplication.getInstance(), NewsActivity.class);
        intent.putExtra("FRAGMENT_NEWS_KEY", fragment);

        return intent;
    }

    /**
     * Creates an {@link Intent} with useful extras to display the
     * specified {@link Fragment}
     *
     * @param fragment one of the fragment ids handled by this activity
     * @param category instance of {@link Category} that requests the activity to be started
     * @return an {@link Intent} to launch this same activity but with specific extras
     */
    public static Intent createCategoryIntent(final int fragment, final Category category) {
        final Intent intent = createFragmentIntent(fragment);
        // getCategoryExtra reads this back through getParcelable under the same key, so both sides
        // must use this exact string.
        intent.putExtra("FRAGMENT_CATEGORY_KEY", category);
        return intent;
    }

    /**
     * Retrieves a instance of an {@link Category}, if
     * an equivalent extra is contained inside the specified {@link Bundle}
     *
     * @param extras the extras to be inspected
     * @param key    the according extra key
     * @return the extra {@link Category}. Null, if it was not found
     */
    public static Category getCategoryExtra(final Bundle extras, final String key) {
        // A null bundle, as when the activity starts without extras, yields null rather than
        // throwing.
        if ((extras != null) && extras.containsKey(key)) {
            return extras.getParcelable(key);
        } else {
            return null;
        }

    }

    /**
     * Specifies a {@link ApiErrorHandler} to be invoked if the response to the user's
     * request is an error.
     * This callback dismisses the loading dialog, if an error occurs
     */
    ApiErrorHandler responseCallback = new ApiErrorHandler(activity) {
        // loadingDialog is read when the error arrives, not when this handler is built, so it
        // dismisses whichever dialog onBackPressed showed last. On error the screen stays open.
        @Override
        public void onErrorHandled(final ApiErrorHandler.ApiError error, final boolean requestSetToCache) {
            LoadingDialog.dismissQuietly(loadingDialog);
        }
    };

    private LoadingDialog loadingDialog;

    /**
     * Handles the behavior according to the response from the <b>back navigation request</b>
     * In this case, the expected behavior is almost the same: return from the current screen
     * regardless of the result.
     *
     * @param response response to the request
     */
    private void onCategoryLoaded(final ApiResponse response) {
        // The response is not inspected. Any value emitted by the observed LiveData dismisses the
        // dialog and leaves the screen, once per emission.
        LoadingDialog.dismissQuietly(loadingDialog);
        popOrFinish();
    }

    /**
     * Handles the behavior according to the response from the <b>back navigation request</b>
     * In this case, the expected behavior is almost the same: return from the current screen
     * regardless of the result.
     *
     * @param response response to the request
     */
    private void onProvidersLoaded(final ApiResponse response) {
        // Reached from the country list branch. Like onCategoryLoaded, it ignores the response and
        // leaves once per emitted value.
        LoadingDialog.dismissQuietly(loadingDialog);
        popOrFinish();
    }

    /**
     * Attempts to go back to the previous fragment situated in the backstack
     * (popping it, if necessary) If there is no previous {@link Fragment}
     * in the
     * {@link FragmentManager}
     * this activity is correspondingly destroyed
     */
    private void popOrFinish() {
        // The threshold is 1, not 0, because showFragment puts even the first fragment on the back
        // stack. Popping that last entry would leave an empty container, so the activity finishes
        // instead. A null manager also finishes.
        if ((fragmentManager != null) && (fragmentManager.getBackStackEntryCount() > 1)) {
            this.fragmentManager.popBackStack();
        } else {
            finish();
        }
    }

    /**
     * Performs the corresponding fragment transaction to move from the current
     * {@link Fragment} to the specified
     *
     * @param fragmentToShow the {@link Fragment} to display, that will be stored inside
     * the {@link FragmentManager}
     */
    @SuppressWarnings("WeakerAccess")
    public void showFragment(@Nullable final Fragment fragmentToShow) {
        if (fragmentToShow != null) {
            fragmentManager = ensureFragmentManager();
            final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // onCreate and onBackPressed find the visible fragment through this fixed tag, so
            // every screen here must be added under it.
            fragmentTransaction.replace(R.id.fragment_layout, fragmentToShow, "FRAGMENT_NEWS_TAG");
            // Every replacement is pushed, so the stack holds one entry per screen shown, starting
            // with the initial one.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            // Runs the commit now, so a findFragmentByTag right after this call already sees the
            // new fragment.
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Lifecycle callback that receives the result of this activity
     *
     * @param requestCode request code
     * @param resultCode  result code
     * @param data        result data
     */
    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 21: request code of the "no internet" dialog
        if ((resultCode == android.app.Activity.RESULT_OK) && (requestCode == 21)) {
            // Leaves the screen without sending the pending selection request.
            popOrFinish();
        }
    }

    /**
     * Handles the back navigation. Depending on the current {@link Fragment} instance some special behavior may take place
     */
    @Override
    public void onBackPressed() {

        // Re-read because the visible fragment changes as the back stack pops.
        currentFragment = fragmentManager.findFragmentByTag("FRAGMENT_NEWS_TAG");
        // Back is swallowed entirely on the tutorial: the activity neither pops nor finishes.
        if (currentFragment instanceof WelcomeTutorialFragment) {
            // do not let the user go back from here
            return;
        } else if (currentFragment instanceof ProvidersFragment) {
            // Fetched with the fragment as owner, so this ViewModel is scoped to the fragment, not
            // to the activity.
            final NewsProviderViewModel providersViewModel = ViewModelProviders.of(currentFragment).get(NewsProviderViewModel.class);

            // With no selection this falls through to popOrFinish. With one, the method returns
            // and leaving waits for the no-internet dialog result or the request's response.
            if (!AppUtils.isListEmpty(providersViewModel.getSelectedProviders())) {
                if (!AppState.isNetworkConnected()) {
                    // The same code 21 is checked in onActivityResult.
                    UiHelper.showNoInternetDialogWithCode(activity, 21);
                } else {
                    loadingDialog = LoadingDialog.showIfActive(activity);
                    // The observer is bound to the activity's lifecycle. Errors go to
                    // responseCallback, which only dismisses the dialog.
                    providersViewModel.requestSelectedProviders(responseCallback).observe(activity, response -> onCategoryLoaded(response));
                }
                return;
            }
        } else if (currentFragment instanceof CountryListFragment) {
            final CountrySelectionViewModel countrySelectionViewModel = ViewModelProviders.of(currentFragment).get(
                CountrySelectionViewModel.class);

            // Same rule as the providers branch: an empty selection leaves at once.
            if (!AppUtils.isListEmpty(countrySelectionViewModel.getSelectedCountries())) {
                if (!AppState.isNetworkConnected()) {
                    UiHelper.showNoInternetDialogWithCode(activity, 21);
                } else {
                    loadingDialog = LoadingDialog.showIfActive(activity);
                    countrySelectionViewModel.requestSelectedCountries(responseCallback).observe(activity, response -> onProvidersLoaded(response));
                }
                return;

            }
        }

        popOrFinish();
    }

    /**
     * Lifecycle callback method
     *
     * @param savedInstanceState activity state. Used mainly to retrieve information about the
     * current fragments displayed
     */
    @Override public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_rss);
        fragmentManager = ensureFragmentManager();
        // After recreation the manager restores the tagged fragment and its back stack. The
        // initial fragment is therefore added only on first launch; adding it again would stack a
        // duplicate.
        currentFragment = fragmentManager.findFragmentByTag("FRAGMENT_NEWS_TAG");

        if (currentFragment == null) {
            showInitialFragment();
        }
    }

    /**
     * Lifecycle callback method
     */
    @Override protected void onDestroy() {
        super.onDestroy();
        // Keeps a dialog from outliving the activity window it was shown on.
        LoadingDialog.dismissQuietly(loadingDialog);
    }
}
