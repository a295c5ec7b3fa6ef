/*
 * Shows one tutorial page in a TutorialFragmentLayout and forwards its left and right button
 * clicks to a TutorialListener. newInstance turns the layout number into an argument bundle of
 * colors and button drawables. The model is created in onCreate, bound to the inflated layout in
 * onCreateView, and filled from the arguments in onViewCreated. onViewCreated uses both fields,
 * which the fragment lifecycle creates in that order before it runs.
 */
package com.zalvino.nobelapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.views.TutorialFragmentModel;
import com.zalvino.nobelapp.views.TutorialFragmentLayout;

public class TutorialFragment extends Fragment {

    /**
     * Created once in onCreate and shared with the layout, which renders what setTutorialToLoad
     * selects.
     */
    private TutorialFragmentModel model;
    /**
     * Assigned in onCreateView; onViewCreated relies on it being non-null.
     */
    private TutorialFragmentLayout layout;

    /**
     * Set only through setListener and not stored in the arguments, so a fragment rebuilt from its
     * bundle alone has no listener and clicks are dropped.
     */
    private TutorialListener listener;
    /**
     * Registered on the layout so button clicks reach the current listener, which may be null.
     */
    TutorialFragmentLayout.TutorialLayoutListener layoutListener = new TutorialFragmentLayout.TutorialLayoutListener() {
        @Override
        public void onLeftClick() {
            if (listener != null) {
                listener.onLeftClick();
            }
        }

        @Override
        public void onRightClick() {
            if (listener != null) {
                listener.onRightClick();
            }
        }
    };

    public TutorialFragment() {
    }

    /**
     * Creates the model only when none exists, so repeated calls keep the same instance.
     */
    private void ensureModel() {
        if (model == null) {
            model = new TutorialFragmentModel();
        }
    }

    /**
     * Creates and returns a new instance of the fragment.
     *
     * @param layoutInstance the tutorial layout instance
     * @param pageFlow       the tutorial page to load
     * @param listener       the listener for events
     * @return the new fragment
     */
    public static TutorialFragment newInstance(int layoutInstance, int pageFlow, TutorialListener listener) {
        TutorialFragment fragment = new TutorialFragment();
        fragment.setListener(listener);

        Bundle args = new Bundle();
        args.putInt("tutorialkey", layoutInstance);
        args.putInt("tutorialpage", pageFlow);
        // The left button is marked visible only for layout 859; every other layout stores false.
        args.putBoolean("TUTORIAL_LEFT_BTN_VISIBILITY", 859 == layoutInstance);
        // Layouts outside these nine cases store no styling keys and get the defaults in
        // onViewCreated. Example: 853 gets a black main text, an orange left text and a white
        // right text, while its right button image stays the default.
        switch (layoutInstance) {
            case 856:
            case 857:
            case 858:
            case 859:
            case 860:
            case 866:
                args.putInt("TUTORIAL_LEFT_BUTTON_IMAGE", R.drawable.sel_white_orange_rounded_button);
                args.putInt("TUTORIAL_RIGHT_BUTTON_IMAGE", R.drawable.sel_orange_brown_rounded_button);
                args.putInt("TUTORIAL_RIGHT_BUTTON_TEXT_COLOR", R.color.gen_white);
                break;
            case 853:
            case 854:
            case 855:
                args.putInt("TUTORIAL_MAIN_TEXT_COLOR", R.color.gen_black);
                args.putInt("TUTORIAL_LEFT_BUTTON_IMAGE", R.drawable.sel_white_orange_rounded_button);
                args.putInt("TUTORIAL_LEFT_BUTTON_TEXT_COLOR", R.color.gen_orange);
                args.putInt("TUTORIAL_RIGHT_BUTTON_TEXT_COLOR", R.color.gen_white);
                break;
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // Without the tutorialkey argument nothing is loaded and the layout keeps its inflated
        // state.
        if (args != null && args.containsKey("tutorialkey")) {
            int key = args.getInt("tutorialkey");
            int page = args.getInt("tutorialpage");
            boolean leftBtnVisibility = args.getBoolean("TUTORIAL_LEFT_BTN_VISIBILITY", false);
            // These defaults apply whenever newInstance stored no value; for example layout 862
            // gets a navy main text and the two default button drawables.
            int mainTextColor = args.getInt("TUTORIAL_MAIN_TEXT_COLOR", R.color.financial_navy);
            int leftBtnImage = args.getInt("TUTORIAL_LEFT_BUTTON_IMAGE", R.drawable.sel_white_orange_rounded_button);
            int rightBtnImage = args.getInt("TUTORIAL_RIGHT_BUTTON_IMAGE", R.drawable.sel_orange_brown_rounded_button);
            // The -1 default means the text color is left as the layout has it.
            int leftBtnTextColor = args.getInt("TUTORIAL_LEFT_BUTTON_TEXT_COLOR", -1);
            int rightBtnTextColor = args.getInt("TUTORIAL_RIGHT_BUTTON_TEXT_COLOR", -1);

            // Passes the left-button flag, the layout number and the page to the model; the last
            // argument is always true here.
            model.setTutorialToLoad(leftBtnVisibility, key, page, true);
            layout.setMainTextColor(getResources().getColor(mainTextColor));
            layout.setLeftButtonImage(leftBtnImage);
            layout.setRightButtonImage(rightBtnImage);
            if (leftBtnTextColor != -1) {
                layout.setLeftButtonTextColor(getResources().getColor(leftBtnTextColor));
            }
            if (rightBtnTextColor != -1) {
                layout.setRightButtonTextColor(getResources().getColor(rightBtnTextColor));
            }
        }
    }

    public void setListener(TutorialListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so the model exists when it is bound to the layout.
        ensureModel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the root of fragment_tutorial_layout to be a TutorialFragmentLayout.
        layout = (TutorialFragmentLayout) inflater.inflate(R.layout.fragment_tutorial_layout, container, false);
        layout.setRootModel(model);
        layout.setViewListener(layoutListener);
        return layout;
    }

    /**
     * Listener for events that outcomes from this fragment
     */
    public interface TutorialListener {

        /**
         * Called when the left button is clicked.
         */
        void onLeftClick();

        /**
         * Called when the right button is clicked.
         */
        void onRightClick();

    }
}
