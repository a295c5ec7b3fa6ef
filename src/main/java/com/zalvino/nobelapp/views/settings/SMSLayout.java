package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.DialpadActivity;
import com.zalvino.nobelapp.financial.fragments.FinancialBaseFragment;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.util.PhoneNumbers;
import com.zalvino.nobelapp.util.ContactUtils;
import com.zalvino.nobelapp.util.DisplayUtil;
import com.zalvino.nobelapp.util.PreferenceManager2;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.util.UiHelper;
import com.zalvino.nobelapp.pojos.Contact;
import com.zalvino.nobelapp.pojos.SMSMessage;
import com.zalvino.nobelapp.pojos.async.ContactAvatarTransformation;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.ContactsFragModel;
import com.zalvino.nobelapp.pojos.views.settings.SMSModel;
import com.zalvino.nobelapp.views.customwidgets.CustomAutoCompleteEditText;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;
import com.zalvino.nobelapp.views.adapters.ContactsAdapter;
import com.zalvino.nobelapp.views.adapters.settings.SMSAdapter;
import com.squareup.picasso.Picasso;

import com.google.android.material.chip.ChipDrawable;

import java.util.Map;

/**
 * View displays SMS interface, where you can view messages (old and current session,both),
 * write a message etc.
 */
public class SMSLayout extends RelativeLayout implements OnChangeListener<SMSModel>, View.OnClickListener {

    private TextView nameView;
    private AppCompatImageView avatarView;
    private ImageButton clearButton;
    private EditText fromEdit;
    private CustomAutoCompleteEditText toEdit;
    private EditText messageEdit;
    private TextView sendButton;
    private ListView messageList;
    private ListView searchList;
    private TextView charCounter;

    private SMSModel model;
    private ContactsFragModel contactsModel;
    private SMSAdapter messageAdapter;
    private ContactsAdapter contactAdapter;

    private ViewListener viewListener;

    private int smsCount = 0;
    private RelativeLayout toContainer;
    private ProgressLayout overlay;
    private int messageLength;
    private ChipDrawable chipSpan;

