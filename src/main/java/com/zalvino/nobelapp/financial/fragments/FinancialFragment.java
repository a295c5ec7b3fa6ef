/*
 * Hosts a two-page ViewPager (transfers and recipients) kept in step with a segmented control,
 * plus a bubble that shrinks away on tap and then opens the send-money screen. The static
 * selectedPage remembers the page across instances. Page changes and segment taps write it,
 * onDestroy resets it to 0, and onResume and restorePage read it. Static helpers build the
 * onboarding or password intent from preferences and app-wide state, and they may return null.
 */
package com.zalvino.nobelapp.financial.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.TutorialActivity;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivity;
import com.zalvino.nobelapp.adapters.FinancialPagerAdapter;
import com.zalvino.nobelapp.onboarding.activities.EnterPasswordActivity;
import com.zalvino.nobelapp.pojos.Account;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.UiHelper;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;

public class FinancialFragment extends Fragment {

    private SegmentedGroup segmentedGroup;
    private View bubbleView;
    private ViewPager viewPager;
    /**
     * Mirrors the last visibility hint; onResume shows the migration dialog only while it is true.
     */
    private boolean userVisible = false;

    /**
     * Static, so all instances share it. 0 is transfers and 1 is recipients.
     */
    private static int selectedPage;

    public static FinancialFragment newInstance() {
        return new FinancialFragment();
    }

    public static void setSelectedPage(int selectedPage) {
        FinancialFragment.selectedPage = selectedPage;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
    }

