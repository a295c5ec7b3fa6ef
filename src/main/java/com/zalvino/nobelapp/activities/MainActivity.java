package com.zalvino.nobelapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.background.ActiveBundleLoader;
import com.zalvino.nobelapp.background.UnreadCountLoadTask;
import com.zalvino.nobelapp.connectivity.NetworkLiveData;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.viewmodels2.GdprViewModel;
import com.zalvino.nobelapp.views.MainLayout;

/**
 * The main screen: Calls, My News and Send money tabs under a toolbar, with the drawer menu.
 * Drawer and toolbar entries whose screens are not in the build yet are left to the issues that bring them in.
 */
public class MainActivity extends BaseActivity implements MainLayout.NavigationListener
{
	private static final String EXTRA_CATEGORY = "PARAM_CATEGORY";
	private static final String KEY_PAGE = "KEY_PAGE";

	private MainLayout mainLayout;
	private boolean contactsSelected;
	private ActiveBundleLoader bundleLoader;
	private UnreadCountLoadTask unreadCountTask;

	/**
	 * Opens the main screen on top of the ones already open below it.
	 */
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Opens the main screen from outside an activity (notifications, services).
	 */
	public static Intent getLaunchIntent(Context context)
	{
		Intent intent = createIntent(context);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Opens the main screen on the My News tab for a news category.
	 */
	public static Intent createCategoryIntent(Category category)
	{
		Intent intent = getLaunchIntent(NobelAppApplication.getInstance());
		intent.putExtra(EXTRA_CATEGORY, category);
		return intent;
	}

	/**
	 * Called by the Calls tab when it switches between recents (false) and contacts (true).
	 */
	public void setContactsSelected(boolean contactsSelected)
	{
		this.contactsSelected = contactsSelected;
		if (mainLayout != null && mainLayout.getCurrentPage() == 0)
		{
			mainLayout.setSearchMenuIconVisibility(contactsSelected);
		}
	}

	/**
	 * @return whether the toolbar's contact search is open
	 */
	public boolean isSearchActive()
	{
		return mainLayout != null && mainLayout.isSearchOpen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mainLayout = (MainLayout) findViewById(R.id.main_layout);
		mainLayout.setViewModel(ViewModelProviders.of(this).get(GdprViewModel.class));
		mainLayout.setViewListener(this);

		Toolbar toolbar = mainLayout.getToolBar();
		toolbar.inflateMenu(R.menu.menu_main);
		toolbar.setOnMenuItemClickListener(this::onToolbarItemClicked);
		toolbar.setNavigationOnClickListener(v -> mainLayout.onNavigationClicked());

		if (savedInstanceState != null)
		{
			mainLayout.setCurrentPage(savedInstanceState.getInt(KEY_PAGE, -1));
		}
		else if (getIntent().hasExtra(EXTRA_CATEGORY))
		{
			mainLayout.setCurrentPage(1);
		}
		mainLayout.setupViewPager();

		// the Calls tab reads the balance from the account when it resumes
		PrefsUtil.putBooleanPref(this, "pref_update_ballance", true);

		NetworkLiveData.create().observe(this, state -> mainLayout.setNoInternetVisible(state.isConnected()));
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		if (intent.hasExtra(EXTRA_CATEGORY))
		{
			mainLayout.selectPage(1, false);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		loadFreeMinutes();
		loadUnreadCount();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if (bundleLoader != null)
		{
			bundleLoader.setListener(null);
		}
		if (unreadCountTask != null)
		{
			unreadCountTask.setListener(null);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(KEY_PAGE, mainLayout.getCurrentPage());
	}

	@Override
	public void onBackPressed()
	{
		if (mainLayout.isDrawerOpen() || mainLayout.isSearchOpen())
		{
			mainLayout.onNavigationClicked();
			return;
		}
		super.onBackPressed();
	}

	private void loadFreeMinutes()
	{
		bundleLoader = new ActiveBundleLoader();
		bundleLoader.setListener(bundle -> mainLayout.updateFreeMinutes(bundle));
		bundleLoader.start();
	}

	private void loadUnreadCount()
	{
		unreadCountTask = new UnreadCountLoadTask();
		unreadCountTask.setListener(count -> mainLayout.setNotificationCount(count));
		unreadCountTask.start();
	}

	private boolean onToolbarItemClicked(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_call_search:
				mainLayout.onSearchMenuClicked(item);
				return true;
			case R.id.menu_call_dialpad:
				onDialpadClicked();
				return true;
			case R.id.menu_news_add:
				onNewsAddClicked();
				return true;
			case R.id.menu_news_globe:
				// news countries (J66) join with the news reader's issue
				return true;
			default:
				return false;
		}
	}

	/* MainLayout.NavigationListener *****************************************/

	@Override
	public void onDialpadClicked()
	{
		startActivity(DialpadActivity.createIntent(this));
	}

	@Override
	public void onAddCreditClicked()
	{
		startActivity(AddCreditActivity.getStartIntent(true));
	}

	@Override
	public void onSignOutClicked()
	{
		NobelAppManager.getInstance().logout();
		Intent intent = new Intent(this, SplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onLoginRequired()
	{
		// the Send money tab needs the network: stay on the Calls tab and show the banner
		mainLayout.setNoInternetVisible(false);
		mainLayout.selectPage(0, true);
	}

	@Override
	public void onNewsTabSelected()
	{
	}

	@Override
	public void onTransfersTabSelected()
	{
	}

	@Override
	public void onRecipientsClicked()
	{
	}

	// The entries below open screens that later issues bring into the build (jobs.md §B).

	@Override
	public void onMyAccountClicked()
	{
	}

	@Override
	public void onTopupClicked()
	{
	}

	@Override
	public void onSmsClicked()
	{
	}

	@Override
	public void onLiveChatClicked()
	{
	}

	@Override
	public void onFreeCreditClicked()
	{
	}

	@Override
	public void onCallHistoryClicked()
	{
	}

	@Override
	public void onUserFeedbackClicked()
	{
	}

	@Override
	public void onRatesClicked()
	{
	}

	@Override
	public void onHelpClicked()
	{
	}

	@Override
	public void onCallSettingsClicked()
	{
		startActivity(new Intent(this, CallSettingsActivity.class));
	}

	@Override
	public void onAutorechargeClicked()
	{
	}

	@Override
	public void onAddAccountClicked()
	{
	}

	@Override
	public void onNewsAddClicked()
	{
	}
}