    /**
     * The watcher keeps previousText and previousLength across calls. It uses model and
     * contactsModel, so both must be set before the recipient text changes.
     */
    private TextWatcher toWatcher = new TextWatcher() {

        private int previousLength = 0;
        private String previousText = "";

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed first, so leading or trailing spaces never reach the search or
            // the destination.
            String text = s.toString().trim();
            contactsModel.setSearchCriteria(text);
            updateSearchResults(true);
            // The edits below (inserting "+", replacing a prefix) and chip updates re-enter this
            // watcher. previousText is set before each edit, so the nested call returns here after
            // refreshing the search. The comparison ignores case.
            if (previousText.equalsIgnoreCase(text)) {
                // Text hasn't really changed, just re-selecting.
                return;
            }
            // Deleting the last character of a non-empty recipient drops the selected contact and
            // the loaded thread.
            if (text.length() == 0 && previousLength > 0) {
                clearRecipient();
            }
            if (!TextUtils.isEmpty(messageEdit.getText().toString()) && !TextUtils.isEmpty(text)) {
                setSendEnabled(true);
            } else {
                setSendEnabled(false);
            }

            previousLength = s.length();
            // previousText must be updated before s.insert, because the insert runs this watcher
            // again at once.
            if (NobelAppManager.getInstance().getChatManager().findRegionForNumber(text) != null && !text.contains("+")) {
                // Add the missing "+" prefix.
                text = "+" + text;
                previousText = text;
                s.insert(0, "+");
            }
            // These checks match the whole text, not a prefix. Typing exactly "00", "011", "+00"
            // or "+011" turns the field into "+", and longer input is left as typed.
            if ("00".equalsIgnoreCase(text)) {
                text = "+" + text.substring(2);
                previousText = text;
                s.replace(0, 2, "+");
            } else if ("011".equalsIgnoreCase(text)) {
                text = "+" + text.substring(3);
                previousText = text;
                s.replace(0, 3, "+");
            } else if ("+00".equalsIgnoreCase(text)) {
                text = "+" + text.substring(3);
                previousText = text;
                s.replace(0, 3, "+");
            } else if ("+011".equalsIgnoreCase(text)) {
                text = "+" + text.substring(4);
                previousText = text;
                s.replace(0, 4, "+");
            } else {
                previousText = text;
            }

            model.setThreadDestinationNumber(text);

        }

    };

    private View.OnTouchListener fromTouchListener = (v, event) -> onFromTouch(v, event);

    public SMSLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listener for the from textview, called on touch but not mandatory that the edit has focus.
     *
     * @param view       from text view.
     * @param motionEvent info.
     * @return whether touch has been consumed or not.
     */
    private boolean onFromTouch(View view, MotionEvent motionEvent) {
        // Returns false so the field still handles the touch itself and takes focus as usual.
        if (view.getId() == R.id.activity_settings_sms_from_edittext) {
            hideSearchList();
            scheduleScrollToBottom();
        }
        return false;
    }

    private boolean onToEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_NEXT:
                messageEdit.requestFocus();
                // Picks the first search result as if it were tapped, so Next on the keyboard
                // selects the top match. With no results, only the focus moves.
                if (contactAdapter.getCount() > 0) {
                    searchList.performItemClick(searchList.getChildAt(0), 0, searchList.getAdapter().getItemId(0));
                }
                result = true;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Clicking one of the search list.
     *
     * @param parent   adapterview
     * @param view     view clicked
     * @param position within the layout.
     * @param id       item id.
     */
    private void onSearchItemClick(AdapterView parent, View view, int position, long id) {
        Contact contact = contactAdapter.getItem(position);
        // Close the list and reset the search.
        hideSearchList();
        contactsModel.setSearchCriteria("");
        viewListener.onContactSelected(contact);
    }

    private void updateRecipientChip() {
        if (model.getContact() != null) {
            setToText(model.getContact().getNameToShow());
            int color = getChipColor();
            addChip(model.getContact().getNameToShow(), color);
            clearButton.setVisibility(View.VISIBLE);
        } else if (model.getThreadDestinationNumber() != null) {
            setToText(model.getThreadDestinationNumber());
            int color = getChipColor();
            addChip(model.getThreadDestinationNumber(), color);
            clearButton.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(messageEdit.getText().toString())) {
            setSendEnabled(true);
        } else {
            setSendEnabled(false);
        }
    }

    /**
     * Clears the recipient field and selction.
     */
    private void clearRecipient() {
        model.setContact(null, true, 100);
        model.setSmsMessageList(null, true);
    }

    /**
     * Display the search results on the to edit text.
     */
    private void showSearchListIfResults() {
        if (contactAdapter != null) {
            // The list appears only when there are matches and the recipient field is not empty.
            if (contactAdapter.getCount() > 0 && toEdit.getText().length() > 0) {
                searchList.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Hides the recipient container when SMS already exist for this destination.
     */
    private void hideToContainerIfSms() {
        // Nothing in this class shows the container again once it is hidden.
        if (model.getSmsCountForThisDestination() > 0) { // SMS exist for this recipient.
            toContainer.setVisibility(GONE);
        }
    }

    private void updateCharCounter(int length, int fromLength) {
        // The total includes the sender name plus its 2 extra characters, because the name is sent
        // as part of the message body.
        int charLength = length + fromLength;
        messageLength = charLength;
        // Segment count from the total length: 0 to 159 characters gives 1, 160 to 319 gives 2,
        // 320 to 479 gives 3. An exact multiple of 160 above zero is corrected below to the lower
        // count.
        int segment = (int) (charLength / 160) + 1;
        smsCount = segment;
        int leftover = 160 - (charLength % 160);
        // At 160 characters the counter shows "0/1" rather than "160/2". At 200 it shows "120/2",
        // and at 320 it shows "0/2".
        if (segment > 1 && charLength % 160 == 0) {
            smsCount -= 1;
            leftover = 0;
        } else if (segment == 3) {
            leftover = 459 - charLength;
            if (leftover == 0) {
                setMaxLength(true);
            } else {
                setMaxLength(false);
            }
        }
        String leftoverCount = leftover + "/" + smsCount;
        charCounter.setText(leftoverCount);
    }

    /**
     * Search through the contacts and display the result underneath the To text view.
     *
     * @param init whether to create a new adapter or refresh the existing one.
     */
    private void updateSearchResults(boolean init) {
        // An empty search hides the list and the clear button, and keeps the current adapter.
        if (TextUtils.isEmpty(contactsModel.getSearchCriteria())) {
            clearButton.setVisibility(INVISIBLE);
            hideSearchList();
            return;
        } else {
            clearButton.setVisibility(VISIBLE);
        }
        searchList.bringToFront();
        if (init) {
            // Each text change builds a new adapter over the same contacts model, while other
            // calls only refresh it.
            contactAdapter = new ContactsAdapter(getContext(), contactsModel);
            searchList.setAdapter(contactAdapter);
        } else {
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
        }

        if (contactAdapter != null && contactAdapter.getCount() > 0) {
            showSearchListIfResults();
        } else {
            hideSearchList();
        }
    }

    /**
     * Return the chip color: gray when the destination is a phone number or a contact and has
     * an international prefix, red otherwise.
     *
     * @return color.
     */
    private int getChipColor() {
        String phoneNumber = getPhoneNumber();
        boolean isPhoneNumber = AppUtils.isPhoneNumber(phoneNumber);
        Contact contact = model.getContact();
        boolean isNotInternational;
        // This runs only when there is neither a selected contact nor a valid phone number,
        // because the typed text may then be a contact key in the search map. A contact is adopted
        // only if it has exactly one phone. Adopting it writes the contact and its number into the
        // model as a side effect.
        if (contact == null && !isPhoneNumber) {
            Map<String, Contact> contacts =
                    contactAdapter != null && contactAdapter.getContactsMap() != null ? contactAdapter.getContactsMap()
                            : null;
            if (contacts != null && !contacts.isEmpty() && !TextUtils.isEmpty(phoneNumber)) {
                // Comes from the search field, it can be a name so look for the number try to get
                // the number if this is the case.
                for (Map.Entry<String, Contact> entry : contacts.entrySet()) {
                    if (entry.getKey().equals(phoneNumber)) {
                        Contact foundContact = entry.getValue();
                        if (foundContact != null && foundContact.getPhones() != null &&
                                foundContact.getPhones().size() == 1) {
                            model.setContact(foundContact, false, -1);
                            model.setThreadDestinationNumber(foundContact.getPhones().get(0));
                            phoneNumber = getPhoneNumber();
                            isPhoneNumber = AppUtils.isPhoneNumber(phoneNumber);
                        }
                        break;
                    }
                }
            }
        }
        // True when the destination is a number or a contact and carries an international prefix.
        // In that case the chip is gray, otherwise red.
        isNotInternational = (isPhoneNumber || model.getContact() != null) && (ContactUtils.hasInternationalPrefix(phoneNumber));
        return (!isNotInternational) ? R.color.financial_red : R.color.financial_gray7;
    }

    /**
     * Return the destination number that the user is trying to enter.
     *
     * @return number.
     */
    private String getPhoneNumber() {
        String phoneNumber = "";
        if (model.getThreadDestinationNumber() != null) {
            phoneNumber = model.getThreadDestinationNumber();
        } else {
            phoneNumber = toEdit.getText().toString();
        }
        return phoneNumber;
    }

    /**
     * Shows the text as a chip in the recipient field and disables further editing of it.
     *
     * @param text  chip text.
     * @param color chip color resource.
     */
    private void addChip(String text, int color) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int start = 0;
        int end = text.length();
        Editable spannable = toEdit.getEditableText();
        // One ChipDrawable is created and reused for every chip, and its text, size and color are
        // reset each time.
        chipSpan = chipSpan != null ? chipSpan : ChipDrawable.createFromResource(getContext(), R.xml.standalone_chip);
        chipSpan.setText(text);
        int width = chipSpan.getIntrinsicWidth();
        // Caps the chip so it leaves room for two clear-button widths. This relies on measured
        // widths, which are zero before the first layout.
        width = Math.min(width, getMeasuredWidth() - 2 * clearButton.getMeasuredWidth());
        chipSpan.setBounds(0, 0, width, chipSpan.getIntrinsicHeight());
        chipSpan.setChipBackgroundColorResource(color);
        // The span covers the whole field text, so the chip replaces the typed characters on
        // screen.
        spannable.setSpan(new ImageSpan(chipSpan), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The field stays disabled until the clear button enables it again.
        toEdit.setEnabled(false);
    }

    /**
     * Update the avatar source on the view.
     */
    private void updateAvatar() {
        boolean isFav = NobelAppManager.getInstance().getAccountManager().isFavoriteNumber(model.getThreadDestinationNumber());
        if (model.getContact() != null) {
            Contact contact = model.getContact();
            if (contact.getPhotoUri() != null) {
                ContactAvatarTransformation transformation = new ContactAvatarTransformation(contact.getPhotoUri(), isFav, true);
                Picasso.get().load(contact.getPhotoUri())
                        .transform(transformation)
                        .noPlaceholder()
                        .noFade()
                        .into(avatarView);
            } else if (!model.getContact().getNameToShow().matches(".*[a-zA-Z]+.*")) {
                if (isFav) {
                    avatarView.setImageResource(R.drawable.ic_contact_unknown_fav);
                } else {
                    avatarView.setImageResource(R.drawable.ic_contact_unknown);
                }
            } else {
                String userInitials = DisplayUtil.initials(contact.getNameToShow());
                avatarView.setImageDrawable(UiHelper.createAvatar(userInitials, isFav));
            }
            String name = model.getContact().getNameToShow() != null ? model.getContact().getNameToShow() :
                    model.getThreadDestinationNumber();
            nameView.setText(PhoneNumbers.formatPhoneNumber(name));
            avatarView.setVisibility(View.VISIBLE);
        } else if (model.getClickedEntry() != null) {
            SMSMessage sms = model.getClickedEntry().getSms();
            // The same letter test is applied to the destination of the tapped entry. This path
            // never marks the avatar as a favorite.
            if (!sms.getDestination().matches(".*[a-zA-Z]+.*")) {
                avatarView.setImageResource(R.drawable.ic_contact_unknown);
            } else {
                String userInitials = DisplayUtil.initials(sms.getDestination());
                avatarView.setImageDrawable(UiHelper.createAvatar(userInitials, false));
            }
            String testName = sms.getDestination();
            nameView.setText(PhoneNumbers.formatPhoneNumber(testName));
            avatarView.setVisibility(View.VISIBLE);
        } else {
            avatarView.setVisibility(GONE);
        }
    }

    /**
     * With addDoubleQuotes, a non-empty name counts 2 more characters. This matches the ". "
     * separator that sendMessage puts before the name. An empty name counts 0, since nothing is
     * appended.
     */
    private int getFromLength(boolean addDoubleQuotes) {
        int fromLength = fromEdit.length();
        if (addDoubleQuotes) {
            if (fromLength != 0) {
                fromLength += 2;
            }
        }
        return fromLength;
    }

    private int getMessageLength() {
        return messageEdit.length();
    }

    /**
     * Sets a filter if the sms has reached 3 messages max.
     *
     * @param limit whether to freeze the current lengths or remove the filters.
     */
    private void setMaxLength(boolean limit) {
        if (limit) {
            // Freezes both fields at their current lengths. The name filter uses its raw length,
            // without the 2 extra characters.
            messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMessageLength())});
            fromEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getFromLength(false))});
        } else {
            // An empty filter array replaces every limit on these fields.
            messageEdit.setFilters(new InputFilter[]{});
            fromEdit.setFilters(new InputFilter[]{});
        }
    }

    /**
     * Sets up the listeners.
     */
    private void setupListeners() {
        String fromScreen = model.getFromScreen();
        // Coming from the SMS history or the dialpad, focus goes to the recipient field. Any other
        // origin starts in the message field.
        if (!"SMSHistoryActivity".equalsIgnoreCase(fromScreen) &&
                !DialpadActivity.TAG.equalsIgnoreCase(fromScreen)) {
            messageEdit.requestFocus();
        } else {
            // Select the recipient field.
            toEdit.requestFocus();
        }
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Uses the length stored by the last counter update, not the live text. Near the
                // cap, the message field is limited to what remains after the name and its 2
                // separator characters, and the name field is frozen at its current length.
                if (messageLength + after >= 459) {
                    int maxLength = 459 - getFromLength(true);
                    messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    fromEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getFromLength(false))});
                } else {
                    setMaxLength(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int fromLength = getFromLength(true);
                int length = s.length();
                // A paste or fast typing can still pass the cap, so the text is cut to fit.
                // Example: the name "Ann" counts 5, so the message is cut to 454 characters.
                // setText re-enters this watcher, which then finds the text within the cap.
                if (fromLength + length > 459) {
                    int maxLength = 459 - fromLength;
                    String newText = s.toString().substring(0, maxLength);
                    messageEdit.setText(newText);
                    messageEdit.setSelection(maxLength);
                    updateCharCounter(maxLength, getFromLength(true));
                } else {
                    updateCharCounter(length, getFromLength(true));
                }
                if (!TextUtils.isEmpty(toEdit.getText().toString()) && !TextUtils.isEmpty(s.toString())) {
                    setSendEnabled(true);
                } else {
                    setSendEnabled(false);
                }
            }
        });
        messageEdit.setOnFocusChangeListener((view, hasFocus) -> onMessageFocusChange(view, hasFocus));
        messageEdit.setOnTouchListener((view, motionEvent) -> onMessageTouch(view, motionEvent));
        fromEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // This mirrors the message-side limit. Near the cap the name may grow only to what
                // the message leaves, minus the 2 separator characters, and the message is frozen.
                if (messageLength + after >= 459) {
                    int calculatedLength = 459 - getMessageLength();
                    fromEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(calculatedLength - 2)});
                    messageEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMessageLength())});
                } else {
                    setMaxLength(false);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int fromLength = s.length();
                // This local shadows the field of the same name and holds the live message length.
                int messageLength = getMessageLength();
                // Example: a 450-character message leaves 9, minus 2, so the name is cut to 7
                // characters and the counter is given 9.
                if ((fromLength + messageLength) > 459) {
                    int maxLength = 459 - messageLength;
                    maxLength -= 2;
                    String newText = s.toString().substring(0, maxLength);
                    fromEdit.setText(newText);
                    fromEdit.setSelection(newText.length());

                    if (fromLength > 0) {
                        updateCharCounter(getMessageLength(), maxLength + 2);
                    } else if (fromLength == 0) {
                        updateCharCounter(getMessageLength(), 0);
                    }
                } else if (fromLength > 0) {
                    updateCharCounter(getMessageLength(), fromLength + 2);
                } else if (fromLength == 0) {
                    updateCharCounter(getMessageLength(), 0);
                }
            }
        });
        // Load the sender name.
        String name = null;
        // For an existing thread, the sender name stored for its destination is used. Otherwise
        // the last name used is the default, replaced by a stored name for the current destination
        // when that name is not blank.
        if (model != null && model.getClickedEntry() != null && model.getClickedEntry().getSms() != null) {
            SMSMessage sms = model.getClickedEntry().getSms();
            name = NobelAppManager.getInstance().getAccountRepository().getDatabase().getSmsNameFrom(sms.getDestination());
        } else {
            name = PreferenceManager2.getInstance().getString("last_name_used");
            if (model.getThreadDestinationNumber() != null) {
                String updatedName = NobelAppManager.getInstance().getAccountRepository().getDatabase()
                        .getSmsNameFrom(model.getThreadDestinationNumber());
                if (updatedName != null && updatedName.trim().length() != 0) {
                    name = updatedName;
                }
            }
        }
        // The name watcher is already attached, so setting the text here also updates the counter
        // for the loaded name.
        if (name != null && name.length() > 0) {
            fromEdit.setText(name);
            fromEdit.setSelection(name.length());
        }
        toEdit.setOnEditorActionListener((view, actionId, event) -> onToEditorAction(view, actionId, event));
        searchList.setOnItemClickListener((view, view1, position, id) -> onSearchItemClick(view, view1, position, id));
        scheduleScrollToBottom();
        // Posted so the chip is built after layout, when the measured widths used by addChip are
        // known.
        post(() -> updateRecipientChip());
        clearButton.setOnClickListener(this);
        toEdit.setOnClickListener(this);
        messageEdit.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        fromEdit.setOnTouchListener(fromTouchListener);
    }

    /**
     * Finds views on the top bar and initializes the basics.
     */
    private void findTopBarViews() {
        ViewGroup topLayout = (ViewGroup) findViewById(R.id.activity_settings_sms_topbar_layout);
        View backButton = topLayout.findViewById(R.id.back_icon);
        backButton.setOnClickListener(this);
        avatarView = (AppCompatImageView) topLayout.findViewById(R.id.topbar_sms_avatar);
        charCounter = (TextView) topLayout.findViewById(R.id.topbar_sms_characters_counter_textview);
        // Must run after charCounter is found. With no text it shows "160/1".
        updateCharCounter(0, 0);
        nameView = (TextView) topLayout.findViewById(R.id.topbar_sms_name_textview);
    }

    /**
     * Scrolls the message list to the bottom when the message field gains focus.
     *
     * @param view     message field.
     * @param hasFocus whether it has focus.
     */
    private void onMessageFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            scheduleScrollToBottom();
        }
    }

    /**
     * Sets the from, to and message to send. If the message is null, then it retrieves from the edittexts
     * otherwise, uses the values in the model.
     *
     * @param smsMessage to send.
     */
    public void sendMessage(SMSMessage smsMessage) {
        String from = fromEdit.getText().toString();
        String to;
        String message;
        // A given message is sent as is, with its own destination and text. Only a new message
        // from the fields gets ". " and the sender name appended.
        if (smsMessage != null) {
            to = smsMessage.getDestination();
            message = smsMessage.getMessageToDisplay();
        } else {
            to = getPhoneNumber();
            message = messageEdit.getText().toString();
            if (!TextUtils.isEmpty(from)) {
                message += "." + " " + from;
            }
        }
        // An empty body or destination shows an error instead of sending. This cast requires the
        // context to be a FragmentActivity.
        if (TextUtils.isEmpty(message) || TextUtils.isEmpty(to)) {
            FinancialBaseFragment.showActivityError((FragmentActivity) getContext(), R.string.gen_error,
                    getContext().getString(R.string.sms_empty_body_message), -1);
        } else {
            // smsCount is the segment count from the last counter update.
            viewListener.onSendMessage(from, to, message, smsCount);
        }
    }

    /**
     * Returns whether the message list has any entries.
     *
     * @return results.
     */
    public boolean hasSearchResults() {
        return messageAdapter != null && messageAdapter.getCount() > 0;
    }

    /**
     * Scrolls to bottom after a short delay, to give the listview time to appear.
     */
    private void scheduleScrollToBottom() {
        messageList.postDelayed(() -> scrollToBottom(), 500);
    }

    /**
     * Scrolls to bottom.
     */
    private void scrollToBottom() {
        try {
            messageList.setSelection(messageList.getAdapter().getCount() - 1);
        } catch (Exception e) {
            // Ignored: the list may not have an adapter yet.
        }
    }

    /**
     * Shows the sending sms overlay.
     */
    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onChange(int notificationCode) {
        switch (notificationCode) {
            case 100: // clear
                nameView.setText(R.string.sms_compose);
                avatarView.setVisibility(View.GONE);
                break;
            // A list refresh also hides the search and hides the recipient field when this
            // destination already has messages.
            case 102: // message list refreshed
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                } else {
                    messageAdapter = new SMSAdapter(getContext(), model, viewListener);
                    messageList.setAdapter(messageAdapter);
                }
                hideSearchList();
                scheduleScrollToBottom();
                hideToContainerIfSms();
                break;
            case 101: // contact selected
                updateAvatar();
                break;
            case 103: // message updated
                messageEdit.setText(model.getMessage());
                break;
        }
    }

    /**
     * Clears the message body. After the sms has been sent.
     */
    public void clearMessage() {
        messageEdit.setText("");
    }

    /**
     * Sets the bottom right button on or off.
     *
     * @param enabled whether the send button is enabled.
     */
    public void setSendEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bottom_bar_write_message_send_button:
                // The send button is disabled before sending, so repeated taps do not send again
                // until a text watcher enables it.
                if (messageEdit.getText().length() > 0) {
                    messageEdit.requestFocus();
                    setSendEnabled(false);
                    sendMessage(null);
                }
                break;
            case R.id.activity_settings_sms_clear_button:
                // The recipient field is enabled again here, since addChip disables it.
                toEdit.setEnabled(true);
                // setText("") runs the recipient watcher. The watcher hides the search and, if the
                // field had text, also clears the recipient.
                toEdit.setText("");
                toEdit.requestFocus();
                hideSearchList();
                clearRecipient();
                break;
            case R.id.activity_settings_sms_from_edittext:
            case R.id.bottom_bar_write_message_edittext:
                hideSearchList();
                scheduleScrollToBottom();
                break;
            case R.id.activity_settings_sms_to_edittext:
                showSearchListIfResults();
                break;
            case R.id.back_icon:
                viewListener.onBackClicked();
            default:
                break;

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        overlay = (ProgressLayout) findViewById(R.id.layout_overlay);
        fromEdit = (EditText) findViewById(R.id.activity_settings_sms_from_edittext);
        toEdit = (CustomAutoCompleteEditText) findViewById(R.id.activity_settings_sms_to_edittext);
        ViewGroup messageLayout = (ViewGroup) findViewById(R.id.activity_settings_sms_message_layout);
        messageEdit = (EditText) messageLayout.findViewById(R.id.bottom_bar_write_message_edittext);
        toContainer = (RelativeLayout) findViewById(R.id.activity_settings_sms_to_container);
        clearButton = (ImageButton) findViewById(R.id.activity_settings_sms_clear_button);
        sendButton = (TextView) messageLayout.findViewById(R.id.bottom_bar_write_message_send_button);
        messageList = (ListView) findViewById(R.id.activity_settings_sms_listview);
        searchList = (ListView) findViewById(R.id.activity_settings_sms_search_listview);
        toEdit.addTextChangedListener(toWatcher);
        toEdit.setOnBackPressedRunnable(() -> hideSearchList());
        toEdit.setOnFocusChangeListener((view, b) -> onToFocusChange(view, b));
    }

    /**
     * Turns the recipient text into a chip when the field loses focus.
     *
     * @param view     recipient field.
     * @param hasFocus whether it has focus.
     */
    private void onToFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // Losing focus turns whatever was typed into a chip. getChipColor may first resolve a
            // typed contact name to its number.
            addChip(toEdit.getEditableText().toString(), getChipColor());
        }
    }

    /**
     * Hides the keyboard and scrolls the message list to the bottom.
     *
     * @param view        message field
     * @param motionEvent info
     * @return whether it was handled or not.
     */
    private boolean onMessageTouch(View view, MotionEvent motionEvent) {
        UiHelper.showKeyboard(messageEdit, false);
        scheduleScrollToBottom();
        // Returns false so the field still receives the touch.
        return false;
    }

    /**
     * Hide the sending sms overlay.
     */
    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    /**
     * Hides the recipient container.
     */
    public void hideToContainer() {
        toContainer.setVisibility(GONE);
    }

    /**
     * Hide the search list.
     */
    public void hideSearchList() {
        if (searchList.getVisibility() == VISIBLE) {
            searchList.setVisibility(GONE);
        }
    }

    public boolean isSearchListShown() {
        return searchList.getVisibility() == VISIBLE;
    }

    /**
     * Sets the ContactsFragModel for this SMSLayout.
     *
     * @param model to set.
     */
    public void setContactsModel(ContactsFragModel model) {
        this.contactsModel = model;
        // The search starts from whatever is already in the recipient field.
        contactsModel.setSearchCriteria(toEdit.getText().toString());
        contactAdapter = new ContactsAdapter(getContext(), model);
        searchList.setAdapter(contactAdapter);
    }

    /**
     * Sets the SMSModel.
     *
     * @param model to set.
     */
    public void setModel(SMSModel model) {
        // The layout registers itself on the model, and onChange then drives the avatar, the list
        // and the message text.
        this.model = model;
        model.addListener(this);
        findTopBarViews();
        setupListeners();
    }

    /**
     * Sets the text of the to text view.
     *
     * @param text to set
     */
    public void setToText(String text) {
        // The input type is saved and restored, so replacing the text keeps the field's keyboard
        // type.
        int inputType = toEdit.getInputType();
        AppUtils.setTextPreservingCursor(toEdit, text, toWatcher);
        toEdit.setInputType(inputType);
        // Focus moves to the message field once the recipient is set.
        messageEdit.requestFocus();
    }

    /**
     * Sets the listener which will receive the notifications for this view.
     *
     * @param viewListener to notify.
     */
    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    /**
     * The viewlistener which is usually an activity.
     */
    public interface ViewListener {

        /**
         * When a result on the recipient list has been selected, or a phone number has been entered.
         *
         * @param contact to talk to.
         */
        public void onContactSelected(Contact contact);

        /**
         * Calls the behavior to send a message.
         *
         * @param from     value for name.
         * @param to       destination.
         * @param message  body.
         * @param smsCount number of sms.
         */
        public void onSendMessage(String from, String to, String message, int smsCount);

        /**
         * Called when a message from the views has been clicked, either a sent or received message.
         */
        public void onMessageClicked(SMSMessage message);

        /**
         * Defines how to act when the back button has been clicked.
         */
        public void onBackClicked();
    }
}
