package pl.tallatia.cofinapp.module.api.request.InAppRequests;

/**
 * Gson body of masterpass/standard-checkout/initialize; nothing builds one, so it has no fields.
 */
public class PostInitializeStandardCheckoutRequest {
}
