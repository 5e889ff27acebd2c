/*
 * Runs the card-on-file payment screen: it loads saved cards, picks the card to pay with, checks
 * the CVC, and runs 3-D Secure authentication before posting the payment. onAcceptPressed
 * validates the CVC and sends a 3DS2 initialize request through Authentication3DS2. Its listener
 * then pays at once (frictionless), continues through PostContinue3DS2, opens CardVerify3ds for a
 * challenge, or falls back to a 3DS1 init through ApiEngine, whose success also opens
 * CardVerify3ds. onLoad must run before accepting, and a card must be set, because the request
 * builders read both. The static blockRequest flag is shared by every presenter instance and stops
 * overlapping card fetches.
 */
package pl.tallatia.cofinapp.module.ui.cofMain;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.UUID;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.GetCardsListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostInit3ds1Listener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostPaymentListener;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.api.models.ExternalAuthentication;
import pl.tallatia.cofinapp.module.api.request.CofRequests.BrowserDetails;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostContinue3DS2AuthenticationRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostInit3ds1Request;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostInitialize3DS2AuthenticationRequest;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetCardsResponse;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostInit3ds1Response;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostPaymentResponse;
import pl.tallatia.cofinapp.module.api.utils.Logs;
import pl.tallatia.cofinapp.module.core.CofInAppModule;
import pl.tallatia.cofinapp.module.ui.base.BasePresenter;
import pl.tallatia.cofinapp.module.ui.cardNewFragment.CardNewFragment;
import pl.tallatia.cofinapp.module.ui.cardVerify3ds.CardVerify3ds;
import pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.init.Authentication3DS2;
import pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.init.Authentication3DSListener;
import pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.proceed.Continue3DS2Listener;
import pl.tallatia.cofinapp.module.ui.cofMain.authentication.threeds2.proceed.PostContinue3DS2;
import pl.tallatia.cofinapp.module.utils.FieldValidator;

public class CofMainActivityPresenter extends BasePresenter<CofMainActivity> {

    /**
     * The card sent in every authentication and payment request. It is set only by setPaymentCard,
     * so it stays null until a card response with at least one card has arrived.
     */
    private Card mPaymentCard;
    /**
     * Filled only from a non-empty card response. onCardPressed hands it to the dialog as is, so
     * it can still be null at that point.
     */
    private ArrayList<Card> cardsList = null;
    /**
     * Static, so one fetch in progress blocks getCards on all instances. getCardsListener sets it
     * in onStart and clears it in onEnd.
     */
    private static boolean blockRequest = false;
    private Authentication3DS2 authentication3ds2;
    private PostContinue3DS2 continue3DS2;

    @Override
    public void onLoad(CofMainActivity view) {
        super.onLoad(view);
        // The listener fields are instance initializers that run at construction, so they are
        // already non-null when these two authenticators are built here.
        authentication3ds2 = new Authentication3DS2(authentication3dsListener);
        continue3DS2 = new PostContinue3DS2(continue3DS2Listener);
    }

    /**
     * Takes authentication data produced after a completed 3DS verification and goes straight to
     * the payment request, skipping any further authentication.
     */
    public void onFinalize3dsOk(String authenticationData) {
        postPayment(authenticationData);
    }

    public void getCards() {
        // A call made between the listener's onStart and onEnd is dropped silently and does not
        // queue.
        if (!blockRequest) {
            ApiEngine.getCards(getCardsListener);
        }
    }

    public void setPaymentCard(Card card) {
        // The field shows the card's description while the Card object itself is kept for its id.
        getView().viewHolder.mEtCardName.setText(card.getDescription());
        this.mPaymentCard = card;
    }

    public void onAcceptPressed() {
        // 3DS starts only when the CVC passes validation. On failure, validateFields has already
        // marked the field.
        if (validateFields()) {
            initialize3ds2();
        }
    }

    public void onAddCardPressed() {
        CardNewFragment cardNewFragment = new CardNewFragment();
        cardNewFragment.setToolbar(getView().getToolbar());
        cardNewFragment.setContainerId(R.id.cof_main_activity_fl_container);
        // Pushes the card-adding fragment into the main container under the tag "addCard", using
        // the activity's toolbar.
        getView().startNewFragment(cardNewFragment, true, "addCard", null);
    }

