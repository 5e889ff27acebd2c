/*
 * Shows a 3-D Secure page in a WebView and, when the page's script returns a PaRes, sends the
 * finalize request that matches the loaded page. prepareData reads the transaction, card, flow
 * flags, challenge pages and authentication id from the arguments, and then initWebView decodes
 * the Base64 page that getEncodedPage picks. In the 3DS2-before-payment and 3DS1 flows, success
 * leaves the screen and hands an authentication id to the Finalize3DSCallback. In the standard
 * flow, the card is finalized and the user moves on to the amount screen or to an amount check.
 * Navigation back goes through goBack, which defers the pop while the fragment is paused.
 */
package pl.tallatia.cofinapp.module.ui.cardVerify3ds;

import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import pl.tallatia.cofinapp.module.R;
import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostFinalize3DS2AuthenticationListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PostFinalize3ds1Listener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutCheckAmountListener;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.PutFinalize3dsListener;
import pl.tallatia.cofinapp.module.api.models.Card;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostFinalize3DS2AuthenticationRequest;
import pl.tallatia.cofinapp.module.api.request.CofRequests.PostFinalize3ds1Request;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PostFinalize3ds1Response;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.PutFinalize3dsResponse;
import pl.tallatia.cofinapp.module.api.utils.Logs;
import pl.tallatia.cofinapp.module.ui.base.BaseActivity;
import pl.tallatia.cofinapp.module.ui.base.BaseFragment;
import pl.tallatia.cofinapp.module.ui.cardVerifyAmount.CardVerifyAmountFragment;
import pl.tallatia.cofinapp.module.ui.cofMain.authentication.callback.Finalize3DSCallback;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;

public class CardVerify3ds extends BaseFragment implements ThreeDSJavaScriptListener {

    public static final String KEY_VERIFICATION_3DS2_BEFORE_PAYMENT = "verification_3ds2_before_payment";
    public static final String TAG = CardVerify3ds.class.getSimpleName();
    /**
     * These values match the literal keys that CardVerifyFragmentPresenter puts in its bundle.
     */
    public static final String KEY_TRANSACTION = "transaction";
    public static final String KEY_CARD = "verify_card";

    /**
     * Base64 page loaded when the 3DS2-before-payment flag is set.
     */
    public static final String KEY_CHALLENGE = "method_challenge";

    /**
     * Base64 page loaded when only the 3DS1 challenge flag is set.
     */
    public static final String KEY_CHALLENGE_3DS_1 = "method_challenge_3ds1";

    /**
     * Sent in both the 3DS2 and the 3DS1 finalize requests; the standard flow does not use it.
     */
    public static final String KEY_AUTH_ID = "authentication_id";
    public static final String KEY_IS_CHALLENGE_3DS1_FLOW = "challenge3ds1Flow";

    private Toolbar toolbar = null;
    private WebView mWebView;
    private Card mCard;
    private boolean isChallenge3ds1Flow = false;
    private boolean isVerification3ds2BeforePayment = false;

    private Transaction3DS mTransaction3ds;
    private String challengeValue, challenge3DS1Value, authenticationId;
    /**
     * Set through setListener; the 3DS2 and 3DS1 success handlers call it directly, so it must be
     * set before those flows run.
     */
    private Finalize3DSCallback finalize3DSCallback;

    /**
     * True between onResume and onPause; goBack pops the back stack directly only while this is
     * true.
     */
    private boolean isScreenVisible = false;
    /**
     * Set when goBack runs while the screen is paused, so that onResume can perform the pop later.
     */
    private boolean shouldNavigateToPreviousScreen = false;

    public void setListener(Finalize3DSCallback finalize3DSCallback) {
        this.finalize3DSCallback = finalize3DSCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.cof_fragment_webview_container, container, false);

        mWebView = view.findViewById(R.id.webview_content);

        // The arguments must be read before the WebView is set up, because the page to load comes
        // from them.
        prepareData();
        initWebView();

