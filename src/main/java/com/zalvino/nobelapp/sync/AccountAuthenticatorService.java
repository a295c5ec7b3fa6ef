/*
 * Acts as the app's account authenticator: the system binds to this service, and its inner
 * authenticator creates the account, hands out cached auth tokens, or points the caller to
 * MainActivity for sign-in. When addAccount finds a token in CredentialStore, it adds the account
 * without user interaction and switches on periodic automatic contact sync. When there is no
 * stored token, both addAccount and getAuthToken return an intent to MainActivity carrying the
 * caller's response object and account type. The remaining authenticator callbacks return null, a
 * fixed false result, or the token type itself.
 */
package com.zalvino.nobelapp.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.zalvino.nobelapp.activities.MainActivity;
import com.zalvino.nobelapp.config.AppConfig;
import com.zalvino.nobelapp.financial.managers.CredentialStore;
import com.zalvino.nobelapp.util.AppUtils;

public class AccountAuthenticatorService extends Service {

    /**
     * Created lazily on the first matching bind and then reused, so every later bind of this
     * service gets the same binder.
     */
    private AuthenticatorImpl authenticator = null;

    private AuthenticatorImpl getAuthenticator() {
        if(authenticator == null)
            authenticator = new AuthenticatorImpl(this);
        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Only the authenticator action gets a binder; a bind with any other action receives null.
        if(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction()))
            ret = getAuthenticator().getIBinder();
        return ret;
    }

    private static class AuthenticatorImpl extends AbstractAccountAuthenticator {

        private Context context;

        AuthenticatorImpl(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Has two outcomes: with a stored token it creates the account directly, and without one
         * it returns a KEY_INTENT bundle so AccountManager launches the sign-in screen instead.
         */
        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            try {
                String token = CredentialStore.getInstance().getToken();
                // A blank token, or an exception thrown while reading it, skips account creation;
                // the exception case returns an empty bundle.
                if(!AppUtils.isBlank(token)) {
                    Account account = new Account("TalkApp", accountType);
                    AccountManager accountManager = AccountManager.get(context);
                    // The token is stored as the account password, and no user data is attached.
                    accountManager.addAccountExplicitly(account, token, null);
                    // The same bundle carries these flags as the periodic-sync extras and is also
                    // returned to AccountManager, so the caller receives only these three
                    // booleans.
                    result.putBoolean("expedited", false);
                    result.putBoolean("do_not_retry", false);
                    result.putBoolean("force", false);
                    // addPeriodicSync takes its period in seconds, so AppConfig.cacheTtl is read
                    // as seconds here.
                    ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, result, AppConfig.cacheTtl);
                    // The token is cached under the account type as its token type, so
                    // getAuthToken's peek finds it only when asked for that same type.
                    accountManager.setAuthToken(account, accountType, token);
                    ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                    ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                } else {
                    // The response travels inside the intent so the launched screen can report its
                    // result back to the waiting AccountManager caller.
                    Intent intent = MainActivity.createIntent(context);
                    intent.putExtra("accountAuthenticatorResponse", response);
                    intent.putExtra("accountType", accountType);
                    result.putParcelable(AccountManager.KEY_INTENT, intent);
                }
            } catch (Exception e) {
                // Any failure is only printed, and whatever the bundle holds at that point is
                // still returned.
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            final Bundle reslut = new Bundle();
            // Reports every requested feature as unsupported, whatever the features array holds.
            reslut.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return reslut;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            AccountManager accountManager = AccountManager.get(context);
            // peekAuthToken reads only the locally cached token and never calls back into this
            // authenticator, so the lookup cannot recurse.
            final String authToken = accountManager.peekAuthToken(account, authTokenType);
            if (!AppUtils.isBlank(authToken)) {
                final Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
                return result;
            }

            // With no cached token, the caller is sent to MainActivity with the same extras that
            // addAccount uses.
            Intent intent = MainActivity.createIntent(context);
            intent.putExtra("accountAuthenticatorResponse", response);
            intent.putExtra("accountType", account.type);

            final Bundle bundle = new Bundle();
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            // The label shown for a token type is simply the type string itself.
            return authTokenType;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

    }

}
