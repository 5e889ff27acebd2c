/*
 * Gives callers a session token and takes a notice when the session or token fails.
 */
package pl.tallatia.cofinapp.module.api.core;

public interface ApiInterface
{
    String returnSessionToken();
    void onSessionExpiredOrTokenError();
}