    public void onCardPressed() {
        getView().showCardsListDialog(cardsList);
    }

    private void initialize3ds2() {
        authentication3ds2.init3ds2Authentication(getInitialize3DS2AuthRequest());
    }

    private void postPayment(String authenticationData) {

        // Fills the view's payment object through chained setters. The CVC is read again from the
        // field at this moment, and the browser IP can be null when getIpAddress finds no address.
        getView().mPayment
                .setCardId(mPaymentCard.getId().toString())
                .setCvc(getView().viewHolder.mEtCvc.getText().toString())
                .setBrowserIp(getIpAddress())
                .setExternalAuthentication(getExternalAuthentication(authenticationData));
        // The outcome goes to postPaymentListener. Only its onError branch reports a failure back
        // to the host module.
        ApiEngine.postPayment(getView().mPayment, postPaymentListener);
    }

    private void handleChallenge(String authenticationId, String methodChallenge) {
        // Arguments for a 3DS2 challenge screen. The boolean flag marks that verification happens
        // before the payment is posted.
        Bundle arguments = new Bundle();
        arguments.putString("method_challenge", methodChallenge);
        arguments.putString("authentication_id", authenticationId);
        arguments.putBoolean("verification_3ds2_before_payment", true);
        // Unlike the 3DS1 screen, this fragment gets the toolbar and container id before it is
        // started.
        CardVerify3ds cardVerify3ds = new CardVerify3ds();
        cardVerify3ds.setToolbar(getView().getToolbar());
        cardVerify3ds.setContainerId(R.id.cof_main_activity_fl_container);
        getView().startNewFragment(cardVerify3ds, true, CardVerify3ds.TAG, arguments);
    }

    private PostInitialize3DS2AuthenticationRequest getInitialize3DS2AuthRequest() {
        // A new random UUID for each call, so every authentication attempt carries its own request
        // id.
        String requestId = UUID.randomUUID().toString();
        Long cardId = mPaymentCard.getId();
        String cvc = getView().viewHolder.mEtCvc.getText().toString();
        // The payment amount is converted to Long for the request. The currency is copied as is.
        Long amount = Long.valueOf(getView().mPayment.getAmount());
        String currency = getView().mPayment.getCurrency();
        // Browser details carry the device IP and the window size, which are needed for 3DS2 but
        // not for the 3DS1 request.
        BrowserDetails browserDetailsRequest = getBrowserDetailsRequest();

        return new PostInitialize3DS2AuthenticationRequest(requestId, cardId, cvc, amount, currency, browserDetailsRequest);
    }

    private BrowserDetails getBrowserDetailsRequest() {
        String browserIp = getIpAddress();
        // Window dimensions in pixels, sent as strings.
        String windowHeight = String.valueOf(getView().getWindowHeightPx());
        String windowWidth = String.valueOf(getView().getWindowWidthPx());
        return new BrowserDetails(browserIp, windowHeight, windowWidth);
    }

