package com.zalvino.nobelapp.fragments;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.financial.fragments.BaseCallFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.PermissionHelper;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.viewmodels2.ContactSearchViewModel;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.adapters.ContactsRecyclerAdapter;
import com.zalvino.nobelapp.views.customwidgets.Loading;

/**
 * This fragment is used to list the user's device contacts or show a message that the permission
 * hasn't been granted yet.
 *
 */
public class ContactsFragment extends BaseCallFragment {

	// this fragment, used as lifecycle owner and as host for calls and permission requests
	private BaseCallFragment m_host = this;

	// the layout part in case we don't have contacts and have no permission
	private LinearLayout m_linNoPermission;

	// the adapter of the contacts list
	private ContactsRecyclerAdapter m_adapter;

	// to catch when user wants to perform a call.
	private PhoneNumberListener m_listener = new PhoneNumberListener() {
		@Override
		public void onPhoneNumberSelected(String phoneNumber) {
			m_phoneNumber = phoneNumber;
			// The number is stored before the call starts so onPermissionGranted can restart the
			// same call once RECORD_AUDIO or CALL_PHONE is granted.
			CallManager.startCallFromFragment(m_host, phoneNumber);
		}
	};

	// used to remember what number the user wanted to call to restart the call after the permission
	// for recording or call is granted.
	private String m_phoneNumber;

	/**
	 * Used as a callback for the case when user wants to set up a call.
	 */
	public interface PhoneNumberListener {
		void onPhoneNumberSelected(String phoneNumber);
	}

	/**
	 * Called from the view. If the app permission is not granted it can be granted here with click
	 * on "SETTINGS" in the view. Then the app details are opened in the settings panel.
	 * @param view is not used.
	 */
	private void openSettings(View view) {
		PermissionHelper.openAppSettings(requireActivity());
	}

	/**
	 * Updates the empty view text if there are no contacts.
	 *
	 * @param textView   that should display the text with either "no results" or "no contacts".
	 * @param isEmpty       to check if the recyclerview is empty.
	 */
	private void updateEmptyText(TextView textView, boolean isEmpty) {
		// The text is only changed when the list is empty and the host is MainActivity; otherwise
		// the layout's own text stays.
		if (isEmpty && requireActivity() instanceof MainActivity) {
			boolean isSearch = ((MainActivity) requireActivity()).isSearchActive();
			textView.setText(
					isSearch ? R.string.contacts_frag_no_search_result_label :
							R.string.contacts_frag_no_contacts_label);
		}
	}

	/**
	 * Called from the show loading progress bar observable. Hides the progress bar and updates the
	 * contacts recyclerview.
	 *
	 * @param loadingView that should be hidden again.
	 */
	private void onLoadingFinished(Loading loadingView, Boolean ended) {
		loadingView.setVisibility(View.GONE);
		// The loading value is ignored, so every emission hides the progress view and redraws the
		// whole list.
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();

		ContactsRepository accManager =
				NobelAppManager.getInstance().getAccountManager();

		// Contacts are only loaded when permission is granted and the repository holds none, so an
		// already filled repository is not refreshed on each start.
		if (PermissionHelper.isGranted(Manifest.permission.WRITE_CONTACTS) &&
				accManager.getContactCount() <= 0) {

			NobelAppManager.getInstance().registerContactObserver();

			// update the contacts for this account.
			accManager.refreshContacts();

		} else if (permission == null) {
			// request the permission only once
			PermissionHelper.requestPermission(m_host, Manifest.permission.WRITE_CONTACTS);

			// Once set to false, the field is no longer null, so later starts of this instance
			// skip the request.
			permission = false;
		}

		// The grant state is read again because the request above does not change it
		// synchronously; the panel always reflects the current state.
		boolean contactPermission =
				PermissionHelper.isGranted(Manifest.permission.WRITE_CONTACTS);

		m_linNoPermission.setVisibility(contactPermission ? View.GONE : View.VISIBLE);

		Analytics.getInstance().logViewItemByResource(R.string.ganalytics_contacts_tab);
	}

