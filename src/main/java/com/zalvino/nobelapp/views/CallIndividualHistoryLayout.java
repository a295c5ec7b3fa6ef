/*
 * Shows one caller's history: a header with name, number and action buttons above a sticky-header
 * list of calls. setModel builds the views and observes the CallDetailViewModel's history and
 * refresh LiveData with the listener's host activity as lifecycle owner. Each history update
 * redraws the header and then replaces the list entries. A refresh signal redraws only the header.
 * Every click is forwarded to the CallIndividualHistoryListener.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.viewmodels2.CallDetailViewModel;
import com.zalvino.nobelapp.views.adapters.CallHistoryAdapter;

import java.util.List;

public class CallIndividualHistoryLayout extends RelativeLayout implements View.OnClickListener {

    private CallHistoryAdapter adapter;
    private TextView nameText;
    private TextView phoneText;
    private TextView editButton;
    private TextView favouriteText;
    private ImageView favIcon;
    private View inviteLayout;
    private CallDetailViewModel model;
    private CallIndividualHistoryListener viewListener;

    public CallIndividualHistoryLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter is passed to StickyLayoutManager as well as to the list, so both see the same
     * entries when sticky headers are drawn.
     */
    private void initViews() {
        EmptyRecyclerView recyclerView = findViewById(R.id.activity_call_individual_history_listview);
        adapter = new CallHistoryAdapter(getContext());
        StickyLayoutManager layoutManager = new StickyLayoutManager(getContext(), adapter);
        // Lifts the pinned header above the rows beneath it while scrolling.
        layoutManager.elevateHeaders(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        RelativeLayout phoneContainer = findViewById(R.id.activity_call_individual_history_phone_container);
        inviteLayout = findViewById(R.id.activity_call_individual_history_invite_layout);
        nameText = findViewById(R.id.activity_call_individual_history_name);
        phoneText = findViewById(R.id.activity_call_individual_history_phone);
        TextView textMsg = findViewById(R.id.activity_call_individual_history_msg);
        TextView textTopUp = findViewById(R.id.activity_call_individual_history_topup);
        TextView textInvite = findViewById(R.id.activity_call_individual_history_invite);
        favouriteText = findViewById(R.id.activity_call_individual_history_favourite);
        TextView textDelete = findViewById(R.id.activity_call_individual_history_delete);
        favIcon = findViewById(R.id.activity_call_individual_history_fav_icon);

        phoneContainer.setOnClickListener(this);
        textMsg.setOnClickListener(this);
        textTopUp.setOnClickListener(this);
        textInvite.setOnClickListener(this);
        favouriteText.setOnClickListener(this);
        textDelete.setOnClickListener(this);
    }

    /**
     * The back and edit buttons are looked up inside the top-bar group, not across the whole
     * layout.
     */
    private void initTopBar() {
        ViewGroup topbar = findViewById(R.id.activity_call_individual_history_topbar_layout);
        View backButton = topbar.findViewById(R.id.back_icon);
        backButton.setOnClickListener(this);
        editButton = topbar.findViewById(R.id.topbar_call_individual_history_edit);
        editButton.setOnClickListener(this);
    }

    /**
     * The header is refreshed on every history update, so changes to the contact show even without
     * a refresh signal.
     */
    private void updateList(List callHistoryList) {
        updateHeader();
        adapter.setEntries(callHistoryList);
    }

    /**
     * The Boolean is not used; the header reads the current state from the model again.
     */
    private void onFavouriteChanged(Boolean isNowFavourite) {
        updateHeader();
    }

    /**
     * Reads everything from the model, so it must not run before setModel.
     */
    private void updateHeader() {

        nameText.setText(model.getDisplayName());
        phoneText.setText(model.getPhoneNumber());

        // With a saved contact the invite row shows and the button reads edit; without one it is
        // hidden and reads add.
        if (model.getContact() != null) {
            inviteLayout.setVisibility(View.VISIBLE);
            editButton.setText(getResources().getText(R.string.gen_edit));
        } else {
            inviteLayout.setVisibility(View.GONE);
            editButton.setText(getResources().getText(R.string.gen_add));
        }

        // The favourite icon and its remove or add text follow model.isBlocked().
        if (model.isBlocked()) {
            favIcon.setVisibility(View.VISIBLE);
            favouriteText.setText(getResources().getText(R.string.remove_from_fav));
        } else {
            favIcon.setVisibility(View.GONE);
            favouriteText.setText(getResources().getText(R.string.add_to_fav));
        }
    }

    /**
     * Every registered id forwards to the listener, so a listener must be set before the first
     * click.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_call_individual_history_delete:
                viewListener.onDelete();
                break;
            case R.id.activity_call_individual_history_favourite:
                viewListener.onFavouriteClick();
                break;
            case R.id.activity_call_individual_history_invite:
                viewListener.onInvite();
                break;
            case R.id.activity_call_individual_history_msg:
                viewListener.onMessage();
                break;
            case R.id.activity_call_individual_history_phone_container:
                viewListener.onPhoneContainerClick();
                break;
            case R.id.activity_call_individual_history_topup:
                viewListener.onTopUp();
                break;
            case R.id.back_icon:
                viewListener.onBack();
                break;
            case R.id.topbar_call_individual_history_edit:
                viewListener.onEdit();
                break;
        }
    }

    /**
     * Must be called after setViewListener, because the observers below take their lifecycle owner
     * from the listener.
     */
    public void setModel(CallDetailViewModel model) {
        this.model = model;
        initViews();
        initTopBar();
        // Observing with the host activity means updates stop once that activity is destroyed.
        this.model.getHistoryLiveData().observe(viewListener.getHostFragment(), this::updateList);
        this.model.getRefreshSignal().observe(viewListener.getHostFragment(), this::onFavouriteChanged);
    }

    public void setViewListener(CallIndividualHistoryListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * Besides the click callbacks, the host supplies the activity used as the lifecycle owner for
     * the LiveData observers.
     */
    public interface CallIndividualHistoryListener {

        void onBack();

        void onTopUp();

        void onEdit();

        void onInvite();

        void onDelete();

        void onPhoneContainerClick();

        void onFavouriteClick();

        void onMessage();

        FragmentActivity getHostFragment();
    }

}
