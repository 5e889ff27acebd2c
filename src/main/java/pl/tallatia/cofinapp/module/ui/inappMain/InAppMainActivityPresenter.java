/*
 * Runs the in-app payment screen's three server flows: pairing an account alone, connected
 * checkout for a paired user, and standard checkout combined with pairing. Each flow builds a
 * request from an InAppPayment, sends it through ApiEngine and handles the reply in a listener
 * field. An initialize reply either gives a redirect URL for the view to load or, for connected
 * checkout, card and address lists shown in a pre-checkout dialog. The complete step is fed query
 * parameters taken from a callback URL passed to finishConnectedCheckout or onPairingValuesFound.
 * Outcomes are reported through CofInAppModule.mInAppModuleInterface, and several replies
 * overwrite the shared CofInAppModule.INAPP_TOKEN.
 */
package pl.tallatia.cofinapp.module.ui.inappMain;

import android.net.Uri;
import android.widget.Button;

import java.util.ArrayList;

import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostCompleteConnectedCheckoutListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostCompletePairingListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostCompleteStandardCheckoutWithPairingListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostInitializeConnectedCheckoutListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostInitializePairingListener;
import pl.tallatia.cofinapp.module.api.interfaces.InAppApiListeners.PostInitializeStandardCheckoutWithPairingListener;
import pl.tallatia.cofinapp.module.api.models.AddressesItem;
import pl.tallatia.cofinapp.module.api.models.CardsItem;
import pl.tallatia.cofinapp.module.api.models.InAppPayment;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompleteConnectedCheckoutRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompletePairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostCompleteStandardCheckoutWithPairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializeConnectedCheckoutRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializePairingRequest;
import pl.tallatia.cofinapp.module.api.request.InAppRequests.PostInitializeStandardCheckoutWithPairingRequest;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteConnectedCheckoutResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompletePairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostCompleteStandardCheckoutWithPairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeConnectedCheckoutResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializePairingResponse;
import pl.tallatia.cofinapp.module.api.response.InAppApiResponses.PostInitializeStandardCheckoutWithPairingResponse;
import pl.tallatia.cofinapp.module.core.CofInAppModule;
import pl.tallatia.cofinapp.module.ui.base.BasePresenter;

/**
 * Presenter for InAppMainActivity; every UI update below, including those made inside the listener
 * fields, goes through getView().
 */
public class InAppMainActivityPresenter extends BasePresenter<InAppMainActivity> {

    /**
     * Card picked for payment. It is filled from the connected-checkout init reply or by
     * setPaymentCard, and onBuyClicked reads it to fill the card placeholder in the redirect URL.
     */
    private CardsItem paymentCard;
    /**
     * Shipping address picked for payment. It stays as it was when the init reply has no
     * addresses, and onBuyClicked then leaves the shipping placeholder as it is.
     */
    private AddressesItem paymentAddress;

    @Override
    public void onLoad(InAppMainActivity view) {
        super.onLoad(view);
    }

    /**
     * METODA INICJALIZUJACA PROCES PAROWANIA KONTA UZYTKOWNIKA
     *
     * @param inAppPayment encja wszystkich możliwych danych wymaganych do inicjalizacji procesu parowania
     */
    public void startPairing(InAppPayment inAppPayment) {
        // The pairing-only request carries no amount or cart, only the callback URL and the
        // currency.
        PostInitializePairingRequest request = new PostInitializePairingRequest();

        request.setCallbackUrl(InAppMainActivity.INAPP_CALLBACK_URL);
        request.setCurrency(inAppPayment.getCurrency());

        // The reply goes to postInitializePairingListener, which switches pairing-value listening
        // on and loads the redirect page.
        ApiEngine.initializePairing(request, postInitializePairingListener);
    }

    /**
     * METODA INICJALIZUJĄCA TRANSAKCJĘ W OPARCIU O PRZEKAZANE DANE
     *
     * @param inAppPayment encja
     */
    public void startCheckout(InAppPayment inAppPayment) {
        PostInitializeConnectedCheckoutRequest request = new PostInitializeConnectedCheckoutRequest();

        request.setCurrency(inAppPayment.getCurrency());
        // The subtotal is held as a String and parsed as an int. A value such as "12.50", or one
        // outside int range, throws NumberFormatException before any request is sent.
        request.setSubtotal(Integer.parseInt(inAppPayment.getSubtotal()));
        request.setShoppingCart(inAppPayment.getCartList());
        request.setCallbackUrl(InAppMainActivity.INAPP_CALLBACK_URL);

        // The listener either fills the pre-checkout dialog or, through onUserNotPaired, rebuilds
        // an InAppPayment from this request and restarts the payment as checkout with pairing.
        ApiEngine.initializeConnectedCheckout(request, postInitializeConnectedCheckoutListener);
    }

