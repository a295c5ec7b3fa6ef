/*
 * Watches a card-number field and formats it by brand. onTextChanged strips non-digits, resets the
 * label mode, and pushes the digits into the DynamicField and the Card this watcher owns.
 * afterTextChanged uses that Card's brand and picture to set the icon, the max input length, the
 * minimum validation length and the CVV length on the host fragment. It then hands the Editable to
 * a delegate that inserts spaces: the Amex watcher for brand 100, groups of four otherwise. The
 * delegates are built with the no-arg constructor and rely only on previousText, selfEdit and
 * insertSpaceAt, not on the views or card.
 */
package com.zalvino.nobelapp.inputformat;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.ImageView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.financial.pojos.Card;
import com.zalvino.nobelapp.financial.pojos.DynamicField;
import com.zalvino.nobelapp.financial.fragments.AddCardFragment;
import com.zalvino.nobelapp.financial.fragments.PayMethodFragment;
import com.zalvino.nobelapp.flow.base.BasePage;
import com.zalvino.nobelapp.util.PhoneNumbers;

public class CardNumberTextWatcher implements TextWatcher {
    /**
     * Text after the last formatting pass, compared with the current length to detect deletions.
     */
    protected String previousText = "";
    /**
     * Set just before the watcher edits the Editable itself, so the next pass skips the deletion
     * repair.
     */
    protected boolean selfEdit = false;
    protected boolean deleting = false;
    protected DynamicField field;
    protected Card card;
    protected ImageView iconView;
    protected FloatLabelTextView input;
    private BasePage host;
    /**
     * Kept across calls so its previousText survives; replaced only when the brand switches
     * watcher type.
     */
    private CardNumberTextWatcher delegate = null;

    CardNumberTextWatcher() { }

    //region Overridden methods
    @Override
    public void onTextChanged(final CharSequence s, final int start, int before, int count) {
        String text = s.toString();
        // Digits only, so the card brand and stored value ignore the separator spaces.
        text = PhoneNumbers.digitsOnly(text);
        input.setMode(FloatLabelTextView.MODE.UNSET);
        field.setValue(text);
        card.setLongNumber(text);
    }

    @Override
	public void beforeTextChanged(final CharSequence s, final int start, int count, int after) { }

    @Override
    public void afterTextChanged(final Editable et) {
        // The brand reflects digits stored by onTextChanged, which Android runs before this
        // method.
        int cardBrand = card.getBrand();
        int cardPic = card.getCardPic();
        int cvvLength = 3;

        if (iconView != null && cardPic != -1) {
            iconView.setImageResource(cardPic);
        } else if (iconView != null) {
            iconView.setImageDrawable(null);
        }//if

        // Max lengths leave room for the spaces: 15 digits plus 2 spaces is 17, and 16 digits plus
        // 3 spaces is 19.
        if (cardBrand == 100) {
            cvvLength = 4;
            input.setMaxLength(17);
            field.getValidationOrCreate().setMinLength(15);
        } else {
            input.setMaxLength(19);
            field.getValidationOrCreate().setMinLength(16);
        }////if

        // The CVV length reaches only these two fragment types; any other fragment from the host
        // gets nothing.
        if (host.createFragment() instanceof PayMethodFragment) {
            ((PayMethodFragment) host.createFragment()).selectTab(cvvLength);
        } else if (host.createFragment() instanceof AddCardFragment) {
            ((AddCardFragment) host.createFragment()).setCvvLength(cvvLength);
        }//if

        if (cardBrand == 100) {
            // An exact class check, so a matching subclass still causes a fresh delegate.
            if (delegate == null || delegate.getClass() != AmexCardTextWatcher.class) {
                delegate = new AmexCardTextWatcher();
            }
        } else {
            if (delegate == null || delegate.getClass() != GroupedDigitsTextWatcher.class) {
                delegate = new GroupedDigitsTextWatcher();
            }
        }//if

        delegate.afterTextChanged(et);
    }
    //endregion

    //region Setters
    public void setField(final DynamicField field) {
        this.field = field;
    }
    //endregion

	public CardNumberTextWatcher(final FloatLabelTextView mCardNumberText,
	                             final ImageView pCardTypeImage,
	                             final DynamicField field,
	                             final BasePage host) {
		this.input = mCardNumberText;
		this.iconView = pCardTypeImage;
		this.field = field;
		this.host = host;
		card = new Card();
	}

    protected void insertSpaceAt(final Editable et,
                                 final int index,
                                 final char chr) {
        // A space goes in only before a digit and while the text splits into at most three groups;
        // e.g. "1234567" is one group, so it gets a space.
        if (Character.isDigit(chr)
                && TextUtils.split(et.toString(), String.valueOf(' ')).length <= 3) {
            selfEdit = true;
            et.insert(index, String.valueOf(' '));
        }
    }
}
