/*
 * Searches one bank's branches within one state and returns the branch the user picks. Tapping
 * continue checks the typed text against MIN_CHAR_SIZE. It then reads the bank id, state, field
 * and position from the intent extras and asks FinancialApiClient for matching branches. A
 * non-empty result opens FinancialDynamicPicker with the branches as name/value options. When the
 * picker returns, the matching BankBranch is added to its result bundle and the whole result goes
 * back to the caller. The last loaded branch list is kept in saved state so it can still be
 * matched after recreation.
 */
package com.zalvino.nobelapp.financial.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.financial.pojos.BankBranch;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldBaseFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.formatting.DynamicFieldUtils;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.DebugLog;
import com.zalvino.nobelapp.views.TitleView;
import com.zalvino.nobelapp.views.dialogs.LoadingDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.request.ApiResponse;

import java.util.ArrayList;

/**
 * Lets the user search for bank branches within a state.
 */
public class ReceivingMethodBranchSearchActivity extends AppCompatActivity implements View.OnClickListener {

	//Variables
	private AppCompatActivity activityContext = this;
	private FloatLabelTextView searchInput;
	/**
	 * Full branch objects from the last search, kept so the value chosen in the picker can be
	 * mapped back to a branch.
	 */
	private ArrayList<BankBranch> branches;
	private LoadingDialog loadingDialog;

	//Constants
	//Parameter Keys.
	private static final String KEY_BANK_ID = "KEY_BANK_ID";
	private static final String KEY_STATE_NAME = "KEY_STATE_NAME";
	private static final String KEY_SCREEN_TITLE = "KEY_SCREEN_TITLE";
	private static final String KEY_POSITION = "KEY_POSITION";
	private static final String KEY_DYNAMIC_FIELD = "KEY_DYNAMIC_FIELD";
	private static final String KEY_BRANCH_COUNT = "KEY_BRANCH_COUNT";
	/**
	 * Serves both as the saved-state key for the branch list and as the key for the one-item
	 * result list sent back to the caller.
	 */
	private static final String KEY_BANK_LIST = "KEY_BANK_LIST";
	//Values.
	public static final int BRANCH_PICKER_REQUEST_CODE = 200;
	/**
	 * Minimum trimmed length: "a " trims to one character and is rejected, while "ab" is accepted.
	 */
	private static final int MIN_CHAR_SIZE = 2;

	/* Requests the branches of a bank in a state that match the search text.
	 * On success the matching branches are offered in a picker.
	 */
	private void fetchBranches(long bankId, String stateName, String branchToBeSearched, final DynamicField dynamicField, final int fieldPosition){
		//Launch dialog
		if(FinancialBaseFragment.checkConnectivity(activityContext)){
			// When the connectivity check fails, no request is made and no dialog appears; the
			// dialog is kept in a field so both the success and the error paths can dismiss it.
			loadingDialog = LoadingDialog.showIfActive(activityContext);
			FinancialApiClient requests = FinancialApiClient.getInstance();
			requests.fetchBranches(activityContext, bankId, stateName, branchToBeSearched, response -> onBranchesLoaded(dynamicField, fieldPosition, response), new ApiErrorHandler(activityContext) {
				@Override
				public void onErrorHandled(ApiErrorHandler.ApiError error, boolean showToUser) {
					// On error this screen only dismisses the dialog and logs, and stays open for
					// another try.
					LoadingDialog.dismissQuietly(loadingDialog);
					DebugLog.log("ReceivingMethodBranchSearchActivity getBankBranches ERRROR");
				}
			});
		}
	}

