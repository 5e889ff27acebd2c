/*
 * Callback contract for the in-app flow. It extends ApiInterface with one method per outcome:
 * card, CVC, funds, PIN and limit errors, payment success, pairing success or failure, module
 * closed and unknown or response failures.
 */
package pl.tallatia.cofinapp.module.core;

import pl.tallatia.cofinapp.module.api.core.ApiInterface;

public interface InAppModuleInterface extends ApiInterface {
    void onExternalError();
    void onCardNotFound();
    void onCardExpired();
    void onCardBlockedCvc();
    void onCvcError();
    void onCardNotVerified();
    void onLackOfFounds();
    void onInvalidMpin();
    void onSecurityIssueCardBlocked();
    void onTransactionLimitReached();
    void onPaymentSuccess(String message);
    void onPairingSuccess();
    void onPairingFailure();
    void onModuleClosed();
    void onUnknownError();
    void onResponseFailure();
}
