/*
 * Replaces AccountManager.getAuthTokenByFeatures in tests. It picks the first account of the type,
 * runs MKMAuthenticator on a new thread (addAccount when there is no account, getAuthToken
 * otherwise), and stores any token it gets. It then posts to the main looper, which either starts
 * the intent from the authenticator or completes the Future and runs the callback. A caller
 * blocked in getResult is released only by that main-looper task, so the main looper has to be run
 * for the call to finish.
 */
package pl.talrirel.mkm;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.talrirel.mkm.api.MKMAuthenticator;

/**
 * Stands in for the device's account service, which Robolectric leaves out of
 * AccountManager.getAuthTokenByFeatures: like the system it hands out the cached token, else asks
 * the app's authenticator (MKMAuthenticator) off the main thread, caches what it returns and starts
 * the login screen it asks for. Registered for every test in robolectric.properties.
 */
@Implements(AccountManager.class)
public class ShadowAccountService extends ShadowAccountManager {

    @Implementation
    protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(final String accountType, final String authTokenType,
            String[] features, final Activity activity, Bundle addAccountOptions, final Bundle getAuthTokenOptions,
            final AccountManagerCallback<Bundle> callback, Handler handler) {
        // Returned at once; the worker thread fills it in later.
        final Future future = new Future();
        Account[] accounts = getAccountsByType(accountType);
        // Only the first account of the type is used, and with none the authenticator is asked to
        // add one.
        final Account account = accounts.length > 0 ? accounts[0] : null;
        // The authenticator's network calls run off the main thread, as they do with the system
        // service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MKMAuthenticator authenticator = new MKMAuthenticator(RuntimeEnvironment.getApplication());
                    Bundle result = account == null
                            ? authenticator.addAccount(null, accountType, authTokenType, null, addAccountOptions)
                            : authenticator.getAuthToken(null, account, authTokenType, getAuthTokenOptions);
                    // The token is absent when the authenticator answers with a login intent
                    // instead.
                    String token = result.getString(AccountManager.KEY_AUTHTOKEN);
                    if (token != null) {
                        setAuthToken(account, authTokenType, token);
                    }
                    future.result = result;
                } catch (Exception e) {
                    // Any failure ends up in getResult, which wraps it in an
                    // AuthenticatorException.
                    future.error = e;
                }
                // The intent start and the callback run on the main thread, when the main looper
                // processes this task.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // After a failure the result is null, so there is no intent and the future
                        // completes with the error.
                        Intent intent = future.result == null ? null : (Intent) future.result.getParcelable(AccountManager.KEY_INTENT);
                        if (intent != null && activity != null) {
                            activity.startActivity(intent);
                            // The latch is left at one here, so getResult waits out its timeout
                            // and throws OperationCanceledException, and the callback is not run.
                            return;
                        }
                        future.done.countDown();
                        if (callback != null) {
                            callback.run(future);
                        }
                    }
                });
            }
        }).start();
        return future;
    }

    /**
     * A one-shot future: result and error are set on the worker thread before the latch opens, and
     * they are read only after it opens.
     */
    private static class Future implements AccountManagerFuture<Bundle> {
        final CountDownLatch done = new CountDownLatch(1);
        Bundle result;
        Exception error;

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            // Without a timeout given, it waits at most 30 seconds.
            return getResult(30, TimeUnit.SECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            try {
                if (!done.await(timeout, unit)) {
                    // await returns false when the time ran out before the main-looper task
                    // counted down.
                    throw new OperationCanceledException("timed out");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            if (error != null) {
                throw new AuthenticatorException(error);
            }
            return result;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling is not supported: the work always runs to the end.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }
    }
}
