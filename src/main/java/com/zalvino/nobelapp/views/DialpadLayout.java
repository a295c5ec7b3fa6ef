/*
 * Custom dialpad view that keeps a phone number field, a contact name and a country selector in
 * step with each other, and reports call, SMS, credit, add-contact, country and settings taps to a
 * DialClickListener. Keys, backspace and long presses are turned into key events on the number
 * field. Those edits then pass through an input filter and two text watchers. The inner watcher
 * normalises the number to a leading "+", looks up the contact name and the region, and stores the
 * result in phoneNo, which the call and SMS buttons send on. The child views are looked up in
 * onFinishInflate, so the public setters only work after inflation, and the click listener must be
 * set before the user taps anything.
 */
package com.zalvino.nobelapp.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.Analytics;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.CurrencyObject;
import com.zalvino.nobelapp.pojos.get_account.NobelProduct;
import com.zalvino.nobelapp.pojos.get_regions.Region;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.ContactUtils;
import com.zalvino.nobelapp.util.FontCache;
import com.zalvino.nobelapp.util.NumberFormatter;
import com.zalvino.nobelapp.util.PhoneNumberWatcher;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.PreferencesBase;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.views.customwidgets.PhoneNumberEditText;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

/**
 * Must be inflated from XML: the only constructor takes an AttributeSet, and the child views are
 * bound in onFinishInflate.
 */
public class DialpadLayout extends ConstraintLayout implements View.OnClickListener {
    private PhoneNumberEditText phoneNumberInput;
    private TextView contactNameText, creditText, selectCountryText, noInternetText;
    private ImageView addImage;
    private Context context;
    /**
     * Last normalised number, refreshed on every edit; this is what the call and SMS callbacks
     * receive.
     */
    private String phoneNo;
    private DialClickListener dialClickListener;
    private DialLongClickListener dialLongClickListener;
    /**
     * The country label shows a call rate only when these two products share a PIN (see
     * setSelectedCountry).
     */
    private NobelProduct compareProduct, currentProduct;
    private Drawable globeIcon, arrowIcon;
    /**
     * Region used both to label the country selector and, in onTextChanged, to try completing a
     * number without a prefix.
     */
    private Region selectedRegion;

    public DialpadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    /**
     * Returns "" when the region is null or its currency is not in the account database. The rate
     * is multiplied by 100 before formatting, so a rate of 0.05 is shown as 5, followed by the
     * currency's fraction code and the per-minute label.
     */
    private String formatCountryLabel(Region region, boolean showRate) {
        if (region == null) return "";
        CurrencyObject currencyObject = NobelAppManager.getInstance()
                .getAccountRepository().getDatabase().getCurrencyByKey(region.getCurrency());
        if (currencyObject == null) return "";
        if (showRate) {
            return region.getName() + " (+" + region.getPrefix() + ") "
                    + NumberFormatter.getInstance().getFormat().format(region.getCallRate() * 100.0) + " "
                    + currencyObject.getFractionCode() + "/" + context.getString(R.string.dialpad_minute);
        }
        return region.getName() + " (+" + region.getPrefix() + ")";
    }