	/* Builds the intent for this activity.
	 * The state name is used both as screen title and as search state;
	 * branchCount is shown in the subtitle.
	 */
	public static Intent createIntent(Context ctx, long bankId, String stateName, int branchCount, DynamicField dynamicField, int fieldPosition) {
		// The state name is stored under both keys, so without createIntentWithTitle the title
		// equals the state.
		Intent parentOutputIntent = new Intent(ctx, ReceivingMethodBranchSearchActivity.class);
		parentOutputIntent.putExtra(KEY_BANK_ID , bankId);
		parentOutputIntent.putExtra(KEY_SCREEN_TITLE , stateName);
		parentOutputIntent.putExtra(KEY_STATE_NAME, stateName);
		parentOutputIntent.putExtra(KEY_DYNAMIC_FIELD, dynamicField);
		parentOutputIntent.putExtra(KEY_POSITION, fieldPosition);
		parentOutputIntent.putExtra(KEY_BRANCH_COUNT, branchCount);
		return parentOutputIntent;
	}
	public static Intent createIntentWithTitle(Context context, String screenTitle, long bankId, String stateName, int branchCount, DynamicField field, int fieldPosition){
		Intent intent = createIntent(context, bankId, stateName, branchCount, field, fieldPosition);
		// Replaces the title written by createIntent, while the searched state stays stateName.
		intent.putExtra(KEY_SCREEN_TITLE, screenTitle);
		return intent;
	}
	private void onBranchesLoaded(DynamicField field, int position, ApiResponse response) {
		LoadingDialog.dismissQuietly(loadingDialog);
		// Data is read as a Pair whose first item is the BankBranch list and whose second is the
		// same branches as name/value options; null data leaves the screen as it was, with the
		// dialog closed.
		Object data = response.getData();
		if(data != null) {
			androidx.core.util.Pair result = (androidx.core.util.Pair) data;
			branches = (ArrayList<BankBranch>) result.first;
			ArrayList<PojoNameValue> branchesPojo = (ArrayList<PojoNameValue>) result.second;
			if (branchesPojo == null || branchesPojo.isEmpty()) {
				// An empty option list shows a no-results error instead of opening the picker.
				FinancialBaseFragment.showActivityError(activityContext, R.string.no_results_title, getString(R.string.no_results_body), -1);
			} else {
				DebugLog.log("branchPojoList size: " + branchesPojo.size());
				field.setPlaceholder(getString(R.string.select_branch));
				// onActivityResult checks for 460, which differs from BRANCH_PICKER_REQUEST_CODE.
				startActivityForResult(FinancialDynamicPicker.createIntent(branchesPojo, field, position), 460); //onActivityResult of Activity

			}
		}
	}
	private void searchBranches(String fieldTextString) {
		Bundle args = getIntent().getExtras();
		// A missing bank id or position defaults to -1.
		fetchBranches(AppUtils.getLongExtra(args, KEY_BANK_ID, -1), AppUtils.getStringExtra(args, KEY_STATE_NAME), fieldTextString, (DynamicField) AppUtils.getParcelableExtra(args, KEY_DYNAMIC_FIELD), AppUtils.getIntExtra(args, KEY_POSITION, -1));
	}
	/* Finds the branch picked in the picker, adds it to the result and finishes the activity.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or any other request returns early, which leaves this screen open for
		// another search.
		if (resultCode != RESULT_OK || requestCode != 460) {
			return;
		}

		if (branches != null && !branches.isEmpty()){
			Bundle bundle = data != null?data.getBundleExtra("KEY_BUNDLE_RESULT"):null;
			if(bundle != null) {
				//Get the branch id and find the branch in the list of branches.
				DynamicField field = (DynamicField) AppUtils.getParcelableExtra(bundle, DynamicFieldBaseFragment.dynamicFieldKey);
				// The option value is the branch id, used to find the branch in the full list from
				// the last search.
				String selectedBankId = field.getSelectedOption().getValue();
				BankBranch bank = DynamicFieldUtils.findBranchById(branches, selectedBankId);
				ArrayList<BankBranch> branchResult = new ArrayList<>();
				branchResult.add(bank);
				// The found branch goes into the picker's bundle next to the position and field,
				// and the bundle is put back into the same result intent.
				bundle.putParcelableArrayList(KEY_BANK_LIST, branchResult);
				data.putExtra("KEY_BUNDLE_RESULT", bundle);
			}
		}

		// With no branches loaded or no bundle in the result, the picker's result is passed on
		// without a branch list.
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.btn_continue:
			String fieldTextString = searchInput.getText().toString();
			// Blank input or fewer than MIN_CHAR_SIZE trimmed characters marks the field invalid;
			// when the input is accepted, the untrimmed text is what gets searched.
			if(AppUtils.isBlank(fieldTextString) || fieldTextString.trim().length() < MIN_CHAR_SIZE){
				searchInput.setMode(FloatLabelTextView.MODE.INVALID);
			}else{
				searchInput.setMode(FloatLabelTextView.MODE.VALID);
				searchBranches(fieldTextString);
			}
			break;
		default:
			break;
		}
	}

	/* On create
	 *
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Prepare the view
		setContentView(R.layout.activity_financial_branch_search);
		if(savedInstanceState != null){
			// Restores the branch list so a picker result that arrives after recreation can still
			// be matched.
			branches = savedInstanceState.getParcelableArrayList(KEY_BANK_LIST);
		}
		//Get views
		TextView subtitleView = findViewById(R.id.state_selector_subtitle);
		TextView searchButton = findViewById(R.id.btn_continue);
		TitleView titleView = findViewById(R.id.state_selector_title);
		searchInput = (FloatLabelTextView) findViewById(R.id.main_edit_text);
		// The error text includes the minimum length.
		searchInput.setError(getString(R.string.state_search_too_few, MIN_CHAR_SIZE));
		searchInput.setFloatingHint(R.string.branch_name);
		searchInput.setHint(R.string.search_branch);

		//Set View Listeners
		titleView.setOnClickListener(this::finish);
		searchButton.setOnClickListener(this);
		//Set values
		searchButton.setText(R.string.search);
		//Get Data
		Bundle args = getIntent().getExtras();
		titleView.setTitle(AppUtils.getStringExtra(args, KEY_SCREEN_TITLE));
		// The subtitle shows the branch count passed in, or 0 when it is missing.
		subtitleView.setText(getString(R.string.state_search_subtitle, AppUtils.getIntExtra(args, KEY_BRANCH_COUNT, 0)));
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Nothing is saved before the first successful search.
		if(branches != null) {
			savedInstanceState.putParcelableArrayList(KEY_BANK_LIST, branches);
		}
	}
}
