/*
 * Shows the recent call history in a sticky-header list and turns taps on its rows into actions:
 * opening an entry's detail screen, starting a call, or showing an options dialog. The list is
 * filled from an activity-scoped CallHistoryViewModel. It is refilled whenever that model's change
 * signal or the settings manager's change signal fires, and onResume asks the model to refresh.
 * Calls go through CallManager, and the number is kept so the call can be retried once a needed
 * permission is granted. Results from other screens either toggle a number's favorite state or
 * reload the history.
 */
package com.zalvino.nobelapp.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.CallIndividualHistoryActivity;
import com.zalvino.nobelapp.financial.fragments.BaseCallFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.CallManager;
import com.zalvino.nobelapp.managers.ContactsRepository;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.viewmodels2.CallHistoryViewModel;
import com.zalvino.nobelapp.pojos.CallHistoryEntry;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.views.EmptyRecyclerView;
import com.zalvino.nobelapp.views.adapters.CallHistoryAdapter2;
import com.zalvino.nobelapp.views.adapters.TabPagerAdapter;
import com.zalvino.nobelapp.views.dialogs.CallHistoryOptionsDialog;

public class RecentsFragment extends BaseCallFragment implements View.OnClickListener {

    private CallHistoryViewModel viewModel;
    private CallHistoryAdapter2 adapter;
    private CallFragment.PageListener pageListener;
    /**
     * Number of the last call attempt. onPermissionGranted reuses it to retry the call after the
     * user grants a permission, so it must be set before CallManager.startCallFromFragment runs.
     */
    private String pendingPhoneNumber;

    /**
     * Flips the favorite flag for the number in the account manager's contacts repository: a
     * favorite is removed, and any other number is added. Calling it twice on the same number
     * restores the original state.
     */
    private void toggleFavorite(String phoneNumber) {
        ContactsRepository contactsRepository = NobelAppManager.getInstance().getAccountManager();
        if (contactsRepository.isFavoriteNumber(phoneNumber)) {
            contactsRepository.removeFavorite(phoneNumber);
        } else {
            contactsRepository.addFavorite(phoneNumber);
        }

        // The repository change does not reach the adapter by itself, so the whole list is told to
        // rebind and pick up the new favorite state.
        adapter.notifyDataSetChanged();
    }

    /**
     * Joins three string resources into the empty-state subtitle by filling the three %s slots of
     * the pattern in order.
     */
    private SpannableStringBuilder buildEmptySubtitle() {
        return AppUtils.buildHighlightedText(1, "%s%s%s",
                new String[] {
                        getResources().getString(R.string.go_to),
                        getResources().getString(R.string.recents_bubble_txt_2),
                        getResources().getString(R.string.recents_bubble_txt_3)
                });
    }

    private void initViewModel() {
        // Scoped to the hosting activity rather than the fragment, so this fragment shares the
        // same CallHistoryViewModel instance with other fragments of that activity, and the model
        // outlives this fragment's view.
        viewModel = ViewModelProviders.of(requireActivity()).get(CallHistoryViewModel.class);
    }

    /**
     * The changed flag is ignored; every signal replaces the adapter's entries with the model's
     * current history.
     */
    private void refreshHistory(Boolean changed) {
        adapter.setEntries(viewModel.getHistory());
    }

    /**
     * Runs on the settings change signal and, like refreshHistory, reloads the full history into
     * the adapter instead of touching favorites alone.
     */
    private void refreshFavorites(Boolean changed) {
        adapter.setEntries(viewModel.getHistory());
    }