    /**
     * Normalises each edit. onTextChanged stores a candidate text, possibly completed with a
     * country prefix, and afterTextChanged formats it, rewrites international prefixes, updates
     * the contact name and the region, and writes the result back. previousText stops the same
     * value from being processed twice.
     */
    private final TextWatcher phoneTextWatcher = new TextWatcher() {
        private String currentText = "";
        private String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // currentText comes from onTextChanged, not from the Editable, so any prefix added
            // there is part of what gets formatted here.
            currentText = PhoneNumbers.formatPhoneNumber(currentText.trim());

            if (previousText.equalsIgnoreCase(currentText)) {
                // No action needed. Returns from function.
                return;
            }

            // The contact lookup runs only for non-empty text. The add-contact button is hidden
            // when a name is found and shown when it is not.
            if (currentText != null && currentText.length() > 0) {
                String displayName = ContactUtils.getDisplayName(currentText);
                contactNameText.setText(displayName);
                if (!displayName.equals("")) {
                    addImage.setVisibility(INVISIBLE);
                } else {
                    addImage.setVisibility(VISIBLE);
                }
            }

            // replace international call prefixes with "+"
            switch (String.valueOf(currentText)) {
                case "+00":
                case "011":
                    currentText = "+" + currentText.substring(3);
                    previousText = currentText;
                    //noinspection ResultOfMethodCallIgnored
                    s.replace(0, 3, "+");
                    break;
                case "+011":
                    currentText = "+" + currentText.substring(4);
                    previousText = currentText;
                    //noinspection ResultOfMethodCallIgnored
                    s.replace(0, 4, "+");
                    break;
                case "00":
                    currentText = "+" + currentText.substring(2);
                    previousText = currentText;
                    //noinspection ResultOfMethodCallIgnored
                    s.replace(0, 2, "+");
                    break;
            }

            // Also refreshes phoneNo, so the call and SMS buttons see the normalised number even
            // before it is written back at the end.
            setPhoneNumberText(currentText, false);

            // Clearing the field clears both the country label and the stored region.
            if (currentText != null && currentText.length() == 0) {
                resetCountrySelection();
                setSelectedRegion(null);
            } else {
                PreferencesBase prefs = PreferenceManager2.getInstance();
                // A one-shot flag: when it is set, this edit skips the region lookup and clears
                // the flag, so a region the user picked is not overwritten by the lookup.
                if (prefs.getBoolean("DIALPAD_COMES_FROM_COUNTRY_PICKER*#")) {
                    prefs.setBoolean("DIALPAD_COMES_FROM_COUNTRY_PICKER*#", false);
                } else {
                    NobelAppManager nobelAppManager = NobelAppManager.getInstance();
                    Region region = nobelAppManager.getChatManager().findRegionForNumber(currentText.trim());
                    if (region != null) {
                        setSelectedRegion(region);
                    } else {
                        resetCountrySelection();
                        setSelectedRegion(null);
                    }
                }

                // use +prefix for phone numbers
                if (!currentText.contains("+")) {
                    currentText = "+" + currentText;
                    //noinspection ResultOfMethodCallIgnored
                    s.insert(0, "+");
                }
            }

            // Recorded before the write-back, so the re-entrant change the write-back may cause is
            // caught by the equality check above.
            previousText = currentText;
            AppUtils.setTextPreservingCursor(phoneNumberInput, currentText, this);
        }

        // Builds the candidate text for afterTextChanged. It prefers completing the number with
        // the selected region's prefix, then with the user's own country prefix, and applies each
        // only when the number-for-region check accepts the result.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            currentText = s.toString();

            // check for copy+paste
            if (start > 0 && before == 0 && count > 1) {
                if (currentText.length() >= start + count) {
                    currentText = currentText.substring(start, start + count);
                }
            }

            String userCountryPrefix = PhoneNumbers.getUserCountryPrefix();
            String userCountryIso = PhoneNumbers.getUserCountryIso();

            // Check if the region has been selected and valid for it
            if (selectedRegion != null) {
                String selectedCountryValidNum = "+" + selectedRegion.getPrefix() + currentText;
                String selectedCountryCode = selectedRegion.getIsoCode();
                // If "+" plus the region prefix plus the text is accepted for that ISO code, that
                // full form is used and the user-country attempt is skipped.
                if (PhoneNumbers.isValidNumberForRegion(selectedCountryValidNum, selectedCountryCode)) {
                    currentText = "+" + selectedRegion.getPrefix() + currentText;
                    return;
                }
            }

