/*
 * Wraps the calls of two Retrofit services obtained from RestEngine in static methods: one service
 * handles stored cards, payments and 3-D Secure steps, the other handles in-app session, pairing
 * and checkout. Each method sends one request asynchronously and reports the result through a
 * listener supplied by the caller. Every method calls onStart before enqueueing. Its callback then
 * calls onEnd, whether the reply arrived or the call failed, and only after that picks an outcome
 * callback. Card-service replies are sorted by a status enum carried in the body, while in-app
 * replies are sorted by HTTP code, with 200 checked for required fields and 500 read as raw error
 * text. The class keeps no fields, so each call stands alone and any order between steps is left
 * to the caller.
 */
package pl.tallatia.cofinapp.module.api.core;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.CheckListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.DeleteCardHardListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.DeleteCardSoftListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.GetCardsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.GetMerchantDetailsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostCardsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostContinue3DS2AuthenticationListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostFinalize3DS2AuthenticationListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostFinalize3ds1Listener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostInit3ds1Listener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostInitialize3DS2AuthenticationListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostPaymentListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutCheckAmountListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutFinalize3dsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutInitialize3dsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutVerifyLightListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostCompleteConnectedCheckoutListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostCompletePairingListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostCompleteStandardCheckoutWithPairingListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostGetSessionTokenListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostInitializeConnectedCheckoutListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostInitializePairingListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostInitializeStandardCheckoutWithPairingListener;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.api.models.Payment;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostContinue3DS2AuthenticationRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostFinalize3DS2AuthenticationRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostFinalize3ds1Request;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostInit3ds1Request;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostInitialize3DS2AuthenticationRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PutCheckAmountRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PutFinalize3dsRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PutGetSessionTokenRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PutInitialize3dsRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PutVerifyLightRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompleteConnectedCheckoutRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompletePairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompleteStandardCheckoutWithPairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostGetSessionTokenRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializeConnectedCheckoutRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializePairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializeStandardCheckoutWithPairingRequest;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetCardsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetMerchantDetailsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostCardsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostContinue3DS2AuthenticationResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostFinalize3DS2AuthenticationResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostFinalize3ds1Response;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostInit3ds1Response;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostInitialize3DS2AuthenticationResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostPaymentResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutFinalize3dsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutGetSessionTokenResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutInitialize3dsResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteConnectedCheckoutResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompletePairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteStandardCheckoutWithPairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostGetSessionTokenResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeConnectedCheckoutResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializePairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeStandardCheckoutWithPairingResponse;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;
import pl.tallatia.cofinapp.module.api.utils.Logs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Has only static methods and no fields; each method builds its call, enqueues it and returns at
 * once, so results arrive later through the listener rather than as a return value.
 */
public class ApiEngine {
    /**
     * Keeps the common case short by passing onlyVerified as true, so unverified cards are removed
     * before the listener sees the list.
     */
    public static void getCards(final GetCardsListener listener) {
        getCards(listener, true);
    }

