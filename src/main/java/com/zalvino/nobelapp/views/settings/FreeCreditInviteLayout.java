/*
 * Drives the free-credit invite form. It shows a subtitle containing the linked account's currency
 * symbol, fills the email field from the model's chosen contact, and marks the field valid or
 * invalid when the model reports a validation result. Send reuses or builds an Email from the
 * field text and passes it, with the linked account's username and company, to Listener.onSend;
 * the add-contacts and back actions also go to the listener. The host shows and hides the progress
 * overlay through the public methods.
 */
package com.zalvino.nobelapp.views.settings;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbezo.floatlabelpattern.FloatLabelTextView;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.managers.NobelAppManager;
import com.zalvino.nobelapp.pojos.Email;
import com.zalvino.nobelapp.pojos.get_account.LinkedAccount;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.pojos.views.settings.FreeCreditInviteModel;
import com.zalvino.nobelapp.util.AppUtils;
import com.zalvino.nobelapp.views.customwidgets.ProgressLayout;

public class FreeCreditInviteLayout extends RelativeLayout implements OnChangeListener<FreeCreditInviteModel> {
    private ProgressLayout overlay;
    private FloatLabelTextView inviteToField;
    private TextView messageSubtitle;

    private FreeCreditInviteModel model;
    private Listener viewListener;

    public FreeCreditInviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupViews() {
        overlay = (ProgressLayout) findViewById(R.id.layout_overlay);
        inviteToField = (FloatLabelTextView) findViewById(R.id.activity_free_credit_invite_to_edittext);
        ImageView addToContactsButton = (ImageView) findViewById(R.id.activity_free_credit_invite_add_to_contacts_button);
        messageSubtitle = (TextView) findViewById(R.id.activity_free_credit_invite_message_subtitle);
        addToContactsButton.setOnClickListener(view -> onAddContactsClicked(view));

        TextView sendButton = (TextView) findViewById(R.id.free_credit_invite_send_button);
        sendButton.setOnClickListener(view -> onSendClicked(view));

    }

    private void setupTopBar() {
        ViewGroup topbar = (ViewGroup) findViewById(R.id.activity_free_credit_invite_topbar_layout);
        TextView title = (TextView) topbar.findViewById(R.id.topbar_title_textview);
        title.setText(getContext().getString(R.string.get_free_credit_invite_screen_title));
        topbar.findViewById(R.id.back_icon).setOnClickListener(view -> onBackClicked(view));
    }

    private void onAddContactsClicked(View view) {
        viewListener.onAddContacts();
    }

    private void onSendClicked(View view) {

        Email email = model.getContactToSend();
        LinkedAccount account = model.getLinkedAccount();
        String accountUsername = account.getUsername();
        String accountCompany = account.getCompany();
        if (email != null) {
            email.setEmail(inviteToField.getText().toString());
            if (AppUtils.isBlank(email.getNameToShow())) {
                email.setNameToShow(email.getEmail());
            }
            viewListener.onSend(email, accountUsername, accountCompany);
        } else {
            if (inviteToField.getText().length() > 0) {
                String emailPlain = inviteToField.getText().toString();
                Email emailObj = new Email();
                emailObj.setEmail(emailPlain);
                emailObj.setNameToShow(emailPlain);
                viewListener.onSend(emailObj, accountUsername, accountCompany);
            } else {
                viewListener.onSend(null, accountUsername, accountCompany);
            }
        }

    }

    private void onBackClicked(View view) {
        viewListener.onBack();
    }

    /**
     * Looks up the symbol in the account repository's database by currency key. On any exception
     * the raw currency value is shown instead and the model's symbol is left unchanged.
     */
    private void updateMessage() {
        String symbol;
        LinkedAccount linkedAccount = model.getLinkedAccount();
        try {
            symbol = NobelAppManager.getInstance().getAccountRepository().getDatabase()
                    .getCurrencyByKey(linkedAccount.getCurrency()).getSymbol();
            model.setSymbol(symbol);
        } catch (Exception e) {
            e.printStackTrace();
            symbol = linkedAccount.getCurrency();
        }

        // The symbol fills two placeholders in the string resource, which is then rendered as
        // HTML.
        String htmlText = getContext().getString(R.string.get_free_credit_message_subtitle, symbol, symbol);
        messageSubtitle.setText(Html.fromHtml(htmlText));
        Email contact = model.getContactToSend();
        if (contact != null) {
            inviteToField.setText(contact.getEmail());
            // Places the cursor after the prefilled address.
            inviteToField.setSelection(inviteToField.length());
        }
    }

    public void hideOverlay() {
        overlay.setVisibility(View.GONE);
    }

    public void showOverlay() {
        overlay.setVisibility(View.VISIBLE);
    }


    @Override
    public void onChange(int code) {
        switch (code) {
            // The validity shown comes from the model and is not worked out here.
            case 15515: // email validation result
                if (model.isEmailValid()) {
                    // An empty error string clears the message while the field switches to valid
                    // mode.
                    inviteToField.setError("");
                    inviteToField.setMode(FloatLabelTextView.MODE.VALID);
                } else {
                    inviteToField.setError(R.string.free_credit_invalidEmail);
                    inviteToField.setMode(FloatLabelTextView.MODE.INVALID);
                }
                break;
            default:
                // Any other code rebuilds the subtitle and refills the field from the chosen
                // contact, replacing text typed since.
                updateMessage();
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
        setupTopBar();
    }


    public void setModel(FreeCreditInviteModel model) {
        // Only registers for changes; the subtitle and field are drawn on the first change the
        // model reports.
        this.model = model;
        model.addListener(this);
    }


    public void setViewListener(Listener viewListener) {
        this.viewListener = viewListener;
    }

    public interface Listener {
        void onBack();

        void onSend(Email email, String accountUsername, String accountCompany);

        void onAddContacts();
    }
}