    /**
     * METODA ZAMYKAJĄCA PROCES TRANSAKCJI
     * <p>
     * <p>
     * Z ADRESU CALLBACKU NAJPIERW WYŁUSKAM PARMETERY I PRZEKAZUJĘ JE
     * DO RQUESTA AKCJI FINALIZUJĄCEJ TRANSAKCJĘ
     */
    public void finishConnectedCheckout(String url) {
        // Parameters are looked up by name in the callback URL's query string. A missing one comes
        // back as null and is passed into the request as null.
        Uri uri = Uri.parse(url);
        String oauthToken = uri.getQueryParameter("oauth_token");
        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
        String checkoutResourceUrl = uri.getQueryParameter("checkout_resource_url");

        PostCompleteConnectedCheckoutRequest request = new PostCompleteConnectedCheckoutRequest();

        request.setOauthToken(oauthToken);
        request.setOauthVerifier(oauthVerifier);
        request.setCheckoutResourceUrl(checkoutResourceUrl);

        // The reply goes to postCompleteConnectedCheckoutListener, whose onEnd hides both dialogs,
        // finishes the module and re-enables the buy button.
        ApiEngine.completeConnectedCheckout(request, postCompleteConnectedCheckoutListener);
    }

    /**
     * METODA INICJALIZUJACA PROCES PAROWANIA W MOMENCIE TRANSAKCJI JESLI UZYTKOWNIK NIE JEST SPAROWANY
     *
     * @param inAppPayment encja wszystkich możliwych danych wymaganych do inicjalizacji procesu parowania
     */
    public void startCheckoutWithPairing(InAppPayment inAppPayment) {
        // This request gets the same currency, subtotal and callback URL as startCheckout but no
        // shopping cart, so a cart list set on inAppPayment is not sent here.
        PostInitializeStandardCheckoutWithPairingRequest request = new PostInitializeStandardCheckoutWithPairingRequest();

        request.setCurrency(inAppPayment.getCurrency());
        // The same int parsing rule applies as in startCheckout: a non-integer subtotal throws
        // NumberFormatException.
        request.setSubtotal(Integer.parseInt(inAppPayment.getSubtotal()));
        request.setCallbackUrl(InAppMainActivity.INAPP_CALLBACK_URL);

        ApiEngine.initializeStandardCheckoutWithPairing(request, postInitializeStandardCheckoutWithPairingListener);
    }

    public CardsItem getPaymentCard() {
        return paymentCard;
    }

    /**
     * Also writes "alias - last four" into the dialog's card field; for example, alias "Visa" with
     * last four "1234" shows "Visa - 1234". The card must not be null, because both values are
     * read at once.
     */
    public void setPaymentCard(CardsItem paymentCard) {
        this.paymentCard = paymentCard;
        getView().viewHolder.mEtDialogCard.setText(this.paymentCard.getCardAlias() + " - " + this.paymentCard.getLastFour());
    }

    public AddressesItem getPaymentAddress() {
        return paymentAddress;
    }

    /**
     * Only the address's first line is shown in the dialog field, and the address must not be
     * null.
     */
    public void setPaymentAddress(AddressesItem paymentAddress) {
        this.paymentAddress = paymentAddress;
        getView().viewHolder.mEtDialogAddress.setText(this.paymentAddress.getLine1());
    }

    /**
     * Linear scan that returns the first card flagged as default, so if two cards are flagged the
     * earlier one in the list wins. It returns null for an empty list or when no card is flagged.
     */
    private CardsItem findDefaultCard(ArrayList<CardsItem> cardList) {
        for (CardsItem card : cardList) {
            if (card.getIsDefault()) {
                return card;
            }
        }

        return null;
    }

    /**
     * Same scan for addresses: it returns the first one flagged as default, or null when none is
     * flagged.
     */
    private AddressesItem findDefaultAddress(ArrayList<AddressesItem> addressList) {
        for (AddressesItem address : addressList) {
            if (address.getIsDefault()) {
                return address;
            }
        }

        return null;
    }

