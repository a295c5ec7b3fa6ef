/*
 * Renders one tutorial page from a TutorialFragmentModel: setRootModel swaps the model it listens
 * to and binds it, and any change code triggers a full rebind. Button taps go to the
 * TutorialLayoutListener, and the public setters let the host restyle the text and the buttons.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.TutorialFragmentModel;

/**
 * One tutorial page (TutorialFragment): picture, text, and a left (optional) and a right button.
 */
public class TutorialFragmentLayout extends RelativeLayout implements OnChangeListener<TutorialFragmentModel> {

    private ImageView picture;
    private TextView mainText;
    private TextView leftButton;
    private TextView rightButton;
    /**
     * Set by setRootModel; bindModel dereferences it, so binding only happens after a model is
     * attached.
     */
    private TutorialFragmentModel model;
    private TutorialLayoutListener viewListener;

    public TutorialFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        picture = findViewById(R.id.tutorial_page_image);
        mainText = findViewById(R.id.tutorial_page_text);
        leftButton = findViewById(R.id.tutorial_page_left_button);
        rightButton = findViewById(R.id.tutorial_page_right_button);
        // the listener's left action is the tutorial's next step (TutorialActivity.openNextActivity): the button that
        // every page shows, with the model's right button text ("Get started", "Yes"); the optional "No" button is the other
        rightButton.setOnClickListener(v -> {
            if (viewListener != null) {
                viewListener.onLeftClick();
            }
        });
        // The left button calls onRightClick; bindModel hides it whenever the model reports no
        // left button, so it can only be tapped while hasLeftBtn is true.
        leftButton.setOnClickListener(v -> {
            if (viewListener != null) {
                viewListener.onRightClick();
            }
        });
    }

    public void setRootModel(TutorialFragmentModel model) {
        // Detaching from the previous model stops it from holding this view as a listener and
        // triggering rebinds.
        if (this.model != null) {
            this.model.removeListener(this);
        }
        this.model = model;
        model.addListener(this);
        bindModel();
    }

    @Override
    public void onChange(int updateCode) {
        bindModel();
    }

    private void bindModel() {
        // A value of zero means no resource, so a zero field leaves the view's current image or
        // text untouched instead of clearing it.
        if (model.getTutorialPic() != 0) {
            picture.setImageResource(model.getTutorialPic());
        }
        if (model.getTutorialText() != 0) {
            mainText.setText(model.getTutorialText());
        }
        if (model.getRightButtonText() != 0) {
            rightButton.setText(model.getRightButtonText());
        }
        // The left text is applied only when the button will be shown. Visibility is set on every
        // bind, so a model that drops its left button hides it again.
        if (model.hasLeftBtn() && model.getLeftButtonText() != 0) {
            leftButton.setText(model.getLeftButtonText());
        }
        leftButton.setVisibility(model.hasLeftBtn() ? View.VISIBLE : View.GONE);
    }

    public void setViewListener(TutorialLayoutListener viewListener) {
        this.viewListener = viewListener;
    }

    public void setMainTextColor(int color) {
        mainText.setTextColor(color);
    }

    public void setLeftButtonImage(int drawableRes) {
        leftButton.setBackgroundResource(drawableRes);
    }

    public void setRightButtonImage(int drawableRes) {
        rightButton.setBackgroundResource(drawableRes);
    }

    public void setLeftButtonTextColor(int color) {
        leftButton.setTextColor(color);
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public interface TutorialLayoutListener {
        void onLeftClick();

        void onRightClick();
    }
}