    @Override
    public void onResume() {
        super.onResume();
        showBubble();
        int selectedPage = FinancialFragment.selectedPage;
        // Example: the static value is 1 while the pager shows 0. The static is reset to 0, then
        // setCurrentItem(1) fires onPageSelected(1), which writes 1 back.
        if (selectedPage != viewPager.getCurrentItem()) {
            setSelectedPage(0);
            viewPager.setCurrentItem(selectedPage, true);
        }
        if (userVisible) {
            // Runs on every resume while visible.
            RiaMigrationDialogFragment.show(requireActivity().getSupportFragmentManager());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_financial, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bubbleView = view.findViewById(R.id.financial_bubble_textview);
        // A tap does not navigate directly; navigation happens when the shrink animation ends.
        bubbleView.setOnClickListener(view1 -> hideBubbleAnimated(view1));

        viewPager = (ViewPager) view.findViewById(R.id.financial_viewpager);
        // With only two pages, a limit of 1 keeps both pages alive.
        viewPager.setOffscreenPageLimit(1);
        FinancialPagerAdapter adapter = new FinancialPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Records the page so later resumes and restorePage return to it.
                setSelectedPage(position);
                // detach the listener so that syncing the segment does not move the pager again
                segmentedGroup.setOnCheckedChangeListener(null);
                // Positions other than 0 and 1 leave the segment selection as it is.
                switch (position) {
                    case 0:
                        segmentedGroup.check(R.id.financial_segmented_transfers);
                        break;
                    case 1:
                        segmentedGroup.check(R.id.financial_segmented_recipients);
                        break;
                }
                segmentedGroup.setOnCheckedChangeListener(checkedListener);
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The pager listener above reads segmentedGroup, which is assigned only here; it is first
        // read when a page is selected.
        segmentedGroup = (SegmentedGroup) view.findViewById(R.id.financial_segmented_group);
        segmentedGroup.setOnCheckedChangeListener(checkedListener);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The next instance starts on the transfers page.
        setSelectedPage(0);
    }

    public static Intent getProductPasswordIntent() {
        // Only client code 401 yields an intent; every other code returns null.
        switch (NobelAppApplication.getClientCode()) {
            case 401: {
                return createEnterPasswordIntent();
            }
            default: {
                return null;
            }
        }
    }

    public static Intent getOnboardingIntent(Context context) {
        PreferencesBase preferenceManager = PreferenceManager2.getInstance();
        // Returns null once onboarding is passed, so callers must handle null.
        boolean isOnboardingDone = preferenceManager.getBoolean("PREF_IS_ONBOARDING_PASSED");
        if (isOnboardingDone)
            return null;
        Intent intent;
        // For any upgrade status other than 20043, the tutorial opens with key 857 while
        // tutorial_nf_show is true (the default); otherwise send money opens. For 20043, the
        // tutorial opens with key 860 while tutorial_case_3 is true; otherwise the password intent
        // is used, which may itself be null.
        if (NobelAppApplication.getUpgradeStatus() != 20043) {
            boolean tutorial = preferenceManager.getBooleanWithDefault("tutorial_nf_show", true);
            if (tutorial) {
                intent = TutorialActivity.createIntent(context);
                intent.putExtra("tutorialkey", 857);
            } else {
                intent = SendMoneyActivity.createIntent(context);
            }
        } else {
            if(preferenceManager.getBooleanWithDefault("tutorial_case_3", true)) {
                intent = TutorialActivity.createIntent(context);
                intent.putExtra("tutorialkey", 860);
            } else {
                intent = getProductPasswordIntent();
            }
        }
        return intent;
    }

    public static Intent createEnterPasswordIntent() {
        // Builds a one-account list with company "NF". The username comes from the billing email
        // only when billing info exists, and the intent uses the application instance as its
        // context.
        ArrayList<Account> accountList = new ArrayList<>();
        Account account = new Account();
        account.setCompany("NF");
        BillingInfo info = BillingInfo.getBillingInfo();
        if (info != null)
            account.setUsername(info.getEmailAddress());
        accountList.add(account);
        return EnterPasswordActivity.createIntent(NobelAppApplication.getInstance(), accountList);
    }

    private void onSegmentChecked(RadioGroup group, int checkedId) {
        // Checked ids other than the two segments are ignored.
        switch (checkedId) {
            case R.id.financial_segmented_transfers:
                setSelectedPage(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.financial_segmented_recipients:
                setSelectedPage(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Set as a field initializer, so it exists before onViewCreated attaches it, and the page
     * listener reattaches the same instance.
     */
    final RadioGroup.OnCheckedChangeListener checkedListener = (group, checkedId) -> {
        onSegmentChecked(group, checkedId);
    };

    public void navigateToSendMoney() {
        // When offline, a dialog appears and the bubble, hidden by the animation, returns after
        // 200 ms.
        if (AppState.isNetworkConnected()) {
            Context context = requireContext();
            Intent intent = SendMoneyActivity.createIntent(context);
            startActivity(intent);
        } else {
            UiHelper.showNoInternetDialog(requireActivity());
            bubbleView.postDelayed(() -> {
                showBubble();
            }, 200);
        }
    }

    public void setBubbleVisibility(int visibility) {
        // Skips setVisibility when the state would not change.
        if (bubbleView.getVisibility() == visibility)
            return;
        bubbleView.setVisibility(visibility);
    }

    private void showBubble() {
        setBubbleVisibility(View.VISIBLE);
    }

    private void hideBubbleAnimated(final View view) {
        // Scales from full size to zero on both axes, pivoting at the centre (0.5 of its own width
        // and height).
        Animation scaleDownAnimation = new ScaleAnimation(1.0f, 0.0f, 1.0f,
                0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        final long animationDuration = 200L;
        scaleDownAnimation.setDuration(animationDuration);
        scaleDownAnimation.setInterpolator(new DecelerateInterpolator());
        scaleDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bubble is hidden first, then navigation runs; when offline,
                // navigateToSendMoney schedules showBubble 200 ms later to bring it back.
                setBubbleVisibility(View.GONE);
                navigateToSendMoney();
                bubbleView.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bubbleView.startAnimation(scaleDownAnimation);
    }

    public void restorePage() {
        // Jumps without animation, unlike the animated jump in onResume.
        viewPager.setCurrentItem(selectedPage, false);
    }
}
