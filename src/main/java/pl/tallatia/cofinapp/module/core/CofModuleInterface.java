/*
 * Callback contract for the card-on-file flow. It adds a payment failure with a message and a
 * payment success with the returned payment to ApiInterface.
 */
package pl.tallatia.cofinapp.module.core;

import pl.tallatia.cofinapp.module.api.core.ApiInterface;
import pl.tallatia.cofinapp.module.api.models.PaymentReturned;

public interface CofModuleInterface extends ApiInterface {
    void onPaymentFailure(String message);
    void onPaymentSuccess(PaymentReturned paymentReturned);
}