    /**
     * With onlyVerified false the unverified cards are passed on too, so a card just added can be
     * found to verify it.
     */
    public static void getCards(final GetCardsListener listener, final boolean onlyVerified) {
        // onStart runs synchronously on the caller's thread before the request is queued; every
        // path in the callback below answers it with onEnd, so a listener can pair the two, for
        // example to show and hide progress.
        listener.onStart();
        // enqueue returns immediately; Retrofit later invokes exactly one of onResponse or
        // onFailure for this call.
        RestEngine.getApiCofService().getCards().enqueue(new Callback<GetCardsResponse>() {
            @Override
            public void onResponse(Call<GetCardsResponse> call, Response<GetCardsResponse> response) {
                // Retrofit leaves body() null for a non-2xx HTTP reply, so such replies end up in
                // the null check below and are reported as an unknown error, not through onError.
                final GetCardsResponse getCardsResponse = response.body();
                listener.onEnd();

                // A missing body gives no status to switch on, so it falls back to onUnknownError
                // and returns before getEnumStatus is called.
                if (getCardsResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                // Only SUCCESS, UNKNOWN_ERROR and CANT_FIND_USER get their own callbacks here;
                // every other status goes to onError together with the server's message.
                switch (getCardsResponse.getEnumStatus()) {
                    case SUCCESS:
                        ArrayList<Card> arrayList = new ArrayList<>();

                        // Unless asked for all, only verified cards reach the listener; unverified
                        // ones are dropped from the response before onSuccess.
                        for (Card card : getCardsResponse.getCards()) {
                            // Example: a reply holding card A verified and card B unverified
                            // yields [A] when onlyVerified is true and [A, B] when it is false;
                            // the relative order of the cards is kept.
                            if (!onlyVerified || card.isVerified()) {
                                arrayList.add(card);
                            }
                        }

                        // The filtered list replaces the cards inside the same response object, so
                        // the response handed to onSuccess no longer holds the dropped cards.
                        getCardsResponse.setCards(arrayList);
                        listener.onSuccess(getCardsResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    case CANT_FIND_USER:
                        listener.onCantFindUser();
                        break;
                    default:
                        // Any exception thrown while reading the message or inside the listener's
                        // onError is caught and discarded, so the callback ends quietly without a
                        // further listener call.
                        try {
                            listener.onError(getCardsResponse.getEnumStatus(), getCardsResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<GetCardsResponse> call, Throwable t) {
                // Retrofit calls onFailure when no HTTP reply was obtained or the reply could not
                // be processed, for example on a network error; onEnd still comes first so the
                // start and end pairing holds on this path too.
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Sends the Payment as given, with nothing checked here first; besides success and unknown
     * error, a not-found status and an invalid CVC status get their own callbacks, and other
     * statuses reach onError.
     */
    public static void postPayment(Payment payment, final PostPaymentListener listener) {

        listener.onStart();

        RestEngine.getApiCofService().postPayment(payment).enqueue(new Callback<PostPaymentResponse>() {
            @Override
            public void onResponse(Call<PostPaymentResponse> call, Response<PostPaymentResponse> response) {
                final PostPaymentResponse postPaymentResponse = response.body();
                listener.onEnd();

                // A null body is also what Retrofit gives for a non-2xx code, so an HTTP error on
                // a payment is reported as onUnknownError rather than with a status.
                if (postPaymentResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (postPaymentResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess(postPaymentResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    case NOT_FOUND:
                        listener.onNotFound();
                        break;
                    case ERROR_INVALID_CVC:
                        listener.onErrorInvalidCvc();
                        break;
                    default:
                        try {
                            listener.onError(postPaymentResponse.getEnumStatus(), postPaymentResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostPaymentResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Passes the card id to the service's soft-delete call; a success carries no payload, so
     * onSuccess takes no arguments.
     */
    public static void deleteCardSoft(String cardId, final DeleteCardSoftListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().deleteCardSoft(cardId).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                final SimpleResponse deleteCardSoftResponse = response.body();

                listener.onEnd();

                if (deleteCardSoftResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (deleteCardSoftResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess();
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(deleteCardSoftResponse.getEnumStatus(), deleteCardSoftResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Same flow as deleteCardSoft but through the service's deleteCardHard call; only SUCCESS and
     * UNKNOWN_ERROR are split out, every other status goes to onError.
     */
    public static void deleteCardHard(String cardId, final DeleteCardHardListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().deleteCardHard(cardId).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                final SimpleResponse deleteCardHardResponse = response.body();

                listener.onEnd();

                if (deleteCardHardResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (deleteCardHardResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess();
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(deleteCardHardResponse.getEnumStatus(), deleteCardHardResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Fetches merchant details with no request parameters and passes the whole response to
     * onSuccess, leaving field access to the listener.
     */
    public static void getMerchantDetails(final GetMerchantDetailsListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().getMerchantDetails().enqueue(new Callback<GetMerchantDetailsResponse>() {
            @Override
            public void onResponse(Call<GetMerchantDetailsResponse> call, Response<GetMerchantDetailsResponse> response) {

                final GetMerchantDetailsResponse getMerchantDetailsResponse = response.body();

                listener.onEnd();

                if (getMerchantDetailsResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (getMerchantDetailsResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess(getMerchantDetailsResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(getMerchantDetailsResponse.getEnumStatus(), getMerchantDetailsResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<GetMerchantDetailsResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Posts a new card; validation failures from the server arrive as distinct statuses, each
     * mapped below to its own callback by enum position.
     */
    public static void postCard(Card card, final PostCardsListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().postCards(card).enqueue(new Callback<PostCardsResponse>() {
            @Override
            public void onResponse(Call<PostCardsResponse> call, Response<PostCardsResponse> response) {
                final PostCardsResponse postCardsResponse = response.body();

                listener.onEnd();

                if (postCardsResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                // The status is matched by its position in the status enum
                switch (postCardsResponse.getEnumStatus().ordinal()) {
                    // These numbers follow the declaration order of the status enum, so inserting,
                    // removing or reordering a constant ahead of position 12 would send statuses
                    // to other callbacks. Example: a status declared thirteenth has ordinal 12 and
                    // reaches onCardAlreadyExists, while one at ordinal 1 falls to the default and
                    // reaches onError with its message.
                    case 0:
                        listener.onSuccess(postCardsResponse);
                        break;
                    case 7:
                        listener.onUnknownError();
                        break;
                    case 9:
                        listener.onInvalidCardNo();
                        break;
                    case 10:
                        listener.onInvalidCardExp();
                        break;
                    case 11:
                        listener.onInvalidCardDesc();
                        break;
                    case 12:
                        listener.onCardAlreadyExists();
                        break;
                    default:
                        try {
                            listener.onError(postCardsResponse.getEnumStatus(), postCardsResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostCardsResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Light verification of a card using the given mid and CVC; reports not found,
     * already verified and unsupported method separately.
     */
    public static void putVerifyLight(String cardId, String mid, String cvc, final PutVerifyLightListener listener) {
        listener.onStart();

        // PutVerifyLightRequest takes the CVC first and the mid second, the reverse of this
        // method's parameters; the card id travels as a separate argument to the service call.
        RestEngine.getApiCofService().putVerifyLight(cardId, new PutVerifyLightRequest(cvc, mid)).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                final SimpleResponse putVerifyLightResponse = response.body();

                listener.onEnd();

                if (putVerifyLightResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                // The status is matched by its position in the status enum
                switch (putVerifyLightResponse.getEnumStatus().ordinal()) {
                    // Case labels need not be in numeric order in a switch; ordinal 3 reaches
                    // onMethodNotSupported and ordinal 27 onCardIsAlreadyVerified, and as in
                    // postCard the mapping shifts if the enum's constants are reordered.
                    case 0:
                        listener.onSuccess();
                        break;
                    case 7:
                        listener.onUnknownError();
                        break;
                    case 8:
                        listener.onCardNotFound();
                        break;
                    case 27:
                        listener.onCardIsAlreadyVerified();
                        break;
                    case 3:
                        listener.onMethodNotSupported();
                        break;
                    default:
                        try {
                            listener.onError(putVerifyLightResponse.getEnumStatus(), putVerifyLightResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Starts card 3-D Secure for the given card, sending the callback URL inside
     * PutInitialize3dsRequest; the full response goes to onSuccess for the listener to read.
     */
    public static void putInitialize3ds(String cardId, String callbackUrl, final PutInitialize3dsListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().putInitialize3ds(cardId, new PutInitialize3dsRequest(callbackUrl)).enqueue(new Callback<PutInitialize3dsResponse>() {
            @Override
            public void onResponse(Call<PutInitialize3dsResponse> call, Response<PutInitialize3dsResponse> response) {
                final PutInitialize3dsResponse putInitialize3dsResponse = response.body();

                listener.onEnd();

                if (putInitialize3dsResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (putInitialize3dsResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess(putInitialize3dsResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(putInitialize3dsResponse.getEnumStatus(), putInitialize3dsResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<PutInitialize3dsResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Finishes the card 3-D Secure step; the card id goes to the service as its own argument,
     * while the CVC, the pares value and the payment id travel together in one request, in that
     * order. A CANT_FIND_CARD status gets its own callback.
     */
    public static void putFinalize3ds(String cardId, String cvc, String pares, String paymentId, final PutFinalize3dsListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().putFinalize3ds(cardId, new PutFinalize3dsRequest(cvc, pares, paymentId)).enqueue(new Callback<PutFinalize3dsResponse>() {
            @Override
            public void onResponse(Call<PutFinalize3dsResponse> call, Response<PutFinalize3dsResponse> response) {
                final PutFinalize3dsResponse putFinalize3dsResponse = response.body();

                listener.onEnd();

                if (putFinalize3dsResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (putFinalize3dsResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess(putFinalize3dsResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    case CANT_FIND_CARD:
                        listener.onCantFindCard();
                        break;
                    default:
                        try {
                            listener.onError(putFinalize3dsResponse.getEnumStatus(), putFinalize3dsResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<PutFinalize3dsResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Sends the amount as a string inside PutCheckAmountRequest; the amount is not parsed or
     * checked here, so its format is whatever the caller passes.
     */
    public static void putCheckAmount(String cardId, String amount, final PutCheckAmountListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().putCheckAmount(cardId, new PutCheckAmountRequest(amount)).enqueue(new Callback<SimpleResponse>() {
            @Override
            public void onResponse(Call<SimpleResponse> call, Response<SimpleResponse> response) {
                final SimpleResponse putCheckAmountResponse = response.body();

                listener.onEnd();

                if (putCheckAmountResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (putCheckAmountResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess();
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(putCheckAmountResponse.getEnumStatus(), putCheckAmountResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<SimpleResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Asks the card service, not the in-app one, for a session token for the given amount; unlike
     * getSessionToken below, it branches on the status in the body rather than on the HTTP code.
     */
    public static void getToken(String amount, final CheckListener.PutGetSessionTokenListener listener) {
        listener.onStart();

        // Both this method and getSessionToken call a service method named getSessionToken, but on
        // different services with different request and response types.
        RestEngine.getApiCofService().getSessionToken(new PutGetSessionTokenRequest(amount)).enqueue(new Callback<PutGetSessionTokenResponse>() {
            @Override
            public void onResponse(Call<PutGetSessionTokenResponse> call, Response<PutGetSessionTokenResponse> response) {
                final PutGetSessionTokenResponse putGetSessionTokenResponse = response.body();

                listener.onEnd();

                if (putGetSessionTokenResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (putGetSessionTokenResponse.getEnumStatus()) {
                    case SUCCESS:
                        listener.onSuccess(putGetSessionTokenResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(putGetSessionTokenResponse.getEnumStatus(), putGetSessionTokenResponse.getMessage());
                        } catch (Exception e) {}
                        break;
                }
            }

            @Override
            public void onFailure(Call<PutGetSessionTokenResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Asks the in-app service for a session token and decides by HTTP code; a 200 counts as
     * success only when the body carries a non-empty token.
     */
    public static void getSessionToken(PostGetSessionTokenRequest request, final PostGetSessionTokenListener listener) {
        listener.onStart();

        RestEngine.getApiInAppService().getSessionToken(request).enqueue(new Callback<PostGetSessionTokenResponse>() {
            @Override
            public void onResponse(Call<PostGetSessionTokenResponse> call, Response<PostGetSessionTokenResponse> response) {
                // For codes other than 2xx Retrofit leaves body() null and puts the payload in
                // errorBody(), which is why the 500 branch reads errorBody instead.
                final PostGetSessionTokenResponse postGetSessionTokenResponse = response.body();

                listener.onEnd();

                switch (response.code()) {
                    case 200:
                        // TextUtils.isEmpty is true for both null and empty text, so a 200 with no
                        // token field or with an empty token is reported as an unknown error, not
                        // as success.
                        if (postGetSessionTokenResponse == null || TextUtils.isEmpty(postGetSessionTokenResponse.getSessionToken())) {
                            listener.onUnknownError();
                        } else {
                            listener.onSuccess(postGetSessionTokenResponse);
                        }
                        break;
                    case 500:
                        try {
                            // The raw error body text, not a parsed message, goes to onError
                            // tagged with INTERNAL_SERVER_ERROR; if reading it throws IOException
                            // the listener gets onUnknownError instead, so it still receives an
                            // outcome.
                            listener.onError(ApiStatus.RESPONSE_STATUS.INTERNAL_SERVER_ERROR, response.errorBody().string());
                        } catch (IOException e) {
                            listener.onUnknownError();
                        }
                        break;
                    default:
                        // Any other code, such as 401, 404 or a 2xx other than 200, ends here as
                        // an unknown error.
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostGetSessionTokenResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * The request is captured by the callback so that, when the server reports no long access
     * token, onUserNotPaired can hand the same request object back to the caller.
     */
    public static void initializeConnectedCheckout(final PostInitializeConnectedCheckoutRequest request, final PostInitializeConnectedCheckoutListener listener) {
        listener.onStart();

        RestEngine.getApiInAppService().initializeConnectedCheckout(request).enqueue(new Callback<PostInitializeConnectedCheckoutResponse>() {
            @Override
            public void onResponse(Call<PostInitializeConnectedCheckoutResponse> call, Response<PostInitializeConnectedCheckoutResponse> response) {
                final PostInitializeConnectedCheckoutResponse postInitializeConnectedCheckoutResponse = response.body();

                listener.onEnd();

                switch (response.code()) {
                    case 200:
                        // A 200 counts as success only with a non-null body and a non-empty
                        // redirect URL; either one missing gives onUnknownError.
                        if (postInitializeConnectedCheckoutResponse != null && !TextUtils.isEmpty(postInitializeConnectedCheckoutResponse.getRedirectUrl())) {
                            listener.onSuccess(postInitializeConnectedCheckoutResponse);
                        } else {
                            listener.onUnknownError();
                        }
                        break;
                    case 500:
                        // Starting from empty text means a failed read leaves errorResponse empty:
                        // neither marker then matches and onError receives an empty message.
                        String errorResponse = "";

                        try {
                            errorResponse = response.errorBody().string();
                        } catch (IOException e) {}

                        // The markers are found by substring search in the raw body, and
                        // ERROR_BAD_TOKEN is tested first. Example: a body containing both
                        // ERROR_BAD_TOKEN and ERROR_LONG_ACCESS_TOKEN_NOT_FOUND leads to
                        // onSessionExpired, never onUserNotPaired.
                        if (errorResponse.contains("ERROR_BAD_TOKEN")) {
                            listener.onSessionExpired();
                        } else if (errorResponse.contains("ERROR_LONG_ACCESS_TOKEN_NOT_FOUND")) {
                            listener.onUserNotPaired(request);
                        } else {
                            // Any other 500 passes the raw body text, possibly empty, to onError
                            // with INTERNAL_SERVER_ERROR.
                            listener.onError(ApiStatus.RESPONSE_STATUS.INTERNAL_SERVER_ERROR, errorResponse);
                        }
                        break;
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostInitializeConnectedCheckoutResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Starts pairing through the in-app service; a 200 needs a non-empty redirect URL, and among
     * 500 replies only those mentioning ERROR_BAD_TOKEN are told apart, as onSessionExpired.
     */
    public static void initializePairing(PostInitializePairingRequest request, final PostInitializePairingListener listener) {
        listener.onStart();

        RestEngine.getApiInAppService().initializePairing(request).enqueue(new Callback<PostInitializePairingResponse>() {
            @Override
            public void onResponse(Call<PostInitializePairingResponse> call, Response<PostInitializePairingResponse> response) {
                final PostInitializePairingResponse postInitializePairingResponse = response.body();

                listener.onEnd();

                switch (response.code()) {
                    case 200:
                        if (postInitializePairingResponse == null || TextUtils.isEmpty(postInitializePairingResponse.getRedirectUrl())) {
                            listener.onUnknownError();
                        } else {
                            listener.onSuccess(postInitializePairingResponse);
                        }
                        break;
                    case 500:
                        String errorResponse = "";

                        try {
                            errorResponse = response.errorBody().string();

                        } catch (IOException e) {}


                        // Unlike initializeConnectedCheckout, ERROR_LONG_ACCESS_TOKEN_NOT_FOUND is
                        // not checked here, so such a body reaches onError with its text.
                        if (errorResponse.contains("ERROR_BAD_TOKEN")) {
                            listener.onSessionExpired();
                        } else {
                            listener.onError(ApiStatus.RESPONSE_STATUS.INTERNAL_SERVER_ERROR, errorResponse);
                        }
                        break;
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostInitializePairingResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Same HTTP-code handling as initializePairing, through the service's
     * standard-checkout-with-pairing call; success again requires a non-empty redirect URL.
     */
    public static void initializeStandardCheckoutWithPairing(PostInitializeStandardCheckoutWithPairingRequest request, final PostInitializeStandardCheckoutWithPairingListener listener) {
        listener.onStart();

        RestEngine.getApiInAppService().initializeStandardCheckoutWithPairing(request).enqueue(new Callback<PostInitializeStandardCheckoutWithPairingResponse>() {
            @Override
            public void onResponse(Call<PostInitializeStandardCheckoutWithPairingResponse> call, Response<PostInitializeStandardCheckoutWithPairingResponse> response) {
                final PostInitializeStandardCheckoutWithPairingResponse postInitializeStandardCheckoutWithPairingResponse = response.body();

                listener.onEnd();

                switch (response.code()) {
                    case 200:
                        if (postInitializeStandardCheckoutWithPairingResponse == null || TextUtils.isEmpty(postInitializeStandardCheckoutWithPairingResponse.getRedirectUrl())) {
                            listener.onUnknownError();
                        } else {
                            listener.onSuccess(postInitializeStandardCheckoutWithPairingResponse);
                        }
                        break;
                    case 500:
                        String errorResponse = "";

                        try {
                            errorResponse = response.errorBody().string();

                        } catch (IOException e) {}


                        if (errorResponse.contains("ERROR_BAD_TOKEN")) {
                            listener.onSessionExpired();
                        } else {
                            listener.onError(ApiStatus.RESPONSE_STATUS.INTERNAL_SERVER_ERROR, errorResponse);
                        }
                        break;
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostInitializeStandardCheckoutWithPairingResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Completes a connected checkout; any non-null body on a 200 counts as success, since no field
     * of it is checked here.
     */
    public static void completeConnectedCheckout(PostCompleteConnectedCheckoutRequest request, final PostCompleteConnectedCheckoutListener listener) {
        listener.onStart();

        RestEngine.getApiInAppService().completeConnectedCheckout(request).enqueue(new Callback<PostCompleteConnectedCheckoutResponse>() {
            @Override
            public void onResponse(Call<PostCompleteConnectedCheckoutResponse> call, Response<PostCompleteConnectedCheckoutResponse> response) {
                final PostCompleteConnectedCheckoutResponse postCompleteConnectedCheckoutResponse = response.body();

                listener.onEnd();

                switch (response.code()) {
                    case 200:
                        if (postCompleteConnectedCheckoutResponse == null) {
                            listener.onUnknownError();
                        } else {
                            listener.onSuccess(postCompleteConnectedCheckoutResponse);
                        }
                        break;
                    case 500:
                        String errorResponse = "";

                        try {
                            errorResponse = response.errorBody().string();

                        } catch (IOException e) {}


                        if (errorResponse.contains("ERROR_BAD_TOKEN")) {
                            listener.onSessionExpired();
                        } else {
                            listener.onError(ApiStatus.RESPONSE_STATUS.INTERNAL_SERVER_ERROR, errorResponse);
                        }
                        break;
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostCompleteConnectedCheckoutResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Completes pairing; success on a 200 additionally needs a non-empty session token in the
     * body.
     */
    public static void completePairing(PostCompletePairingRequest request, final PostCompletePairingListener listener) {
        listener.onStart();

        RestEngine.getApiInAppService().completePairing(request).enqueue(new Callback<PostCompletePairingResponse>() {
            @Override
            public void onResponse(Call<PostCompletePairingResponse> call, Response<PostCompletePairingResponse> response) {
                final PostCompletePairingResponse postCompletePairingResponse = response.body();

                listener.onEnd();

                switch (response.code()) {
                    case 200:
                        if (postCompletePairingResponse == null) {
                            listener.onUnknownError();
                        } else {
                            // The nested check does the same as the combined null-or-empty test in
                            // getSessionToken: a body without a token is an unknown error.
                            if (TextUtils.isEmpty(postCompletePairingResponse.getSessionToken())) {
                                listener.onUnknownError();
                            } else {
                                listener.onSuccess(postCompletePairingResponse);
                            }
                        }
                        break;
                    case 500:
                        String errorResponse = "";

                        try {
                            errorResponse = response.errorBody().string();

                        } catch (IOException e) {}


                        if (errorResponse.contains("ERROR_BAD_TOKEN")) {
                            listener.onSessionExpired();
                        } else {
                            listener.onError(ApiStatus.RESPONSE_STATUS.INTERNAL_SERVER_ERROR, errorResponse);
                        }
                        break;
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostCompletePairingResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Completes a standard checkout with pairing; like completePairing, a 200 is success only if
     * the body holds a non-empty session token.
     */
    public static void completeStandardCheckoutWithPairing(PostCompleteStandardCheckoutWithPairingRequest request, final PostCompleteStandardCheckoutWithPairingListener listener) {
        listener.onStart();

        RestEngine.getApiInAppService().completeStandardCheckoutWithPairing(request).enqueue(new Callback<PostCompleteStandardCheckoutWithPairingResponse>() {
            @Override
            public void onResponse(Call<PostCompleteStandardCheckoutWithPairingResponse> call, Response<PostCompleteStandardCheckoutWithPairingResponse> response) {
                final PostCompleteStandardCheckoutWithPairingResponse postCompleteStandardCheckoutWithPairingResponse = response.body();

                listener.onEnd();

                switch (response.code()) {
                    case 200:
                        if (postCompleteStandardCheckoutWithPairingResponse == null || TextUtils.isEmpty(postCompleteStandardCheckoutWithPairingResponse.getSessionToken())) {
                            listener.onUnknownError();
                        } else {
                            listener.onSuccess(postCompleteStandardCheckoutWithPairingResponse);
                        }
                        break;
                    case 500:
                        String errorResponse = "";

                        try {
                            errorResponse = response.errorBody().string();

                        } catch (IOException e) {}


                        if (errorResponse.contains("ERROR_BAD_TOKEN")) {
                            listener.onSessionExpired();
                        } else {
                            listener.onError(ApiStatus.RESPONSE_STATUS.INTERNAL_SERVER_ERROR, errorResponse);
                        }
                        break;
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostCompleteStandardCheckoutWithPairingResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Starts a 3-D Secure 2 authentication on the card service; a SUCCESS status is further split
     * by the selected authentication type into frictionless, challenge or 3DS method flow.
     */
    public static void initialize3DSAuthentication(PostInitialize3DS2AuthenticationRequest request, final PostInitialize3DS2AuthenticationListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().initialize3ds2Authentication(request).enqueue(new Callback<PostInitialize3DS2AuthenticationResponse>() {
            @Override
            public void onResponse(Call<PostInitialize3DS2AuthenticationResponse> call, Response<PostInitialize3DS2AuthenticationResponse> response) {
                // Here onEnd is called before the body is read; the listener still sees it before
                // any outcome, as in the other methods.
                listener.onEnd();

                final PostInitialize3DS2AuthenticationResponse postInitialize3dsAuthenticationResponse = response.body();

                if (postInitialize3dsAuthenticationResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                // Besides SUCCESS and UNKNOWN_ERROR, a card not enrolled for 3-D Secure 2 and a
                // refusal by the bank get their own callbacks; other statuses reach onError.
                switch (postInitialize3dsAuthenticationResponse.getEnumStatus()) {
                    case SUCCESS:
                        handleStatusSuccess(postInitialize3dsAuthenticationResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    case CARD_NOT_ENROLLED_TDS2:
                        listener.on3DS2NotSupported();
                        break;
                    case REFUSED_BY_BANK:
                        listener.onCardRefused();
                        break;
                    default:
                        try {
                            listener.onError(postInitialize3dsAuthenticationResponse.getEnumStatus(), postInitialize3dsAuthenticationResponse.getMessage());
                        } catch (Exception e) {
                            Logs.e(e);
                        }
                        break;
                }
            }

            // Each type passes the authentication id on; CHALLENGE also passes the challenge HTML
            // form as returned by getChallengeHtmlFormBase64, and UNKNOWN becomes onUnknownError.
            // The helper sits in the anonymous callback so it can reach the captured listener.
            private void handleStatusSuccess(PostInitialize3DS2AuthenticationResponse postInitialize3dsAuthenticationResponse) {
                switch (postInitialize3dsAuthenticationResponse.getSelectedType()) {
                    case FRICTIONLESS:
                        listener.onFrictionless(postInitialize3dsAuthenticationResponse.getAuthenticationId());
                        break;
                    case CHALLENGE:
                        listener.onChallenge(postInitialize3dsAuthenticationResponse.getAuthenticationId(), postInitialize3dsAuthenticationResponse.getChallengeHtmlFormBase64());
                        break;
                    case METHOD_3DS:
                        listener.on3DSMethodFlow(postInitialize3dsAuthenticationResponse.getAuthenticationId());
                        break;
                    case UNKNOWN:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostInitialize3DS2AuthenticationResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Continues a 3-D Secure 2 authentication; here the enrolment and bank-refusal statuses are
     * not split out and reach onError like any other non-success status.
     */
    public static void continue3ds2Authentication(PostContinue3DS2AuthenticationRequest request, final PostContinue3DS2AuthenticationListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().continue3ds2Authentication(request).enqueue(new Callback<PostContinue3DS2AuthenticationResponse>() {
            @Override
            public void onResponse(Call<PostContinue3DS2AuthenticationResponse> call, Response<PostContinue3DS2AuthenticationResponse> response) {
                listener.onEnd();

                final PostContinue3DS2AuthenticationResponse postContinue3DS2AuthenticationResponse = response.body();

                if (postContinue3DS2AuthenticationResponse == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (postContinue3DS2AuthenticationResponse.getEnumStatus()) {
                    case SUCCESS:
                        // SUCCESS only says the call went through; which callback follows depends
                        // on the selected type read in handleStatusSuccess.
                        handleStatusSuccess(postContinue3DS2AuthenticationResponse);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(postContinue3DS2AuthenticationResponse.getEnumStatus(), postContinue3DS2AuthenticationResponse.getMessage());
                        } catch (Exception e) {
                            Logs.e(e);
                        }
                        break;
                }
            }

            private void handleStatusSuccess(PostContinue3DS2AuthenticationResponse postContinue3DS2AuthenticationResponse) {
                // Only FRICTIONLESS and CHALLENGE are accepted at this step; METHOD_3DS, UNKNOWN
                // and any other type give onUnknownError.
                switch (postContinue3DS2AuthenticationResponse.getSelectedType()) {
                    case FRICTIONLESS:
                        listener.onFrictionless(postContinue3DS2AuthenticationResponse.getAuthenticationId());
                        break;
                    case CHALLENGE:
                        listener.onChallenge(postContinue3DS2AuthenticationResponse.getAuthenticationId(), postContinue3DS2AuthenticationResponse.getChallengeHtmlFormBase64());
                        break;
                    case UNKNOWN:
                    case METHOD_3DS:
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostContinue3DS2AuthenticationResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Finalizes a 3-D Secure 2 authentication; a SUCCESS status means the call went through, and
     * the authentication status inside the body then decides between onSuccess and
     * onPaymentFailure.
     */
    public static void finalize3ds2Authentication(PostFinalize3DS2AuthenticationRequest request, final PostFinalize3DS2AuthenticationListener listener) {
        listener.onStart();

        RestEngine.getApiCofService().finalize3ds2Authentication(request).enqueue(new Callback<PostFinalize3DS2AuthenticationResponse>() {
            @Override
            public void onResponse(Call<PostFinalize3DS2AuthenticationResponse> call, Response<PostFinalize3DS2AuthenticationResponse> response) {
                listener.onEnd();

                final PostFinalize3DS2AuthenticationResponse postFinalize3DS2Authentication = response.body();

                if (postFinalize3DS2Authentication == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (postFinalize3DS2Authentication.getEnumStatus()) {
                    case SUCCESS:
                        handleStatusSuccess(postFinalize3DS2Authentication);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(postFinalize3DS2Authentication.getEnumStatus(), postFinalize3DS2Authentication.getMessage());
                        } catch (Exception e) {
                            Logs.e(e);
                        }
                        break;
                }
            }

            private void handleStatusSuccess(PostFinalize3DS2AuthenticationResponse postFinalize3DS2Authentication) {
                // Two authentication statuses count as passed. Example: SUCCESS with
                // ATTEMPTS_PROCESSING_PERFORMED gives onSuccess with the authentication id, while
                // SUCCESS with any other authentication status gives onPaymentFailure, not an
                // error callback.
                switch (postFinalize3DS2Authentication.getAuthenticationEnumStatus()) {
                    case VERIFICATION_SUCCESSFUL:
                    case ATTEMPTS_PROCESSING_PERFORMED:
                        listener.onSuccess(postFinalize3DS2Authentication.getAuthenticationId());
                        break;
                    default:
                        listener.onPaymentFailure();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostFinalize3DS2AuthenticationResponse> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Starts a 3-D Secure 1 step; as in the 3-D Secure 2 finalize step, the reply is checked
     * twice, first by status and then by authentication status, but here onSuccess receives the
     * whole response.
     */
    public static void postInit3ds1(PostInit3ds1Request request, final PostInit3ds1Listener listener) {
        listener.onStart();

        RestEngine.getApiCofService().postInit3ds1(request).enqueue(new Callback<PostInit3ds1Response>() {
            @Override
            public void onResponse(Call<PostInit3ds1Response> call, Response<PostInit3ds1Response> response) {
                listener.onEnd();

                final PostInit3ds1Response postInit3ds1Response = response.body();

                if (postInit3ds1Response == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (postInit3ds1Response.getEnumStatus()) {
                    case SUCCESS:
                        handleStatusSuccess(postInit3ds1Response);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    default:
                        try {
                            listener.onError(postInit3ds1Response.getEnumStatus(), postInit3ds1Response.getMessage());
                        } catch (Exception e) {
                            Logs.e(e);
                        }
                        break;
                }
            }

            private void handleStatusSuccess(PostInit3ds1Response postInit3ds1Response) {
                // Any authentication status other than the two accepted ones, including
                // UNKNOWN_ERROR, is reported as onUnknownError rather than as a payment failure.
                switch (postInit3ds1Response.getAuthenticationEnumStatus()) {
                    case VERIFICATION_SUCCESSFUL:
                    case ATTEMPTS_PROCESSING_PERFORMED:
                        listener.onSuccess(postInit3ds1Response);
                        break;
                    case UNKNOWN_ERROR:
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostInit3ds1Response> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }

    /**
     * Finalizes the 3-D Secure 1 step with the same two-level check as postInit3ds1, passing the
     * full response to onSuccess when the authentication status is accepted.
     */
    public static void postFinalizeInit3ds1(PostFinalize3ds1Request request, final PostFinalize3ds1Listener listener) {
        listener.onStart();

        RestEngine.getApiCofService().postFinalize3ds1(request).enqueue(new Callback<PostFinalize3ds1Response>() {
            @Override
            public void onResponse(Call<PostFinalize3ds1Response> call, Response<PostFinalize3ds1Response> response) {
                listener.onEnd();

                final PostFinalize3ds1Response postFinalize3ds1Response = response.body();

                if (postFinalize3ds1Response == null) {
                    listener.onUnknownError();
                    return;
                }

                switch (postFinalize3ds1Response.getEnumStatus()) {
                    case SUCCESS:
                        handleStatusSuccess(postFinalize3ds1Response);
                        break;
                    case UNKNOWN_ERROR:
                        listener.onUnknownError();
                        break;
                    // This default does not call onError, so any status other than SUCCESS reaches
                    // the listener only as onUnknownError and the server message is not passed on.
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            private void handleStatusSuccess(PostFinalize3ds1Response postFinalize3ds1Response) {
                switch (postFinalize3ds1Response.getAuthenticationEnumStatus()) {
                    case VERIFICATION_SUCCESSFUL:
                    case ATTEMPTS_PROCESSING_PERFORMED:
                        listener.onSuccess(postFinalize3ds1Response);
                        break;
                    case UNKNOWN_ERROR:
                    default:
                        listener.onUnknownError();
                        break;
                }
            }

            @Override
            public void onFailure(Call<PostFinalize3ds1Response> call, Throwable t) {
                listener.onEnd();
                listener.onResponseFailure();
            }
        });
    }
}
