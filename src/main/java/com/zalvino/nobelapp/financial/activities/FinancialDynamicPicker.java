/*
 * Shows a searchable list of name/value options for one dynamic form field and returns the chosen
 * option to the caller. createIntent packs the options, the field and its position. onCreate reads
 * them back from the saved state, or from the intent extras on first launch, since both use the
 * same keys. Typed search text goes to the filter model. Tapping an option writes it into the
 * field and finishes with RESULT_OK and a bundle under KEY_BUNDLE_RESULT holding the position and
 * the updated field.
 */
package com.zalvino.nobelapp.financial.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.pojos.PojoNameValue;
import com.zalvino.nobelapp.financial.views.BottomSelector.OnItemSelectedListener;
import com.zalvino.nobelapp.listeners.SearchTextListener;
import com.zalvino.nobelapp.financial.fragments.DynamicFieldBaseFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.callbacks.FilterablePickerModel;
import com.zalvino.nobelapp.views.PickerActivityLayout;

import java.util.ArrayList;

public class FinancialDynamicPicker extends AppCompatActivity {

	private PickerActivityLayout pickerLayout;
	private FilterablePickerModel optionsAdapter;
	/**
	 * Index of the field in the caller's form, passed back unchanged so the caller knows which
	 * field to update; stays -1 if neither bundle carries it.
	 */
	private int position = -1;
	private DynamicField field;
	private ArrayList<PojoNameValue> options;

	//View Listener, used for picker search
	private SearchTextListener viewListener = new SearchTextListener() {
		@Override
		public void onTextChanged(String filterString) {
			optionsAdapter.setSearchCriteria(filterString);
		}
	};
	//Item Selected Listener
	private OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {
		@Override
		public void onItemSelected(Object selectedItem) {
			onOptionSelected(selectedItem);
		}
	};

	/**
	 * Returns true for any non-null bundle, even one missing some keys, so the intent extras are
	 * read only when there is no saved state.
	 */
	private boolean restoreState(Bundle savedInstanceState){
		if(savedInstanceState == null){
			return false;
		}
		if(savedInstanceState.containsKey(DynamicFieldBaseFragment.positionKey)){
			position = savedInstanceState.getInt(DynamicFieldBaseFragment.positionKey);
		}
		if(savedInstanceState.containsKey(DynamicFieldBaseFragment.dynamicFieldKey)){
			field = savedInstanceState.getParcelable(DynamicFieldBaseFragment.dynamicFieldKey);
		}
		if(savedInstanceState.containsKey("OPTIONS_LIST_KEY")){
			options = savedInstanceState.getParcelableArrayList("OPTIONS_LIST_KEY");
		}
		return true;
	}
	public static Intent createIntent(ArrayList<PojoNameValue> options, DynamicField field, int position) {
		// Built from the application context, so callers need not pass one.
		Intent intent = new Intent(NobelAppApplication.getInstance(), FinancialDynamicPicker.class);
		intent.putParcelableArrayListExtra("OPTIONS_LIST_KEY", options);
		intent.putExtra(DynamicFieldBaseFragment.dynamicFieldKey, field);
		intent.putExtra(DynamicFieldBaseFragment.positionKey, position);
		return intent;
	}
	private void initPickerLayout(){
		pickerLayout = (PickerActivityLayout)LayoutInflater.from(this).inflate(R.layout.activity_picker, null);
	}
	private void initAdapter(){
		//Prepare the adapter
		optionsAdapter = new FilterablePickerModel();
		pickerLayout.setModel(optionsAdapter);
		if(options != null){
			optionsAdapter.setOptions(options, true);
		}
	}
	/**
	 * Does nothing while offline or for a null option, which leaves the picker open.
	 */
	private void onOptionSelected(Object object){
		PojoNameValue option = (PojoNameValue) object;
		if(!FinancialBaseFragment.checkConnectivity(this) || option == null){
			return;
		}
		// The field is updated in place and marked valid before it is sent back.
		field.setSelectedOption(option);
		field.setValue(option.getValue());
		field.setMode(FloatLabelTextView.MODE.VALID);
		Bundle returnBundle = new Bundle();
		returnBundle.putInt(DynamicFieldBaseFragment.positionKey, position);
		returnBundle.putParcelable(DynamicFieldBaseFragment.dynamicFieldKey, field);

		Intent result = new Intent();
		result.putExtra("KEY_BUNDLE_RESULT", returnBundle);
		setResult(RESULT_OK, result);
		finish();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initPickerLayout();
		setContentView(pickerLayout);
		//Restore save instance.
		if(!restoreState(savedInstanceState)){
			// First launch: the same keys are read from the intent extras.
			restoreState(getIntent().getExtras());
		}

		//Set up the view.
		pickerLayout.setViewListener(viewListener);
		pickerLayout.setItemSelectedListener(itemSelectedListener);
		// The field must be present by now, from saved state or from the intent, because it
		// supplies the list type and the title.
		pickerLayout.setWhich(field.getAppType());
		pickerLayout.setTitle(field.getPlaceholder());

		// Options may be null, in which case the model starts without any.
		initAdapter();
	}
	/**
	 * Removes the layout as a listener of the model created in initAdapter.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//Remove view from adapter.
		optionsAdapter.removeListener(pickerLayout);
	}
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState){
		super.onSaveInstanceState(savedInstanceState);
		// All three values are saved, so a recreated picker does not fall back to the intent.
		savedInstanceState.putInt(DynamicFieldBaseFragment.positionKey, position);
		savedInstanceState.putParcelable(DynamicFieldBaseFragment.dynamicFieldKey, field);
		savedInstanceState.putParcelableArrayList("OPTIONS_LIST_KEY", options);
	}
}
