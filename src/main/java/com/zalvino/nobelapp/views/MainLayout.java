/*
 * Hosts the main screen: a three-tab ViewPager with sliding tabs, a toolbar whose menu items
 * change per tab, a start-side navigation drawer, and banners for free minutes and lost
 * connectivity that the toolbar is anchored below. onFinishInflate binds the views and listeners.
 * The owner must then call setViewModel, and setViewListener, before setupViewPager, because
 * setupViewPager fires the page-selection handler; that handler uses the view model on every page
 * and the listener on pages 1 and 2. A drawer item click only records the item id and closes the
 * drawer, and the recorded action runs from onDrawerClosed. Page selection, drawer movement and
 * the search toggle all read and change the toolbar's search state and menu visibility.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.financial.fragments.FinancialFragment;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.viewmodels2.BuzzerViewModel;
import com.zalvino.nobelapp.viewmodels2.GdprViewModel;
import com.zalvino.nobelapp.pojos.get_account.NobelBundle;
import com.zalvino.nobelapp.views.customwidgets.MenuGroup;
import com.zalvino.nobelapp.views.adapters.TabPagerAdapter;
import com.zalvino.nobelapp.views.utils.SlidingTabLayout;

import com.balysv.materialmenu.MaterialMenuDrawable;

public class MainLayout extends RelativeLayout {

  private DrawerLayout drawerLayout;
  private ViewPager viewPager;
  private SlidingTabLayout slidingTabs;
  private AppToolBar toolbar;
  private TextView liveChatBadge;
  private TextView freeMinutesText;
  private View noInternetView;
  /**
   * Activity-scoped view model fetched in onFinishInflate. A buzzer level of 1 gates the
   * call-search item in showCallMenuItems and setToolbarExpanded.
   */
  private BuzzerViewModel dialpadState;
  private NavigationListener viewListener;
  /**
   * Set from outside through setViewModel. onPageSelected writes to it on every page change, so it
   * must be set before setupViewPager.
   */
  private GdprViewModel viewModel;
  /**
   * Id of the drawer item clicked while the drawer closes, or -1 for none. dispatchDrawerAction
   * resets it, so a drawer closed by swiping runs no action.
   */
  private int pendingMenuId = -1;
  /**
   * Page that setupViewPager opens. -1 means no page has been chosen yet, and the start page is
   * then picked from the newsreader subscription.
   */
  private int currentPage = -1;
  /**
   * Drawer MenuGroup currently tracked as expanded, or null. onGroupExpanded collapses it when
   * another group expands.
   */
  private MenuGroup expandedGroup;

  public MainLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Maps the selected page index to its toolbar setup: 0 for calls, 1 for news, 2 for transfers.
   * Any other index only updates the view model.
   */
  private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int i) {
      // Reads the model's current status value and passes it to setConsentVersion before the new
      // index is stored. That read must stay ahead of setConsentStatus.
      viewModel.setConsentVersion(viewModel.getConsentStatus());
      viewModel.setConsentStatus(i);
      switch (i) {
        case 0:
          showCallMenuItems();
          break;
        case 1:
          onNewsTabSelectedAction();
          break;
        case 2:
          onTransfersTabSelectedAction();
          break;
        default:
          break;
      }
    }

  };

  /**
   * Anchors the toolbar below whichever banner is visible. The free-minutes text is checked first,
   * so it wins when both banners show. RelativeLayout keeps one anchor per rule verb, so a new
   * BELOW rule replaces the earlier one. When neither banner is visible, no rule is changed.
   */
  private void anchorToolbarBelowBanner() {
    LayoutParams lp = (LayoutParams) toolbar.getLayoutParams();
    if (freeMinutesText.getVisibility() == View.VISIBLE) {
      lp.addRule(RelativeLayout.BELOW, freeMinutesText.getId());
    } else if (noInternetView.getVisibility() == View.VISIBLE) {
      lp.addRule(RelativeLayout.BELOW, noInternetView.getId());
    }
    toolbar.setLayoutParams(lp);
  }

  private DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {

    @Override
    public void onDrawerStateChanged(int arg0) {
      // On the calls page, starting to drag the drawer collapses the toolbar search.
      if (viewPager.getCurrentItem() == 0) {
        if (DrawerLayout.STATE_DRAGGING == arg0) {
          setToolbarExpanded(false);
        }
      }
    }

    @Override
    public void onDrawerSlide(View arg0, float slideOffset) {
      // Morph the navigation icon along with the drawer movement
      MaterialMenuDrawable.IconState menuState = toolbar.getMaterialMenu().getIconState();
      boolean isDrawerOpen = isDrawerOpen();
      // Morphs the icon only when it matches the drawer's state: a burger while the drawer is
      // closed, or an arrow while it is open with search closed. This leaves the arrow shown for
      // an open search untouched by the drawer.
      boolean shouldSlide = (!isDrawerOpen && menuState == MaterialMenuDrawable.IconState.BURGER)
          || (isDrawerOpen && !isSearchOpen() && menuState == MaterialMenuDrawable.IconState.ARROW);
      if (shouldSlide) {
        // Opening uses slideOffset directly, from 0 to 1. Closing maps 1 down to 0 onto 1 up to 2,
        // so a closing drawer at 0.25 gives an offset of 1.75.
        float transformOffset = isDrawerOpen ? 2 - slideOffset : slideOffset;
        toolbar.getMaterialMenu().setTransformationOffset(MaterialMenuDrawable.AnimationState.BURGER_ARROW, transformOffset);
      }
    }

    @Override
    public void onDrawerClosed(View arg0) {
      // The clicked drawer item is handled once the drawer has closed
      dispatchDrawerAction();
    }

    @Override
    public void onDrawerOpened(View arg0) {
    }

  };

  private void setToolbarNavIcon(MaterialMenuDrawable.IconState state) {
    toolbar.getMaterialMenu().animateIconState(state);
  }

  private void closeDrawer() {
    drawerLayout.closeDrawer(Gravity.START);
  }

  /**
   * Logs the menu view to Analytics before opening. Only openings through this method are counted,
   * not drawer swipes.
   */
  private void openDrawerTracked() {
    Analytics.getInstance().logViewItemByResource(R.string.ganalytics_menu);
    drawerLayout.openDrawer(Gravity.START);
  }

  /**
   * Returns the same orange for every tab position.
   */
  private int getGenOrangeColor(int position) {
    return ContextCompat.getColor(getContext(), R.color.gen_orange);
  }

  private MenuGroup.OnExpandedListener groupExpandListener = this::onGroupExpanded;

  /**
   * When a group expands, the group already tracked as expanded is collapsed by clicking its
   * header. Its listener is detached during that click, so any callback from the collapse does not
   * re-enter this method and clear the tracking. A group that collapses on its own clears the
   * tracking only if it is the tracked group.
   */
  private void onGroupExpanded(MenuGroup menuGroup) {
    if (menuGroup.isExpanded()) {
      if (expandedGroup == null) {
        expandedGroup = menuGroup;
      }
      if (expandedGroup != menuGroup && expandedGroup.isExpanded()) {
        expandedGroup.setOnExpandedListener(null);
        expandedGroup.clickHeader();
        expandedGroup.setOnExpandedListener(groupExpandListener);
        expandedGroup = menuGroup;
      }
    } else {
      if (menuGroup == expandedGroup) {
        expandedGroup = null;
      }
    }
  }

  private OnClickListener drawerClickListener = this::onDrawerItemClicked;

  /**
   * Only records the item. The action runs from onDrawerClosed through dispatchDrawerAction once
   * the close animation has finished.
   */
  private void onDrawerItemClicked(View clickedView) {
    pendingMenuId = clickedView.getId();
    drawerLayout.closeDrawer(Gravity.START, true);
  }

  /**
   * Runs the action for the recorded drawer item and needs the listener to be set. Transfers and
   * recipients both switch to page 2 and call onRecipientsClicked. They differ only in the
   * FinancialFragment page set first: 0 or 1.
   */
  private void dispatchDrawerAction() {
    switch (pendingMenuId) {
      case R.id.drawer_add_account:
        viewListener.onAddAccountClicked();
        break;
      case R.id.drawer_add_credit:
        viewListener.onAddCreditClicked();
        break;
      case R.id.drawer_autorecharge:
        viewListener.onAutorechargeClicked();
        break;
      case R.id.drawer_call_history:
        viewListener.onCallHistoryClicked();
        break;
      case R.id.drawer_call_settings:
        viewListener.onCallSettingsClicked();
        break;
      case R.id.drawer_free_credit:
        viewListener.onFreeCreditClicked();
        break;
      case R.id.drawer_help:
        viewListener.onHelpClicked();
        break;
      case R.id.drawer_live_chat:
        viewListener.onLiveChatClicked();
        break;
      case R.id.drawer_my_account:
        viewListener.onMyAccountClicked();
        break;
      case R.id.drawer_rates:
        viewListener.onRatesClicked();
        break;
      case R.id.drawer_sms:
        viewListener.onSmsClicked();
        break;
      case R.id.drawer_topup:
        viewListener.onTopupClicked();
        break;
      case R.id.drawer_transfers:
        FinancialFragment.setSelectedPage(0);
        selectPage(2, true);
        viewListener.onRecipientsClicked();
        break;
      case R.id.drawer_recipients:
        FinancialFragment.setSelectedPage(1);
        selectPage(2, true);
        viewListener.onRecipientsClicked();
        break;
      case R.id.drawer_user_feedback:
        viewListener.onUserFeedbackClicked();
        break;
    }
    pendingMenuId = -1;
  }

  /**
   * Shows or hides the toolbar search. Collapsing re-shows the call-search item that
   * onSearchMenuClicked hid, but only at buzzer level 1.
   */
  private void setToolbarExpanded(boolean expanded) {
    toolbar.setSearchVisible(expanded);
    if (!expanded && dialpadState.getBuzzerLevel() == 1) {
      MenuItem searchMenu = toolbar.getMenu().findItem(R.id.menu_call_search);
      if (searchMenu != null) {
        searchMenu.setVisible(true);
      }
    }
  }

  /**
   * Shows the free-minutes banner only for more than 0 minutes with status AVAILABLE or ACTIVE.
   * For example, 12 ACTIVE minutes show it and 0 minutes hide it. A null bundle hides it with a
   * count of 0. The text is set even when the banner is hidden, and the toolbar is then
   * re-anchored.
   */
  public void updateFreeMinutes(NobelBundle nobelBundle) {
    int minutesLeft = 0;
    int freeCreditVisibility = View.GONE;

    if (nobelBundle != null) {
      NobelBundle.STATUS bundleStatus = nobelBundle.getStatusAsEnum();
      minutesLeft = nobelBundle.getRemainingMinutes();
      if (minutesLeft > 0 && (bundleStatus == NobelBundle.STATUS.AVAILABLE || bundleStatus == NobelBundle.STATUS.ACTIVE)) {
        freeCreditVisibility = View.VISIBLE;
      }
    }
    freeMinutesText.setVisibility(freeCreditVisibility);
    freeMinutesText.setText(getContext().getString(R.string.free_credit_left, minutesLeft));

    anchorToolbarBelowBanner();
  }

  /**
   * The argument is the connection state: true hides the no-internet view and false shows it.
   */
  public void setNoInternetVisible(boolean connected) {
    noInternetView.setVisibility(connected ? View.GONE : View.VISIBLE);

    anchorToolbarBelowBanner();
  }

  public void setNotificationCount(int notifications) {
    // When setNavigationMode returns true, the badge is hidden with INVISIBLE, which keeps its
    // space. Otherwise the badge shows the count as text.
    boolean hasNavMode = toolbar.setNavigationMode(notifications);
    if (hasNavMode) {
      liveChatBadge.setVisibility(View.INVISIBLE);
    } else {
      liveChatBadge.setVisibility(View.VISIBLE);
      liveChatBadge.setText(String.valueOf(notifications));
    }
  }

  public int getCurrentPage() {
    return viewPager.getCurrentItem();
  }

  public Toolbar getToolBar() {
    return toolbar.getToolBar();
  }

  /**
   * Needs a MainActivity context. It must run after setViewModel and, when the start page is 1 or
   * 2, after setViewListener.
   */
  public void setupViewPager() {
    FragmentManager fm = ((MainActivity) getContext()).getSupportFragmentManager();

    TabPagerAdapter pagerAdapter = new TabPagerAdapter(fm);

    // A limit of 2 keeps all three tabs alive from any page.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(pageChangeListener);
    slidingTabs.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.gen_white));
    slidingTabs.setDistributeEvenly(true);
    // Icon and text arrays are in page order, matching the indices 0, 1 and 2 handled in
    // onPageSelected.
    slidingTabs.setIconResourceArray(new int[] { R.drawable.ic_tab_phone, R.drawable.ic_tab_my_news,
        R.drawable.ic_tab_send_money });
    slidingTabs.setTxtResourceArray(new int[] { R.string.tab_make_calls, R.string.tab_my_news,
        R.string.tab_send_money });
    slidingTabs.setCustomTabColorizer(pos -> getGenOrangeColor(pos));
    slidingTabs.setViewPager(viewPager);

    // Keeps a page set earlier by setCurrentPage or selectPage. Otherwise subscribed newsreader
    // users start on page 1 and everyone else on page 0.
    if (currentPage == -1) {
      currentPage = AccountSyncer.isNewsreaderSubscribed() ? 1 : 0;
    }
    selectPage(currentPage, false);
    // Called directly so the toolbar menu and view model are set up even when the pager reports no
    // change. One such case is a start page of 0, which is the pager's default item.
    pageChangeListener.onPageSelected(currentPage);
  }

  public boolean isDrawerOpen() {
    return drawerLayout.isDrawerOpen(Gravity.START);
  }

  public boolean isSearchOpen() {
    return toolbar.isSearchVisible();
  }

  /**
   * Every id looked up here must exist in the inflated layout. The context must be a MainActivity
   * for the view-model lookup.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
    noInternetView = (View) findViewById(R.id.main_no_internet_connection);
    liveChatBadge = (TextView) drawerLayout.findViewById(R.id.drawer_live_chat_notifications);

    toolbar = (AppToolBar) findViewById(R.id.main_toolbar);
    drawerLayout.addDrawerListener(drawerListener);

    freeMinutesText = (TextView) findViewById(R.id.free_minutes_remaining);

    /*
     * Link menu to click listener
     */
    findViewById(R.id.drawer_add_credit).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_add_account).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_call_settings).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_autorecharge).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_rates).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_topup).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_sms).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_free_credit).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_call_history).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_live_chat).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_my_account).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_user_feedback).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_help).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_transfers).setOnClickListener(drawerClickListener);
    findViewById(R.id.drawer_recipients).setOnClickListener(drawerClickListener);

    ((MenuGroup) findViewById(R.id.drawer_group_calling)).setOnExpandedListener(groupExpandListener);
    ((MenuGroup) findViewById(R.id.drawer_group_financial)).setOnExpandedListener(groupExpandListener);
    // Scoped to the activity, so this is the same BuzzerViewModel instance that other users within
    // that activity get.
    dialpadState = ViewModelProviders.of((MainActivity) getContext()).get(BuzzerViewModel.class);
  }

  /**
   * With search open, this closes the drawer if it is open and otherwise turns the icon back into
   * a burger; search is collapsed in both cases. With search closed, it toggles the drawer and
   * logs each opening.
   */
  public void onNavigationClicked() {
    if (isSearchOpen()) {
      if (isDrawerOpen()) {
        closeDrawer();
      } else {
        setToolbarNavIcon(MaterialMenuDrawable.IconState.BURGER);
      }
      setToolbarExpanded(false);
    } else if (isDrawerOpen()) {
      closeDrawer();
    } else if (!isDrawerOpen()) {
      openDrawerTracked();
    }
  }

  /**
   * Only affects the start page chosen by a later setupViewPager call.
   */
  public void setCurrentPage(int page) {
    this.currentPage = page;
  }

  /**
   * Hiding the item while search is open also collapses search and resets the icon, so search is
   * not left open without its button. Showing the item ignores the buzzer level.
   */
  public void setSearchMenuIconVisibility(boolean isVisible) {
    MenuItem searchMenu = toolbar.getMenu().findItem(R.id.menu_call_search);
    if (searchMenu != null) {
      if (!isVisible && isSearchOpen()) {
        setToolbarExpanded(false);
        setToolbarNavIcon(MaterialMenuDrawable.IconState.BURGER);
      }
      searchMenu.setVisible(isVisible);
    }
  }

  /**
   * Callbacks for drawer items and tab changes. The implementer is set with setViewListener.
   */
  public interface NavigationListener {

    void onDialpadClicked();

    void onSignOutClicked();

    void onMyAccountClicked();

    void onTopupClicked();

    void onSmsClicked();

    void onAddCreditClicked();

    void onLiveChatClicked();

    void onFreeCreditClicked();

    void onCallHistoryClicked();

    void onUserFeedbackClicked();

    void onRatesClicked();

    void onHelpClicked();

    void onCallSettingsClicked();

    void onAutorechargeClicked();

    void onAddAccountClicked();

    void onLoginRequired();

    void onNewsTabSelected();

    void onNewsAddClicked();

    void onRecipientsClicked();

    void onTransfersTabSelected();

  }

  public void setViewListener(NavigationListener viewListener) {
    this.viewListener = viewListener;
  }

  public void setViewModel(GdprViewModel viewModel) {
    this.viewModel = viewModel;
  }

  /**
   * Closes any open drawer, then switches the icon to an arrow, opens search and hides the tapped
   * item. Collapsing search later re-shows the item at buzzer level 1.
   */
  public void onSearchMenuClicked(MenuItem item) {
    if (isDrawerOpen()) {
      closeDrawer();
    }
    setToolbarNavIcon(MaterialMenuDrawable.IconState.ARROW);
    setToolbarExpanded(true);
    item.setVisible(false);
  }

  /**
   * Calls tab: the search item shows only while search is collapsed and at buzzer level 1. The
   * dialpad item shows and both news items are hidden. Other items keep their visibility.
   */
  public void showCallMenuItems() {
    Menu menu = toolbar.getMenu();

    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      switch (item.getItemId()) {
        case R.id.menu_call_search:
          if (!toolbar.isSearchVisible()) {
            item.setVisible(dialpadState.getBuzzerLevel() == 1);
          } else {
            item.setVisible(false);
          }
          break;
        case R.id.menu_call_dialpad:
          item.setVisible(true);
          break;
        case R.id.menu_news_add:
        case R.id.menu_news_globe:
          item.setVisible(false);
          break;
      }
    }

  }

  /**
   * Without connectivity, this calls onLoginRequired and returns, leaving the menu as it was.
   * Otherwise it collapses search, hides every menu item and notifies the listener.
   */
  public void onTransfersTabSelectedAction() {
    boolean connected = FinancialBaseFragment.checkConnectivity((MainActivity) getContext());
    if (!connected) {
      viewListener.onLoginRequired();
      return;
    }
    if (isSearchOpen()) {
      setToolbarNavIcon(MaterialMenuDrawable.IconState.BURGER);
      setToolbarExpanded(false);
    }
    Menu menu = toolbar.getMenu();

    for (int i = 0; i < menu.size(); i++) {
      menu.getItem(i).setVisible(false);
    }
    viewListener.onTransfersTabSelected();
  }

  /**
   * News tab: collapses any open search, hides the two call items, shows both news items and then
   * notifies the listener.
   */
  public void onNewsTabSelectedAction() {
    if (isSearchOpen()) {
      setToolbarNavIcon(MaterialMenuDrawable.IconState.BURGER);
      setToolbarExpanded(false);
    }
    Menu menu = toolbar.getMenu();
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      switch (item.getItemId()) {
        case R.id.menu_call_search:
        case R.id.menu_call_dialpad:
          item.setVisible(false);
          break;
        case R.id.menu_news_add:
          item.setVisible(true);
          break;
        case R.id.menu_news_globe:
          item.setVisible(true);
          break;
      }
    }
    viewListener.onNewsTabSelected();
  }

  /**
   * Also records the page, so a later setupViewPager reopens it.
   */
  public void selectPage(int index, boolean animated) {
    currentPage = index;
    viewPager.setCurrentItem(index, animated);
  }

}
