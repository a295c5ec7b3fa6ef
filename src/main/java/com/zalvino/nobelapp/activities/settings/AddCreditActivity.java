/*
 * Shows credit products and bundles, and sends the user into web purchase pages built from format
 * strings. Taps on the layout start a background CreditAccountsLoader. Its accounts are filtered
 * by the model's credit-product currency, and also by company "NC" on the bundle paths. One match
 * opens a web view at once, several open a ChooseLinkedAccountDialog whose pick comes back through
 * onActivityResult, and none shows a message dialog. With no linked accounts and client code 400,
 * a chain runs first: sign-up, sign-in if needed, NC account creation, billing info, then a fresh
 * account fetch. A ProductLoader refills the model on every resume and on each ACCOUNT_UPDATED
 * broadcast, and the model pushes changes to the layout.
 */
package com.zalvino.nobelapp.activities.settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.account.status.AccountStatus;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.activities.WebViewActivityBuyFlow;
import com.zalvino.nobelapp.activities.WizardSignInActivity;
import com.zalvino.nobelapp.background.CreditAccountsLoader;
import com.zalvino.nobelapp.background.ProductLoader;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.managers.SessionManager;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.views.settings.AddCreditModel;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.views.dialogs.BaseDialogFragment;
import com.zalvino.nobelapp.views.dialogs.ChooseLinkedAccountDialog;
import com.zalvino.nobelapp.views.dialogs.UnlinkAccountDialog;
import com.zalvino.nobelapp.views.settings.AddCreditLayout;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;
import com.zalvino.nobelapp.volley.request.SignUpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are set up in onCreate and released in onDestroy, so callbacks that touch layout or model
 * assume onCreate has run.
 */
public class AddCreditActivity extends BaseActivity {

	/**
	 * Inflated in onCreate; almost every path toggles its progress indicator, so it must exist
	 * before any listener or loader callback fires.
	 */
	private AddCreditLayout layout;
	/**
	 * Filled by ProductLoader through applyDataList; its credit product drives the currency
	 * filters and the wrong-accounts message.
	 */
	private AddCreditModel model;
	/**
	 * Holds only the newest product loader, so reloadAccounts and onDestroy can interrupt it.
	 */
	private ProductLoader accountLoader;
	/**
	 * Source of the stored username and password for sign-up, and of the phone number used by the
	 * by-login purchase URLs.
	 */
	private CredentialStore financeManager;

	public AddCreditActivity() {
		financeManager = CredentialStore.getInstance();
	}

	/**
	 * The purchase taps check connectivity first and return without showing progress when offline.
	 * Otherwise they show progress before the async work. An error handler, an account dialog,
	 * onResume or onStop hides it again.
	 */
	private final AddCreditLayout.AddCreditListener layoutListener = new AddCreditLayout.AddCreditListener() {

		@Override
		public void onBack() {
			onBackPressed();
		}

		@Override
		public void onRefresh() {
			if(!FinancialBaseFragment.checkConnectivity(activity)) return;
			layout.setProgressVisibility(View.VISIBLE);
			fetchEpicAccounts();
			Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_credit_products,
					R.string.ganalytics_tap_new_deals, R.string.ganalytics_category_transactional,
					R.string.ganalytics_action_tap);
		}

