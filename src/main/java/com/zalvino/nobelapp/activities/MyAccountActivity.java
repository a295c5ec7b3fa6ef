package com.zalvino.nobelapp.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalvino.nobelapp.R;
import com.zalvino.nobelapp.callbacks.BillingInfoModel;
import com.zalvino.nobelapp.callbacks.TransactionFlowModel;
import com.zalvino.nobelapp.financial.activities.SendMoneyActivityResult;
import com.zalvino.nobelapp.financial.layouts.MyAccountLayout;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.financial.managers.TransactionStorage;
import com.zalvino.nobelapp.managers.ApiRequests;
import com.zalvino.nobelapp.pojos.BillingInfo;
import com.zalvino.nobelapp.views.dialogs.ResetPasswordDialog;
import com.zalvino.nobelapp.volley.ApiErrorHandler;
import com.zalvino.nobelapp.volley.RequestQueueProvider;

/**
 * Shows the account holder's billing details as the server has them, with the links to change the password (a reset
 * e-mail, as at login) and to reset the transfer PIN (SendMoneyActivityResult; the PIN screen opens this one for result
 * 10155, and the reset goes back to it).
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
        // the billing details as the server has them now (the saved ones if it cannot be reached)
        ApiRequests.getInstance().refreshDataWithCallback(this, true, response -> showBillingInfo(), new ApiErrorHandler(this) {
            @Override
            public void onErrorHandled(ApiError error, boolean handled) {
                showBillingInfo();
            }
        });
    }

    private void showBillingInfo() {
        layout.setModel(new BillingInfoModel(BillingInfo.getBillingInfo()));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests queued with this activity as tag, so no callback reaches a
        // destroyed layout.
        RequestQueueProvider.getRequestQueue().cancelAll(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // the PIN screen that asked for the reset (10155) takes the new PIN
        if (requestCode == 10155 && resultCode == RESULT_OK && getCallingActivity() != null) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    private final MyAccountListener listener = new MyAccountListener() {
        @Override
        public void onChangeClicked() {
            // The reset e-mail is requested for company "NAPP" and the stored username.
            ResetPasswordDialog.showForCompanyAndEmail(MyAccountActivity.this, "NAPP", CredentialStore.getInstance().getUsername());
        }

        @Override
        public void onResetClicked() {
            // the transfer PIN's reset: the new PIN twice, then the code texted to the phone confirms it
            Intent intent = SendMoneyActivityResult.createIntent(MyAccountActivity.this, 10000011, new TransactionStorage());
            intent.putExtra("PIN_MODE", TransactionFlowModel.PinType.PIN_SET_ACCOUNT);
            intent.putExtra("SCREEN_COUNTER", "FIRST_SCREEN");
            intent.putExtra("RESET_PIN", true);
            // 10155 must match the request code checked in onActivityResult.
            startActivityForResult(intent, 10155);
        }

        @Override
        public void onTitleClicked() {
            MyAccountActivity.this.finish();
        }
    };
}