    /**
     * Internal handler that both the adapter listener and the click handler forward to, so each
     * user action has a single implementation.
     */
    private CallHistoryListener callListener = new CallHistoryListener() {
        @Override
        public void onEntryOpened(CallHistoryEntry callHistoryEntry) {
            // The chosen entry is passed under the key extraHistoryEntry for the detail screen to
            // read.
            Intent intent = new Intent(requireContext(), CallIndividualHistoryActivity.class);
            intent.putExtra("extraHistoryEntry", callHistoryEntry);

            startActivity(intent);
        }

        @Override
        public void onEmptySubtitleTapped() {
            // The page listener is looked up once, from the CallFragment held by the view pager at
            // position 0, and then cached. If that fragment is not found, the lookup repeats on
            // the next tap.
            if (pageListener == null) {
                Fragment f = requireActivity().getSupportFragmentManager().findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.view_pager, 0L));
                if (f instanceof CallFragment)
                    pageListener = ((CallFragment)f).getPageListener();
            }

            if (pageListener != null) {
                pageListener.onPageSelected(1);
            }

            // log easter egg for screen Recents
            Analytics.getInstance().logEventByResources(
                    R.string.ganalytics_screen_recents_tab,
                    R.string.ganalytics_easteregg_1,
                    R.string.ganalytics_category_easter_egg,
                    R.string.ganalytics_action_tap);
        }

        @Override
        public void onCallRequested(CallHistoryEntry callHistoryEntry) {
            Analytics.getInstance().logEventByResources(
                    R.string.ganalytics_recents_tab,
                    R.string.ganalytics_call_from_recents,
                    R.string.ganalytics_category_attitudinal,
                    R.string.ganalytics_action_tap);
            // Stored before the call starts, so onPermissionGranted can retry with the same number
            // if the call first needs a permission.
            pendingPhoneNumber = callHistoryEntry.getPhoneNumber();
            CallManager.startCallFromFragment(RecentsFragment.this, pendingPhoneNumber);
        }
    };

    /** Handle call history interactions. */
    private CallHistoryAdapter2.CallHistoryListener historyListener = new CallHistoryAdapter2.CallHistoryListener() {
        @Override
        public void onCallEntry(CallHistoryEntry callHistoryEntry) {
            // A row tap opens the entry's detail screen.
            callListener.onEntryOpened(callHistoryEntry);
        }

        /** Opens the option dialog for user actions on the entry. */
        @Override
        public void onMessageEntry(CallHistoryEntry callHistoryEntry) {
            // Looks up a saved contact for the entry's number. The result decides both the first
            // option and the dialog title.
            Contact contact = NobelAppManager.getInstance().getAccountManager().findContactByPhone(callHistoryEntry.getPhoneNumber());

            // Five options in fixed order: edit or add contact depending on whether a contact
            // matched, send message, top up, delete, and remove from or add to favorites depending
            // on the number's current favorite state. For a number with no contact that is not a
            // favorite, the list begins with add contact and ends with add to favorites.
            int[] options = new int[] {
                    (contact != null) ? R.string.recents_option_edit_contact : R.string.recents_option_add_contact,
                    R.string.recents_option_send_message,
                    R.string.recents_option_topup,
                    R.string.recents_option_delete,
                    NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(callHistoryEntry.getPhoneNumber()) ? R.string.remove_from_fav : R.string.add_to_fav
            };
            CallHistoryOptionsDialog.CallHistoryOptionsDialogBuilder builder = new CallHistoryOptionsDialog.CallHistoryOptionsDialogBuilder();
            builder.setOptions(options);
            builder.setContact(contact);
            builder.setEntry(callHistoryEntry);

            // Falls back to the raw phone number when no contact matches.
            String nameToShow = (contact != null) ? contact.getNameToShow() : callHistoryEntry.getPhoneNumber();
            builder.setTitle(nameToShow);

            builder.setCancelable(true);
            builder.setDismissOnTouchOutside(true);
            builder.show(RecentsFragment.this);
        }

        @Override
        public void onDetailsEntry(CallHistoryEntry callHistoryEntry) {
            // This adapter callback starts a call for the entry through onCallRequested, so the
            // analytics event and the pending number are recorded as well.
            callListener.onCallRequested(callHistoryEntry);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recents, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().logViewItemByResource(R.string.ganalytics_recents_tab);
        // Reloads the history on every return to the screen. The list itself updates through the
        // change-signal observers set up in onViewCreated.
        viewModel.refresh();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Init View Model reference.
        initViewModel();

        // Retrieve references of layout elements.
        EmptyRecyclerView listView = (EmptyRecyclerView) view.findViewById(R.id.call_history_listview);
        RelativeLayout emptyStateLayout = (RelativeLayout) view.findViewById(R.id.recents_empty_container);
        TextView emptyStateSubtitle = (TextView) emptyStateLayout.findViewById(R.id.recents_empty_subtitle);

        // Init adapter and associated layout manager.
        adapter = new CallHistoryAdapter2(getContext());
        StickyLayoutManager layoutManager = new StickyLayoutManager(getContext(), adapter);
        layoutManager.elevateHeaders(true);

        // Configure list view.
        listView.setLayoutManager(layoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setSpacingDecoration(true, 1.0F, 0, R.color.grey_separator);
        listView.setEmptyView(emptyStateLayout);
        adapter.setListener(historyListener);
        listView.setAdapter(adapter);


        emptyStateSubtitle.setText(buildEmptySubtitle());
        // The fragment handles the tap itself in onClick, which forwards it to
        // onEmptySubtitleTapped.
        emptyStateSubtitle.setOnClickListener(this);

        // Refresh the list whenever the history or the settings signal a change.
        viewModel.getChangedSignal().observe(RecentsFragment.this, changed -> refreshHistory(changed));
        // Both observers are tied to the fragment's lifecycle, so they deliver changes only while
        // the fragment is at least started.
        NobelAppManager.getInstance().getSettingsManager().getChangedSignal().observe(RecentsFragment.this, hide -> refreshFavorites(hide));
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // String.valueOf turns a null permission into the text "null", which matches no case, so
        // the switch cannot throw on null.
        switch (String.valueOf(permission)) {
            // Handle permissions supported with this fragment...
            case Manifest.permission.CALL_PHONE:
            case Manifest.permission.RECORD_AUDIO:
                // Either permission retries the call with the number saved before the request; all
                // other permissions are ignored.
                CallManager.startCallFromFragment(RecentsFragment.this, pendingPhoneNumber);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request codes other than 62 and 61 are ignored.
        switch (requestCode) {
            // Toggle the favourite state of the returned entry.
            case 62: {
                // The entry comes back inside a nested bundle under KEY_BUNDLE_RESULT. A missing
                // intent, bundle or entry leaves favorites untouched.
                Bundle extras;
                if (data != null) {
                    extras = data.getBundleExtra("KEY_BUNDLE_RESULT");
                } else {
                    extras = null;
                }
                if (extras == null)
                    break;

                CallHistoryEntry entry = extras.getParcelable("KEY_ENTRY");
                if (entry != null)
                    toggleFavorite(entry.getPhoneNumber());
            }
            break;
            // Reload the history.
            case 61: {
                viewModel.refresh();
            }
            break;
        }
    }

    @Override
    public void onClick(View view) {
        // Only the empty-state subtitle is registered with this listener, so any other view id has
        // no effect.
        switch (view.getId()) {
            case R.id.recents_empty_subtitle: {
                callListener.onEmptySubtitleTapped();
                break;
            }
        }
    }

    /**
     * Internal callbacks, implemented here by the anonymous callListener; the adapter reports to
     * its own CallHistoryAdapter2.CallHistoryListener instead.
     */
    public interface CallHistoryListener {
        /** An entry in the call history has been opened, and further detail must be provided. */
        void onEntryOpened(CallHistoryEntry callHistoryEntry);

        /** Called when the empty state subtitle has been tapped. */
        void onEmptySubtitleTapped();

        /**
         * A call from an entry in the history has been requested. Please notice that this is only being called via an indirect interaction.
         *
         * @param callHistoryEntry The entry that represents the call details.
         */
        void onCallRequested(CallHistoryEntry callHistoryEntry);
    }
}
