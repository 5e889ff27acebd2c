/*
 * Sets up the payment SDK for one merchant app. The constructor stores the test-environment flag
 * and the callback in static fields, which every instance shares. It saves the merchant, partner
 * and product data as a PrefsTransaction, both in memory and on disk, and then initializes the
 * SOAP engine with the partner id, merchant name, API key and app version. This must run before
 * anything calls PrefsTransaction.get, which throws when no transaction is cached or stored.
 * getInitializePaymentIntent then gives an Intent for the login activity, and the public request
 * codes, result codes and extra keys are the values exchanged with the SDK screens.
 */
package pl.tallatia.api.mpm.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;

import pl.tallatia.api.mpm.prefs.type.PrefsTransaction;
import pl.tallatia.api.mpm.ui.activity.TallatiaApiLoginActivity;
import pl.tallatia.api.mpm.util.TallatiaApiPaymentInterface;
import pl.tallatia.api.soap.SoapEngine;
import pl.tallatia.api.soap.engine.TallatiaApiEngine;
import pl.tallatia.api.util.Log;

public class TallatiaApiPayment {

    private Context context;

    public static final String TAG = TallatiaApiPayment.class.getSimpleName();

    public static final int UPAIDAPI_REQUEST_CODE_PAY = 2001;
    public static final int UPAIDAPI_REQUEST_CODE_CARD_LIST = 2002;
    public static final int UPAIDAPI_REQUEST_CODE_CARD_ADD = 2003;
    public static final int UPAIDAPI_REQUEST_CODE_CARD_VERIFY = 2004;
    public static final int UPAIDAPI_REQUEST_CODE_REGISTER = 2005;
    public static final int UPAIDAPI_REQUEST_CODE_MASTERPASS = 2006;

    public static final String UPAIDAPI_PAYMENT_INTENT_EXTRA_TRANSACTION_ID = "intent_extra_tallatia_transaction_id";
    public static final String UPAIDAPI_INTENT_EXTRA_CARD_VERIFY = "intent_extra_card_verify";

    public static final int UPAIDAPI_RESULT_CODE_LOGOUT = 2010;
    public static final int UPAIDAPI_RESULT_CODE_PAYMENT_OK = 2011;
    public static final int UPAIDAPI_RESULT_CODE_VERIFY_INCORRECT_CVC = 2012;
    public static final int UPAIDAPI_RESULT_CODE_VERIFY_FAIL = 2013;


    private String partnerName;
    /**
     * Static, so each new TallatiaApiPayment overwrites it for the whole process, including any
     * earlier instance.
     */
    public static boolean TEST_ENV = false;
    /**
     * Static callback that other classes can read without a reference to this object; each
     * construction replaces it.
     */
    public static TallatiaApiPaymentInterface apiPaymentInterface = null;

    /**
     * The transaction data is committed before the SOAP engine is initialized, so by the time the
     * engine exists PrefsTransaction.get can already return the merchant, partner and product
     * data.
     */
    public TallatiaApiPayment(Context context, boolean testEnv, int partnerId, String partnerName, String merchantName, String apiKey, ArrayList<TallatiaApiProduct> mProducts, final TallatiaApiPaymentInterface apiPaymentInterface, String applicationNameReal) {
        TEST_ENV = testEnv;
        Log.ON = true;
        if(TEST_ENV == false && Log.ON == true){
            Log.e(TAG, "Disable Logs on production environment!");
        }

        this.context = context;
        this.partnerName = partnerName;
        this.apiPaymentInterface = apiPaymentInterface;

        // commit both makes this object the cached PrefsTransaction and persists it through Prefs
        // under the application context, so it outlives the Activity passed in.
        PrefsTransaction prefsTransaction = new PrefsTransaction();
        prefsTransaction.initTransaction(applicationNameReal, merchantName, partnerName, partnerId, mProducts);
        prefsTransaction.commit(context.getApplicationContext());
        Log.d(TAG, "tallaTiaMPM test environment value " + testEnv);

        // The version string comes from getApplicationVersion, which falls back to
        // "UnknownVersion" when the package lookup fails.
        TallatiaApiEngine.initializeTallatiaSoapEngine(context.getApplicationContext(), testEnv, SoapEngine.ACCESS.SDK, "Android", String.valueOf(partnerId), merchantName, apiKey, getApplicationVersion());
    }

    /**
     * Each call builds a new Intent with no extras, aimed at the login activity.
     */
    public Intent getInitializePaymentIntent() {
        Intent intent = new Intent(context, TallatiaApiLoginActivity.class);
        return intent;
    }

    /**
     * Reads versionName of this app's own package; a NameNotFoundException is swallowed and the
     * default string is kept.
     */
    private String getApplicationVersion(){
        String versionName = "UnknownVersion";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException nnfe){
        }
        return versionName;
    }
}