    /**
     * METODA BEDACA INTERFACEM PO EWENTUALNYM ZNALEZIENIU JUZ TOKENOW PAROWANIA
     * NA PRZEKAZANYM URLU
     */
    public void onPairingValuesFound(String url) {

        // Listening is switched off before the URL is checked, so it stops even when no
        // pairing_token is present and no request is sent.
        getView().setListenForPairingValues(false);

        Uri uri = Uri.parse(url);
        String pairingToken = uri.getQueryParameter("pairing_token");
        String pairingVerifier = uri.getQueryParameter("pairing_verifier");
        String oauthVerifier = uri.getQueryParameter("oauth_verifier");
        String oauthToken = uri.getQueryParameter("oauth_token");
        String checkoutResourceUrl = uri.getQueryParameter("checkout_resource_url");

        // Without a pairing_token the method only stops listening and sends nothing.
        if (pairingToken != null) {
            // TRYB 2 - SAMO PAROWANIE, W PRZECIWNYM RAZIE TRANSAKCJA Z PAROWANIEM
            if (getView().inAppMode == InAppMainActivity.MODE_CONNECTOR) {
                PostCompletePairingRequest request = new PostCompletePairingRequest();

                request.setPairingToken(pairingToken);
                request.setPairingVerifier(pairingVerifier);

                ApiEngine.completePairing(request, postCompletePairingListener);
            } else {
                PostCompleteStandardCheckoutWithPairingRequest request = new PostCompleteStandardCheckoutWithPairingRequest();

                request.setPairingToken(pairingToken);
                request.setPairingVerifier(pairingVerifier);
                request.setOauthToken(oauthToken);
                request.setOauthVerifier(oauthVerifier);
                request.setCheckoutResourceUrl(checkoutResourceUrl);

                ApiEngine.completeStandardCheckoutWithPairing(request, postCompleteStandardCheckoutWithPairingListener);
            }
        }
    }

    public void onBuyClicked(PostInitializeConnectedCheckoutResponse response, Button buyButton) {
        // The button is disabled before the page loads. Only the onEnd handlers of the two
        // completion listeners call setBuyClickable again.
        buyButton.setClickable(false);

        Uri inAppUri = Uri.parse(response.getRedirectUrl());
        // If the redirect URL has no cardId parameter, this is null, and String.replace with a
        // null target throws NullPointerException.
        String cardId = inAppUri.getQueryParameter("cardId");
        String shippingId = inAppUri.getQueryParameter("shippingId");

        // Swaps the placeholder values taken from the "cardId" and "shippingId" query parameters
        // for the chosen card and address ids. String.replace swaps every match anywhere in the
        // URL, not just in the parameter, so a placeholder that also appears in the host or path
        // gets changed there too. Needs a card set first, or getPaymentCard() gives null. The
        // shipping placeholder is swapped only when an address is set.
        String inAppUrlWithSettedValues = response.getRedirectUrl()
                .replace(cardId, getPaymentCard().getCardId());
        if (getPaymentAddress() != null) {
            inAppUrlWithSettedValues = inAppUrlWithSettedValues
                    .replace(shippingId, getPaymentAddress().getAddressId());
        }

        // The rewritten URL is loaded first, and then the pre-checkout dialog is closed.
        getView().loadPageFromUrl(inAppUrlWithSettedValues);
        getView().hidePrecheckoutDialog();
    }

    /**
     * Declares four view operations. Other calls made through getView(), such as
     * showDefaultProgressDialog and setListenForPairingValues, are not part of this interface.
     */
    public interface InAppMainActivityInterface {

        void loadPageFromUrl(String urlToLoad);

        void showPairingRefusedDialog();

        void showPrecheckoutDialog(PostInitializeConnectedCheckoutResponse object);

        void hidePrecheckoutDialog();
    }

