/*
 * Android account authenticator for this app's accounts, which the system reaches through
 * MKMAuthenticatorService. Adding an account returns an intent that opens LoginActivity flagged as
 * a new-account flow. getAuthToken returns the cached token if there is one. Otherwise it tries a
 * login with the stored password through Login, and falls back to an intent for LoginActivity when
 * neither gives a token. The remaining callbacks return null.
 */
package pl.talrirel.mkm.api;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import pl.talrirel.mkm.login.LoginActivity;
import pl.talrirel.mkm.notification.MKMFirebaseInstanceIDService;
import pl.tallatia.api.util.Log;

public class MKMAuthenticator extends AbstractAccountAuthenticator {
	/**
	 * Used to open AccountManager and to build LoginActivity intents.
	 */
	private final Context context;

	/**
	 * Intent extra keys set for LoginActivity: one marks a new-account flow, the other names the
	 * existing account whose credentials must be entered again.
	 */
	public static final String KEY_ACCOUNT_NAME = "ACCOUNT_NAME";
	public static final String KEY_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
	/**
	 * Token type under which createNewAccount stores the session token and getAuthToken looks it
	 * up.
	 */
	public static final String AUTH_TOKEN_TYPE = "full_access";

	private String TAG = MKMAuthenticator.class.getName();

    public MKMAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
    		String[] requiredFeatures, Bundle options) throws NetworkErrorException {

    	Log.d(TAG,"addAccount");
    	// Returning KEY_INTENT instead of account data tells AccountManager to start this
    	// activity; the response extra lets the activity report its result back to the caller.
    	Intent intent = new Intent(context, LoginActivity.class);
    	intent.putExtra(KEY_IS_ADDING_NEW_ACCOUNT, true);
    	intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
    	Bundle returnBundle = new Bundle();
    	returnBundle.putParcelable(AccountManager.KEY_INTENT, intent);
    	return returnBundle;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
    	Log.d(TAG, "getAuthToken");
    	AccountManager accountManager = AccountManager.get(context);
    	// peekAuthToken only reads the cache and does not call back into this method.
    	String authToken = accountManager.peekAuthToken(account, authTokenType);

    	if (TextUtils.isEmpty(authToken)) {
    		Log.d(TAG, "AuthToken is empty. Trying to login.");
            // A null password means none is stored, so no silent login is attempted.
            final String password = accountManager.getPassword(account);
            if (password != null) {
            	try {
                	Login login = new Login();
                    // Runs the network login synchronously; login.token stays empty when the
                    // server refuses, so the code falls through to the login screen.
                    login.get(account.name, password, MKMFirebaseInstanceIDService.getFCMToken(context), context);
                    authToken = login.token;
                } catch (Exception e) {
                	Log.e(TAG, "EXCEPTION: " + e.getMessage());
                    e.printStackTrace();
				}
            }
        }

        if (!TextUtils.isEmpty(authToken)) {
            final Bundle result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            result.putString(AccountManager.KEY_AUTHTOKEN, authToken);
            return result;
        }

        Log.d(TAG, "Can't access the user's password. Showing login activity.");
        final Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        // Passing the account name lets the login screen re-authenticate that specific account.
        intent.putExtra(KEY_ACCOUNT_NAME, account.name);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;

    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
    		throws NetworkErrorException {

    	// These callbacks all return null.
    	return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
    		throws NetworkErrorException {

    	return null;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
    		String authTokenType, Bundle options) throws NetworkErrorException {

    	return null;
    }
}
