/*
 * Static helpers around Android's AccountManager for this app's account type, taken from the
 * string resource package_name. createNewAccount registers an account with its password and caches
 * a session token under MKMAuthenticator.AUTH_TOKEN_TYPE. The other helpers update the password,
 * remove accounts, check that one exists, or drop a cached token.
 */
package pl.talrirel.mkm.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import pl.talrirel.mkm.R;
import pl.tallatia.api.util.Log;

public class MKMAccountManager {

	private static final String TAG = MKMAccountManager.class.getName();

	public static Account createNewAccount(Context context, String authToken, String username, String password) {
		Log.d(TAG, "Creating new account");

		AccountManager accountManager = AccountManager.get(context);
		// An account is identified by its name and type, so setAccountPassword rebuilds the same
		// pair to address this account.
		Account account = new Account(username, context.getResources().getString(R.string.package_name));
		// No extra user data is stored; the token is set right after so getAuthToken can find it
		// with peekAuthToken.
		accountManager.addAccountExplicitly(account, password, null);
		accountManager.setAuthToken(account, MKMAuthenticator.AUTH_TOKEN_TYPE, authToken);

		return account;
	}

	public static Account setAccountPassword(Context context, String username, String password) {
		Log.d(TAG, "Setting new password for existing account");

		AccountManager accountManager = AccountManager.get(context);
		Account account = new Account(username, context.getString(R.string.package_name));
		accountManager.setPassword(account, password);

		return account;
	}

	public static void removeUserAccount(Context context) {
		Log.d(TAG, "Removing user account");

		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.package_name));
		for (int i = 0; i < accounts.length; i++) {
			// Every account of this type is removed; removeAccount runs asynchronously and no
			// callback or handler is passed.
			if (accounts[i].type.intern().equals(context.getString(R.string.package_name))) {
				accountManager.removeAccount(accounts[i], null, null);
			}
		}
	}

	// Check if account is available on device
    public static boolean isAccountAvailable(Context context) {
		AccountManager accountManager = AccountManager.get(context);
		Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.package_name));
		return accounts.length > 0;
	}

	// Invalidate the given AuthToken
	public static void invalidateAuthToken(Context context, String token) {
		AccountManager accountManager = AccountManager.get(context);
        // After invalidation peekAuthToken finds no cached token, so the next getAuthToken request
        // tries a fresh login with the stored password.
        accountManager.invalidateAuthToken(context.getString(R.string.package_name), token);
    }
}
