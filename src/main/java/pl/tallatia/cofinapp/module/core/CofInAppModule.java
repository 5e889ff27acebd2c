/*
 * Static entry point for two payment flows, card-on-file and in-app. A caller first runs
 * initCofModule or initInAppModule, which store the listener and pass base URLs to RestEngine. The
 * start methods then check that RestEngine holds both URLs for their flow and launch an activity
 * in a new task with the payment in its extras. State shared between calls lives in public static
 * fields: the listeners, the context, the session token, the merchant id and the verification
 * type. The in-app start methods rely on mContext, which only initInAppModule sets.
 */
package pl.tallatia.cofinapp.module.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import javax.xml.transform.TransformerException;

import pl.tallatia.cofinapp.module.api.core.ApiEngine;
import pl.tallatia.cofinapp.module.api.core.ApiStatus;
import pl.tallatia.cofinapp.module.api.core.RestEngine;
import pl.tallatia.cofinapp.module.api.interfaces.CofApiListeners.GetMerchantDetailsListener;
import pl.tallatia.cofinapp.module.api.models.InAppPayment;
import pl.tallatia.cofinapp.module.api.models.Payment;
import pl.tallatia.cofinapp.module.api.response.CofApiResponses.GetMerchantDetailsResponse;
import pl.tallatia.cofinapp.module.prefs.InAppPrefs;
import pl.tallatia.cofinapp.module.ui.cardsListActivity.CardsListActivity;
import pl.tallatia.cofinapp.module.ui.cofMain.CofMainActivity;
import pl.tallatia.cofinapp.module.ui.inappMain.InAppMainActivity;

public class CofInAppModule {

    private static final String COF_PROD_URL = "https://core-cof.prod.example/";
    private static final String COF_TEST_URL = "https://merchant-beta.test.example/cof-core/";
    private static final String INAPP_PROD_URL = "https://inapp.prod.example/rest/internal/";
    private static final String INAPP_TEST_URL = "https://java-devel.test.example:8080/";
    /**
     * Setting: the server that both clients use in place of the hosts above, here the
     * card-on-file stand-in on this machine. Empty keeps the hosts above.
     */
    public static String SERVER_URL = "http://127.0.0.1:18082/";
    /**
     * Replaced with RestEngine's session token at the start of each in-app payment or pairing.
     */
    public static String INAPP_TOKEN = "";
    /**
     * Set from the payment's mid each time startCofModule launches the card-on-file screen.
     */
    public static String cofMidValue = "";
    /**
     * Filled in asynchronously by getMerchantDetailsListener and stays null until a
     * merchant-details call succeeds.
     */
    public static String verificationType;

    public static CofModuleInterface mCofModuleInterface;
    public static InAppModuleInterface mInAppModuleInterface;
    /**
     * Assigned only in initInAppModule, and used by both in-app start methods to build and start
     * their intents.
     */
    public static Context mContext;

    /**
     * Test and production URLs both pass through url(), so a non-empty SERVER_URL replaces both of
     * them.
     */
    public static void initCofModule(boolean isCofTest, long timeoutInterval, CofModuleInterface cofModuleInterface) {
        mCofModuleInterface = cofModuleInterface;
        RestEngine.initializeCofRetrofitService(isCofTest, url(COF_TEST_URL), url(COF_PROD_URL),
                timeoutInterval, cofModuleInterface);
    }

    public static void initInAppModule(boolean isInAppTest, long timeoutInterval, InAppModuleInterface inAppModuleInterface, boolean autoVerificationCvc,  Context context) {
        mInAppModuleInterface = inAppModuleInterface;
        mContext = context;
        RestEngine.initializeInAppRetrofitService(isInAppTest, url(INAPP_TEST_URL), url(INAPP_PROD_URL),
                timeoutInterval, autoVerificationCvc, inAppModuleInterface);
    }

    private static String url(String host) {
        return TextUtils.isEmpty(SERVER_URL) ? host : SERVER_URL;
    }

