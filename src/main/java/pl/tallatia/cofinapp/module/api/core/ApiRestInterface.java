/*
 * Declares the HTTP endpoints as a Retrofit service interface: each method pairs an HTTP verb and
 * a path relative to the base URL with typed request and response bodies. A Retrofit instance
 * builds the implementation, and callers get an unstarted Call that they must execute or enqueue.
 * Each Call runs only once, so clone it to retry. @Body objects and responses go through the
 * converter registered on that Retrofit instance, and {id} placeholders are filled from @Path
 * arguments. Card endpoints sit under "client/" and MasterPass endpoints under "masterpass/".
 */
package pl.tallatia.cofinapp.module.api.core;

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
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompleteStandardCheckoutRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompleteStandardCheckoutWithPairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostGetSessionTokenRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializeConnectedCheckoutRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializePairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializeStandardCheckoutRequest;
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
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteStandardCheckoutResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteStandardCheckoutWithPairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostGetSessionTokenResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeConnectedCheckoutResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializePairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeStandardCheckoutResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeStandardCheckoutWithPairingResponse;
import pl.tallatia.cofinapp.module.api.response.SimpleResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface ApiRestInterface {


    /**
     * Both getSessionToken overloads share a name, and Java picks the endpoint from the static
     * type of the argument: a PutGetSessionTokenRequest goes to this PUT, and a
     * PostGetSessionTokenRequest goes to the POST below.
     */
    @PUT("client/security/users/token")
    Call<PutGetSessionTokenResponse> getSessionToken(@Body PutGetSessionTokenRequest putGetSessionTokenRequest);

    /**
     * POST variant outside the "client/" prefix, with a different response type from the PUT
     * overload above.
     */
    @POST("security/token")
    Call<PostGetSessionTokenResponse> getSessionToken(@Body PostGetSessionTokenRequest postGetSessionTokenRequest);

    /**
     * No parameter or header is declared here, so the request carries only what the Retrofit
     * client adds itself.
     */
    @GET("client/merchant-details")
    Call<GetMerchantDetailsResponse> getMerchantDetails();

    /**
     * Same path as postCards; only the HTTP verb separates listing cards from adding one.
     */
    @GET("client/cards")
    Call<GetCardsResponse> getCards();

    /**
     * The whole Card object is serialized as the request body.
     */
    @POST("client/cards")
    Call<PostCardsResponse> postCards(@Body Card card);

    /**
     * The cardId string replaces {id} and is URL-encoded by default, so a slash in it cannot
     * change the path; soft and hard deletes differ only in the last path segment.
     */
    @DELETE("client/cards/{id}/soft")
    Call<SimpleResponse> deleteCardSoft(@Path("id") String cardId);

    /**
     * Both deletes return SimpleResponse; on a non-2xx status Retrofit leaves body() null and puts
     * the payload in errorBody().
     */
    @DELETE("client/cards/{id}/hard")
    Call<SimpleResponse> deleteCardHard(@Path("id") String cardId);

    /**
     * There is no path parameter here, so all payment data travels in the Payment body.
     */
    @POST("client/transactions/payments")
    Call<PostPaymentResponse> postPayment(@Body Payment payment);

    /**
     * The card-scoped verify calls take the card id in the path and a separate request body;
     * initialize and finalize share the "verify/" prefix.
     */
    @PUT("client/cards/{id}/verify/initialize")
    Call<PutInitialize3dsResponse> putInitialize3ds(@Path("id") String cardId, @Body PutInitialize3dsRequest putInitialize3dsRequest);

    /**
     * Finalize counterpart of putInitialize3ds under the same card path.
     */
    @PUT("client/cards/{id}/verify/finalize")
    Call<PutFinalize3dsResponse> putFinalize3ds(@Path("id") String cardId, @Body PutFinalize3dsRequest putFinalize3dsRequest);

    /**
     * The v1 authentication calls are not card-scoped: unlike verify/initialize, they have no {id}
     * path segment.
     */
    @POST("client/authentication/v1/init")
    Call<PostInit3ds1Response> postInit3ds1(@Body PostInit3ds1Request postInit3dsRequest);

    /**
     * Finalize step of the v1 pair; its response type differs from PutFinalize3dsResponse.
     */
    @POST("client/authentication/v1/finalize")
    Call<PostFinalize3ds1Response> postFinalize3ds1(@Body PostFinalize3ds1Request postFinalize3dsRequest);

    /**
     * Light verification and the amount check both answer with SimpleResponse instead of a
     * dedicated type.
     */
    @PUT("client/cards/{id}/verify/light")
    Call<SimpleResponse> putVerifyLight(@Path("id") String cardId, @Body PutVerifyLightRequest putVerifyLight);

    /**
     * Same card-scoped PUT shape as putVerifyLight, with PutCheckAmountRequest as the body.
     */
    @PUT("client/cards/{id}/verify/check-amount")
    Call<SimpleResponse> putCheckAmount(@Path("id") String cardId, @Body PutCheckAmountRequest putCheckAmountRequest);

    /** 3DS2 **/


    @POST("client/authentication/v2/init")
    Call<PostInitialize3DS2AuthenticationResponse> initialize3ds2Authentication(@Body PostInitialize3DS2AuthenticationRequest postInitialize3DS2AuthenticationRequest);

    /**
     * The v2 group has three POST calls, init, continue and finalize, each with its own request
     * and response type and no path parameters.
     */
    @POST("client/authentication/v2/continue")
    Call<PostContinue3DS2AuthenticationResponse> continue3ds2Authentication(@Body PostContinue3DS2AuthenticationRequest postContinue3DS2AuthenticationRequest);

    @POST("client/authentication/v2/finalize")
    Call<PostFinalize3DS2AuthenticationResponse> finalize3ds2Authentication(@Body PostFinalize3DS2AuthenticationRequest postFinalize3DS2AuthenticationRequest);

    /** InApp MasterPass methods **/

    /** MASTERPASS INITIALIZE **/

    @POST("masterpass/pair/initialize")
    Call<PostInitializePairingResponse> initializePairing(@Body PostInitializePairingRequest postInitializePairingRequest);

    /**
     * Each MasterPass flow (pair, standard-checkout, connected-checkout,
     * standard-checkout-with-pairing) has an initialize path here and a matching complete path
     * below with the same prefix.
     */
    @POST("masterpass/standard-checkout/initialize")
    Call<PostInitializeStandardCheckoutResponse> initializeStandardCheckout(@Body PostInitializeStandardCheckoutRequest postInitializeStandardCheckoutRequest);

    @POST("masterpass/connected-checkout/initialize")
    Call<PostInitializeConnectedCheckoutResponse> initializeConnectedCheckout(@Body PostInitializeConnectedCheckoutRequest postInitializeConnectedCheckoutRequest);

    @POST("masterpass/standard-checkout-with-pairing/initialize")
    Call<PostInitializeStandardCheckoutWithPairingResponse> initializeStandardCheckoutWithPairing(@Body PostInitializeStandardCheckoutWithPairingRequest postInitializeStandardCheckoutWithPairingRequest);

    /** MASTERPASS COMPLETE **/

    @POST("masterpass/pair/complete")
    Call<PostCompletePairingResponse> completePairing(@Body PostCompletePairingRequest postCompletePairingRequest);

    /**
     * The complete calls mirror the initialize list one to one: the same flow names, with
     * "/complete" in place of "/initialize".
     */
    @POST("masterpass/standard-checkout/complete")
    Call<PostCompleteStandardCheckoutResponse> completeStandardCheckout(@Body PostCompleteStandardCheckoutRequest postCompleteStandardCheckoutRequest);

    @POST("masterpass/connected-checkout/complete")
    Call<PostCompleteConnectedCheckoutResponse> completeConnectedCheckout(@Body PostCompleteConnectedCheckoutRequest postCompleteConnectedCheckoutRequest);

    /**
     * The combined standard-checkout-with-pairing flow has request and response types separate
     * from both the pairing and the standard-checkout calls.
     */
    @POST("masterpass/standard-checkout-with-pairing/complete")
    Call<PostCompleteStandardCheckoutWithPairingResponse> completeStandardCheckoutWithPairing(@Body PostCompleteStandardCheckoutWithPairingRequest postCompleteStandardCheckoutWithPairingRequest);


}
