/*
 * Drives the main screen's news reader under Robolectric against NobelServer, one phone account
 * per test. Each test logs the account in, builds MainActivity, then waits for texts on a My News
 * page or on the NewsActivity that the main screen starts. The server starts once for the class.
 * Before each test the server is reset and the providers and the news database are emptied. Pages
 * are found by their PARAM_CATEGORY_POS argument, and waits poll through StartTest.await until the
 * text appears.
 */
package com.zalvino.nobelapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zalvino.nobelapp.account.sync.AccountSyncer;
import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.host.NobelServer;
import com.zalvino.nobelapp.host.ServerAccount;
import com.zalvino.nobelapp.newsreader.activities.NewsActivity;
import com.zalvino.nobelapp.newsreader.database.NewsreaderDatabase;
import com.zalvino.nobelapp.newsreader.fragments.MyNewsFragment;
import com.zalvino.nobelapp.views.AppToolBar;


import java.util.Locale;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The news reader from the main screen, against the backend stand-in: My News by category, its onboarding,
 * categories and sources, the countries of the news, a change of the device's language, and the news
 * kept for when the network is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class NewsTest {

    /**
     * The server is started once for the whole class; tests reset it rather than restart it,
     * except the offline test, which stops it and starts it again.
     */
    @BeforeClass
    public static void startServer() {
        NobelServer.start();
    }

    @Before
    public void setUp() throws InterruptedException {
        // Resets the server before any account is added, so the account that mainScreen adds goes
        // onto a freshly reset server.
        NobelServer.get().reset();
        StartTest.startProviders();
        // the news database is the app's for the whole run: each test starts without another's news
        Thread clear = new Thread(() -> NewsreaderDatabase.getInstance().clearAllTables());
        clear.start();
        clear.join();
    }

    /**
     * The password "4321" given to the server must match the one logIn uses; setup() creates,
     * starts and resumes the activity, so its tabs and pages can load.
     */
    private static MainActivity mainScreen(boolean subscribed) {
        ServerAccount account = NobelServer.get().addPhoneAccount(StartTest.PHONE, "4321");
        // Whether the account is subscribed decides where the main screen opens: subscribed tests
        // expect pager item 1, and the unsubscribed one expects item 0 and the onboarding.
        if (subscribed) account.subscribeToNews(System.currentTimeMillis());
        StartTest.logIn(StartTest.PHONE, "4321");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The page of the category at that position on the My News tab, once it is shown. */
    private static View page(MainActivity main, int position) {
        // Looks through every fragment for the MyNewsFragment tab and then through its child
        // pages; a page counts only once its view exists, so null means not shown yet and callers
        // keep polling.
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            if (!(tab instanceof MyNewsFragment)) continue;
            for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                // requireArguments throws for a page without arguments; each page is matched by
                // the position stored under PARAM_CATEGORY_POS.
                if (page.getView() != null && page.requireArguments().getInt("PARAM_CATEGORY_POS") == position) {
                    return page.getView();
                }
            }
        }
        return null;
    }

    private static void awaitText(Supplier<View> view, String text) {
        // The view comes from a Supplier so that each poll looks it up again, which also finds a
        // page created after the wait began; a null view counts as not yet shown.
        StartTest.await(() -> view.get() != null && StartTest.texts(view.get()).contains(text));
    }

    private static NewsActivity newsScreen(MainActivity main, int fragment) {
        // Consumes the next activity the main screen started. It checks the class and the
        // FRAGMENT_NEWS_KEY extra, which reads 0 when missing and so fails the check. It then
        // builds the screen from that same intent so the extra reaches it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment, intent.getIntExtra("FRAGMENT_NEWS_KEY", 0));
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    private static void toolbarEntry(MainActivity main, int id) {
        // performIdentifierAction returns true only when the menu has an item with that id and
        // acts on it, so the assert fails if the toolbar lacks the entry.
        assertTrue(((AppToolBar) main.findViewById(R.id.main_toolbar)).getToolBar().getMenu().performIdentifierAction(id, 0));
    }

    @Test
    public void myNewsShowsEachCategoryAndOpensAnArticle() {
        MainActivity main = mainScreen(true);
        // a subscribed account opens on My News: first the sources it follows (none yet), then each category
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        awaitText(() -> page(main, 0), "Follow more sources in My News.");
        // Tapping the World tab brings page 1 into being; awaitText then waits until its feed has
        // come from the server.
        assertTrue(StartTest.tapText(main.findViewById(R.id.my_news_tab_strip), "World"));
        awaitText(() -> page(main, 1), "Global Post: story 1");
        assertFalse(StartTest.texts(page(main, 1)).contains("Weltblick")); // German is not one of the account's languages

        // A story opens as an ACTION_VIEW intent on its own URL, not as a screen of the app.
        assertTrue(StartTest.tapText(page(main, 1), "World Wire: story 1"));
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, article.getAction());
        assertEquals("https://news.example/world-wire/1", article.getDataString());

        // the empty My News leads to the categories, to follow sources
        page(main, 0).findViewById(R.id.news_feed_empty_view).performClick();
        newsScreen(main, 1000103);
    }

    @Test
    public void onboardingTakesTheCountriesAndSourcesThenSubscribes() {
        // Without the subscription the pager starts on item 0, and tapping My News starts
        // NewsActivity's onboarding instead of showing the tab.
        MainActivity main = mainScreen(false);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertTrue(StartTest.tapText(main.findViewById(R.id.sliding_tabs), "My News"));
        NewsActivity news = newsScreen(main, 1000105);
        // The decor view is taken once and reused, since each onboarding step changes what is
        // shown inside the same window.
        View screen = news.getWindow().getDecorView();
        news.onBackPressed(); // the welcome stays until the onboarding is done
        assertFalse(news.isFinishing());

        // Each continue button moves on one step; awaitText waits for the next step's own text
        // before anything in it is tapped.
        news.findViewById(R.id.btn_continue).performClick();
        awaitText(() -> screen, "Deutsch");
        assertTrue(StartTest.tapText(screen, "Deutsch"));
        news.findViewById(R.id.btn_newsreader_countries_tutorial_continue).performClick();
        awaitText(() -> screen, "Choose the news you like");
        assertTrue(StartTest.tapText(screen, "World"));
        awaitText(() -> screen, "Weltblick"); // the German sources, now that German is chosen
        assertTrue(StartTest.tapText(screen, "Weltblick"));
        news.onBackPressed(); // the sources followed are saved
        awaitText(() -> screen, "Choose the news you like");
        news.findViewById(R.id.btn_categories_tutorial_continue).performClick();
        // The activity finishes after the last step, so the test waits for it rather than checking
        // at once.
        StartTest.await(news::isFinishing);

        // After onboarding the account counts as subscribed, and page 0 lists only the source
        // followed: Weltblick's story shows, World Wire's does not.
        assertTrue(AccountSyncer.isNewsreaderSubscribed());
        awaitText(() -> page(main, 0), "Weltblick: story 1");
        assertFalse(StartTest.texts(page(main, 0)).contains("World Wire"));
    }

    @Test
    public void followedSourcesAndFollowingOnlyChangeTheFeed() {
        MainActivity main = mainScreen(true);
        awaitText(() -> page(main, 1), "Global Post: story 1");
        toolbarEntry(main, R.id.menu_news_add);
        NewsActivity news = newsScreen(main, 1000103);
        View screen = news.getWindow().getDecorView();
        awaitText(() -> screen, "Technology");
        assertTrue(StartTest.tapText(screen, "World"));
        awaitText(() -> screen, "Global Post");
        assertTrue(StartTest.tapText(screen, "World Wire"));
        news.onBackPressed(); // the source followed is saved
        // The first back leaves the sources for the categories list, and the second finishes the
        // activity.
        awaitText(() -> screen, "Manage categories");
        news.onBackPressed();
        assertTrue(news.isFinishing());

        awaitText(() -> page(main, 0), "World Wire: story 1");
        assertFalse(StartTest.texts(page(main, 0)).contains("Global Post"));
        // World shows every source until it is set to the followed ones only
        page(main, 1).findViewById(R.id.news_feed_follow_switch).performClick();
        StartTest.await(() -> !StartTest.texts(page(main, 1)).contains("Global Post"));
        assertTrue(StartTest.texts(page(main, 1)).contains("World Wire: story 1"));
    }

    @Test
    public void theGlobeChoosesTheCountriesOfTheNews() {
        MainActivity main = mainScreen(true);
        awaitText(() -> page(main, 1), "Global Post: story 1");
        toolbarEntry(main, R.id.menu_news_globe);
        NewsActivity news = newsScreen(main, 1000102);
        View screen = news.getWindow().getDecorView();
        // the device's language is always in, ticked and fixed
        awaitText(() -> screen, "English\n[x] \nDeutsch\n[ ] ");
        // Ticking Deutsch adds German to the news countries, and once the choice is saved its
        // sources appear in World.
        assertTrue(StartTest.tapText(screen, "Deutsch"));
        news.onBackPressed(); // the choice is saved
        StartTest.await(news::isFinishing);
        awaitText(() -> page(main, 1), "Weltblick: story 1");
    }

    @Test
    public void aChangeOfTheDevicesLanguageReloadsTheNewsLanguages() {
        MainActivity main = mainScreen(true);
        awaitText(() -> page(main, 1), "Global Post: story 1");
        // The default locale is shared by the whole JVM, so it is put back in finally even when
        // the wait fails, leaving the next tests in English.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMANY);
            // The change is announced as the system would announce it; World must then show the
            // German source's story.
            main.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            awaitText(() -> page(main, 1), "Weltblick: story 1");
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void withTheNetworkOffTheNewsAlreadyReadStillShows() {
        MainActivity main = mainScreen(true);
        // The first wait loads World while the server still answers, so the stories exist before
        // the network is taken away.
        awaitText(() -> page(main, 1), "Global Post: story 1");
        // With the server stopped and no active network, a new MainActivity can only show what was
        // already loaded; finally restarts the server for the tests that follow.
        NobelServer.stop();
        try {
            ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(network).setActiveNetworkInfo(null);
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            awaitText(() -> page(offline, 1), "Global Post: story 1");
        } finally {
            NobelServer.start();
        }
    }
}
