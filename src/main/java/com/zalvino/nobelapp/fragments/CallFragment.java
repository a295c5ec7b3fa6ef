/*
 * Shows a two-page pager with recents at page 0 and contacts at page 1, kept in step with a
 * segmented control, plus a floating credit bubble that shows the balance. Tapping a segment moves
 * the pager, and swiping the pager re-checks the segment; both paths write the page into an
 * activity-scoped view model and tell MainActivity whether contacts are selected. A balance
 * refresh runs a BalanceLoadTask whose listener stores the formatted credit in the view model and
 * restyles the bubble text. A refresh starts from a local "ACTION_REFRESH_CREDIT" broadcast, or on
 * resume when the "pref_update_ballance" flag is set.
 */
package com.zalvino.nobelapp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.background.BalanceLoadTask;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.util.BroadcastUtil;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.util.ThreadUtil;
import com.zalvino.nobelapp.viewmodels2.BuzzerViewModel;
import com.zalvino.nobelapp.views.customwidgets.Buzzer;
import com.zalvino.nobelapp.views.adapters.CallPagerAdapter;

import info.hoang8f.android.segmented.SegmentedGroup;

public class CallFragment extends Fragment
{
	/**
	 * Obtained from requireActivity(), so it is shared with other fragments of the same activity;
	 * it holds the selected page, the credit text and value, and the buzzer color.
	 */
	private BuzzerViewModel callViewModel;
	private SegmentedGroup segmentedGroup;
	private MainActivity mainActivity;
	private RelativeLayout bubbleLayout;
	private Buzzer loadingBuzzer;
	private TextView addCreditText;
	/**
	 * The most recent balance load; each refresh and onDestroy pass it to
	 * ThreadUtil.interruptThread before it is replaced or abandoned.
	 */
	private BalanceLoadTask balanceTask;
	private ViewPager viewPager;
	/**
	 * Returned by getPageListener so code outside the fragment can switch pages. Only pages 0 and
	 * 1 are acted on, and the null check covers calls made before onViewCreated has bound the
	 * pager.
	 */
	private PageListener pageListener = new PageListener()
	{
		@Override
		public void onPageSelected(int page)
		{
			switch (page)
			{
				case 0:
				case 1:
					if (viewPager != null)
						viewPager.setCurrentItem(page, true);
					break;
			}
		}
	};
	/**
	 * Kept as a single instance so the pager's page handler can detach and reattach this exact
	 * listener around its own check() call.
	 */
	private final
	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			onSegmentChecked(group, checkedId);
		}
	};
	private BroadcastReceiver creditRefreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (intent != null)
			{
				String action = intent.getAction();
				// The same action string is used for the IntentFilter registered in onViewCreated;
				// the match ignores case.
				if ("ACTION_REFRESH_CREDIT".equalsIgnoreCase(action))
				{
					refreshBalance();
				}
			}
		}
	};

	/**
	 * Puts the label on the first line and the credit on the second, then colors and bolds only
	 * the credit line. For example, addCredit "Add" and credit "5.00" give the text "Add\n5.00",
	 * with labelStart = 3+1 = 4 and end = 3+4+1 = 8, so both spans cover exactly "5.00".
	 */
	private SpannableStringBuilder buildCreditText(String addCredit, String credit, double value)
	{
		// Build spannable for credit text
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
				String.format("%s\n%s",
				              addCredit,
				              credit));
		ForegroundColorSpan fgColorSpanCredit;
		// A value below 1, such as 0.50, is shown in red; 1 or more uses gen_orange.
		if (value < 1)
		{
			fgColorSpanCredit = new ForegroundColorSpan(Color.RED);
		}
		else
		{
			fgColorSpanCredit = new ForegroundColorSpan(
					getResources().getColor(R.color.gen_orange));
		}
		StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
		int labelStart = addCredit.length() + 1;
		int labelSpan = addCredit.length() + credit.length() + 1;
		spannableStringBuilder.setSpan(fgColorSpanCredit,
		                               labelStart, labelSpan, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		spannableStringBuilder.setSpan(styleSpan,
		                               labelStart, labelSpan, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		return spannableStringBuilder;
	}

	private Buzzer getLoadingBuzzer()
	{
		return loadingBuzzer;
	}

	private void initViewModel()
	{
		callViewModel = ViewModelProviders
				.of(requireActivity()).get(BuzzerViewModel.class);
	}

	/**
	 * The contacts segment maps to page 1 and recents to page 0. Moving the pager here also fires
	 * its onPageSelected, which re-checks the same segment with this listener detached, so the two
	 * handlers don't call each other in a loop.
	 */
	private void onSegmentChecked(RadioGroup group, int checkedId)
	{
		switch (checkedId)
		{
			case R.id.call_segmented_contacts:
				viewPager.setCurrentItem(1);
				callViewModel.setSelectedPage(1);
				mainActivity.setContactsSelected(true);
				break;
			case R.id.call_segmented_recents:
				viewPager.setCurrentItem(0);
				callViewModel.setSelectedPage(0);
				mainActivity.setContactsSelected(false);
				break;
		}
	}

	private void onAddCreditClicked(View btn)
	{
		// While the buzzer is still animating, the balance load has not finished, so the flag asks
		// onResume to reload the balance after the user comes back.
		if (getLoadingBuzzer().isAnimating())
		{
			PrefsUtil.putBooleanPref(NobelAppApplication.getInstance(),
			                         "pref_update_ballance", true);
		}

		// Disappear bubble animation
		Animation anim = new ScaleAnimation(1.0f, 0f, 1.0f, 0f, Animation.RELATIVE_TO_SELF,
		                                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(200);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				openAddCredit(mainActivity, true);
				bubbleLayout.setVisibility(View.GONE);
				bubbleLayout.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}
		});
		bubbleLayout.startAnimation(anim);
	}

	public static
	@NonNull
	Fragment newInstance()
	{
		return new CallFragment();
	}

	/**
	 * Static so any Context that can start activities can open the add-credit screen; isAddCredit
	 * is passed straight to AddCreditActivity.getStartIntent.
	 */
	public static void openAddCredit(Context context, boolean isAddCredit)
	{
		context.startActivity(AddCreditActivity
				                      .getStartIntent(isAddCredit));
	}

	private void refreshBalance()
	{
		// The buzzer spins in the view-model color until either listener callback stops it.
		getLoadingBuzzer().start2(callViewModel.getColor());
		// The previous task is interrupted before a new one takes the field, so only the newest
		// task is referenced.
		ThreadUtil.interruptThread(balanceTask);
		balanceTask = new BalanceLoadTask();
		balanceTask.setListener(new BalanceLoadTask.BalanceListener()
		{
			@Override
			public void onBalanceTextReady(String formatText, double credit, boolean creditChanged)
			{
				// The task can report after the fragment is detached; returning early avoids
				// getString and getResources on a fragment with no activity.
				if (!isAdded() || getActivity() == null)
				{
					return;
				}

				// Raises the same flag that onResume checks, so a changed credit triggers another
				// refresh the next time this fragment resumes.
				if (creditChanged)
				{
					PrefsUtil
							.putBooleanPref(NobelAppApplication
									                .getInstance(), "pref_update_ballance", true);
				}
				callViewModel.setCredit(formatText, credit);
				getLoadingBuzzer().stopWithColor(callViewModel.getColor());
				updateCreditText();
			}

			@Override
			public void onBalanceLoaded(NobelProduct nobelProduct, NobelProduct nextExpiringCredit)
			{
				// This callback only stops the buzzer; the text is updated in onBalanceTextReady.
				getLoadingBuzzer().stopWithColor(callViewModel.getColor());
			}
		});
		balanceTask.start();
	}

	private void updateCreditText()
	{
		SpannableStringBuilder spannableCredit =
				buildCreditText(getString(R.string.add_credit_float_button),
				                callViewModel.getCreditText(), callViewModel.getCredit());
		addCreditText.setText(spannableCredit);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The flag acts as a one-shot request: it is cleared before refreshing, so each time it is
		// raised it causes exactly one reload here.
		if (PrefsUtil
				    .getBooleanPref(
						    NobelAppApplication.getInstance(),
						    "pref_update_ballance",
						    false))
		{
			PrefsUtil.putBooleanPref(NobelAppApplication
					                         .getInstance(), "pref_update_ballance", false);
			refreshBalance();
		}
		// Restores the bubble that onAddCreditClicked hid after its shrink animation.
		bubbleLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Must come before loadingBuzzer.setColor, which reads the color from the view model.
		initViewModel();
		// Assumes the host is MainActivity; the segment and page handlers call setContactsSelected
		// on it.
		mainActivity = (MainActivity) getActivity();

		bubbleLayout = (RelativeLayout)
				                 view.findViewById(R.id.activity_main_add_credit_bubble_layout);
		loadingBuzzer = (Buzzer)
				                view.findViewById(R.id.activity_main_add_credit_loading);
		loadingBuzzer.setColor(callViewModel.getColor());
		addCreditText =
				(TextView) view.findViewById(R.id.activity_main_add_credit_textview);
		addCreditText.setText(R.string.add_credit_float_button);
		addCreditText
				.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onAddCreditClicked(v);
					}
				});

		viewPager = (ViewPager) view.findViewById(R.id.call_viewpager);
		// With only two pages, a limit of 1 keeps both page fragments alive while either one is
		// shown.
		viewPager.setOffscreenPageLimit(1);
		CallPagerAdapter pagerAdapter = new CallPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageScrollStateChanged(int position)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// Prevent duplicate changes
				segmentedGroup.setOnCheckedChangeListener(null);
				// Notify activities / fragments
				callViewModel.setSelectedPage(position);
				// Mirrors onSegmentChecked, so a swipe and a tap leave the view model, the
				// activity and the segment in the same state.
				switch (position)
				{
					case 0:
						mainActivity.setContactsSelected(false);
						segmentedGroup.check(R.id.call_segmented_recents);
						break;
					case 1:
						mainActivity.setContactsSelected(true);
						segmentedGroup.check(R.id.call_segmented_contacts);
						break;
				}
				segmentedGroup.setOnCheckedChangeListener(checkedChangeListener);
			}
		});
		// Bound after the pager listener is added; that listener dereferences segmentedGroup only
		// when a page is selected.
		segmentedGroup = (SegmentedGroup) view.findViewById(R.id.call_segmented_group);
		segmentedGroup
				.setOnCheckedChangeListener(checkedChangeListener);

		// Registered here and unregistered in onDestroyView, so each created view owns exactly one
		// registration.
		BroadcastUtil
				.registerLocalReceiver(creditRefreshReceiver, new IntentFilter("ACTION_REFRESH_CREDIT"));
	}

	public PageListener getPageListener()
	{
		return pageListener;
	}

	@Override
	public
	@Nullable
	View onCreateView(
			LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState)
	{
		return inflater
				.inflate(R.layout.fragment_call, container, false);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// onDestroy can run when no view was ever created, which would leave loadingBuzzer null.
		if (loadingBuzzer != null)
		{
			loadingBuzzer.stop();
		}
		ThreadUtil.interruptThread(balanceTask);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		BroadcastUtil.unregisterLocalReceiver(creditRefreshReceiver);
	}

	public interface PageListener
	{
		void onPageSelected(int page);
	}
}
