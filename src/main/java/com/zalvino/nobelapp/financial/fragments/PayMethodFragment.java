/*
 * Runs the payment-method step of a money-transfer flow, where the user picks, adds or deletes a
 * saved card or bank account and the transfer fees are fetched for that choice. Shared state lives
 * in model2 (lists, selections, fees), which the layout observes, and in the flow's
 * TransactionStorage, which createStartArguments updates before fee requests are built. User
 * actions arrive through viewListener and receivingMethodListener, go to FinancialApiClient, and
 * results come back through API callbacks, local broadcasts handled in actionReceiver, or
 * onActivityResult request codes. The receiver is registered in onResume and removed in onPause,
 * so broadcast results are applied only while the fragment is resumed.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Response;
import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.BaseActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.callbacks.PaymentMethodModel;
import com.zalvino.nobelapp.dialogs.CvvDialog;
import com.zalvino.nobelapp.flow.base.PageController;
import com.zalvino.nobelapp.flow.base.PageHost;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.forms.FieldErrorHandler;
import com.zalvino.nobelapp.financial.layouts.PayMethodLayout;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.financial.managers.TransferJsonBuilder;
import com.zalvino.nobelapp.financial.pojos.Bank;
import com.zalvino.nobelapp.financial.pojos.BillingProfile;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.financial.pojos.DayLimit;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.HomePage;
import com.zalvino.nobelapp.financial.pojos.PaymentInfo;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.pojos.TransactionWithLimits;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.util.NumberFormatter;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodFragment extends DynamicFieldBaseFragment {

	/**
	 * Inflated in onCreateView and added as a listener of model2 in onViewCreated, so it is null
	 * before the view exists.
	 */
	private PayMethodLayout layout;
	/**
	 * Created lazily by ensureModel in onViewCreated; methods that reach it through broadcasts or
	 * callbacks rely on the view having been created first.
	 */
	private PaymentMethodModel model2;

	/**
	 * Built in onViewCreated around model2 and the flow callback, then passed as the error handler
	 * of every API request this fragment sends.
	 */
	private ApiErrorHandler requestListener;
	/**
	 * Set in onCreate and cleared by onResumeRefresh the first time it runs with an unlocked
	 * model, so the collection-fee request is sent once per fragment instance.
	 */
	private boolean needsFeeRefresh = false;
	/**
	 * Profile id awaiting delete confirmation; -1 means nothing is pending. It is saved in
	 * instance state so that dialog result 17 still finds it after recreation.
	 */
	private long deleteId = -1;

	/**
	 * Packs the options that handleFeeResponse reads. For example, (false, tab, false) makes it
	 * call setTransaction2(true, data, tab, false) and then run the caller's runnable.
	 */
	private Bundle createFeeBundle(boolean update, int tab, boolean analytics) {
		Bundle args = new Bundle();
		args.putBoolean("FEE_UI_UPDATE", update);
		args.putInt("FEE_UI_TAB", tab);
		args.putBoolean("FEE_UI_KBA", analytics);
		return args;
	}

	/**
	 * The API code defaults to 2025. It switches to 2026 only when update is true, a fee
	 * reservation and billing profile are stored, and the stored type matches account_type
	 * ignoring case: bank account type for banks, card type for cards. Stored card type "VISA"
	 * with account_type "visa" therefore gives 2026.
	 */
	private void requestFees(PageHost flowCallback, final Activity ctx, long profile, String account_type, boolean update, Response.Listener<ApiResponse> complianceCallback) {

		TransactionStorage storage = flowCallback.getTransactionStorage();
		int api = 2025;
		if (update && storage.hasFeeReservation()) {
			BillingProfile billingProfile = storage.getBillingProfile();
			if (billingProfile != null) {
				String selectedCardType;
				if (billingProfile.isBank()) {
					selectedCardType = billingProfile.getAccountType();
				} else {
					selectedCardType = billingProfile.getCardType();
				}
				if (!AppUtils.isBlank(selectedCardType) && !AppUtils.isBlank(account_type) && selectedCardType.equalsIgnoreCase(account_type)) {
					api = 2026;
				}
			}
		}

		// Writes the current selection into the storage first, because the request JSON below is
		// built from that storage.
		getFlowCallback().saveBundle(getScreenId(), createStartArguments());

		JSONObject j;
		j = TransferJsonBuilder.buildRequestJsonFull(storage, false, api);
		// -1 means no profile, so the field is left out. A JSON error is only printed and the
		// request is still sent.
		if (profile != -1) {
			try {
				j.put("billingProfileId", profile);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		FinancialApiClient.getInstance().submitObject(ctx, j, complianceCallback, requestListener);
	}

	/**
	 * Posts the transfer built in mode form and ignores the response. As elsewhere,
	 * setButtonsEnabled(true) comes before the request and setButtonsEnabled(false) when a result
	 * is handled.
	 */
	private void refreshFees(PageHost flowCallback, final FragmentActivity ctx) {
		if (!FinancialBaseFragment.checkConnectivity(ctx)) {
			return;
		}
		flowCallback.setButtonsEnabled(true);
		JSONObject j;
		j = TransferJsonBuilder.buildRequestJsonWithMode(flowCallback.getTransactionStorage(), false);
		FinancialApiClient.getInstance().postOrder(ctx, j, compliance -> {
			/* Nothing to do with the response */
		}, requestListener);
	}

	/**
	 * Sends the current transaction draft built from storage. It is called from onActivityCreated,
	 * when getActivity is available.
	 */
	private void syncTransactionDraft() {
		if (!FinancialBaseFragment.checkConnectivity(this.getActivity())) {
			return;
		}
		JSONObject transactionJson = TransferJsonBuilder.buildRequestJson(getFlowCallback().getTransactionStorage());
		FinancialApiClient.getInstance().postJson(this.getActivity(), transactionJson);
	}

	/**
	 * Handed to the layout, and also called directly by viewListener and actionReceiver for fee
	 * requests.
	 */
	private ReceivingMethodListener receivingMethodListener = new ReceivingMethodListener() {

		@Override
		public void onRefresh() {
			fetchPaymentInfo();
		}

		// Opens the send-money screen with the current transaction loaded and this screen's id as
		// origin. Its result returns under request code 551, where the flow storage is replaced.
		@Override
		public void onAmountEdit(long id, double changeIn) {
			UiHelper.hideKeyboard(getActivity());
			Analytics.getInstance().logEventByResources(
					R.string.ganalytics_payment,
					R.string.ganalytics_edit_amount,
					R.string.ganalytics_category_transactional,
					R.string.ganalytics_action_tap);
			// Open "Send money" to edit the amount
			TransactionStorage storage = getFlowCallback().getTransactionStorage().clone();
			TransactionWithLimits temp = model2.getCurrentTransaction();
			storage.loadTransaction(temp);
			Intent x = SendMoneyActivityResult.createIntent(getActivity(), 1000001, storage);
			x.putExtra("KEY_FROM_FRAGMENT", 1000006);
			x.putExtra("KEY_SELECTED_PAYMENT_TYPE", model2.getAccountType());
			startActivityForResult(x, 551);
		}

		// Buttons are reset even when the response is ignored because its data is not a
		// TransactionWithLimits. With a null bundle or missing keys the defaults are tab -1,
		// update true and analytics flag false.
		private void handleFeeResponse(Bundle bundle, final Runnable r, ApiResponse apiResponse) {
			final PageHost flowCallback = getFlowCallback();
			flowCallback.setButtonsEnabled(false);
			if (!(apiResponse.getData() instanceof TransactionWithLimits)) {
				return;
			}
			TransactionWithLimits data = (TransactionWithLimits) apiResponse.getData();
			int UI_TAB = -1;
			if (bundle != null && bundle.containsKey("FEE_UI_TAB")) {
				UI_TAB = bundle.getInt("FEE_UI_TAB");
			}
			boolean update = true;
			if (bundle != null && bundle.containsKey("FEE_UI_UPDATE")) {
				update = bundle.getBoolean("FEE_UI_UPDATE");
			}
			boolean analytics = false;
			if (bundle != null && bundle.containsKey("FEE_UI_KBA")) {
				analytics = bundle.getBoolean("FEE_UI_KBA");
			}

			final boolean kba = analytics;
			// When the FEE_UI_KBA flag is set, the selection is saved and a fee refresh order is
			// posted, and the runnable is then skipped.
			if (kba) {
				flowCallback.saveBundle(getScreenId(), createStartArguments());
				refreshFees(flowCallback, getActivity());
			}

			// The model is updated before the runnable, so reloadFees or saveFields see the new
			// transaction.
			model2.setTransaction2(true, data, UI_TAB, update);
			if (!kba && r != null) {
				r.run();
			}
		}

		@Override
		public void onRequestFees(long cc_id, final Bundle bundle, boolean rebuild, final Runnable r) {
			if (!FinancialBaseFragment.checkConnectivity(getActivity())) {
				return;
			}
			getFlowCallback().setButtonsEnabled(true);
			final String account_type = model2.getAccountType();
			requestFees(getFlowCallback(), getActivity(), cc_id, account_type, rebuild,
					apiResponse -> handleFeeResponse(bundle, r, apiResponse));
		}
	};

	/**
	 * Builds an ACH create request from the form fields. Null fields end with only a log entry and
	 * no request. The account type is upper-cased with an English locale so that the device locale
	 * cannot change the letters.
	 */
	public static void saveBankAccount(Activity ctx, ArrayList<DynamicField> fields, ApiErrorHandler listener) {
		if (fields == null) {
			DebugLog.log("performSaveBankWs null 1");
			return;
		}
		JSONObject j = new JSONObject();
		try {
			j.put("account_name", DynamicFieldUtils.getFieldValue(fields, "account_name"));
			j.put("account_type", DynamicFieldUtils.getFieldValue(fields, "account_type").toUpperCase(Locale.ENGLISH));
			j.put("account_number", DynamicFieldUtils.getFieldValue(fields, "account_number"));
			j.put("routing_number", DynamicFieldUtils.getFieldValue(fields, "routing_number"));
			j.put("methodOfPaymentType", "ACH_TRANSFER");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle args = new Bundle();
		// Tags the create request with the bank tab id.
		args.putInt("PAY_TAB", R.id.pay_method_bank);
		FinancialApiClient.getInstance().dispatchCrud(ctx, "create", j, args, listener);
	}

	/**
	 * Builds a credit-card create request from the form fields. When no card can be built from
	 * them, only a log entry is written.
	 */
	public static void saveCard(Activity ctx, ArrayList<DynamicField> fields, ApiErrorHandler listener) {
		Card card = Card.createFromDfList(fields, -1);
		if (card == null) {
			DebugLog.log("performSaveCardWs null 1");
			return;
		}
		// Numbers are not zero-padded, so expiry month 3 is written as "3", not "03", followed by
		// a slash and the year.
		String date = String.format(Locale.ENGLISH, "%d/%d", card.getExpirationMonth(), card.getExpirationYear());
		JSONObject j = new JSONObject();
		try {
			j.put("cvv", card.getCvv());
			j.put("cc_number", card.getLongNumber());
			j.put("cc_expiration_date", date);
			j.put("cc_bank_card_type", card.getCardType());
			j.put("methodOfPaymentType", "CREDIT_CARD");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Bundle args = new Bundle();
		args.putInt("PAY_TAB", R.id.pay_method_card);
		// The CVV travels in the request bundle as well as in the JSON body.
		args.putString("cvv", card.getCvv());
		FinancialApiClient.getInstance().dispatchCrud(ctx, "create", j, args, listener);
	}

	/**
	 * Asks for the saved cards and bank accounts with an empty body. The answer is applied in the
	 * receiver's ACTION_PAYMENT_INFO_REQUEST_GET branch.
	 */
	private void fetchPaymentInfo() {
		if (FinancialBaseFragment.checkConnectivity(getActivity())) {
			getFlowCallback().setButtonsEnabled(true);
			FinancialApiClient.getInstance().dispatchCrud(getActivity(), "get", new JSONObject(), null, requestListener);
		}
	}

	/**
	 * -1 is the "nothing to delete" value of deleteId. The id goes into both the body and the
	 * RESULT_DATA argument, which is the key the delete branch of actionReceiver reads back.
	 */
	private void deleteCard(long id) {
		if (id == -1) {
			return;
		}
		if (FinancialBaseFragment.checkConnectivity(getActivity())) {
			getFlowCallback().setButtonsEnabled(true);
			JSONObject j = new JSONObject();
			try {
				j.put("id", id);
			} catch (JSONException | NumberFormatException e) {
				e.printStackTrace();
			}
			Bundle args = new Bundle();
			args.putLong("RESULT_DATA", id);
			FinancialApiClient.getInstance().dispatchCrud(getActivity(), "delete", j, args, requestListener);
		}
	}

	/**
	 * Does nothing offline or for a null body. Only the error handler is passed, so no success
	 * callback is attached here.
	 */
	private void submitCollectionRequest(FragmentActivity ctx, JSONObject j) {
		if (!FinancialBaseFragment.checkConnectivity(ctx)) {
			return;
		}
		if (j == null) {
			return;
		}
		getFlowCallback().setButtonsEnabled(true);
		FinancialApiClient.getInstance().fetchObject(ctx, j, requestListener);
	}

	/**
	 * Uses API code 2026. Its list result goes to complianceCallback and then to
	 * handleComplianceResult. requireActivity throws if the fragment is not attached.
	 */
	private void requestCollectionFees() {
		final FragmentActivity ctx = requireActivity();
		if (!FinancialBaseFragment.checkConnectivity(ctx)) {
			return;
		}
		getFlowCallback().setButtonsEnabled(true);
		JSONObject j = TransferJsonBuilder.buildRequestJsonFull(getFlowCallback().getTransactionStorage(), false, 2026);
		FinancialApiClient.getInstance().fetchList(ctx, j, complianceCallback, requestListener);
	}

	/**
	 * Assigned in onCreate, so fee requests must not start before onCreate.
	 */
	private Response.Listener<ApiResponse> complianceCallback;

	/**
	 * A non-empty dynamic-field list is passed to the flow under COMPLIANCE_CONFIG. Any other
	 * result passes an empty bundle to the flow's restoreState.
	 */
	private void handleComplianceResult(ApiResponse apiResponse) {
		getFlowCallback().setButtonsEnabled(false);
		Bundle args = new Bundle();
		if (apiResponse.getData() instanceof ArrayList) {
			ArrayList<DynamicField> c = (ArrayList<DynamicField>) apiResponse.getData();
			if (!c.isEmpty()) {
				args.putParcelableArrayList("COMPLIANCE_CONFIG", c);
			}
		}
		getFlowCallback().restoreState(args);
	}

	/**
	 * The draft-save response is not read; it only starts the collection-fee request.
	 */
	private void onFeeResultAck(ApiResponse res) {
		requestCollectionFees();
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final PageHost flowCallback = getFlowCallback();
			// Buttons are reset before the null check, so even a null intent re-enables them.
			flowCallback.setButtonsEnabled(false);
			if (intent == null) {
				return;
			}
			// Locks the model and fills both tabs. A null info or an empty list shows the empty
			// add-form for that type; otherwise the list is shown and a profile id from the
			// arguments, or -1, is pre-selected.
			if ("ACTION_PAYMENT_INFO_REQUEST_GET".equalsIgnoreCase(intent.getAction())) {
				PaymentInfo info = intent.getParcelableExtra("RESULT_DATA");
				model2.setLocked(true);
				if (info == null) {
					model2.setCardFields(model2.buildCardFields(), true);
					model2.setBankFields(model2.buildBankFields(), true);
				} else {
					long id = readBillingProfileId();
					if (info.isCardListEmpty()) {
						model2.setCardFields(model2.buildCardFields(), true);
					} else {
						ArrayList<Card> cards = info.getCreditCards();
						model2.setCards(id, cards, true);
					}
					if (info.isBankListEmpty()) {
						model2.setBankFields(model2.buildBankFields(), true);
					} else {
						ArrayList<Bank> banks = info.getBankAccounts();
						model2.applyBankSupport(banks);
						model2.setBanks(id, banks, true);
					}
				}
			} else if ("ACTION_PAYMENT_INFO_REQUEST_CREATE".equalsIgnoreCase(intent.getAction())) {
				Bundle b = intent.getBundleExtra("RESULT_DATA");
				long cc_id = model2.saveFromBundle(b);
				if (cc_id != -1) {
					Bundle args = createFeeBundle(true, model2.getPayMethod(), true);
					receivingMethodListener.onRequestFees(cc_id, args, false, null);
				} else {
					DebugLog.log("ACTION_PAYMENT_INFO_REQUEST_CREATE cc_id null");
				}
			} else if ("ACTION_PAYMENT_INFO_REQUEST_DELETE".equalsIgnoreCase(intent.getAction())) {
				// The id arrives under the same RESULT_DATA key that deleteCard put into the
				// request arguments.
				long result = intent.getLongExtra("RESULT_DATA", -1);
				if (result != -1) {
					model2.removeBillingProfile(result);
				} else {
					DebugLog.log("ACTION_PAYMENT_INFO_REQUEST_DELETE WRONG SIZE");
				}
			} else if ("ACTION_COLLECTION_FEES_REQUEST".equalsIgnoreCase(intent.getAction())) {
				// Resets the home page and applies the fee map. When both lists are empty an error
				// is shown with request code 10, which matches the onActivityResult case that
				// finishes the activity.
				HashMap<String, ArrayList<PojoNameValue>> collectionFees = (HashMap<String, ArrayList<PojoNameValue>>) intent.getSerializableExtra("RESULT_DATA");
				if (collectionFees != null) {
					model2.setHomePage(true, null, false);
					model2.setFeeMap(collectionFees, true);
					if (model2.areBothListsEmpty()) {
						FinancialBaseFragment.showFragmentError(self, R.string.gen_error, getString(R.string.try_later), 10);
					}
				} else {
					DebugLog.log("ACTION_COLLECTION_FEES_REQUEST collectionData NULL");
				}
			} else if ("ACTION_DAY_LIMIT".equalsIgnoreCase(intent.getAction())) {
				boolean result = false;
				DayLimit limit = intent.getParcelableExtra("DAY_LIMIT");
				String country = null;
				// Any failure while reading the destination country, such as a missing link in the
				// chain, leaves country null and skips limit handling.
				try {
					country = model2.getCurrentTransaction().getTransfer().getToCountry().getName();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (country != null) {
					result = handleDayLimit(limit, getActivity(), country);
				}
				// The event is logged only when handleDayLimit has shown the limit message.
				if (result) {
					Analytics.getInstance().logEventByResources(-1, R.string.ganalytics_max_amount_daily_limit,
							R.string.ganalytics_category_transactional, R.string.ganalytics_action_system);
				}
			}
		}
	};

	/**
	 * A null limit counts as clear. The limit is not clear only when at least one broken rule
	 * exists and its rule messages are not empty, so broken rules without messages still count as
	 * clear.
	 */
	public static boolean isLimitClear(DayLimit limit) {
		if (limit == null) {
			return true;
		}
		String[] rulesBroken = limit.getRulesBroken();
		return !(rulesBroken != null && rulesBroken.length > 0 && !limit.getRuleMessages().isEmpty());
	}

	/**
	 * With null args no arguments are set, and readBillingProfileId then returns -1.
	 */
	public static PayMethodFragment newInstance(Bundle args) {
		PayMethodFragment payMethodFragment = new PayMethodFragment();
		if (args != null) {
			payMethodFragment.setArguments(args);
		}
		return payMethodFragment;
	}

	@Override
	protected int getScreenId() {
		// The same id is used as the saveBundle key and as KEY_FROM_FRAGMENT when the amount is
		// edited.
		return 1000006;
	}

	/**
	 * Stores the current payment selection in the transaction; no start arguments are returned.
	 */
	@Override
	protected Bundle createStartArguments() {
		TransactionStorage storage = getFlowCallback().getTransactionStorage();
		// model2 is null before onViewCreated, and the storage is then left unchanged.
		if (model2 != null) {
			storage.setBillingProfileId(model2.getSelectedProfileId(false));
			storage.setBillingProfile(model2.getSelectedProfile());
			HomePage homePage = storage.getHomePage();
			if (homePage != null) homePage.setTransaction(model2.getCurrentTransaction());
		}
		return null;
	}

	/**
	 * Registered as a local receiver for the five result actions handled in actionReceiver; paired
	 * with the unregister in onPause.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_DAY_LIMIT");
		filter.addAction("ACTION_PAYMENT_INFO_REQUEST_GET");
		filter.addAction("ACTION_PAYMENT_INFO_REQUEST_CREATE");
		filter.addAction("ACTION_PAYMENT_INFO_REQUEST_DELETE");
		filter.addAction("ACTION_COLLECTION_FEES_REQUEST");
		BroadcastUtil.registerLocalReceiver(actionReceiver, filter);
	}

	private void ensureModel() {
		if (model2 == null) {
			model2 = new PaymentMethodModel(getFlowCallback());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout's root view must be a PayMethodLayout or this cast fails.
		layout = (PayMethodLayout) inflater.inflate(R.layout.fragment_financial_pay_method,
												container, false);
		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The model is created before the error handler, which needs it. restoreState runs last,
		// after the layout is registered as a model listener.
		ensureModel();
		requestListener = new FieldErrorHandler(getActivity(), model2, getFlowCallback());
		layout.setModel(model2);
		layout.setViewListener(viewListener);
		layout.setReceivingMethodViewListener(receivingMethodListener);
		model2.addListener(layout);
		restoreState(savedInstanceState);
	}

	/**
	 * Passes the chosen card or account type to the layout's fee display.
	 */
	public void showFieldValue(String value) {
		layout.applyFees(value);
	}

	public void selectTab(int which) {
		model2.setOptionIndex(which);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Syncs the draft once the activity exists, since the request needs it as context.
		syncTransactionDraft();
	}

	/**
	 * Handed to the layout and called from onActivityResult for the CVV retry.
	 */
	private PageController viewListener = new PageController() {

		@Override
		public Fragment createFragment() {
			return self;
		}

		@Override
		public AppCompatActivity getActionMode() {
			return (AppCompatActivity) getActivity();
		}

		@Override
		public void onResultSelected(int value) {
			model2.setSelectedIndexForPayMethod(value, true);
		}

		// Type 10000013 adds a card and 10000014 adds a bank, each with an empty field config. Any
		// other type opens the screen without a config. The result returns under request code 552.
		@Override
		public void onItemSelected(int type) {
			Intent x = SendMoneyActivityResult.createIntent(getActivity(), type, getFlowCallback().getTransactionStorage());
			switch (type) {
				case 10000013:
					Analytics.getInstance().logEventByResources(
							R.string.ganalytics_payment,
							R.string.ganalytics_add_card_tap,
							R.string.ganalytics_category_transactional,
							R.string.ganalytics_action_tap);
					x.putParcelableArrayListExtra("CONFIG_LIST", model2.buildCardFields());
					break;
				case 10000014:
					Analytics.getInstance().logEventByResources(
							R.string.ganalytics_payment,
							R.string.ganalytics_add_bank_tap,
							R.string.ganalytics_category_transactional,
							R.string.ganalytics_action_tap);
					x.putParcelableArrayListExtra("CONFIG_LIST", model2.buildBankFields());
					break;
				default:
					break;
			}
			startActivityForResult(x, 552);
		}

		// Runs as the runnable after a successful fee response and is skipped when checkNetwork
		// fails.
		private void reloadFees() {
			if (checkNetwork()) {
				refreshFees(getFlowCallback(), getActivity());
			}
		}

		// Continue action. It needs a network connection and a selected item in the current tab. A
		// card without a CVV opens the CVV dialog with code 32, whose result stores the CVV and
		// calls this method again. An expired card stops here.
		@Override
		public void onRefresh() {
			clearPayMethodView();
			if (!AppState.isNetworkConnected()) {
				UiHelper.showNoInternetDialog(getActivity());
				return;
			}
			final int pay_method = model2.getPayMethod();
			final int i = model2.getSelectedIndexFor(pay_method);
			if (i == -1) {
				int res = pay_method == R.id.pay_method_card ? R.string.please_select_a_card : R.string.please_select_a_bank;
				FinancialBaseFragment.showErrorMessage(getActivity(), getString(res), -1);
				return;
			}
			// Extra card data check to get the CVV before creating the other payment fee request
			if (pay_method == R.id.pay_method_card) {
				Card data = model2.getSelectedCard();
				if (AppUtils.isBlank(data.getCvv())) {
					Analytics.getInstance().logEventByResources(
							R.string.ganalytics_payment,
							R.string.ganalytics_cvv_popup,
							R.string.ganalytics_category_transactional,
							R.string.ganalytics_action_tap);
					CvvDialog.Builder builder = new CvvDialog.Builder();
					builder.setCardBrand(data.getBrand());
					builder.setRequestCode(32);
					builder.setCancelable(true);
					builder.setDismissOnTouchOutside(true);
					builder.show(self);
					return;
				}
				// Check if the card is expired
				if (!data.validateExpiryDate()) {
					return;
				}
			}

			// rebuild true lets requestFees choose code 2026 when the stored profile type still
			// matches; reloadFees runs after the model update.
			final Runnable r = () -> reloadFees();
			final long id = model2.getSelectedProfileId(false);
			receivingMethodListener.onRequestFees(id, createFeeBundle(false, model2.getPayMethod(), false), true, r);
		}

		// The value received is stored as deleteId and later sent by deleteCard. Confirming the
		// dialog returns code 17. The type word stays empty when the tab is neither bank nor card.
		@Override
		public void setTimeoutMillis(long timeOut) {
			deleteId = timeOut;
			String msg = "";
			Resources res = getResources();
			switch (model2.getPayMethod()) {
				case R.id.pay_method_bank:
					msg += res.getString(R.string.bank);
					break;
				case R.id.pay_method_card:
					msg += res.getString(R.string.card);
					break;
			}
			// share with cards and bank accounts
			msg = res.getString(R.string.please_confirm_you_want_to_delete_this, msg);
			final String message = msg;
			String title = res.getString(R.string.warning);
			BaseActivity.showTitledDialogForFragment(PayMethodFragment.this.self, title, message, R.string.delete, R.string.cancel, 17);
		}

		@Override
		public void onFieldsLoaded(ArrayList<DynamicField> fields) {
			clearPayMethodView();
			// A true result from validateFields stops here with no request.
			if (model2.validateFields(fields)) {
				return;
			}
			if (model2.getPayMethod() == R.id.pay_method_card) {
				Card card = Card.createFromDfList(fields, -1);
				// isCardValid returns -1 for a valid card, otherwise an index to mark invalid.
				// Index -12 also marks field -13, and the first invalid index is stored for the
				// view.
				int index = card.isCardValid();
				if (index != -1) {
					DebugLog.log("PayMethodFragment onContinueClicked card not valid");
					if (index == -12) {
						PaymentMethodModel.applyFieldMode(fields, -13, FloatLabelTextView.MODE.INVALID);
					}
					int validIn = PaymentMethodModel.applyFieldMode(fields, index, FloatLabelTextView.MODE.INVALID);
					model2.setFirstInvalidIndex(validIn);
					return;
				}
			}
			// Fees are requested first, and the new profile is saved only once the fee response
			// has updated the model.
			final Runnable r = () -> saveFields(fields);
			final long id = model2.getSelectedProfileId(false);
			receivingMethodListener.onRequestFees(id, createFeeBundle(false, model2.getPayMethod(), false), true, r);
		}

		// The request type depends on the current tab. A tab that is neither card nor bank sends
		// nothing, though the buttons were already switched.
		private void saveFields(ArrayList<DynamicField> fields) {
			if (!FinancialBaseFragment.checkConnectivity(getActivity())) {
				return;
			}
			getFlowCallback().setButtonsEnabled(true);
			switch (model2.getPayMethod()) {
				// Save the user's new credit card data
				case R.id.pay_method_card:
					saveCard(getActivity(), fields, requestListener);
					break;
				// Save the user's new bank account data
				case R.id.pay_method_bank:
					saveBankAccount(getActivity(), fields, requestListener);
					break;
			}
		}
	};

	@Override
	public void onActivityResult(int req, int res, Intent data) {
		super.onActivityResult(req, res, data);
		// Only RESULT_OK results are handled; cancelled results change nothing.
		if (res != Activity.RESULT_OK) {
			return;
		}
		switch (req) {
			case 10:
				requireActivity().finish();
				break;
			case 551: {
				if (data == null) {
					return;
				}
				// When the edited home page differs from the model's, the fee reservation is
				// cleared and the fee map is taken from COLLECTION_DATA. The returned storage
				// always replaces the flow's storage.
				TransactionStorage storage = data.getParcelableExtra("PARAM_TRANSACTION_STORAGE");
				HomePage page = storage.getHomePage();
				if (!page.equals(model2.getHomePage())) { // We need to refresh the sending fee
					storage.setFeeReservation2(null);
					model2.setHomePage(false, page, false);
					@SuppressWarnings("unchecked")
					HashMap<String, ArrayList<PojoNameValue>> map = (HashMap<String, ArrayList<PojoNameValue>>) data.getSerializableExtra("COLLECTION_DATA");
					model2.setFeeMap(map, false);
				}
				getFlowCallback().setTransactionStorage(storage);
			}
			break;
			case 552: {
				if (data == null) {
					return;
				}
				// A returned Card or Bank is saved into its tab. A result id above -1 means it was
				// stored, and its type then drives the fee display.
				if (data.hasExtra("CREATE_OBJECT")) {
					model2.setChanged(true);
					Parcelable bp = data.getParcelableExtra("CREATE_OBJECT");
					if (bp instanceof Card) {
						BillingProfile profile = (Card) bp;
						long res_id = model2.saveProfile(R.id.pay_method_card, profile);
						if (res_id > -1) {
							showFieldValue(profile.getCardType());
						}
					} else if (bp instanceof Bank) {
						BillingProfile profile = (Bank) bp;
						long res_id = model2.saveProfile(R.id.pay_method_bank, profile);
						if (res_id > -1) {
							showFieldValue(profile.getAccountType());
						}
					}
				}
			}
			break;
			// The CVV from the dialog is stored on the selected card and the continue action is
			// retried.
			case 32: {
				Bundle args = null;
				if (data != null) {
					args = data.getBundleExtra("KEY_BUNDLE_RESULT");
				}
				if (args == null) {
					return;
				}
				String cvv = args.getString("KEY_CVV");
				model2.getSelectedCard().setCvv(cvv);
				viewListener.onRefresh();
			}
			break;
			case 17:
				deleteCard(deleteId);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle args) {
		super.onSaveInstanceState(args);
		// Each key here is read back by restoreState; the two must stay in step.
		if (model2 != null) {
			args.putSerializable("KEY_COLLECTION_DATA", model2.getFeeMap());
			args.putParcelableArrayList("KEY_BANKS_LIST", model2.getBanks());
			args.putParcelableArrayList("KEY_CARDS_LIST", model2.getCards());
			args.putParcelableArrayList("KEY_CARDS_DF", model2.getCardFields());
			args.putParcelableArrayList("KEY_BANKS_DF", model2.getBankFields());
			args.putParcelable("KEY_TRANSACTION_CARD", model2.getTransactionFor(R.id.pay_method_card));
			args.putParcelable("KEY_TRANSACTION_BANK", model2.getTransactionFor(R.id.pay_method_bank));
			args.putInt("KEY_SELECTED_CARD", model2.getSelectedIndexFor(R.id.pay_method_card));
			args.putInt("KEY_SELECTED_BANK", model2.getSelectedIndexFor(R.id.pay_method_bank));
			args.putInt("KEY_SELECTED_TAB", model2.getPayMethod());
			args.putString("KEY_OLD_SELECTION_CARD", model2.getSavedFeeType(R.id.pay_method_card));
			args.putString("KEY_OLD_SELECTION_BANK", model2.getSavedFeeType(R.id.pay_method_bank));
			args.putLong("KEY_DELETE_ID", deleteId);
		}
	}

	/**
	 * Null on first creation. Missing int keys read as 0. Lists are restored with profile id -1 so
	 * nothing is pre-selected from arguments, and the saved selections are applied afterwards. The
	 * model ends locked.
	 */
	private void restoreState(Bundle args) {
		if (args == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		HashMap<String, ArrayList<PojoNameValue>> data = (HashMap<String, ArrayList<PojoNameValue>>) args.getSerializable("KEY_COLLECTION_DATA");
		ArrayList<Bank> list_bank = args.getParcelableArrayList("KEY_BANKS_LIST");
		ArrayList<Card> list_card = args.getParcelableArrayList("KEY_CARDS_LIST");
		ArrayList<DynamicField> list_card_df = args.getParcelableArrayList("KEY_CARDS_DF");
		ArrayList<DynamicField> list_bank_df = args.getParcelableArrayList("KEY_BANKS_DF");
		TransactionWithLimits transaction_card = args.getParcelable("KEY_TRANSACTION_CARD");
		TransactionWithLimits transaction_bank = args.getParcelable("KEY_TRANSACTION_BANK");
		int selected_card = args.getInt("KEY_SELECTED_CARD");
		int selected_bank = args.getInt("KEY_SELECTED_BANK");
		int selected_tab = args.getInt("KEY_SELECTED_TAB");
		String old_card_selection = args.getString("KEY_OLD_SELECTION_CARD");
		String old_bank_selection = args.getString("KEY_OLD_SELECTION_BANK");
		deleteId = args.getLong("KEY_DELETE_ID");
		model2.setFeeMap(data);
		model2.setBanks(-1, list_bank);
		model2.setCards(-1, list_card);
		model2.setCardFields(list_card_df);
		model2.setBankFields(list_bank_df);
		model2.setTransaction2(false, transaction_card, R.id.pay_method_card);
		model2.setTransaction2(false, transaction_bank, R.id.pay_method_bank);
		model2.setSelectedIndex(selected_card, R.id.pay_method_card);
		model2.setSelectedIndex(selected_bank, R.id.pay_method_bank);
		model2.setPayMethod(selected_tab);
		model2.setLocked(true);
		model2.setFeeTypeFor(old_card_selection, R.id.pay_method_card);
		model2.setFeeTypeFor(old_bank_selection, R.id.pay_method_bank);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered before the refresh so that broadcast results of that request
		// can be received.
		registerReceiver();
		onResumeRefresh();
	}

	private void onResumeRefresh() {
		// On the first resume with an unlocked model, a collection request with code 2026 is sent.
		// A locked model, as after restoreState or a payment-info result, instead re-applies its
		// own fee map with notification, and the pending flag is left set.
		if (needsFeeRefresh && !model2.isLocked()) {
			needsFeeRefresh = false;
			JSONObject j = TransferJsonBuilder.buildRequestJsonFull(getFlowCallback().getTransactionStorage(), false, 2026);
			submitCollectionRequest(getActivity(), j);
		} else if (model2.isLocked()) {
			model2.setFeeMap(model2.getFeeMap(), true);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// After this no action broadcast reaches the fragment until the next onResume.
		BroadcastUtil.unregisterLocalReceiver(actionReceiver);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_payment);
		needsFeeRefresh = true;
		// Routes list results of requestCollectionFees to handleComplianceResult.
		complianceCallback = res -> handleComplianceResult(res);
	}

	public void clearPayMethodView() {
		layout.dismissSnackbar();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the dead view from the model and cancels requests in the shared queue whose tag
		// is the activity.
		model2.removeListener(layout);
		RequestQueueProvider.getRequestQueue().cancelAll(requireActivity());
	}

	@Override
	public void onDynamicFieldResult(DynamicField field, int pos) {
		super.onDynamicFieldResult(field, pos);
		if (model2 != null && model2.getFields() != null) {
			ArrayList<DynamicField> list = model2.getFields();
			// An out-of-range position returns before the type update below.
			if (pos < 0 || pos > list.size() - 1) {
				return;
			}
			model2.replaceField(field, pos);
		}
		// For a type field, the value is used, or the selected option's value when the value is
		// blank.
		if ("cc_bank_card_type".equals(field.getName()) || "account_type".equals(field.getName())) {
			String value = field.getValue();
			if (AppUtils.isBlank(value)) {
				PojoNameValue item = field.getSelectedOption();
				if (item != null) {
					showFieldValue(item.getValue());
					return;
				}
			}
			showFieldValue(value);
			return;
		}
		DebugLog.log("onValueSelected: " + field.toString());
	}

	/**
	 * Processing of day limits with cards and bank accounts.
	 */
	private boolean handleDayLimit(DayLimit limit, FragmentActivity ctx, String country) {
		// Three outcomes. A clear limit whose status is FAILED shows a generic error with code 10
		// and returns false. A broken limit with status FAILED shows the maxed-out message and
		// returns true. Anything else continues with checkCompliance.
		if (isLimitClear(limit) && limit != null && "FAILED".equalsIgnoreCase(limit.getStatus())) {
			FinancialBaseFragment.showFragmentError(self, R.string.gen_error, ctx.getString(R.string.try_later), 10);
			return false;
		}
		if (!isLimitClear(limit) && "FAILED".equalsIgnoreCase(limit.getStatus())) {
			String limit_amount = limit.getRuleMessages().getLimitTotal();
			String limit_ruler = limit.getRuleMessages().getLimitCurrency();
			// The currency string fills two placeholders, and the remaining amount is formatted
			// with the shared number format.
			final String msg_text = getString(R.string.day_limit_maxed_out, country, limit_amount, limit_ruler,
																limit.getRuleMessages().getLimitCooldownAmount(),
																limit.getRuleMessages().getLimitCooldownUnit(),
																NumberFormatter.getInstance().getFormat().format(limit.getRuleMessages().getLimitRemain()),
																limit_ruler);
			FinancialBaseFragment.showErrorMessage(ctx, msg_text, -1);
			return true;
		}
		checkCompliance(ctx);
		return false;
	}

	/**
	 * FLOW_KEY defaults to 100. Flow 101, or a flow for which isOtherFlow is false, requests
	 * collection fees directly. Otherwise the draft is first saved as step "payment-method" and
	 * the fees are requested on acknowledgement.
	 */
	private void checkCompliance(FragmentActivity ctx) {
		if (!FinancialBaseFragment.checkConnectivity(ctx)) {
			return;
		}
		getFlowCallback().setButtonsEnabled(true);
		int flow = 100;
		if (ctx != null && ctx.getIntent() != null) {
			flow = ctx.getIntent().getIntExtra("FLOW_KEY", 100);
		}
		if (flow == 101) {
			requestCollectionFees();
		} else {
			if (isOtherFlow()) {
				JSONObject j = TransferJsonBuilder.buildRequestJsonWithMode(getFlowCallback().getTransactionStorage(), true);
				FinancialApiClient.getInstance().saveDraftStep(ctx, j, "payment-method", res -> onFeeResultAck(res), requestListener);
			} else {
				requestCollectionFees();
			}
		}
	}

	/**
	 * Returns the billing profile id of the transaction passed in the arguments, or -1 when there
	 * is none.
	 */
	private long readBillingProfileId() {
		Bundle args = getArguments();
		if (args != null && args.containsKey("KEY_TRANSACTION_WITH_LIMITS")) {
			TransactionWithLimits data = args.getParcelable("KEY_TRANSACTION_WITH_LIMITS");
			if (data != null && data.getTransfer().getBillingProfile() != null) {
				return data.getTransfer().getBillingProfile().getId();
			}
			DebugLog.log("isDraft but NULL");
		}
		return -1;
	}

	/**
	 * Implemented by receivingMethodListener; the layout calls it for refresh, amount edit and fee
	 * requests.
	 */
	public interface ReceivingMethodListener {
		/**
		 * Requests the fees for the given billing profile id. The bundle carries the FEE_UI_* options
		 * and the runnable is run once the fees are updated, unless the FEE_UI_KBA option is set.
		 */
		void onRequestFees(long cc_id, Bundle args, boolean rebuild, final Runnable r);
		void onRefresh();
		void onAmountEdit(long id, double changeIn);
	}
}
