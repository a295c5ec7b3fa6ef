/*
 * Describes one page of a tutorial. setTutorialToLoad stores a tutorial id, a page number and
 * whether a left button shows. The getters then map that id to string and drawable resources for
 * the page. Each id selects its own arrays and pageNO indexes them, so pageNO must stay below the
 * chosen array's length. Unknown ids give 0 from the resource getters and from getPageCount.
 */
package com.zalvino.nobelapp.pojos.views;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.SimpleObservable;

/*
 * Tutorial ids: 853-855 SS4-SS6 screens, 856 intro, 857 no favourites,
 * 858 returning user (second page), 859 accounts, 860 no favourites case 3,
 * 866 returning user (first page).
 */
public class TutorialFragmentModel extends SimpleObservable<TutorialFragmentModel> {

	// FIELDS
	private int tutorialToLoad;
	private int pageNO;
	private boolean hasLeftBtn;

	// TUTORIAL TEXTS
	private static int[] tutorialSS4Texts = { R.string.ss4_text_1, R.string.ss4_text_2, R.string.ss4_text_3 };
	private static int[] tutorialSS5Texts = { R.string.ss5_text_1, R.string.ss5_text_2, R.string.ss5_text_3 };
	private static int[] tutorialSS6Texts = { R.string.ss6_text_1, R.string.ss6_text_2 };
	private static int[] tutorialIntroTexts = {R.string.napp_tutorial_pg_1};
	private static int[] tutorialAccountsTexts = {R.string.napp_tutorial_accounts};
	private static int[] tutorialNfTexts = {R.string.nf_tutorial_pg_1};
	private static int[] tutorialReturn1Texts = {R.string.returning_tutorial_pg_1};
	private static int[] tutorialReturn2Texts = {R.string.returning_tutorial_pg_2};
	private static int[] tutorialNfCase3Texts = {R.string.nf_case_3_text};
    // TUTORIAL PICS
    private static int[] tutorialSS4Pics = { 2131231301, 2131231436, 2131231437 };
    private static int[] tutorialSS5Pics = { 2131231301, 2131231300, 2131231437 };
    private static int[] tutorialSS6Pics = { 2131231337, 2131231438 };
    private static int[] tutorialIntroPics = { 2131231295 };
    private static int[] tutorialNfPics = { 2131231289 };
    private static int[] tutorialReturn1Pics = { 2131230827 };
    private static int[] tutorialAccountsIcon = { 2131230810 };
    private static int[] tutorialNfCase3Icon = { 2131231298 };

	/**
	 * Each count comes from whichever array its case reads. For example, 853 returns 3 from
	 * tutorialSS4Pics and 855 returns 2 from tutorialSS6Pics.
	 */
	public static int getPageCount(int tutorialToLoad) {
		switch (tutorialToLoad) {
			case 866:
				return tutorialReturn1Pics.length;
			case 853:
				return tutorialSS4Pics.length;
			case 854:
				return tutorialSS5Pics.length;
			case 855:
				return tutorialSS6Pics.length;
			case 856:
				return tutorialIntroTexts.length;
			case 857:
				return tutorialNfPics.length;
			case 858:
				return tutorialAccountsIcon.length;
			case 859:
				return tutorialAccountsTexts.length;
			case 860:
				return tutorialNfCase3Texts.length;
			default:
				return 0;
		}
	}

	public int getPageNO() {
		return pageNO;
	}

	/**
	 * Ids 858, 860 and 866 fall to the default and show R.string.gen_ok.
	 */
	public int getRightButtonText() {
		switch (tutorialToLoad) {
			case 856:
				return R.string.get_started;

			case 857:
				return R.string.see_rates ;
			case 859:
				return R.string.yes;
			case 853:
				return R.string.ss4_text_button;
			case 854:
				return R.string.ss5_text_button;
			case 855:
				return R.string.ss6_text_button;
			default:
				return R.string.gen_ok;
		}
	}

	/**
	 * Ids 858 and 859 share tutorialAccountsIcon. A page number past the chosen array throws
	 * ArrayIndexOutOfBoundsException, for example page 1 for 856, whose array holds one entry.
	 */
	public int getTutorialPic() {
		switch (tutorialToLoad) {
			case 866:
				return tutorialReturn1Pics[pageNO];
			case 858:
			case 859:
				return tutorialAccountsIcon[pageNO];
			case 856:
				return tutorialIntroPics[pageNO];
			case 853:
				return tutorialSS4Pics[pageNO];
			case 854:
				return tutorialSS5Pics[pageNO];
			case 855:
				return tutorialSS6Pics[pageNO];
			case 857:
				return tutorialNfPics[pageNO];
			case 860:
				return tutorialNfCase3Icon[pageNO];
			default:
				return 0;
		}
	}

	/**
	 * Unlike getTutorialPic, id 858 reads its own array, tutorialReturn2Texts, so 858 and 859
	 * share a picture but not a text.
	 */
	public int getTutorialText() {
		switch (tutorialToLoad) {
			case 866:
				return tutorialReturn1Texts[pageNO];
			case 858:
				return tutorialReturn2Texts[pageNO];
			case 859:
				return tutorialAccountsTexts[pageNO];
			case 856:
				return tutorialIntroTexts[pageNO];
			case 857:
				return tutorialNfTexts[pageNO];
			case 853:
				return tutorialSS4Texts[pageNO];
			case 854:
				return tutorialSS5Texts[pageNO];
			case 855:
				return tutorialSS6Texts[pageNO];
			case 860:
				return tutorialNfCase3Texts[pageNO];
			default:
				return 0;
		}
		
	}

	public int getTutorialToLoad() {
		return tutorialToLoad;
	}

    /**
     * The left button text is fixed for every tutorial; whether the button shows depends on
     * hasLeftBtn.
     */
    public int getLeftButtonText(){
        return R.string.no;
    }

	public boolean hasLeftBtn() {
        return hasLeftBtn;
    }



	/**
	 * The fields are stored in every case. Observers are notified only when the first varargs flag
	 * is true, and the tutorial id itself is passed to them as the notification code.
	 */
	public void setTutorialToLoad(boolean hasLeftBtn, int tutorialToLoad, int pageNO, boolean... notifyOnChange) {
		this.tutorialToLoad = tutorialToLoad;
		this.pageNO = pageNO;
		this.hasLeftBtn = hasLeftBtn;
		if (notifyOnChange.length > 0 && notifyOnChange[0])
			this.notifyObservers(tutorialToLoad);
	}

}
