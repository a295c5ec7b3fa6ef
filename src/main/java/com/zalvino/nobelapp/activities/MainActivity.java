package com.zalvino.nobelapp.activities;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.activities.settings.AddCreditActivity;
import com.zalvino.nobelapp.activities.settings.CallSettingsActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatActivity;
import com.zalvino.nobelapp.activities.settings.LiveChatHistoryActivity;
import com.zalvino.nobelapp.activities.settings.FreeCreditAccountChooserActivity;
import com.zalvino.nobelapp.activities.settings.LinkedAccountsActivity;
import com.zalvino.nobelapp.activities.settings.QAMenuCallingActivity;
import com.zalvino.nobelapp.activities.settings.SMSHistoryActivity;
import com.zalvino.nobelapp.activities.settings.AutorechargeActivity;
import com.zalvino.nobelapp.activities.settings.RatesActivity;
import com.zalvino.nobelapp.background.ActiveBundleLoader;
import com.zalvino.nobelapp.background.UnreadCountLoadTask;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.connectivity.NetworkLiveData;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.financial.managers.FinancialApiClient;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.newsreader.activities.NewsActivity;
import com.zalvino.nobelapp.newsreader.entity.Category;
import com.zalvino.nobelapp.util.AppState;
import com.zalvino.nobelapp.util.PrefsUtil;
import com.zalvino.nobelapp.viewmodels2.GdprViewModel;
import com.zalvino.nobelapp.views.MainLayout;
import com.zalvino.nobelapp.views.adapters.TabPagerAdapter;
import com.zalvino.nobelapp.views.dialogs.UserFeedbackDialog;

/**
 * The main screen: Calls, My News and Send money tabs under a toolbar, with the drawer menu, whose entries each open
 * their screen.
 */