	@Override
	protected void showPermissionRationale(String permission) {
		// String.valueOf turns a null permission into "null", so the switch matches no case
		// instead of throwing.
		switch (String.valueOf(permission)) {
			case Manifest.permission.WRITE_CONTACTS:
				m_linNoPermission.setVisibility(View.VISIBLE);
				break;
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ContactSearchViewModel csv = ViewModelProviders.of(requireActivity()).get(ContactSearchViewModel.class);

		/*----- empty data ------*/
		LinearLayout linNoContacts =
				(LinearLayout) view.findViewById(R.id.empty_view_contacts_layout);
		TextView txtNoContacts = (TextView) view.findViewById(R.id.empty_view_contacts_title);

		/*------ progress bar ---*/
		Loading loadingView = (Loading) view.findViewById(R.id.contacts_loading_view);

		/*----- no permission data ------*/
		m_linNoPermission = (LinearLayout) view.findViewById(R.id.permission_contacts_layout);
		TextView textToSettings = (TextView) view.findViewById(R.id.permission_contacts_settings);
		// click starts device settings panel
		textToSettings.setOnClickListener((v) -> openSettings(v));

		/*--------------------------*/
		EmptyRecyclerView recyclerContacts = (EmptyRecyclerView) view.findViewById(R.id.recycler_view);

		m_adapter = new ContactsRecyclerAdapter(requireActivity(), csv, m_listener);
		// The adapter is also passed to the sticky layout manager, which uses it to find the
		// header rows.
		StickyLayoutManager manager = new StickyLayoutManager(getContext(), m_adapter);
		manager.elevateHeaders(true);
		recyclerContacts.setLayoutManager(manager);
		recyclerContacts.setItemAnimator(new DefaultItemAnimator());
		recyclerContacts.addOnScrollListener(new RecyclerView.OnScrollListener() {
			// Starts at -1, so the first scroll only records the count. The keyboard is hidden
			// from the next scroll on, and only if the item count has not changed meanwhile. A
			// scroll caused by the list changing under a search does not close it.
			private int countItems = -1;

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				RecyclerView.Adapter adapter = recyclerView.getAdapter();
				// With no adapter the count stays -1.
				int itemCount = -1;

				if (adapter != null) {
					itemCount = adapter.getItemCount();
				}

				if (countItems == itemCount) {
					// the amount of items is unchanged since the last scroll, so hide the keyboard.
					UiHelper.hideKeyboardFromView(recyclerView);
				} else {
					countItems = itemCount;
				}
			}
		});
		recyclerContacts.setSpacingDecoration(true, 1.0f, 0, R.color.grey_separator);
		recyclerContacts.setEmptyView(linNoContacts);
		recyclerContacts.setEmptyViewListener((isEmpty) -> updateEmptyText(txtNoContacts, isEmpty));
		recyclerContacts.setAdapter(m_adapter);

		csv.getLoadingState().observe(m_host, (Boolean ended) -> onLoadingFinished(loadingView, ended));
		// When the repository reports contacts loaded, the view model reloads. Its loading state
		// then hides the progress view and refreshes the adapter.
		NobelAppManager.getInstance().getAccountManager().getContactsLoadedState()
				.observe(m_host, (Boolean ended) -> csv.reloadContacts());
	}

	@Override
	protected void onPermissionGranted(String permission) {
		// String.valueOf keeps a null permission from throwing in the switch.
		switch (String.valueOf(permission)) {
			case Manifest.permission.WRITE_CONTACTS:
				m_linNoPermission.setVisibility(View.GONE);

				// This mirrors onStart: register the observer first, then refresh the contacts.
				NobelAppManager.getInstance().registerContactObserver();

				// update the contacts for this account.
				NobelAppManager.getInstance().getAccountManager().refreshContacts();
				break;
			case Manifest.permission.RECORD_AUDIO:
			case Manifest.permission.CALL_PHONE:
				// restart the call
				CallManager.startCallFromFragment(m_host, m_phoneNumber);
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_contacts, container, false);
	}

}