    // Returns the first non-loopback address found across the network interfaces.
    private String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    if (!addr.isLoopbackAddress()) {
                        // Only loopback addresses are skipped, so whichever address comes first in
                        // enumeration order wins. That can be an IPv6 or link-local address.
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            Logs.e(e);
        }
        // Null when listing the interfaces throws SocketException or no interface has a
        // non-loopback address; the value is passed on unchecked.
        return null;
    }

    /**
     * A null or empty message shows the generic payment-failure text. Otherwise the prefix string
     * is joined directly to the message, e.g. prefix + "Declined".
     */
    private void handleErrorMessage(String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            getView().showConfirmToast(R.string.cof_main_activity_payment_failure);
        } else {
            String responseWithMsg = getView().getString(R.string.general_response_error_with_msg);
            getView().showConfirmToast(responseWithMsg + errorMessage);
        }
    }

    /**
     * Arguments for the 3DS1 challenge screen. The challenge HTML is passed on unchanged under
     * method_challenge_3ds1.
     */
    private void handleSuccessful3ds1Initialization(String authenticationId, String htmlContent) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("challenge3ds1Flow", true);
        arguments.putString("authentication_id", authenticationId);
        arguments.putString("method_challenge_3ds1", htmlContent);
        // The fragment is started without setting a toolbar or container id, unlike
        // handleChallenge.
        getView().startNewFragment(new CardVerify3ds(), true, CardVerify3ds.TAG, arguments);
    }

    private PostInit3ds1Request get3ds1InitializationRequest() {
        // Holds the same card, CVC, amount and currency as the 3DS2 init but no browser details,
        // and uses a new UUID.
        return new PostInit3ds1Request(
                UUID.randomUUID().toString(),
                mPaymentCard.getId(),
                getView().viewHolder.mEtCvc.getText().toString(),
                Long.valueOf(getView().mPayment.getAmount()),
                getView().mPayment.getCurrency());
    }

    private PostContinue3DS2AuthenticationRequest getContinue3DS2AuthenticationRequest(String authenticationData) {
        // The CVC is read from the field again, so it reflects the field's contents when the
        // method flow continues.
        return new PostContinue3DS2AuthenticationRequest(
                authenticationData,
                getView().viewHolder.mEtCvc.getText().toString());
    }

    private ExternalAuthentication getExternalAuthentication(String authenticationData) {
        return new ExternalAuthentication(authenticationData);
    }

    /**
     * Clears any earlier error first, so a corrected field loses its mark. It fails when the field
     * is empty or shorter than 3 characters: "12" fails, while "123" and "1234" pass. No upper
     * length or digit check is made here.
     */
    private boolean validateFields() {
        getView().hideFieldError(getView().viewHolder.mEtCvc);
        if (FieldValidator.isEmpty(getView().viewHolder.mEtCvc.getText().toString())
                || getView().viewHolder.mEtCvc.getText().toString().length() < 3) {
            getView().showFieldError(getView().viewHolder.mEtCvc,
                    R.string.general_fill_correct_data);
            return false;
        }
        return true;
    }

    /**
     * Handles the payment request. onStart and onEnd bracket the call with the progress dialog.
     */
    private final PostPaymentListener postPaymentListener = new PostPaymentListener() {
        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess(PostPaymentResponse response) {
            getView().showPaymentSuccesfullDialog();
            // The host module is told of success with the payment taken from the response.
            CofInAppModule.mCofModuleInterface.onPaymentSuccess(response.getPayment());
        }

        @Override
        public void onErrorInvalidCvc() {
            getView().showConfirmToast(R.string.res_accept_view_incorrect_cvc);
        }

        @Override
        public void onNotFound() {
            getView().showConfirmToast(R.string.general_data_processing);
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            handleErrorMessage(errorMessage);
            // The raw error message goes to the host module even when it is empty.
            CofInAppModule.mCofModuleInterface.onPaymentFailure(errorMessage);
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onResponseFailure() {
            getView().showConfirmToast(R.string.general_response_failure_error);
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
        }
    };

    /**
     * Handles the card list fetch and manages blockRequest around it.
     */
    private final GetCardsListener getCardsListener = new GetCardsListener() {
        @Override
        public void onStart() {
            blockRequest = true;
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess(GetCardsResponse response) {

            // Any exception while reading the response, such as a null card list, is treated like
            // an empty list.
            try {
                if (response.getCards().size() > 0) {
                    cardsList = response.getCards();
                    getView().hideNoCardsContainer();
                    getView().showCardsContainer();
                    // The first card is chosen, then replaced by the first card flagged as
                    // default. For cards [A, B(default), C], A is set and then B.
                    setPaymentCard(response.getCards().get(0));
                    for(Card card : response.getCards()){
                        if(card.isDefaultt()){
                            setPaymentCard(card);
                            break;
                        }
                    }
                } else {
                    getView().hideCardsContainer();
                    getView().showNoCardsContainer();
                }
            } catch (Exception e) {
                getView().hideCardsContainer();
                getView().showNoCardsContainer();
            }
        }

        @Override
        public void onCantFindUser() {
            Toast.makeText(getView(), R.string.general_response_cannot_find_user, Toast.LENGTH_LONG).show();
            // Each failure in this listener shows a long toast and then leaves the screen through
            // onBackPressed.
            getView().onBackPressed();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            // Here the literal "Error: " prefix is joined with the message instead of using a
            // string resource.
            Toast.makeText(getView(), "Error: " + errorMessage, Toast.LENGTH_LONG).show();
            getView().onBackPressed();
        }

        @Override
        public void onUnknownError() {
            Toast.makeText(getView(), R.string.general_unexpected_error, Toast.LENGTH_LONG).show();
            getView().onBackPressed();
        }

        @Override
        public void onResponseFailure() {
            Toast.makeText(getView(), R.string.general_response_failure_error, Toast.LENGTH_LONG).show();
            getView().onBackPressed();
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
            // Clearing the flag here lets the next getCards call go through.
            blockRequest = false;
        }
    };

    /**
     * Handles the outcome of the 3DS2 initialize request and routes each case to payment,
     * continuation, challenge or 3DS1 fallback.
     */
    private final Authentication3DSListener authentication3dsListener = new Authentication3DSListener() {
        @Override
        public void onFrictionless(String authenticationData) {
            postPayment(authenticationData);
        }

        @Override
        public void on3DSMethodFlow(String authenticationId) {
            // The authentication id is sent back with the CVC typed now, and continue3DS2Listener
            // handles the outcome.
            continue3DS2.init3ds2Authentication(getContinue3DS2AuthenticationRequest(authenticationId));
        }

        @Override
        public void onChallenge(String authenticationId, String methodChallenge) {
            handleChallenge(authenticationId, methodChallenge);
        }

        @Override
        public void on3DS2NotSupported() {
            // When the card does not support 3DS2, a 3DS1 init request is built and
            // postInit3ds1Listener handles the result.
            ApiEngine.postInit3ds1(get3ds1InitializationRequest(), postInit3ds1Listener);
        }

        @Override
        public void onCardRefused() {
            getView().showConfirmToast(R.string.cof_main_activity_card_refused_by_bank);
        }

        @Override
        public void onError(String errorMessage) {
            handleErrorMessage(errorMessage);
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onResponseFailure() {
            getView().showConfirmToast(R.string.general_response_failure_error);
        }

        @Override
        public void onShowProgressBar() {
            // Progress is driven by the authenticator's own show/hide callbacks rather than
            // onStart/onEnd.
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onHideProgressBar() {
            getView().hideProgressDialog();
        }
    };

    /**
     * Handles the result of continuing after the 3DS method flow. A frictionless result pays, and
     * a challenge opens the same screen as in the init flow.
     */
    private final Continue3DS2Listener continue3DS2Listener = new Continue3DS2Listener() {
        @Override
        public void onFrictionless(String authenticationData) {
            postPayment(authenticationData);
        }

        @Override
        public void onChallenge(String authenticationId, String methodForm) {
            // The method form is passed in the method_challenge slot, the same slot used for the
            // init flow's challenge.
            handleChallenge(authenticationId, methodForm);
        }

        @Override
        public void onError(String errorMessage) {
            handleErrorMessage(errorMessage);
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onResponseFailure() {
            getView().showConfirmToast(R.string.general_response_failure_error);
        }

        @Override
        public void onShowProgressBar() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onHideProgressBar() {
            getView().hideProgressDialog();
        }
    };

    /**
     * Handles the 3DS1 fallback init. On success the screen switches to the 3DS1 challenge
     * fragment.
     */
    private final PostInit3ds1Listener postInit3ds1Listener = new PostInit3ds1Listener() {
        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onSuccess(PostInit3ds1Response response) {
            // The challenge HTML from the response, which the getter names as base64, is forwarded
            // without being decoded here.
            handleSuccessful3ds1Initialization(response.getAuthenticationId(), response.getChallengeHtmlFormBase64());
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            handleErrorMessage(errorMessage);
        }

        @Override
        public void onUnknownError() {
            getView().showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onResponseFailure() {
            getView().showConfirmToast(R.string.general_response_failure_error);
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
        }
    };

    /**
     * Callbacks for showing and hiding the card containers, the card list dialog and the payment
     * success dialog. The presenter reaches these through getView().
     */
    public interface CofMainActivityInterface {

        void showCardsContainer();

        void showNoCardsContainer();

        void hideCardsContainer();

        void hideNoCardsContainer();

        void showCardsListDialog(ArrayList<Card> cardsList);

        void hideCardsListDialog();

        void showPaymentSuccessDialog();

        void showPaymentSuccesfullDialog();

        void hidePaymentSuccessDialog();
    }
}
