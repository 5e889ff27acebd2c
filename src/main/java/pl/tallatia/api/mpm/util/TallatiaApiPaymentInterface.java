package pl.tallatia.api.mpm.util;

/**
 * Callback a caller of TallatiaApiPayment may pass; the payment screens call nothing on it.
 */
public interface TallatiaApiPaymentInterface {
}