            String userCountryValidNum = userCountryPrefix + currentText;
            // userCountryPrefix is joined as returned, with no "+" added here, unlike the region
            // branch above.
            if (PhoneNumbers.isValidNumberForRegion(userCountryValidNum, userCountryIso)) {
                currentText = userCountryPrefix + currentText;
            }
        }
    };

    /**
     * Runs once from onFinishInflate. It binds the child views, wires the click and long-click
     * listeners, and chains the watchers and the filter onto the number field, then shows the
     * default country label.
     */
    private void bindViews() {
        noInternetText = findViewById(R.id.dialpad_no_internet_connection);
        addImage = findViewById(R.id.dialpad_add_image);
        creditText = findViewById(R.id.dialpad_credit_txt);
        phoneNumberInput = findViewById(R.id.dialpad_phone_number);
        contactNameText = findViewById(R.id.dialpad_contact_name_txt);
        selectCountryText = findViewById(R.id.dialpad_select_country_txt);
        selectCountryText.setOnClickListener(this);

        // Loaded before resetCountrySelection at the end, which draws them beside the label.
        globeIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_dialpad_globe, null);
        arrowIcon = VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_drop_down, null);

        TextView sms = findViewById(R.id.dialpad_sms_tv);
        FloatingActionButton call = findViewById(R.id.dialpad_call_fab);
        ImageView delete = findViewById(R.id.dialpad_del_image);
        delete.setOnClickListener(this);
        delete.setOnLongClickListener(longClickListener);
        TextView settings = findViewById(R.id.dialpad_settings_tv);

        contactNameText.setTypeface(FontCache.getRobotoBold());

        call.setOnClickListener(this);
        creditText.setOnClickListener(this);
        addImage.setOnClickListener(this);
        sms.setOnClickListener(this);

        // Watchers are called in the order they are added, so this one sees each edit before
        // phoneTextWatcher does.
        phoneNumberInput.addTextChangedListener(new PhoneNumberWatcher());
        phoneNumberInput.addTextChangedListener(phoneTextWatcher);

        phoneNumberInput.setOnTouchListener(this::handlePhoneTouch);
        settings.setOnClickListener(this::handleSettingsClick);

        // Appended after any filters the field already has, so those filters keep running.
        addInputFilter(phoneNumberInput, digitFilter);

        // Each key passes its configured key code to sendDigit; only key 0 also gets a long press,
        // which the long-click listener maps to "+".
        final DigitTextView.DigitClickedListener viewListener = this::onDigitClicked;

        final DigitTextView key_0 = findViewById(R.id.dialpad_0);
        key_0.setDigitClickedListener(viewListener);
        key_0.setOnLongClickListener(longClickListener);

        DigitTextView key_1 = findViewById(R.id.dialpad_1);
        key_1.setDigitClickedListener(viewListener);

        DigitTextView key_6 = findViewById(R.id.dialpad_6);
        key_6.setDigitClickedListener(viewListener);

        DigitTextView key_2 = findViewById(R.id.dialpad_2);
        key_2.setDigitClickedListener(viewListener);

        DigitTextView key_3 = findViewById(R.id.dialpad_3);
        key_3.setDigitClickedListener(viewListener);

        DigitTextView key_4 = findViewById(R.id.dialpad_4);
        key_4.setDigitClickedListener(viewListener);

        DigitTextView key_5 = findViewById(R.id.dialpad_5);
        key_5.setDigitClickedListener(viewListener);

        DigitTextView key_7 = findViewById(R.id.dialpad_7);
        key_7.setDigitClickedListener(viewListener);

        DigitTextView key_8 = findViewById(R.id.dialpad_8);
        key_8.setDigitClickedListener(viewListener);

        DigitTextView key_9 = findViewById(R.id.dialpad_9);
        key_9.setDigitClickedListener(viewListener);

        DigitTextView key_star = findViewById(R.id.dialpad_star);
        key_star.setDigitClickedListener(viewListener);

        DigitTextView key_no = findViewById(R.id.dialpad_no);
        key_no.setDigitClickedListener(viewListener);

        resetCountrySelection();
    }

    /**
     * Lets the field handle the touch itself, which places the cursor, then hides the soft
     * keyboard so input comes only from the on-screen keys. Returning true marks the touch as
     * consumed.
     */
    private boolean handlePhoneTouch(View view, MotionEvent motionEvent) {
        view.onTouchEvent(motionEvent);
        UiHelper.hideKeyboardFromView(phoneNumberInput);
        return true;
    }

    private void handleSettingsClick(View view) {
        dialClickListener.onSettingsClick();
    }

    /**
     * The key's label text is not used; the digit is the key code from the key's attributes.
     */
    private void onDigitClicked(int digit, String s) {
        sendDigit(digit);
    }

    private void addInputFilter(PhoneNumberEditText target, InputFilter addedFilter) {
        InputFilter[] existing = target.getFilters();
        if (existing != null) {
            InputFilter[] newFilters = new InputFilter[existing.length + 1];
            System.arraycopy(existing, 0, newFilters, 0, existing.length);
            newFilters[existing.length] = addedFilter;
            target.setFilters(newFilters);
        } else {
            target.setFilters(new InputFilter[]{addedFilter});
        }
    }

    /**
     * Accepts digits, '*', '#', '+', '-' and space. Returning null keeps the inserted text as is.
     * Otherwise each rejected character is marked with '^', and all marks are then removed, so
     * "12a3" becomes "12^3" and then "123".
     */
    private final InputFilter digitFilter = (source, start, end, dest, dstart, dend) -> {
        boolean keepOriginal = true;
        String filtered = source.toString();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (!(Character.isDigit(c) || c == '*' || c == '#' ||
                    c == '+' || c == '-' || c == ' ')) { // Accept allowed letters
                keepOriginal = false; // Mark that something is removed
                filtered = filtered.replace("" + c, "^"); // Temporary replace the non-numeric character
            }
        }
        if (keepOriginal) {
            return null; // Don't change the text - no refresh needed
        } else { // Return the source without the rejected characters
            return filtered.replace("^", "");
        }
    };

    /**
     * Puts back the placeholder text with the globe icon on the left and the drop-down arrow on
     * the right.
     */
    private void resetCountrySelection() {
        selectCountryText.setText(R.string.dialpad_select_country_text);
        selectCountryText.setCompoundDrawablesWithIntrinsicBounds(globeIcon, null, arrowIcon, null);
    }

    /**
     * Does nothing for a null region or a region without an ISO code. The flag loads
     * asynchronously, so the label text below is set first and the flag image replaces the globe
     * when the bitmap arrives.
     */
    private void setSelectedCountry(Region region) {
        if (region == null || region.getIsoCode() == null) return;

        int countryCode = UiHelper.getCountryFlagResId(region.getIsoCode());
        // -1 means no flag resource for this ISO code; the icons stay as they are, and only the
        // text is updated.
        if (countryCode != -1) {
            Transformation transformation = new Transformation() {
                @Override
                public Bitmap transform(Bitmap source) {
                    if (source == null) {
                        return null;
                    }

                    // Draws on a mutable copy and recycles the source, which Picasso requires when
                    // a transformation returns a new bitmap.
                    final Bitmap result = source.copy(source.getConfig(), true);
                    Canvas canvas = new Canvas(result);
                    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    paint.setColor(Color.BLACK);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(AppUtils.dpToPixels(1));
                    canvas.drawRect(0, 0, result.getWidth(), result.getHeight(), paint);
                    source.recycle();

                    return result;
                }

                @Override
                public String key() {
                    // The key identifies this transformation in Picasso's cache, so flags with the
                    // same ISO code share a cached result.
                    return region.getIsoCode();
                }
            };
            Picasso.get()
                    .load(countryCode)
                    .resizeDimen(R.dimen.dialpad_flag_width, R.dimen.dialpad_flag_height)
                    .transform(transformation)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            Drawable drawable = new BitmapDrawable(getResources(), bitmap);
                            selectCountryText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, arrowIcon, null);
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }

        // Select country with/without rates
        String countryText;
        // The rate is shown only when both products exist and their PINs match, ignoring case;
        // otherwise the label shows just the name and the prefix.
        if (currentProduct != null && currentProduct.getPin() != null
                && compareProduct != null && currentProduct.getPin().equalsIgnoreCase(compareProduct.getPin())) {
            countryText = formatCountryLabel(region, true);
        } else {
            countryText = formatCountryLabel(region, false);
        }
        selectCountryText.setText(countryText.trim());
        selectCountryText.setSelected(true);
    }

    /**
     * Goes through the same filter and watchers as typed input, so deleting a character
     * renormalises the number.
     */
    public void sendBackspace() {
        phoneNumberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public void setDialClickListener(DialClickListener dialClickListener) {
        this.dialClickListener = dialClickListener;
    }

    public void setDialLongClickListener(DialLongClickListener dialLongClickListener) {
        this.dialLongClickListener = dialLongClickListener;
    }

    /**
     * digit must be a KeyEvent key code, such as a DigitTextView's configured value, not the
     * numeric digit itself.
     */
    public void sendDigit(int digit) {
        phoneNumberInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, digit));
    }

    /**
     * Re-applying phoneNo sends the number back through the watchers, and the cursor is moved to
     * the end.
     */
    public void setProducts(NobelProduct productFrom, NobelProduct productTo) {
        this.compareProduct = productTo;
        this.currentProduct = productFrom;

        phoneNumberInput.setText(phoneNo);
        phoneNumberInput.setSelection(phoneNumberInput.length());
    }

    /**
     * Unlike the watcher, this only hides the add-contact button when a name is found and never
     * shows it again.
     */
    public void updateContactName() {
        String num = phoneNumberInput.getText().toString().trim();
        if (!AppUtils.isBlank(num)) {
            String name = ContactUtils.getContactNameByPhone(context, num);
            contactNameText.setText(name);
            if (!AppUtils.isBlank(name)) {
                addImage.setVisibility(INVISIBLE);
            }
        }
    }

    public void setNoInternetHidden(boolean hidden) {
        noInternetText.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void setPhoneNumber(String phoneNo) {
        setPhoneNumberText(phoneNo, true);
    }

    /**
     * Keeps phoneNo and the field's text in step. The watcher is passed to the text helper along
     * with the text.
     */
    public void setPhoneNumberText(String phoneNo, boolean setCursor) {
        this.phoneNo = phoneNo;

        AppUtils.setTextPreservingCursor(phoneNumberInput, phoneNo, phoneTextWatcher);
        if (setCursor) {
            phoneNumberInput.setSelection(phoneNumberInput.length());
        }
    }

    /**
     * A null region clears the field, but setSelectedCountry returns early for null and leaves the
     * label as it is.
     */
    public void setSelectedRegion(Region region) {
        selectedRegion = region;
        setSelectedCountry(selectedRegion);
    }

    public void setCreditText(SpannableStringBuilder creditSpan) {
        creditText.setText(creditSpan);
    }

    /**
     * Returns "" rather than null when no region is selected.
     */
    public String getIsoCode() {
        return selectedRegion != null ? selectedRegion.getIsoCode() : "";
    }

    public String getPhoneNo() {
        return this.phoneNo;
    }

    @Override
    public void onClick(View v) {
        // Add-contact sends the trimmed text of the field, while call and SMS send the normalised
        // phoneNo.
        switch (v.getId()) {
            case R.id.dialpad_add_image:
                dialClickListener.onAddClick(phoneNumberInput.getText().toString().trim());
                break;
            case R.id.dialpad_call_fab:
                dialClickListener.onCallClick(phoneNo);
                break;
            case R.id.dialpad_credit_txt:
                dialClickListener.onCreditClick();
                break;
            case R.id.dialpad_select_country_txt:
                dialClickListener.onCountryClick();
                break;
            case R.id.dialpad_sms_tv:
                Analytics.getInstance().logEventByResources(R.string.ganalytics_screen_dialpad,
                        R.string.ganalytics_sms_dialpad, R.string.ganalytics_category_communication,
                        R.string.ganalytics_action_tap);
                dialClickListener.onSmsClick(phoneNo);
                break;
            case R.id.dialpad_del_image:
                sendBackspace();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        bindViews();
    }

    public interface DialLongClickListener {
        void onKeyLongPress(int keyCode);
    }
    public interface DialClickListener {
        void onCallClick(String phoneNo);
        void onSmsClick(String phoneNo);
        void onCountryClick();
        void onCreditClick();
        void onAddClick(String phoneNo);
        void onSettingsClick();
    }

    public void clearContactName() {
        contactNameText.setText("");
        addImage.setVisibility(VISIBLE);
    }

    /**
     * A long press on delete clears the number, the contact name and the country label. A long
     * press on 0 reports KEYCODE_PLUS to dialLongClickListener, which must be set beforehand.
     * Other views fall through to false and are not consumed.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.dialpad_del_image:
                    phoneNumberInput.setText("");
                    contactNameText.setText("");
                    addImage.setVisibility(VISIBLE);

                    resetCountrySelection();
                    return true;
                case R.id.dialpad_0:
                    dialLongClickListener.onKeyLongPress(KeyEvent.KEYCODE_PLUS);
                    return true;
            }
            return false;
        }
    };

}
