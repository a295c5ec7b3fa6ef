package com.zalvino.nobelapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.BillingInfoModel;
import com.zalvino.nobelapp.financial.layouts.MyAccountLayout;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.onboarding.activities.TransferPaymentDetailsActivity;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.views.dialogs.ResetPasswordDialog;

/**
 * Shows the account holder's saved billing details, with the links to change them and to reset the password.
 */
public class MyAccountActivity extends BaseActivity {

    public interface MyAccountListener {
        void onChangeClicked();

        void onResetClicked();

        void onTitleClicked();
    }

    private MyAccountLayout layout;

    public static Intent createIntent(FragmentActivity activity) {
        return new Intent(activity, MyAccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        layout = (MyAccountLayout) findViewById(R.id.my_account_layout);
        layout.setViewListener(listener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the billing details may have been changed meanwhile
        layout.setModel(new BillingInfoModel(BillingInfo.getBillingInfo()));
    }

    private final MyAccountListener listener = new MyAccountListener() {
        @Override
        public void onChangeClicked() {
            startActivity(TransferPaymentDetailsActivity.createIntent(MyAccountActivity.this));
        }

        @Override
        public void onResetClicked() {
            ResetPasswordDialog.showForCompanyAndEmail(MyAccountActivity.this, "NAPP", CredentialStore.getInstance().getUsername());
        }

        @Override
        public void onTitleClicked() {
            MyAccountActivity.this.finish();
        }
    };
}
