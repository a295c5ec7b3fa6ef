/*
 * Pages through the TutorialFragment screens of the tutorial selected in the model. The page count
 * comes from TutorialFragmentModel for that tutorial. Each new page is created with the tutorial,
 * its index and the shared listener. The constructor re-attaches the listener to fragments the
 * FragmentManager has already restored, because those fragments are never passed through getItem.
 */
package com.zalvino.nobelapp.views.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zalvino.nobelapp.fragments.TutorialFragment;
import com.zalvino.nobelapp.pojos.views.TutorialFragmentModel;
import com.zalvino.nobelapp.pojos.views.TutorialModel;

public class TutorialPagerAdapter extends FragmentPagerAdapter {

    private TutorialModel tutorialModel;
    private TutorialFragment.TutorialListener callback;

    public TutorialPagerAdapter(FragmentManager fragmentManager, TutorialModel model, TutorialFragment.TutorialListener callBack) {
        super(fragmentManager);
        tutorialModel = model;
        callback = callBack;
        // Looks up each already-existing page by a tag built from a fixed id and the page index.
        for (int i = 0; i < TutorialFragmentModel.getPageCount(tutorialModel.getTutorialToLoad()); i++) {
            String tag = "android:switcher:2131297473:" + i;
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            // The instanceof check also skips a null result when no fragment has that tag.
            if (fragment instanceof TutorialFragment) {
                ((TutorialFragment)fragment).setListener(callback);
            }
        }
    }

    @Override
    public int getCount() {
        return TutorialFragmentModel.getPageCount(tutorialModel.getTutorialToLoad());
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when no fragment exists yet for the position.
        return TutorialFragment.newInstance(tutorialModel.getTutorialToLoad(), position, callback);
    }
}