        return view;
    }

    private void prepareData() {
        // With no arguments, every field keeps its default: both flags are false, and the strings
        // and the transaction are null.
        if (getArguments() != null) {
            mTransaction3ds = (Transaction3DS) getArguments().getSerializable(KEY_TRANSACTION);
            mCard = (Card) getArguments().getSerializable(KEY_CARD);
            // Bundle.getBoolean returns false for a missing key, so an absent flag selects the
            // standard flow.
            isVerification3ds2BeforePayment = getArguments().getBoolean(KEY_VERIFICATION_3DS2_BEFORE_PAYMENT);
            challengeValue = getArguments().getString(KEY_CHALLENGE);
            challenge3DS1Value = getArguments().getString(KEY_CHALLENGE_3DS_1);
            authenticationId = getArguments().getString(KEY_AUTH_ID);
            isChallenge3ds1Flow = getArguments().getBoolean(KEY_IS_CHALLENGE_3DS1_FLOW);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isScreenVisible = true;
        initializeToolbarForView(R.menu.cof_menu_empty, null, R.string.cards_new_fragment_title_verify);
        // Replays a goBack that arrived while the screen was paused, for example when the finalize
        // result came back with the app in the background.
        if (shouldNavigateToPreviousScreen) {
            goBack();
        }
    }

    @Override
    public void onPause() {
        isScreenVisible = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (getArguments() != null) {
            // Cleared only when the screen itself goes, so a view recreated from the back stack
            // still finds its transaction and flags.
            getArguments().clear();
        }
        super.onDestroy();
    }

    /**
     * The 3DS2-before-payment flag takes precedence over the 3DS1 flag, so with both set,
     * challengeValue is loaded. With neither set, the standard flow uses the transaction's page
     * content.
     */
    private String getEncodedPage() {
        if (isVerification3ds2BeforePayment) {
            return challengeValue;
        } else if (isChallenge3ds1Flow) {
            return challenge3DS1Value;
        } else {
            return mTransaction3ds.getPageContent();
        }
    }

    /**
     * Initialize and configure webview.
     */
    private void initWebView() {
        // Decodes with Base64.DEFAULT and builds the String in the platform default charset.
        String decodedHtml = new String(Base64.decode(getEncodedPage(), Base64.DEFAULT));
        Logs.d("CONTENT HTML: " + decodedHtml);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script sees this object as "Android", and it wraps this fragment as its
        // ThreeDSJavaScriptListener. It is registered before loading, because the object only
        // appears in pages loaded afterwards.
        ThreeDSJavaScriptInterface threeDSJavaScriptInterface = new ThreeDSJavaScriptInterface(this);
        mWebView.addJavascriptInterface(threeDSJavaScriptInterface, "Android");
        // Only the comment markers are removed, not the text between them, so content that the
        // page wrapped in comments becomes part of the page. For example, "<!--x-->" becomes "x".
        final String html = decodedHtml.replace("<!--", "").replace("-->", "");

        Logs.d("content html " + html);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // SSL errors are passed, together with their handler, to a dialog from
                // BaseActivity, so whether the load goes on depends on what that dialog does with
                // the handler.
                BaseActivity.show3DSDialogInfo(getActivity(), handler);
            }
        });

        // Loaded as inline data instead of from a URL, as plain UTF-8 text, so '#' and '%' in the
        // page stay as they are.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    @Override
    public void onPares(final String pares) {
        // The page's script calls this on its own thread; the finalize calls show dialogs, so
        // they run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finalizeWithPares(pares);
            }
        });
    }

    private void finalizeWithPares(String pares) {
        // The flow is picked with the same precedence as getEncodedPage, so the finalize call
        // matches the page that was loaded. The 3DS2 path ignores the PaRes.
        if (isVerification3ds2BeforePayment) {
            // 3ds2-before-payment
            finalize3DS2Authentication();
        } else if (isChallenge3ds1Flow) {
            // 3ds1
            finalize3ds1Authentication(pares);
        } else {
            // Standard 3DS
            finalizeStandard3DS(pares);
        }
    }

    private void finalize3DS2Authentication() {
        // Only the authentication id is sent; the 3DS2 path does not forward the PaRes.
        ApiEngine.finalize3ds2Authentication(getFinalize3DS2Request(), postFinalize3DS2AuthenticationListener);
    }

    private PostFinalize3DS2AuthenticationRequest getFinalize3DS2Request() {
        return new PostFinalize3DS2AuthenticationRequest(authenticationId);
    }

    private void finalizeStandard3DS(String pares) {
        // The PaRes is stored on the transaction, so it travels with the transaction if the flow
        // moves on to the amount screen.
        mTransaction3ds.setPares(pares);
        ApiEngine.putFinalize3ds(mTransaction3ds.getCardId(), mTransaction3ds.getCvc(), pares, String.valueOf(mTransaction3ds.getPaymentId()), finalize3dsListener);
    }

    private void finalize3ds1Authentication(String pares) {
        // Combines the authentication id from the arguments with the PaRes from the page.
        ApiEngine.postFinalizeInit3ds1(createFinalizeRequest(pares), postFinalize3ds1Listener);
    }

    private PostFinalize3ds1Request createFinalizeRequest(String pares) {
        return new PostFinalize3ds1Request(authenticationId, pares);
    }

    private final PutFinalize3dsListener finalize3dsListener = new PutFinalize3dsListener() {
        @Override
        public void onSuccess(PutFinalize3dsResponse response) {
            // When the server asks for an amount, this screen is popped before the amount screen
            // is pushed, so going back from the amount screen skips the 3DS page.
            if (response.getCardVerify().getAmountValidation()) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("verify_card", mCard);
                mTransaction3ds.setRequireAmount(response.getCardVerify().getAmountValidation());
                bundle.putSerializable("transaction", mTransaction3ds);
                getActivity().getSupportFragmentManager().popBackStack();
                startNewFragment(new CardVerifyAmountFragment(), true, "verifyAmount", bundle);
            } else {
                // No amount is needed, so the check is sent with a null amount.
                ApiEngine.putCheckAmount(String.valueOf(mCard.getId()), null, checkAmountListener);
            }
        }

        // Card-level failures, unknown errors and response failures leave through the activity's
        // back press, while onError only shows a toast and keeps the screen.
        @Override
        public void onCantFindCard() {
            showConfirmToast(R.string.resp_initialize3ds_card_not_found);
            getActivity().onBackPressed();
        }

        @Override
        public void onCardIsAlreadyVerified() {
            showConfirmToast(R.string.cards_fragment_card_already_verified);
            getActivity().onBackPressed();
        }

        @Override
        public void onInvalidPaymentId() {
            showConfirmToast(R.string.general_unexpected_error);
            getActivity().onBackPressed();
        }

        @Override
        public void onInvalidCard() {
            showConfirmToast(R.string.general_unexpected_error);
            getActivity().onBackPressed();
        }

        @Override
        public void onStart() {
            showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS statusCode, String message) {
            showConfirmToast("Error: " + message);
        }

        @Override
        public void onUnknownError() {
            showConfirmToast(R.string.general_unexpected_error);
            getActivity().onBackPressed();
        }

        @Override
        public void onResponseFailure() {
            showConfirmToast(R.string.general_unexpected_error);
            getActivity().onBackPressed();
        }

        @Override
        public void onEnd() {
            hideProgressDialog();
        }
    };


    private final PutCheckAmountListener checkAmountListener = new PutCheckAmountListener() {
        @Override
        public void onSuccess() {
            showSimpleDialog(R.string.cards_new_fragment_title_verify, R.string.resp_auth_ok);
            CofMainActivity.reloadCards = true;
            // Both goBack and the activity back press run here, so two back steps are requested
            // after the success dialog.
            goBack();
            getActivity().onBackPressed();
        }

        @Override
        public void onStart() {
            showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS statusCode, String message) {
            showConfirmToast("Error: " + message);
        }

        @Override
        public void onUnknownError() {
            showConfirmToast(R.string.general_unexpected_error);
        }

        @Override
        public void onResponseFailure() {
            showConfirmToast(R.string.general_response_failure_error);
        }

        @Override
        public void onEnd() {
            hideProgressDialog();
        }
    };

    private final PostFinalize3DS2AuthenticationListener postFinalize3DS2AuthenticationListener = new PostFinalize3DS2AuthenticationListener() {
        @Override
        public void onSuccess(String authId) {
            // The screen is left before the callback gets the authentication id, and an id of null
            // from the response is passed on as it is.
            goBack();
            finalize3DSCallback.on3DSVerificationOk(authId);
        }

        @Override
        public void onPaymentFailure() {
            // A payment failure shows a dialog and leaves the screen without calling the callback.
            showSimpleDialog(R.string.cards_new_fragment_title_verify, R.string.finalize_3ds2_failure);
            goBack();
        }

        @Override
        public void onStart() {
            showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS statusCode, String message) {
            // Every failure in the 3DS2 and 3DS1 listeners leaves the screen, so the callback is
            // reached only on success.
            showConfirmToast("Error: " + message);
            goBack();
        }

        @Override
        public void onUnknownError() {
            showConfirmToast(R.string.general_unexpected_error);
            goBack();
        }

        @Override
        public void onResponseFailure() {
            showConfirmToast(R.string.general_response_failure_error);
            goBack();
        }

        @Override
        public void onEnd() {
            hideProgressDialog();
        }
    };

    private final PostFinalize3ds1Listener postFinalize3ds1Listener = new PostFinalize3ds1Listener() {
        @Override
        public void onSuccess(PostFinalize3ds1Response response) {
            goBack();
            // The callback gets the authentication id from the 3DS1 response, not the one this
            // screen was opened with.
            finalize3DSCallback.on3DSVerificationOk(response.getAuthenticationId());
        }

        @Override
        public void onStart() {
            showDefaultProgressDialog();
        }

        @Override
        public void onError(ApiStatus.RESPONSE_STATUS statusCode, String message) {
            showConfirmToast("Error: " + message);
            goBack();
        }

        @Override
        public void onUnknownError() {
            showConfirmToast(R.string.general_unexpected_error);
            goBack();
        }

        @Override
        public void onResponseFailure() {
            showConfirmToast(R.string.general_response_failure_error);
            goBack();
        }

        @Override
        public void onEnd() {
            hideProgressDialog();
        }
    };

    /**
     * Pops right away only when resumed and still attached, because getActivity returns null after
     * detach. Otherwise it records the request for onResume.
     */
    private void goBack() {
        if (isScreenVisible && getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        } else {
            shouldNavigateToPreviousScreen = true;
        }
    }

}