    /**
     * LISTENERY PODPIĘTE POD API
     */
    private PostInitializePairingListener postInitializePairingListener = new PostInitializePairingListener() {

        @Override
        public void onSuccess(PostInitializePairingResponse object) {
            // Switches the view's pairing-value listening on before loading the redirect.
            // onPairingValuesFound switches it off again once it is handed a callback URL.
            getView().setListenForPairingValues(true);
            getView().loadPageFromUrl(object.getRedirectUrl());
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            // The status and message are ignored; onError in every listener here is reported as an
            // unknown error.
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onUnknownError() {
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onResponseFailure() {
            CofInAppModule.mInAppModuleInterface.onResponseFailure();
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
        }

        @Override
        public void onSessionExpired() {
            // On session expiry the host is notified and the activity is closed with finish(), not
            // with finishModuleWithEvent as on success.
            CofInAppModule.mInAppModuleInterface.onSessionExpiredOrTokenError();
            getView().finish();
        }
    };

    private PostCompletePairingListener postCompletePairingListener = new PostCompletePairingListener() {

        @Override
        public void onSuccess(PostCompletePairingResponse object) {
            // The session token from completed pairing replaces any token held in
            // CofInAppModule.INAPP_TOKEN.
            CofInAppModule.INAPP_TOKEN = object.getSessionToken();

            // onPairingValuesFound has already switched listening off; it is set off again here
            // before the module is finished and success is reported.
            getView().setListenForPairingValues(false);
            getView().finishModuleWithEvent();

            CofInAppModule.mInAppModuleInterface.onPairingSuccess();
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onUnknownError() {
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onResponseFailure() {
            CofInAppModule.mInAppModuleInterface.onResponseFailure();
        }

        @Override
        public void onEnd() {
            getView().hideProgressDialog();
        }

        @Override
        public void onSessionExpired() {
            CofInAppModule.mInAppModuleInterface.onSessionExpiredOrTokenError();
            getView().finish();
        }
    };

    private PostInitializeConnectedCheckoutListener postInitializeConnectedCheckoutListener = new PostInitializeConnectedCheckoutListener() {

        @Override
        public void onSuccess(PostInitializeConnectedCheckoutResponse object) {
            // The token is stored before the dialog is shown and the card and address are picked.
            CofInAppModule.INAPP_TOKEN = object.getSessionToken();

            // The dialog is shown first, because setPaymentCard and setPaymentAddress then write
            // into its text fields.
            getView().showPrecheckoutDialog(object);

            // findDefaultCard gives null when no card is marked default; the first card is then
            // used instead. Unlike the address list, the card list is not
            // checked for being empty.
            CardsItem defaultCard = findDefaultCard(object.getCards());
            if (defaultCard == null && !object.getCards().isEmpty()) {
                defaultCard = object.getCards().get(0);
            }
            setPaymentCard(defaultCard);

            // A null or empty address list leaves paymentAddress unchanged. With addresses [A not
            // default, B default], B is chosen; with no default flagged, A is chosen.
            if (object.getAddresses() != null && object.getAddresses().size() > 0) {
                AddressesItem defaultAddress = findDefaultAddress(object.getAddresses());
                if (defaultAddress == null) {
                    defaultAddress = object.getAddresses().get(0);
                }
                setPaymentAddress(defaultAddress);
            }
        }

        @Override
        public void onUserNotPaired(PostInitializeConnectedCheckoutRequest request) {
            //GDY UZYTKOWNIK NIE JEST SPAROWANY, ROZPOCZYNAMY TRANSAKCJE Z PAROWANIEM

            InAppPayment inAppPayment = new InAppPayment();

            inAppPayment.setCurrency(request.getCurrency());
            // The int subtotal is turned back into a String; for example, 1250 becomes "1250",
            // which startCheckoutWithPairing parses again.
            inAppPayment.setSubtotal(String.valueOf(request.getSubtotal()));
            inAppPayment.setCartList(request.getShoppingCart());

            // Restarts the payment as checkout with pairing. Its init listener loads the redirect
            // page and turns listening on, and the callback then goes through the non-connector
            // branch of onPairingValuesFound.
            startCheckoutWithPairing(inAppPayment);
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            //GDY WYSTAPI JAKIS NIEOCZEKIWANY BLAD TO I TAK ZGLASZAMY GO

            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onUnknownError() {
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onResponseFailure() {
            // Response failures are passed through to the host as their own event, separate from
            // unknown errors.
            CofInAppModule.mInAppModuleInterface.onResponseFailure();
        }

        @Override
        public void onEnd() {
            // Only the progress dialog is hidden here. The pre-checkout dialog stays open for the
            // user to pick a card and press buy.
            getView().hideProgressDialog();
        }

        @Override
        public void onSessionExpired() {
            CofInAppModule.mInAppModuleInterface.onSessionExpiredOrTokenError();
            getView().finish();
        }
    };

    PostCompleteConnectedCheckoutListener postCompleteConnectedCheckoutListener = new PostCompleteConnectedCheckoutListener() {

        @Override
        public void onSuccess(PostCompleteConnectedCheckoutResponse object) {
            // AUTHORIZED and DEPOSITED (already charged) are reported as a success, FAILED as an
            // error. Any other status does nothing here; onEnd still closes the module.
            switch (object.getTransactionStatus()) {
                // AUTHORIZED falls through to DEPOSITED, so both send onPaymentSuccess with an
                // empty string.
                case AUTHORIZED:
                case DEPOSITED:
                    CofInAppModule.mInAppModuleInterface.onPaymentSuccess("");
                    break;
                case FAILED:
                    CofInAppModule.mInAppModuleInterface.onUnknownError();
                    break;
            }
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            //GDY WYSTAPI JAKIS NIEOCZEKIWANY BLAD TO I TAK ZGLASZAMY GO

            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onUnknownError() {
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onResponseFailure() {
            CofInAppModule.mInAppModuleInterface.onResponseFailure();
        }

        @Override
        public void onEnd() {
            // Runs after the outcome handlers. It closes the pre-checkout dialog and the module
            // whatever status came back, then makes the buy button clickable again.
            getView().hidePrecheckoutDialog();
            getView().hideProgressDialog();
            getView().finishModuleWithEvent();
            getView().setBuyClickable();
        }

        @Override
        public void onSessionExpired() {
            // The host is notified of the expired session and the activity is closed with
            // finish().
            CofInAppModule.mInAppModuleInterface.onSessionExpiredOrTokenError();
            getView().finish();
        }
    };

    PostInitializeStandardCheckoutWithPairingListener postInitializeStandardCheckoutWithPairingListener = new PostInitializeStandardCheckoutWithPairingListener() {

        @Override
        public void onSuccess(PostInitializeStandardCheckoutWithPairingResponse object) {
            // As in the pairing-only flow, the redirect page is loaded with listening on, and the
            // callback parameters return through onPairingValuesFound.
            getView().setListenForPairingValues(true);
            getView().loadPageFromUrl(object.getRedirectUrl());
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            //GDY WYSTAPI JAKIS NIEOCZEKIWANY BLAD TO I TAK ZGLASZAMY GO

            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onUnknownError() {
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onResponseFailure() {
            CofInAppModule.mInAppModuleInterface.onResponseFailure();
        }

        @Override
        public void onEnd() {
            // Only the progress dialog is hidden, so the loaded redirect page stays in view for
            // the pairing step.
            getView().hideProgressDialog();
        }

        @Override
        public void onSessionExpired() {
            CofInAppModule.mInAppModuleInterface.onSessionExpiredOrTokenError();
            getView().finish();
        }
    };

    PostCompleteStandardCheckoutWithPairingListener postCompleteStandardCheckoutWithPairingListener = new PostCompleteStandardCheckoutWithPairingListener() {

        @Override
        public void onSuccess(PostCompleteStandardCheckoutWithPairingResponse object) {
            // The token is stored before the status is checked, so it is replaced even when the
            // transaction status is FAILED.
            CofInAppModule.INAPP_TOKEN = object.getSessionToken();

            // DEPOSITED (already charged) is a success, as AUTHORIZED is.
            switch (object.getTransactionStatus()) {
                case AUTHORIZED:
                case DEPOSITED:
                    CofInAppModule.mInAppModuleInterface.onPaymentSuccess("");
                    break;
                // FAILED is reported as an unknown error. Statuses other than the three listed
                // send nothing to the host.
                case FAILED:
                    CofInAppModule.mInAppModuleInterface.onUnknownError();
                    break;
            }
        }

        @Override
        public void onStart() {
            getView().showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS status, String errorMessage) {
            //GDY WYSTAPI JAKIS NIEOCZEKIWANY BLAD TO I TAK ZGLASZAMY GO

            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onUnknownError() {
            CofInAppModule.mInAppModuleInterface.onUnknownError();
        }

        @Override
        public void onResponseFailure() {
            CofInAppModule.mInAppModuleInterface.onResponseFailure();
        }

        @Override
        public void onEnd() {
            // Unlike connected-checkout completion, this does not hide the pre-checkout dialog; it
            // finishes the module and re-enables the buy button.
            getView().hideProgressDialog();
            getView().finishModuleWithEvent();
            getView().setBuyClickable();
        }

        @Override
        public void onSessionExpired() {
            // Session expiry is handled the same way in every listener: the host is notified, then
            // the activity is finished.
            CofInAppModule.mInAppModuleInterface.onSessionExpiredOrTokenError();
            getView().finish();
        }
    };
}
