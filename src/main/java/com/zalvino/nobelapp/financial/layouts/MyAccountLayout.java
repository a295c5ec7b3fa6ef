/*
 * Shows the user's billing details (name, email, phone, address and country) from a
 * BillingInfoModel, and passes the change, reset and title taps to a MyAccountListener. onChange
 * ignores its code and redraws every field from the model. setModel calls it once straight away,
 * and the model's later notices repeat it. Each optional detail hides both its value and its title
 * when empty.
 */
package com.zalvino.nobelapp.financial.layouts;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvino.nobelapp.NobelAppApplication;
import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.activities.MyAccountActivity;
import com.zalvino.nobelapp.callbacks.BillingInfoModel;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.pojos.interfaces.OnChangeListener;
import com.zalvino.nobelapp.views.TitleView;

public class MyAccountLayout extends LinearLayout implements OnChangeListener<BillingInfoModel>, View.OnClickListener {

    private TextView nameText, emailText, phoneText, addressText, countryText,
    addressTitleText, emailTitleText, phoneTitleText, countryTitleText, changeButton, resetButton;
    private BillingInfoModel model;
    private MyAccountActivity.MyAccountListener listener;

    public MyAccountLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Runs from onFinishInflate. Every id looked up here must exist in the inflated layout, or
     * wiring the title and buttons below throws.
     */
    private void initViews(){
        nameText = (TextView) findViewById(R.id.my_account_name);

        emailText = (TextView) findViewById(R.id.my_account_email_address);
        phoneText = (TextView) findViewById(R.id.my_account_phone);
        addressText = (TextView) findViewById(R.id.my_account_address);
        countryText = (TextView) findViewById(R.id.my_account_country);

        addressTitleText = (TextView) findViewById(R.id.my_account_address_title);
        emailTitleText = (TextView) findViewById(R.id.my_account_email_address_title);
        phoneTitleText = (TextView) findViewById(R.id.my_account_phone_title);
        countryTitleText = (TextView) findViewById(R.id.my_account_country_title);

        TitleView title = (TitleView) findViewById(R.id.my_account_title);
        title.setOnClickListener(this::onTitleClicked);

        changeButton = (TextView) findViewById(R.id.my_account_change);
        resetButton = (TextView) findViewById(R.id.my_account_reset);

        changeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
    }

    /**
     * Title taps are dropped while no listener is set.
     */
    private void onTitleClicked() {
        if(listener != null) listener.onTitleClicked();
    }

    @Override
    public void onChange(int code) {
        BillingInfo billingInfo = model.getBillingInfo();
        // Without billing info, every field keeps its current content.
        if(billingInfo == null) return;

        // Joins the names with one space and then trims, so a first name with no last name shows
        // without a trailing space.
        StringBuilder name = new StringBuilder();
        if(!TextUtils.isEmpty(billingInfo.getFirstName())){
            name.append(billingInfo.getFirstName()).append(" ");
        }
        if(!TextUtils.isEmpty(billingInfo.getLastName())){
            name.append(billingInfo.getLastName());
        }
        nameText.setText(name.toString().trim());

        if(TextUtils.isEmpty(billingInfo.getEmailAddress())){
            emailTitleText.setVisibility(GONE);
            emailText.setVisibility(GONE);
        }else{
            emailText.setText(billingInfo.getEmailAddress());
        }

        // Visibility is decided by the raw phone number, but the formatted phone is what gets
        // displayed.
        if(TextUtils.isEmpty(billingInfo.getPhoneNumber())){
            phoneTitleText.setVisibility(GONE);
            phoneText.setVisibility(GONE);
        }else{
            phoneText.setText(billingInfo.getFormattedPhone());
        }

        String address = billingInfo.getFormattedAddress();
        if(TextUtils.isEmpty(address)){
            addressTitleText.setVisibility(GONE);
            addressText.setVisibility(GONE);
        }else{
            addressText.setText(address);
        }

        if(TextUtils.isEmpty(billingInfo.getCountryName())){
            countryTitleText.setVisibility(GONE);
            countryText.setVisibility(GONE);
        }else{
            countryText.setText(billingInfo.getCountryName());
        }

        // For client code 401, the change and reset buttons are hidden.
        if(NobelAppApplication.getClientCode() == 401){
            changeButton.setVisibility(GONE);
            resetButton.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps made before setViewListener are ignored.
        if(listener != null){
            switch(view.getId()) {
                case R.id.my_account_change:
                    listener.onChangeClicked();
                    break;
                case R.id.my_account_reset:
                    listener.onResetClicked();
                    break;
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();

    }

    /**
     * Calls onChange at once, so the layout must already be inflated. A model whose billing info
     * is null leaves the fields untouched.
     */
    public void setModel(BillingInfoModel model){
        this.model = model;
        onChange(0);
    }

    /**
     * Can be set before or after setModel, because clicks read the listener only when they happen.
     */
    public void setViewListener(MyAccountActivity.MyAccountListener listener){
        this.listener = listener;
    }
}
