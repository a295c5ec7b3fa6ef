/*
 * Hosts a settings layout that lists access numbers for one country, held in a
 * CallSettingsAccNrFragModel. The caller supplies the country through setCountryObject and a
 * callback through setListener. On each resume the callback gets the country name and flag
 * resource. When the layout reports a pick, the access key is saved under "access_number_key" and
 * the callback is told. The model is created with the fragment and outlives its view: it is
 * attached to the layout in onViewCreated and the layout is removed from it in onDestroyView.
 */
package com.zalvino.nobelapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.CountryObject;
import com.zalvino.nobelapp.pojos.get_regions.AccessNumber;
import com.zalvino.nobelapp.pojos.views.CallSettingsAccNrFragModel;
import com.zalvino.nobelapp.views.CallSettingsAccNrFragLayout;

public class CallSettingsAccessNumberFragment extends Fragment
{
	private CallSettingsActivity settingsActivity;
	private CallSettingsAccNrFragLayout accessNumberLayout;
	private AccessNumberFragmentListener listener;
	private CallSettingsAccNrFragLayout.AccessNumberListener layoutListener =
			new CallSettingsAccNrFragLayout.AccessNumberListener()
			{
				@Override
				public void onAccessNumberSelected(AccessNumber accessNumber)
				{
					// save number
					PrefsUtil.putStringPref(settingsActivity, "access_number_key", accessNumber
							.getAccessKey());
					if (listener != null)
					{
						listener.onAccessNumberSelected(accessNumber);
					}
				}
			};
	private CallSettingsAccNrFragModel model = new CallSettingsAccNrFragModel();

	@Override
	public void onResume()
	{
		super.onResume();

		// Expects setCountryObject to have been called before the fragment resumes, because the
		// country's name and ISO code are read without a null check.
		if (listener != null)
		{
			listener
					.onCountrySelected(model
							                   .getCountryObject().getName(),
					                   UiHelper
							                   .getCountryFlagResId(model
									                                        .getCountryObject()
									                                        .getIsoCode()));
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		settingsActivity = (CallSettingsActivity) getActivity();

		// accessNumberLayout was inflated in onCreateView, which the lifecycle runs before this
		// method.
		accessNumberLayout.setViewListener(layoutListener);
		accessNumberLayout.setModel(model);
	}

	public void setCountryObject(CountryObject countryObject)
	{
		// Can be called before the view exists, because the model is created when the fragment is
		// constructed.
		model.setCountryObject(countryObject);
	}

	public void setListener(AccessNumberFragmentListener listener)
	{
		this.listener = listener;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		accessNumberLayout = (CallSettingsAccNrFragLayout)
				                     inflater.inflate(R.layout.fragment_call_settings_access_nr, container, false);
		return accessNumberLayout;
	}

	@Override
	public void onDestroyView()
	{
		// Unhooks the layout from the model, which outlives the view, before the view is torn
		// down.
		model.removeListener(accessNumberLayout);
		super.onDestroyView();
	}

	public interface AccessNumberFragmentListener
	{
		void onCountrySelected(String name, int flagResId);

		void onAccessNumberSelected(AccessNumber number);
	}
}