    /**
     * If either card-on-file URL is empty, the exception is thrown and caught right away, so the
     * method returns without starting anything and without telling the caller.
     */
    public static void startCofModule(Payment payment, Context context) {
        if (TextUtils.isEmpty(RestEngine.getTestCofUrl())
                || TextUtils.isEmpty(RestEngine.getProdCofUrl())) {
            try {
                throw new TransformerException("Use init method first - initCofModule for COF module, initInAppModule for InApp module from CofInAppModule class");
            } catch (TransformerException e) {
            }
        } else {
            // Starts the merchant-details request before launching the screen. Its result only
            // sets verificationType, so the activity can start before that value exists.
            ApiEngine.getMerchantDetails(getMerchantDetailsListener);
            Intent intent = new Intent(context, CofMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("payment_key", payment);
            intent.putExtras(bundle);
            cofMidValue = payment.getMid();
            // FLAG_ACTIVITY_NEW_TASK lets the activity be started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Shared by both card-on-file start methods. Only onSuccess does anything; the other callbacks
     * ignore their events.
     */
    private static GetMerchantDetailsListener getMerchantDetailsListener =
            new GetMerchantDetailsListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(GetMerchantDetailsResponse response) {
                    CofInAppModule.verificationType = response.getVerificationType();
                }

                @Override
                public void onResponseFailure() {

                }

                @Override
                public void onError(ApiStatus.RESPONSE_STATUS status, String message) {

                }

                @Override
                public void onUnknownError() {

                }

                @Override
                public void onEnd() {

                }
            };

	/**
	 * Uses the same URL check and merchant-details request as startCofModule, but opens the card
	 * list without a payment and leaves cofMidValue unchanged.
	 */
	public static void startCofCardsListView(Context context) {
        if (TextUtils.isEmpty(RestEngine.getTestCofUrl())
                || TextUtils.isEmpty(RestEngine.getProdCofUrl())) {
            try {
                throw new TransformerException("Use init method first - initCofModule for COF module, initInAppModule for InApp module from CofInAppModule class");
            } catch (TransformerException e) {
            }
        } else {
            ApiEngine.getMerchantDetails(getMerchantDetailsListener);
            context.startActivity(new Intent(context, CardsListActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Unlike the card-on-file starts, this one throws TransformerException to the caller when the
     * in-app URLs are missing.
     */
    public static void startInAppPaymentModule(InAppPayment inAppPayment) throws TransformerException {
        if (TextUtils.isEmpty(RestEngine.getTestInappUrl())
                || TextUtils.isEmpty(RestEngine.getProdInappUrl()))
            throw new TransformerException("Use init method first - initCofModule for COF module, initInAppModule for InApp module from CofInAppModule class");
        else {
            INAPP_TOKEN = RestEngine.apiInitializeInterface.returnSessionToken();
            // Must come before setPairingEnabled, which writes to the store this call creates on
            // first use.
            InAppPrefs.initializeComplexPrefs(mContext);
            // Starting a payment always switches pairing on and stores that before the screen
            // opens.
            InAppPrefs.setPairingEnabled(true);
            Intent intent = new Intent(mContext, InAppMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("mode_key", InAppMainActivity.MODE_PAYMENT_WITH_CONNECTOR);
            bundle.putSerializable("payment_key", inAppPayment);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    /**
     * Opens the same activity in connector mode, with an InAppPayment that carries only the
     * partner id. It leaves the stored pairing flag unchanged.
     */
    public static void startInAppPairingModule(String partnerId) throws TransformerException {
        if (TextUtils.isEmpty(RestEngine.getTestInappUrl())
                || TextUtils.isEmpty(RestEngine.getProdInappUrl()))
            throw new TransformerException("Use init method first - initCofModule for COF module, initInAppModule for InApp module from CofInAppModule class");
        else {
            INAPP_TOKEN = RestEngine.apiInitializeInterface.returnSessionToken();
            InAppPrefs.initializeComplexPrefs(mContext);
            Intent intent = new Intent(mContext, InAppMainActivity.class);
            InAppPayment inAppPayment = new InAppPayment().setPartnerId(partnerId);
            Bundle bundle = new Bundle();
            bundle.putInt("mode_key", InAppMainActivity.MODE_CONNECTOR);
            bundle.putSerializable("payment_key", inAppPayment);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