public class MainActivity extends BaseActivity implements MainLayout.NavigationListener
{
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
		// With CLEAR_TOP and SINGLE_TOP, a MainActivity already in the task closes the screens
		// above it and gets the intent through onNewIntent, so no second copy is stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	/**
	 * Opens the main screen from outside an activity (notifications, services).
	 */
	public static Intent getLaunchIntent(Context context)
	{
		Intent intent = createIntent(context);
		// NEW_TASK is required when the start comes from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * Opens a news category's page, its sources to follow; for My News (all the sources followed) the categories.
	 */
	public static Intent createCategoryIntent(Category category)
	{
		// The all-news category opens the same page (1000103) as the toolbar's add button in
		// onNewsAddClicked.
		if (category.isAllNewsCategory())
		{
			return NewsActivity.createFragmentIntent(1000103);
		}
		return NewsActivity.createCategoryIntent(1000104, category);
	}

	/**
	 * Called by the Calls tab when it switches between recents (false) and contacts (true).
	 */
	public void setContactsSelected(boolean contactsSelected)
	{
		this.contactsSelected = contactsSelected;
		// The search icon belongs only to the Calls tab (page 0). On other pages the flag is
		// stored and the icon is left as it is.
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

		// The saved page is restored before setupViewPager runs. It is -1 when the bundle has no
		// saved page.
		if (savedInstanceState != null)
		{
			mainLayout.setCurrentPage(savedInstanceState.getInt(KEY_PAGE, -1));
		}
		mainLayout.setupViewPager();

		// the Calls tab reads the balance from the account when it resumes
		PrefsUtil.putBooleanPref(this, "pref_update_ballance", true);

		NetworkLiveData.create().observe(this, state -> mainLayout.setNoInternetVisible(state.isConnected()));

		// the system's "add account" (AccountAuthenticatorService) opens this screen with its response: the account is set up
		if (savedInstanceState == null && getIntent().hasExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE))
		{
			// putExtras copies every extra, including the authenticator response the setup screen
			// answers.
			startActivity(new Intent(this, AccountSetupActivity.class).putExtras(getIntent()));
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Both loads run on every resume, so changes made while another screen was open are picked
		// up.
		loadFreeMinutes();
		loadUnreadCount();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clearing the listeners keeps a load that finishes late from calling into mainLayout
		// after destroy.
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
		// mainLayout is always set in onCreate, so it is not null here.
		outState.putInt(KEY_PAGE, mainLayout.getCurrentPage());
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the drawer or the search, the same way the navigation button does. The
		// screen is left only when both are closed.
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
				startActivity(NewsActivity.createFragmentIntent(1000102));
				return true;
			default:
				// Returning false leaves unknown menu items to the default handling.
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
		// The logout runs before the splash screen starts. CLEAR_TASK with NEW_TASK empties the
		// back stack, so back cannot return to signed-in screens.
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
		// Page 0 is the Calls tab.
		mainLayout.selectPage(0, true);
	}

	@Override
	public void onNewsTabSelected()
	{
		// the news reader's onboarding until the account subscribes
		if (!AccountSyncer.isNewsreaderSubscribed())
		{
			startActivity(NewsActivity.createFragmentIntent(1000105));
		}
	}

	@Override
	public void onTransfersTabSelected()
	{
		// the Send money tab shows the money-transfer customer's latest drafts, transfers (the drafts' answer asks for
		// them) and recipients
		if (NobelAppApplication.getClientCode() == 400 && AppState.isSignedIn())
		{
			FinancialApiClient.getInstance().refreshDefault();
			FinancialApiClient.getInstance().fetchInfo(true, false);
		}
	}

	@Override
	public void onRecipientsClicked()
	{
		// the drawer's transfers and recipients entries: the Send money tab turns to the page they picked
		FinancialFragment financial = (FinancialFragment) getSupportFragmentManager()
				.findFragmentByTag(TabPagerAdapter.makeFragmentTag(R.id.view_pager, 2));
		// restorePage is skipped when the fragment has not been created yet or its view is gone.
		if (financial != null && financial.getView() != null)
		{
			financial.restorePage();
		}
	}

	@Override
	public void onMyAccountClicked()
	{
		startActivity(MyAccountActivity.createIntent(this));
	}

	@Override
	public void onTopupClicked()
	{
		startActivity(TopUpActivity.createIntent());
	}

	@Override
	public void onSmsClicked()
	{
		startActivity(SMSHistoryActivity.createIntent(this));
	}

	@Override
	public void onLiveChatClicked()
	{
		// the chat threads, or a new chat when there is none yet
		boolean noThreads = NobelAppManager.getInstance().getAccountRepository().getDatabase().isLiveChatEmpty();
		// When the database holds no chat threads, a new chat opens. Otherwise the thread history
		// opens.
		startActivity(new Intent(this, noThreads ? LiveChatActivity.class : LiveChatHistoryActivity.class));
	}

	@Override
	public void onFreeCreditClicked()
	{
		startActivity(new Intent(this, FreeCreditAccountChooserActivity.class));
	}

	/** The web shop's call history, for the session's token. */
	@Override
	public void onCallHistoryClicked()
	{
		String userId = NobelAppManager.getInstance().getAccountRepository().getDatabase().getAccountId();
		// True when the debug tracking id resource equals "UA-000000-0", ignoring case.
		boolean isDebugGaId = getString(R.string.tracking_id_debug).equalsIgnoreCase("UA-000000-0");
		// The arguments are positional: token, the fixed id, user id, tracking id, debug flag,
		// version and beta flag. callHistoryUrl must list its placeholders in that order. With %s
		// the booleans become "true" or "false".
		String url = String.format(AppConfig.callHistoryUrl, CredentialStore.getInstance().getToken(), "UA-000000-0", userId,
				Analytics.getInstance().getTrackingId(), isDebugGaId, "4.5.10", QAMenuCallingActivity.isBetaBuild());
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("EXTRA_URL", url);
		startActivity(intent);
	}

	@Override
	public void onUserFeedbackClicked()
	{
		new UserFeedbackDialog.Builder().show(this);
	}

	@Override
	public void onRatesClicked()
	{
		startActivity(new Intent(this, RatesActivity.class));
	}

	@Override
	public void onHelpClicked()
	{
		startActivity(new Intent(this, HelpActivity.class));
	}

	@Override
	public void onCallSettingsClicked()
	{
		startActivity(new Intent(this, CallSettingsActivity.class));
	}

	@Override
	public void onAutorechargeClicked()
	{
		startActivity(new Intent(this, AutorechargeActivity.class));
	}

	@Override
	public void onAddAccountClicked()
	{
		startActivity(new Intent(this, LinkedAccountsActivity.class));
	}

	@Override
	public void onNewsAddClicked()
	{
		startActivity(NewsActivity.createFragmentIntent(1000103));
	}
}