		@Override
		public void onBundleSelected(NobelBundle bundle) {
			if(!FinancialBaseFragment.checkConnectivity(activity)) return;
			layout.setProgressVisibility(View.VISIBLE);
			fetchNcAccounts();
			Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_credit_products,
					R.string.ganalytics_tap_renew, R.string.ganalytics_category_transactional,
					R.string.ganalytics_action_tap);
		}

		@Override
		public void onProductDetails(NobelProduct product) {
			if(!FinancialBaseFragment.checkConnectivity(activity)) return;
			layout.setProgressVisibility(View.VISIBLE);
			openProductPurchase(product);
			Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_credit_products,
					R.string.ganalytics_tap_add_credit, R.string.ganalytics_category_transactional,
					R.string.ganalytics_action_tap);
		}

		@Override
		public void onBundleAction(NobelBundle bundle) {
			if(!FinancialBaseFragment.checkConnectivity(activity)) return;
			layout.setProgressVisibility(View.VISIBLE);
			renewBundle(bundle);
			Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_credit_products,
					R.string.ganalytics_tap_renew, R.string.ganalytics_category_transactional,
					R.string.ganalytics_action_tap);
		}

		// Unlike the purchase taps this one skips the connectivity check; the progress shown here
		// is cleared by onResume when the user returns.
		@Override
		public void onBundleDetails(NobelBundle bundle) {
			layout.setProgressVisibility(View.VISIBLE);
			Intent startIntent = new Intent(activity, AddCreditBundleHistoryActivity.class);
			startIntent.putExtra("NOBEL_BUNDLE_EXTRA", bundle);
			startActivity(startIntent);
		}

		// The balance-refresh flag is set even for a null product; only a non-null product is
		// saved to the repository before logout is called.
		@Override
		public void onProductSelected(final NobelProduct product) {
			PrefsUtil.putBooleanPref(activity, "pref_update_ballance", true);
			if (product != null) {
				NobelAppManager.getInstance().getAccountRepository().saveNobelProduct(product);
				NobelAppManager.getInstance().logout();
			}
		}
	};

	/**
	 * Registered in onCreate and unregistered in onDestroy. The action is matched without regard
	 * to case, and a match flags the balance for refresh and reloads products.
	 */
	private final BroadcastReceiver accountUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACCOUNT_UPDATED".equalsIgnoreCase(intent.getAction())) {
				PrefsUtil.putBooleanPref(activity, "pref_update_ballance", true);
				reloadAccounts();
			}
		}
	};

	/**
	 * Shared by the sign-in, account-save and billing-info requests; on any error it only hides
	 * progress, so the signup chain simply stops there.
	 */
	final ApiErrorHandler errorCallback = new ApiErrorHandler(activity){
		@Override
		public void onErrorHandled(ApiError errorInterface, boolean handled) {
			layout.setProgressVisibility(View.GONE);
		}
	};

	private void initModel(){
		model = new AddCreditModel();
	}

	/**
	 * Bundle renewal needs an NC account in the product's currency. A null or empty list goes
	 * straight to the wrong-accounts dialog.
	 */
	private void selectBundleAccount(final NobelBundle bundle, List<LinkedAccount> accounts){
		if(accounts == null || accounts.size() == 0){
			showWrongAccountsDialog();
			return;
		}
		ArrayList<LinkedAccount> filteredAccounts = new ArrayList<>();
		NobelProduct nobelAppCreditProduct = model.getNobelAppCreditProduct();
		// Example: product currency "USD" and accounts USD/NC, EUR/NC and USD/XY keep only USD/NC,
		// so the single-match branch opens the bundle page directly.
		for (LinkedAccount account : accounts) { // only NC linked accounts whose currency matches the product currency
			if (nobelAppCreditProduct != null && nobelAppCreditProduct.getCurrency().equalsIgnoreCase(account.getCurrency()) &&
					"NC".equalsIgnoreCase(account.getCompany())) {
				filteredAccounts.add(account);
			}
		}
		// On a direct open, progress stays visible until onResume or onStop hides it.
		if(filteredAccounts.size() == 1){
			openBundleWebView(bundle.getCountry(), filteredAccounts.get(0).getUsername(), filteredAccounts.get(0).getCompany());
		} else if(filteredAccounts.size() > 1){
			// Progress is hidden before the dialog so it is not left spinning behind it.
			layout.setProgressVisibility(View.GONE);
			if(!activity.isFinishing()){
				ChooseLinkedAccountDialog.Builder dialogBuilder = new ChooseLinkedAccountDialog.Builder();
				dialogBuilder.setLinkedAccounts(filteredAccounts);
				// The country goes with the dialog because request code 33 in onActivityResult
				// reads it back as KEY_COUNTRY to build the bundle URL.
				dialogBuilder.setCountry(bundle.getCountry());
				dialogBuilder.setTitleRes(R.string.buy_deals);
				dialogBuilder.setMessageRes(R.string.buy_credit_message);
				dialogBuilder.setRequestCode(33);
				dialogBuilder.setCancelable(true);
				dialogBuilder.show(activity);
			}
		} else {
			showWrongAccountsDialog();
		}
	}

	/**
	 * Chain step after the NC account is saved: the response is not used; the token from sign-in
	 * is handed on to the billing-info step.
	 */
	private void onAccountCreated(String token, String sourceBtn, ApiResponse response) {
		sendBillingInfo(token, sourceBtn);
	}

	/**
	 * The sign-up result is not read; the stored credentials move on to the sign-in step.
	 */
	private void onSignUpSuccess(String username, String password, String sourceBtn, SignUpRequest.SignUpResult result) {
		ensureSignedIn(username, password, sourceBtn);
	}

	/**
	 * Three outcomes. With no accounts and client code 400 the user is signed up, and the chain
	 * later refetches with the "EPIC_CLICKED" tag. With no accounts otherwise, the search page
	 * opens by phone number. With accounts, handleAccountList picks one.
	 */
	private void onEpicAccounts(List<LinkedAccount> accounts) {
		// without linked accounts this app mode signs the user up first
		if (accounts.size() == 0 &&
				NobelAppApplication.getClientCode() ==
				400) {
			signUpAccount("EPIC_CLICKED");
		} else if (accounts.size() == 0) {
			openBundleWebWithoutAccount(activity);
		} else {
			handleAccountList(accounts);
		}
	}

	/**
	 * Listener for ProductLoader; the raw list goes to the model with the last flag set to true,
	 * and the model then notifies the layout registered in onCreate.
	 */
	private void applyDataList(List dataList, NobelProduct nobelAppProduct, NobelProduct regularProduct) {
		model.setDataList(dataList, nobelAppProduct, regularProduct, true);
	}

	/**
	 * Runs after a fresh login; the token is read from the PREF_NC_TOKEN preference only when this
	 * callback fires, not before the request.
	 */
	private void onSignInSuccess(String username, String password, String sourceBtn, ApiResponse response) {
		createNcAccount(username, password, PreferenceManager2.getInstance().getString("PREF_NC_TOKEN"), sourceBtn);
	}

	/**
	 * Mirrors onEpicAccounts for the credit path, using the "NC_CLICKED" tag so handleSignupClick
	 * comes back to fetchNcAccounts.
	 */
	private void onNcAccounts(List<LinkedAccount> accounts) {
		// without linked accounts this app mode signs the user up first
		if (accounts.size() == 0 &&
				NobelAppApplication.getClientCode() ==
				400) {
			signUpAccount("NC_CLICKED");
		} else if (accounts.size() == 0) {
			openNobelAppCreditWeb();
		} else {
			selectNcAccount(accounts);
		}
	}

	private void onBillingInfoResult(String sourceBtn, ApiResponse response) {
		handleSignupClick(sourceBtn);
	}

	/**
	 * Interrupts the previous product loader before starting a new one, so at most one is tracked;
	 * called from onResume and from the account-update broadcast.
	 */
	private void reloadAccounts() {
		ThreadUtil.interruptThread(accountLoader);
		accountLoader = new ProductLoader();
		accountLoader.setListener(this::applyDataList);
		accountLoader.start();
	}

	/**
	 * A live token skips the login request and goes straight to account creation; otherwise login
	 * runs first and onSignInSuccess continues the chain.
	 */
	private void ensureSignedIn(final String username, final String password, final String sourceBtn) {
		if(SessionManager.getInstance().isNcTokenAlive()) {
            createNcAccount(username, password, PreferenceManager2.getInstance().getString("PREF_NC_TOKEN"), sourceBtn);
		} else {
			SessionManager.getInstance().sendNobelcomLoginRequest(activity, username, password, response -> onSignInSuccess(username, password, sourceBtn, response), errorCallback);
		}
	}

	private void fetchNcAccounts() {
		CreditAccountsLoader creditAccountsLoader = new CreditAccountsLoader();
		creditAccountsLoader.setListener(this::onNcAccounts);
		creditAccountsLoader.start();
	}

	/**
	 * The bundle is captured in the lambda so the chosen account can be paired with its country
	 * once the accounts arrive.
	 */
	private void renewBundle(final NobelBundle bundle) {
		CreditAccountsLoader creditAccountsLoader = new CreditAccountsLoader();
		creditAccountsLoader.setListener(accounts -> selectBundleAccount(bundle, accounts));
		creditAccountsLoader.start();
	}

	/**
	 * Only the currency is filtered here, with no company check as on the bundle paths.
	 * onNcAccounts never passes an empty list, so zero matches means wrong-currency accounts.
	 */
	private void selectNcAccount(List<LinkedAccount> accounts){
		ArrayList<LinkedAccount> filteredAccounts = new ArrayList<>();
		NobelProduct nobelAppCreditProduct = model.getNobelAppCreditProduct();
		for (LinkedAccount account : accounts) { // only linked accounts whose currency matches the product currency
			if (nobelAppCreditProduct != null && nobelAppCreditProduct.getCurrency().equalsIgnoreCase(account.getCurrency())) {
				filteredAccounts.add(account);
			}
		}
		if(filteredAccounts.size() == 1){
			openNobelAppCreditForAccount(filteredAccounts.get(0).getUsername(), filteredAccounts.get(0).getCompany());
		} else if(filteredAccounts.size() > 1){
			layout.setProgressVisibility(View.GONE);
			if(!activity.isFinishing()) {
				ChooseLinkedAccountDialog.Builder dialogBuilder = new ChooseLinkedAccountDialog.Builder();
				dialogBuilder.setLinkedAccounts(filteredAccounts);
				dialogBuilder.setTitleRes(R.string.buy_credit_title);
				dialogBuilder.setMessageRes(R.string.buy_credit_message);
				// Request code 34 routes the dialog's pick to openNobelAppCreditForAccount in
				// onActivityResult.
				dialogBuilder.setRequestCode(34);
				dialogBuilder.setCancelable(true);
				dialogBuilder.show(activity);
			}
		} else {
			showWrongAccountsDialog();
		}
	}

	/**
	 * The product's linked account is read as "name@company" split at the last '@'. For example,
	 * "a@b@c" gives name "a@b" and company "c". A missing value or one without '@' hides progress
	 * and stops.
	 */
	private void openProductPurchase(final NobelProduct product){
		String linkedAccount = product.getLinkedAccount();
		if(linkedAccount == null) {
			layout.setProgressVisibility(View.GONE);
			return;
		}
		int atPosition = linkedAccount.lastIndexOf("@");
		if(atPosition == -1 || linkedAccount.length() <= atPosition) {
			layout.setProgressVisibility(View.GONE);
			return;
		}
		String account_name = linkedAccount.substring(0, atPosition);
		String account_company = linkedAccount.substring(atPosition + 1, linkedAccount.length());
		String pinCode = product.getPin();
		String promoId = product.getName();
		String userId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
		String gaId = Analytics.getInstance().getTrackingId();
		// True when the debug tracking-id resource equals the same literal that is passed into the
		// URL below; the other open methods use the same check.
		boolean isDebugGaId = getResources().getString(R.string.tracking_id_debug).equalsIgnoreCase("UA-000000-0");
		if(pinCode != null && promoId != null) {
			// Passing "%s" as the first argument leaves a literal %s placeholder in that spot of
			// the URL. The rest fill the template in order: pin, promo id, account name and
			// company, then the tracking fields, the version string and the beta flag.
			String url = String.format(AppConfig.pickCreditUrl, "%s", pinCode, promoId, account_name, account_company, "UA-000000-0", userId, gaId, isDebugGaId, "4.5.10", QAMenuCallingActivity.isBetaBuild());
            String fragmentTitle = getString(R.string.buy_credit_title_product);
			startActivity(WebViewActivityBuyFlow.createIntent(activity, url, fragmentTitle));
		}
	}

	/**
	 * Billing info is sent only when its JSON has at least one field and an NC account is linked.
	 * Both paths end in handleSignupClick, so the account fetch that started the chain runs again.
	 */
	private void sendBillingInfo(String token, String sourceBtn) {
		String billingInfoStr = BillingInfo.getBillingInfoJson();
		JsonParser parser = new JsonParser();
		JsonObject params = parser.parse(billingInfoStr).getAsJsonObject();
		boolean isNcLinked = AccountStatus.isNcLinked();
		if(params.size() !=0 && isNcLinked) {
			FinancialApiClient.getInstance().submitForm(activity, params, "https://webservice.example/webservice-8.2/billingInfo", token, response -> onBillingInfoResult(sourceBtn, response), errorCallback);
		} else {
			handleSignupClick(sourceBtn);
		}
	}

	/**
	 * Logs which reminder notification opened the screen; the -1 passes no screen resource, and
	 * other or missing actions log nothing.
	 */
	private void trackLaunchAnalytics() {
		Bundle extras = getIntent().getExtras();
		if(extras != null && extras.containsKey("com.zalvino.nobelapp.ANALYTICS_ACTION")) {
			String analyticAction = extras.getString("com.zalvino.nobelapp.ANALYTICS_ACTION");
			if ("com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_2_DAY_ORDER".equalsIgnoreCase(analyticAction)) {
				Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_two_days_order_opened,
						R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
			} else if ("com.zalvino.nobelapp.ACTION_ANALYTICS_NOTIFICATION_OPEN_5_DAY_ORDER".equalsIgnoreCase(analyticAction)) {
				Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_five_days_order_opened,
						R.string.ganalytics_category_attitudinal, R.string.ganalytics_action_tap);
			}
		}
	}

	/**
	 * Any null argument returns without opening anything, and progress stays visible until
	 * onResume or onStop.
	 */
	private void openBundleWebView(String country, String username, String company) {
		if(country == null || username == null || company == null) return;
		String userId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
		String gaId = Analytics.getInstance().getTrackingId();
		boolean isDebugGaId = getResources().getString(R.string.tracking_id_debug).equalsIgnoreCase("UA-000000-0");
		String url = String.format(AppConfig.pickDealUrl, "%s", country, username, company, "UA-000000-0", userId, gaId, isDebugGaId, "4.5.10", QAMenuCallingActivity.isBetaBuild());

        String fragmentTitle = activity.getString(R.string.buy_credit_title_bundle);
		startActivity(WebViewActivityBuyFlow.createIntent(activity, url, fragmentTitle));
	}

    /**
     * Used when no account is linked, so the URL carries the formatted phone number and country
     * prefix instead of a username and company.
     */
    private void openBundleWebWithoutAccount(Context context){
        String formatPhone = PhoneNumbers.formatPhoneNumber(financeManager.getUsername());
        String countryPrefix = PhoneNumbers.getUserCountryPrefix();
        String userId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
        String gaId = Analytics.getInstance().getTrackingId();
        boolean isDebugGaId = context.getResources().getString(R.string.tracking_id_debug).equalsIgnoreCase("UA-000000-0");

        String url = String.format(AppConfig.searchDealsByLoginUrl, formatPhone, countryPrefix, "UA-000000-0", userId, gaId, isDebugGaId, "4.5.10", QAMenuCallingActivity.isBetaBuild());
        String fragmentTitle = context.getString(R.string.buy_credit_title_bundle);
        context.startActivity(WebViewActivityBuyFlow.createIntent(context, url, fragmentTitle));
    }

	/**
	 * Reached from one NC match in handleAccountList or from request code 35; null values return
	 * silently.
	 */
	private void openAccountBundleWeb(String username, String company){
		if(username == null || company == null) return;
		String userId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
		String gaId = Analytics.getInstance().getTrackingId();
		boolean isDebugGaId = getResources().getString(R.string.tracking_id_debug).equalsIgnoreCase("UA-000000-0");
		String url = String.format(AppConfig.searchDealsUrl, "%s", username, company, "UA-000000-0", userId, gaId, isDebugGaId, "4.5.10", QAMenuCallingActivity.isBetaBuild());

        String fragmentTitle = activity.getString(R.string.buy_credit_title_bundle);
        startActivity(WebViewActivityBuyFlow.createIntent(activity, url, fragmentTitle));
	}

    /**
     * Credit counterpart of openBundleWebWithoutAccount, built from the phone number and country
     * prefix.
     */
    private void openNobelAppCreditWeb() {
        String formatPhone = PhoneNumbers.formatPhoneNumber(financeManager.getUsername());
        String countryPrefix = PhoneNumbers.getUserCountryPrefix();
        String userId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
        String gaId = Analytics.getInstance().getTrackingId();
        boolean isDebugGaId = getResources().getString(R.string.tracking_id_debug).equalsIgnoreCase("UA-000000-0");
        boolean isBetaVersion = QAMenuCallingActivity.isBetaBuild();

        String url = String.format(AppConfig.pickCreditByLoginUrl, formatPhone, countryPrefix, "UA-000000-0", userId, gaId, isDebugGaId, "4.5.10", isBetaVersion);

        String fragmentTitle = activity.getString(R.string.buy_credit_title_nobel_app_credit);
        startActivity(WebViewActivityBuyFlow.createIntent(activity, url, fragmentTitle));
    }

	/**
	 * Reached from one currency match in selectNcAccount or from request code 34.
	 */
	private void openNobelAppCreditForAccount(String username, String company) {
		if(username == null || company == null) return;
		String userId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
		String gaId = Analytics.getInstance().getTrackingId();
		boolean isDebugGaId = getResources().getString(R.string.tracking_id_debug).equalsIgnoreCase("UA-000000-0");
		String url = String.format(AppConfig.pickCreditByEmailUrl, "%s", username, company, "UA-000000-0", userId, gaId, isDebugGaId, "4.5.10", QAMenuCallingActivity.isBetaBuild());

        String fragmentTitle = activity.getString(R.string.buy_credit_title_nobel_app_credit);
        startActivity(WebViewActivityBuyFlow.createIntent(activity, url, fragmentTitle));
    }

	/**
	 * Shows the currency symbol when the database knows the currency and the raw code otherwise;
	 * for example, an unknown "EUR" shows "EUR" in the message.
	 */
	private void showWrongAccountsDialog(){
		String currency = model.getNobelAppCreditProduct().getCurrency();
		CurrencyObject currencyObject = NobelAppManager.getInstance().getAccountRepository().getDatabase().getCurrencyByKey(currency);
		String currencySymbol = currencyObject != null ? currencyObject.getSymbol() : currency;
		showMessageDialog(activity.getString(R.string.autorecharge_wrong_accounts, currencySymbol));
	}

	/**
	 * Request code 40 ties the positive button to the live-chat branch in onActivityResult.
	 */
	private void showMessageDialog(String message){
		layout.setProgressVisibility(View.GONE);
		BaseDialogFragment.Builder dialogBuilder = new UnlinkAccountDialog.Builder();
		dialogBuilder.setMessage(message);
		dialogBuilder.setPositiveButtonRes(R.string.get_live_help);
		dialogBuilder.setNegativeButtonRes(R.string.cancel);
		dialogBuilder.setRequestCode(40);
		dialogBuilder.show(activity);
	}

	/**
	 * Static builder for callers. Linked-account count picks the tutorial preference: key 853 when
	 * any are linked, 854 when none are. A tutorial flag that is unset counts as true. Example: no
	 * linked accounts and show_ss5_tutorial never stored returns the tutorial intent with key 854.
	 * EXTRA_CLASS records the target class only when saveClassExtra is set.
	 */
	public static Intent getStartIntent(boolean saveClassExtra) {
		NobelAppApplication app = NobelAppApplication.getInstance();
		int accountLinked = NobelAppManager.getInstance().getAccountRepository().getDatabase().getLinkedAccountsTotalCount();
		PreferencesBase preferences = PreferenceManager2.getInstance();

		if(accountLinked > 0) {
			if(preferences.getBooleanWithDefault("show_ss4_tutorial", true)){
				Intent intent = TutorialActivity.createIntent(app);
				intent.putExtra("tutorialkey", 853);
				if(saveClassExtra) intent.putExtra("EXTRA_CLASS", TutorialActivity.class);
				return intent;
			} else {
				Intent intent = new Intent(app, AddCreditActivity.class);
				if(saveClassExtra) intent.putExtra("EXTRA_CLASS", AddCreditActivity.class);
				return intent;
			}
		} else {
			if(preferences.getBooleanWithDefault("show_ss5_tutorial", true)){
				Intent intent = TutorialActivity.createIntent(app);
				intent.putExtra("tutorialkey", 854);
				if(saveClassExtra) intent.putExtra("EXTRA_CLASS", TutorialActivity.class);
				return intent;
			} else {
				Intent intent = new Intent(app, AddCreditActivity.class);
				if(saveClassExtra) intent.putExtra("EXTRA_CLASS", AddCreditActivity.class);
				return intent;
			}
		}
	}

	/**
	 * The cast needs the layout resource's root view to be an AddCreditLayout.
	 */
	private AddCreditLayout inflateLayout(){
		return (AddCreditLayout) View.inflate(activity, R.layout.activity_add_credit, null);
	}

	/**
	 * Saves an NC account with the given credentials; the token is carried through to the
	 * billing-info request that follows.
	 */
	private void createNcAccount(String username, String password, String token, String sourceBtn) {
		ApiRequests.getInstance().saveAccount(activity, "create", "NC", username, password, response -> onAccountCreated(token, sourceBtn, response), errorCallback);
	}

	/**
	 * Starts the chain when no linked accounts exist, using the stored credentials. Its own error
	 * handler treats code "400.9.017" as a name already in use and offers the sign-in wizard via
	 * request code 28. Any other error goes to handleSignupClick.
	 */
	private void signUpAccount(final String sourceBtn) {
		if (!FinancialBaseFragment.checkConnectivity(activity)) return;
		layout.setProgressVisibility(View.VISIBLE);
		final String username = financeManager.getUsername();
		final String password = financeManager.getPassword();
		ApiRequests.getInstance().postLogin(activity, "https://webservice.example/webservice-8.2/signup", username, password,
				result -> onSignUpSuccess(username, password, sourceBtn, result), new ApiErrorHandler(activity){
					@Override
					public void onErrorHandled(ApiError errorInterface, boolean handled) {
						layout.setProgressVisibility(View.GONE);
						if ("400.9.017".equals(errorInterface.getFullCode())) {
							String dialogTitle = getString(R.string.gen_error);
							String dialogMessage = getString(R.string.add_credit_username_already_used);
							showTitledDialogForActivity(activity, dialogTitle, dialogMessage, R.string.wizard_sign_in_link_account, R.string.gen_cancel, 28);
						} else {
							handleSignupClick(sourceBtn);
						}
					}
				});
	}

	/**
	 * Tags other than the two known ones do nothing; the offline check returns silently.
	 */
	private void handleSignupClick(String sourceBtn) {
		if(!FinancialBaseFragment.checkConnectivity(activity)) return;
		if("NC_CLICKED".equalsIgnoreCase(sourceBtn)){
			fetchNcAccounts();
		} else if("EPIC_CLICKED".equalsIgnoreCase(sourceBtn)){
			fetchEpicAccounts();
		}
	}

	private void fetchEpicAccounts() {
		CreditAccountsLoader creditAccountsLoader = new CreditAccountsLoader();
		creditAccountsLoader.setListener(this::onEpicAccounts);
		creditAccountsLoader.start();
	}

	/**
	 * hasNcAccount picks the failure message. NC accounts that all have the wrong currency show
	 * the wrong-accounts dialog, and no NC account at all shows the NC-only message. Example: a
	 * single EUR/NC account with a USD product keeps nothing and sets hasNcAccount, so the
	 * wrong-accounts dialog appears.
	 */
	private void handleAccountList(List<LinkedAccount> accounts){
		ArrayList<LinkedAccount> filteredAccounts = new ArrayList<>();
		boolean hasNcAccount = false;
		NobelProduct nobelAppCreditProduct = model.getNobelAppCreditProduct();
		for(LinkedAccount account : accounts){
			hasNcAccount |= "NC".equalsIgnoreCase(account.getCompany());
			if(nobelAppCreditProduct != null && nobelAppCreditProduct.getCurrency().equalsIgnoreCase(account.getCurrency()) && "NC".equalsIgnoreCase(account.getCompany()))
				filteredAccounts.add(account);
		}
		if(filteredAccounts.size() == 1){
			openAccountBundleWeb(filteredAccounts.get(0).getUsername(), filteredAccounts.get(0).getCompany());
		}else if(filteredAccounts.size() > 1){
			layout.setProgressVisibility(View.GONE);
			if(!activity.isFinishing()){
				ChooseLinkedAccountDialog.Builder dialogBuilder = new ChooseLinkedAccountDialog.Builder();
				dialogBuilder.setLinkedAccounts(filteredAccounts);
				dialogBuilder.setTitleRes(R.string.buy_deals);
				dialogBuilder.setMessageRes(R.string.buy_credit_message);
				dialogBuilder.setRequestCode(35);
				dialogBuilder.setCancelable(true);
				dialogBuilder.show(activity);
			}
		} else {
			if(hasNcAccount){
				showWrongAccountsDialog();
			} else {
				showMessageDialog(getString(R.string.autorecharge_only_nc));
			}
		}
	}

	/**
	 * Only RESULT_OK is acted on. Codes 28 and 40 come from message dialogs; other codes carry the
	 * account-dialog pick in KEY_BUNDLE_RESULT.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 28:
					startActivity(new Intent(activity, WizardSignInActivity.class));
					break;
				case 40:
					String sendText = getString(R.string.please_help_me_buy_calling_credit);
					startActivity(LiveChatActivity.createIntent(activity, sendText, null));
					break;
				default:
					Bundle extraData = (data == null) ? null : data.getBundleExtra("KEY_BUNDLE_RESULT");
					// Without a result bundle it returns before showing progress, so no spinner is
					// left on screen.
					if (extraData == null) return;
					layout.setProgressVisibility(View.VISIBLE);
					String company = extraData.getString("KEY_SELECTED_COMPANY");
					String username = extraData.getString("KEY_SELECTED_EMAIL");
					// Codes 33, 34 and 35 match the three account dialogs; any other code leaves
					// progress visible until onResume.
					switch (requestCode) {
						case 33:
							openBundleWebView(extraData.getString("KEY_COUNTRY"), username, company);
							break;
						case 34:
							openNobelAppCreditForAccount(username, company);
							break;
						case 35:
							openAccountBundleWeb(username, company);
							break;
						default:
							break;
					}
					break;
			}
		}
	}

	/**
	 * The model is made before the layout gets it, and the layout is added as a model listener so
	 * ProductLoader results reach the screen.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BroadcastUtil.registerLocalReceiver(accountUpdateReceiver, new IntentFilter("ACCOUNT_UPDATED"));
		initModel();
		layout = inflateLayout();
		layout.setViewListener(layoutListener);
		setContentView(layout);
		layout.setModel(model);
		model.addListener(layout);
		trackLaunchAnalytics();
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_credit_products);
	}

	/**
	 * Cancels every queued request tagged with this activity and stops the product loader, so no
	 * callback reaches the released layout and model.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BroadcastUtil.unregisterLocalReceiver(accountUpdateReceiver);
		model.removeListener(layout);
		RequestQueueProvider.getRequestQueue().cancelAll(activity);
		ThreadUtil.interruptThread(accountLoader);
	}

	/**
	 * Hides progress left over from a launched web view or activity, then reloads products each
	 * time the screen becomes visible.
	 */
	@Override
	public void onResume() {
		super.onResume();
		layout.setProgressVisibility(View.GONE);
		reloadAccounts();
	}

	/**
	 * Hides progress when the screen leaves view, so a spinner started before a web view or
	 * activity opened is not left showing.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		layout.setProgressVisibility(View.GONE);
	}
}
