/*
 * Sends SOAP 1.1 requests to a payments web service through ksoap2 and maps each reply onto a
 * response object. The constructor fixes the namespace and endpoint URL from the test flag and
 * access kind, and also sets the global release type and HttpEngine's file-manager host.
 * Session-bound calls pair a private method that builds, sends and parses one request with a
 * public wrapper that may first log in again when the last login is over ten minutes old, and on
 * status 5 logs in and retries once. login() stores the session token and its time, so setPhone
 * and setSmsToken must come first. Card, wallet and Masterpass calls go to helper classes that are
 * given this engine.
 */
package pl.tallatia.api.soap;

import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpResponseException;
import org.ksoap2.transport.HttpTransportSE;

import pl.tallatia.api.core.VersionManager;
import pl.tallatia.api.http.wallet.HttpEngine;
import pl.tallatia.api.soap.wallet.Document;
import pl.tallatia.api.soap.wallet.Receipt;
import pl.tallatia.api.soap.wallet.WalletDocumentAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletDocumentsListSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptRemoveSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletReceiptsListSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletShippingAddSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletShippingEditSoapEngineResponse;
import pl.tallatia.api.soap.wallet.WalletShippingRemoveSoapEngineResponse;
import pl.tallatia.api.util.Log;

/**
 * An instance holds mutable session state (phone, SMS code, session and device tokens, last login
 * time) that all its calls read, so a login triggered by one call changes what every later call on
 * the same instance sends.
 */
public class SoapEngine {
    /**
     * Log tag; it is also used by the static dumpConnectionLogs, so it has to stay static.
     */
    private static final String TAG = SoapEngine.class.getSimpleName();
    /**
     * Serves both as the XML namespace of requests and as the host in PROD_URL, for production
     * access kinds other than BPH.
     */
    public static final String PROD_NAMESPACE = "payments.example";
    public static final String TEST_NAMESPACE = "beta.payments.example";
    /**
     * The constructor replaces the %access%, %application%, %os% and %version% placeholders. For
     * example, os "android", application "app" and version "2.1" give
     * ".../application:app/os:android/version:2.1?wsdl", with the %access% segment filled in by
     * SoapEngineUtils.getAccessString.
     */
    public static final String PROD_URL = "https://" + PROD_NAMESPACE + "/soap/%access%/v3.6/application:%application%/os:%os%/version:%version%?wsdl";
    /**
     * Plain HTTP. Before the placeholders are filled, the constructor replaces the TEST_NAMESPACE
     * part of this string with sTestHost, so only the host changes and the path stays the same.
     */
    public static final String TEST_URL = "http://" + TEST_NAMESPACE + "/soap/%access%/v3.6/application:%application%/os:%os%/version:%version%?wsdl";
    /**
     * Timeout in milliseconds passed to each HttpTransportSE created here, so each SOAP call waits
     * at most 30 seconds.
     */
    public static final int CONNECTION_TIMEOUT = 30000;
    /** Host (and port) the test environment's SOAP and files-manager calls go to; TallatiaApiEngine sets it from R.string.upaidapi_test_soap_host. */
    public static String sTestHost = TEST_NAMESPACE;

    /**
     * 10 * 60 * 1000 = 600,000 ms. The guarded wrappers compare mTokenLastUsageTime + this value
     * with the current time to decide whether to log in again before sending.
     */
    public static final int TOKEN_EXPIRATION_TIME = 10 * 60 * 1000;

    /**
     * Sent by login() as "phone"; it must be set through setPhone before login or any auto-login,
     * because a null here is sent as it stands.
     */
    private String mPhone;
    /**
     * The SMS code that login() sends as "code"; set through setSmsToken. sendCheck can expose
     * this code in test environments as smsTokenForTestEnv.
     */
    private String mSmsToken;

    /**
     * Starts empty, so token-bearing requests built before any login carry an empty token. Each
     * request method reads it when it builds the request, so a retry after autoLogin sends the
     * refreshed token.
     */
    private String mSessionToken = "";
    /**
     * An empty value makes login() leave out the extras block. setDeviceToken maps null to "", so
     * this field is never null through that setter.
     */
    private String mDeviceToken = "";
    /**
     * Read only by the Masterpass payment initialisation; no method in this class assigns it
     * again.
     */
    private String mCurrency = "PLN";

    /**
     * Kind of API access. SoapEngineUtils.getAccessString turns it into the %access% URL segment,
     * and BPH and FACS also pick their own hosts in the constructor.
     */
    public enum ACCESS {
        WALLET,
        INTERNAL,
        SDK,
        MOBILE,
        BPH,
        FACS
    }

    /**
     * These final fields are fixed in the constructor; the engine cannot be pointed at another
     * endpoint afterwards.
     */
    private final ACCESS mAccess;
    private final boolean mTestEnv;
    protected final String mPartnerId;
    protected final String mMerchant;
    /**
     * XML namespace for requests built through createSoapRequest and for nested objects. In most
     * constructor branches it is also the URL host.
     */
    protected final String namespace;
    /**
     * Endpoint URL. It is also passed as the SOAPAction argument of each transportSE.call.
     */
    protected final String mUrl;

    // used for auto-login tokens
    private long mTokenLastUsageTime;

    /**
     * @param os          OS name
     * @param application application name
     * @param version     SW version
     */
    public SoapEngine(final boolean testEnv, ACCESS access, String os, String partnerId, String merchant, String application, String version) {
        // Runs before any transport is created, so that the keep-alive property is already in
        // place for the first request.
        disableConnectionReuseIfNecessary();

        mAccess = access;
        mTestEnv = testEnv;
        mPartnerId = partnerId;
        mMerchant = merchant;

        String url;

        // VersionManager.sRelease is static, so the last engine constructed decides the release
        // type for the whole process; sendBillByBarcode's test shortcuts read it back.
        if (testEnv) {
            VersionManager.sRelease = VersionManager.ReleaseType.BETA;
        } else {
            VersionManager.sRelease = VersionManager.ReleaseType.RELEASE;
        }
        // Default URL with the BPH name suffix over plain HTTP. Only the test-environment BPH
        // branch keeps it; every other branch overwrites it.
        url = "http://tester.payments.example/soap/%access%/v3.6/application:%application%/os:%os%/version:%version%/name:bph?wsdl";
        if (testEnv) {
            if (access == ACCESS.BPH) {
                namespace = "tester.payments.example";
            } else if (access == ACCESS.FACS) {
                namespace = "core.alfa.payments.example";
                // This URL has no placeholders, so the replacements below leave it unchanged and
                // the os, application, version and access arguments have no effect for test FACS.
                url = "http://" + namespace + "/soap/wallet/v3.6/application:web?wsdl";
            } else {
                namespace = TEST_NAMESPACE;
                url = TEST_URL.replace(TEST_NAMESPACE, sTestHost);
            }

            // The replace changes only the default test namespace, because the BPH and FACS
            // namespaces do not contain TEST_NAMESPACE. HttpEngine.URL_HOST is static, so this too
            // is process-wide.
            HttpEngine.URL_HOST = "http://" + namespace.replace(TEST_NAMESPACE, sTestHost) + "/filesManager/";
        } else {

            if (access == ACCESS.BPH) {
                namespace = "tester.payments.example";
                // Production BPH uses the same host and path as the test BPH default, but over
                // HTTPS.
                url = "https://" + namespace + "/soap/%access%/v3.6/application:%application%/os:%os%/version:%version%/name:bph?wsdl";
            } else {
                namespace = PROD_NAMESPACE;
                url = PROD_URL;
            }

            // In production the file-manager host follows the namespace directly, over HTTPS.
            HttpEngine.URL_HOST = "https://" + namespace + "/filesManager/";
        }


        // Each value is inserted as given, without URL encoding, so a value containing "/" or "?"
        // changes the path. The order of the four replacements does not matter, because none of
        // them inserts another placeholder.
        url = url.replace("%os%", os);
        url = url.replace("%application%", application);
        url = url.replace("%version%", version);
        url = url.replace("%access%", SoapEngineUtils.getAccessString(mAccess));
        mUrl = url;

        // The full endpoint URL is logged only when logging is on.
        if (Log.ON) Log.d(TAG, "Url: " + mUrl);
    }

    /**
     * Disables HTTP keep-alive on devices whose API level is below FROYO (API 8). On newer devices
     * it does nothing.
     */
    private static void disableConnectionReuseIfNecessary() {
        // HTTP connection reuse which was buggy pre-froyo
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            // A JVM-wide system property, so it affects every HTTP connection in the process, not
            // just this engine's.
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Locates the SoapObject that holds "status". ksoap2's getResponse returns the first child of
     * the body. If that child is itself a SoapObject (a wrapped result), it is used; otherwise,
     * for example when the first child is a primitive such as the status itself, the whole body
     * object is used.
     */
    protected static SoapObject getSoapObjectFromEnvelope(SoapSerializationEnvelope envelope)
            throws SoapFault {
        // ksoap2 throws SoapFault here when the body is a fault, which is why the callers' parse
        // blocks catch SoapFault.
        final Object oResponse = envelope.getResponse();
        return (oResponse instanceof SoapObject) ?
                (SoapObject) oResponse :
                (SoapObject) envelope.bodyIn;
    }

    /**
     * A missing or non-numeric property makes parseInt throw NumberFormatException. That is not a
     * SoapFault, so the callers' SoapFault handlers do not catch it and it reaches the public
     * caller.
     */
    private static int getIntProperty(SoapObject so, String name) {
        return Integer.parseInt(so.getPropertyAsString(name));
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case; "1", "yes" or an empty
     * string all give false.
     */
    private static boolean getBooleanProperty(SoapObject so, String name) {
        return Boolean.parseBoolean(so.getPropertyAsString(name));
    }

    /**
     * Records the HTTP status after a call that did not throw. Any nonzero code (200 included)
     * sets connectionStatus to 3. A successful parse then overwrites that with 0, so 3 remains
     * only when parsing ends in a SoapFault.
     */
    protected static void handleHttpStatus(HttpTransportSE transportSE, SoapEngineResponse response) {
        try {
            // An IOException is only printed, leaving httpStatus at its previous value, which also
            // skips the connectionStatus change below.
            response.httpStatus = transportSE.getServiceConnection().getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (response.httpStatus != 0) {
            response.connectionStatus = 3;
        }
    }

    /**
     * Only SOAP faults carry a message into errorMsg. Transport errors such as timeouts or unknown
     * hosts leave errorMsg untouched, so callers tell them apart through connectionStatus and
     * status.
     */
    protected static void handleException(SoapEngineResponse response, Exception e) {
        if (e instanceof SoapFault) {
            response.errorMsg = e.getMessage();
        }
    }

    /**
     * Builds a top-level request element named after the SOAP operation, in this engine's
     * namespace.
     */
    protected SoapObject createSoapRequest(String name) {
        return new SoapObject(namespace, name);
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setSmsToken(String smsToken) {
        mSmsToken = smsToken;
    }

    public void setSessionToken(String sessionToken) {
        mSessionToken = sessionToken;
    }

    public String getSessionToken() {
        return mSessionToken;
    }

    public void setDeviceToken(String deviceToken) {
        if (Log.ON) Log.logCurrentMethodName(TAG, new Object[]{deviceToken});
        // Null becomes "", which keeps the TextUtils.isEmpty check in login() and the
        // "deviceToken" property of setDeviceTokenPart free of nulls.
        mDeviceToken = (deviceToken == null) ? "" : deviceToken;
    }

    /**
     * Needs no session token and does no auto-login. The phone number comes from the argument, not
     * from mPhone.
     */
    public CheckSoapEngineResponse sendCheck(String phone) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        SoapObject request = createSoapRequest("check");

        request.addProperty("partner_id", mPartnerId);
        request.addProperty("phone", phone);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        CheckSoapEngineResponse response = new CheckSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        // ksoap2 fills requestDump and responseDump only when debug is set, so the raw-response
        // parsing below and dumpConnectionLogs have content only when logging is on.
        if (Log.ON) transportSE.debug = true;

        try {
            // The endpoint URL doubles as the SOAPAction; the envelope receives the parsed body.
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) {
                Log.w(TAG, e);
                e.printStackTrace();
            }
            // After a transport failure, status and connectionStatus keep their initial values.
            // The finally block still dumps the logs before the return takes effect.
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            // A non-numeric status throws NumberFormatException past the SoapFault handler below.
            response.status = getIntProperty(result, "status");

            // Overrides the 3 that handleHttpStatus may have set, marking a reply that parsed.
            response.connectionStatus = 0;

            // The code extraction runs only for status 1 in the test environment, and only if
            // responseDump was captured, which needs debug and therefore Log.ON.
            if (response.status == 1 && mTestEnv) {
                if (!TextUtils.isEmpty(transportSE.responseDump)) {
                    // on the test environment the SMS code is read from the raw response
                    Pattern pattern = Pattern.compile("\\[\\d+] => [\\w\\s]+: (\\d+)");

                    // The pattern matches text such as "[0] => sms code: 4821" and group 1 takes
                    // the digits "4821". Only the first match in the dump is used.
                    Matcher matcher = pattern.matcher(transportSE.responseDump);
                    if (matcher.find()) {
                        response.smsTokenForTestEnv = matcher.group(1);
                    }
                }
            }
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Builds one key/value pair element whose element name is the position number, so position 0
     * gives an element named "0" containing key and value.
     */
    protected SoapObject addUserParam(String key, String value, int position) {
        SoapObject userParam = new SoapObject(namespace, Integer.toString(position));
        userParam.addProperty("key", key);
        userParam.addProperty("value", value);

        return userParam;
    }

    /**
     * Sends phone, SMS code and partner id. On status 1 it replaces the session token and restarts
     * the ten-minute expiry window. autoLogin and sendAutoLogin reuse it, so mPhone and mSmsToken
     * must still be valid when a token is refreshed.
     */
    public LoginSoapEngineResponse login() {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        SoapObject request = createSoapRequest("login");

        request.addProperty("partner_id", mPartnerId);
        request.addProperty("phone", mPhone);
        request.addProperty("code", mSmsToken);

        // Produces extras > userParam > "0" {key "device_token", value}. The block is left out
        // entirely when no device token is set.
        if (!TextUtils.isEmpty(mDeviceToken)) {
            SoapObject extras = new SoapObject(namespace, "extras");
            SoapObject userParam = new SoapObject(namespace, "userParam");

            userParam.addSoapObject(addUserParam("device_token", mDeviceToken, 0));
            extras.addSoapObject(userParam);
            request.addSoapObject(extras);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        LoginSoapEngineResponse response = new LoginSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");
            // A missing token gives an empty string rather than an exception.
            response.token = result.getPropertySafelyAsString("token");

            response.connectionStatus = 0;
            if (Log.ON) Log.i(TAG, "SOAP token received");

            // A rejected login leaves the old session token and timestamp in place, so the next
            // guarded call will try again.
            if (response.status == 1) {
                // update session token and last usage time
                mSessionToken = response.token;
                mTokenLastUsageTime = System.currentTimeMillis();
            }
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }
        return response;
    }

    /**
     * Registration needs no session token. Optional fields are sent only when non-empty, while
     * card fields are always sent empty.
     */
    public RegisterSoapEngineResponse register(
            String email,
            String phone, String firstName, String lastName, boolean mailing, String birthDate, String gender, String password) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        SoapObject request = createSoapRequest("register");

        request.addProperty("partner_id", mPartnerId);
        request.addProperty("email", email);
        request.addProperty("phone", phone);
        request.addProperty("firstname", firstName);
        request.addProperty("lastname", lastName);
        // pan and expDate are always sent as empty strings; no card is registered through this
        // call.
        request.addProperty("pan", "");
        request.addProperty("expDate", "");
        // The boolean is sent as an integer: true becomes 1, false becomes 0.
        request.addProperty("mailing", (mailing ? 1 : 0));
        request.addProperty("password", password);

        // An empty or null birth date or gender leaves the element out rather than sending it
        // empty.
        if (!TextUtils.isEmpty(birthDate)) request.addProperty("birth_date", birthDate);
        if (!TextUtils.isEmpty(gender)) request.addProperty("gender", gender);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        RegisterSoapEngineResponse response = new RegisterSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            // status is the only field parsed from a registration reply.
            response.status = getIntProperty(getSoapObjectFromEnvelope(envelope), "status");

            response.connectionStatus = 0;
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Logs in again and marks the given response on failure.
     */
    protected boolean autoLogin(SoapEngineResponse ser) {
        // Logs in again and writes the outcome into the caller's response. A transport-level
        // failure (any nonzero connection status from login) sets connectionStatus 1. A login the
        // server rejects sets connectionStatus 2 and copies the login status into loginStatus. A
        // successful login returns true and leaves ser unchanged.
        LoginSoapEngineResponse lser = login();

        if (lser.getConnectionStatus() != 0) {
            // Value 1 is what the wrappers check after calling their request method, so a failed
            // refresh and a failed request look the same to callers.
            ser.connectionStatus = 1;

            return false;
        }

        if (lser.getStatus() != 1) {
            // loginStatus keeps the server's login status (any value other than 1) so that callers
            // can show why re-login failed.
            ser.connectionStatus = 2;
            ser.loginStatus = lser.getStatus();

            return false;
        }

        return true;
    }

    /**
     * Unlike autoLogin, it reports transport trouble by throwing and returns only whether the
     * server accepted the login.
     */
    public boolean sendAutoLogin() throws HttpResponseException {
        LoginSoapEngineResponse lser = login();

        if (lser.getConnectionStatus() != 0) {
            // The 500 is set here, not taken from the server: any nonzero connection status from
            // login, including 3 after a SOAP fault, ends up as this exception.
            throw new HttpResponseException(500);
        }

        // A reply that parsed but was not status 1 gives false; the session token is changed only
        // on true.
        return lser.getStatus() == 1;
    }

    /**
     * Each card call creates a fresh SoapEngineCards and passes this engine, so the helper works
     * with this instance's token, URL and namespace.
     */
    public CardsListSoapEngineResponse cardsList() {
        return new SoapEngineCards().cardsList(this);
    }

    public CardsAddSoapEngineResponse cardsAdd(Card card) {
        return new SoapEngineCards().cardsAdd(card, this);
    }

    public CardsEditSoapEngineResponse cardsEdit(String cardId, String alias, int month, int year, String pan) {
        return new SoapEngineCards().cardsEdit(cardId, alias, month, year, pan, this);
    }

    public CardsRemoveSoapEngineResponse cardsRemove(String cardId) {
        return new SoapEngineCards().cardsRemove(cardId, this);
    }

    public CardsDefaultSoapEngineResponse cardsDefault(String cardId) {
        return new SoapEngineCards().cardsDefault(cardId, this);
    }

    public CardsInitialize3DSSoapEngineResponse cardsInitialize3DS(String id) {
        return new SoapEngineCards().cardsInitialize3DS(id, this);
    }

    public CardsVerify3DSSoapEngineResponse cardsVerify3DS(String cardId, int paymentId, String cvc, String mpin,
                                                           String pares) {
        // Arguments are passed through in the same order; the helper receives this engine last.
        return new SoapEngineCards().cardsVeryfy3DS(cardId, paymentId, cvc, mpin, pares, this);
    }

    public CardsChangeMPINSoapEngineResponse cardsChangeMPIN(String cardId, String oldMpin, String newMpin) {
        return new SoapEngineCards().cardsChangeMPIN(cardId, oldMpin, newMpin, this);
    }

    /**
     * Single changeLimit attempt with the current session token. It sets no debug flag, calls
     * neither handleHttpStatus nor dumpConnectionLogs, so connectionStatus changes only when a
     * reply parses.
     */
    private ChangeLimitSoapEngineResponse changeLimitPart(int limit) {
        SoapObject request = createSoapRequest("changeLimit");

        request.addProperty("token", mSessionToken);
        request.addProperty("limit", limit);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        ChangeLimitSoapEngineResponse response = new ChangeLimitSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        }

        try {
            response.status = getIntProperty(getSoapObjectFromEnvelope(envelope), "status");

            response.connectionStatus = 0;
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Guarded wrapper, with the same flow as the other session calls: refresh the token if the
     * last login is too old, send once, and on status 5 log in and send once more. A failed
     * refresh returns the locally created response with connectionStatus 1 or 2 and no request
     * sent.
     */
    public ChangeLimitSoapEngineResponse changeLimit(int limit) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        ChangeLimitSoapEngineResponse response = new ChangeLimitSoapEngineResponse();

        // check token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        // With a last login at t=1,000,000 ms, a call at t=1,500,000 sees 1,600,000 < 1,500,000 as
        // false and sends directly. At t=1,700,000 the check is true and login runs first. The
        // time since the last login counts, not the time since the last request.
        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = changeLimitPart(limit);
        // The request methods set connectionStatus only to 0 after a parsed reply, or to 3 through
        // handleHttpStatus, so 1 here is the value the response already carried before parsing.
        if (response.connectionStatus == 1) {
            return response;
        }

        // Status 5 is treated as a rejected session. autoLogin writes its failure codes into this
        // same response, so the caller sees the original status 5 together with connectionStatus 1
        // or 2.
        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            // The second attempt is final: a second status 5 is returned without another login.
            response = changeLimitPart(limit);
        }

        return response;
    }

    /**
     * Sends the profile under profileData, with the address nested inside it. Null arguments are
     * added as null properties, not left out.
     */
    private EditProfileSoapEngineResponse editProfilePart(
            String phone,
            String email,
            String firstName, String lastName, String street, String city, String zipcode) {
        SoapObject request = createSoapRequest("editProfile");

        request.addProperty("token", mSessionToken);

        SoapObject profileData = new SoapObject(namespace, "profileData");

        profileData.addProperty("phone", phone);
        profileData.addProperty("email", email);
        profileData.addProperty("first_name", firstName);
        profileData.addProperty("last_name", lastName);

        // street, city and zipcode always travel together in a nested address element, even when
        // all of them are empty.
        SoapObject address = new SoapObject(namespace, "address");

        address.addProperty("street_and_number", street);
        address.addProperty("city", city);
        address.addProperty("zipcode", zipcode);

        profileData.addSoapObject(address);

        request.addSoapObject(profileData);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        EditProfileSoapEngineResponse response = new EditProfileSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        }

        try {
            response.status = getIntProperty(getSoapObjectFromEnvelope(envelope), "status");

            response.connectionStatus = 0;
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        } finally {
            // Connection logs are dumped only when the call itself succeeded, because this finally
            // belongs to the parse block and not to the transport call.
            dumpConnectionLogs(transportSE);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit, around editProfilePart.
     */
    public EditProfileSoapEngineResponse editProfile(String phone, String email, String firstName, String lastName, String street, String city, String zipcode) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        EditProfileSoapEngineResponse response = new EditProfileSoapEngineResponse();

        // check token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = editProfilePart(phone, email, firstName, lastName, street, city, zipcode);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = editProfilePart(phone, email, firstName, lastName, street, city, zipcode);
        }

        return response;
    }

    /**
     * Reads the profile. Only status 1 fills the profile fields; other statuses return just status
     * and connectionStatus.
     */
    private ShowProfileSoapEngineResponse showProfilePart() {
        SoapObject request = createSoapRequest("showProfile");

        request.addProperty("token", mSessionToken);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        ShowProfileSoapEngineResponse response = new ShowProfileSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");

            if (response.status == 1) {
                // profileData and address are cast directly, so a reply without them throws a
                // ClassCastException or runtime exception, which the SoapFault handler does not
                // catch.
                SoapObject profileData = (SoapObject) result.getProperty("profileData");

                // phone and limit are read as required values; email, the names and the address
                // parts use the safe getter, which yields "" when the property is absent.
                response.phone = profileData.getPropertyAsString("phone");
                response.email = profileData.getPropertySafelyAsString("email");
                // A value containing "{}" is treated as empty and replaced with "", and the same
                // applies to first and last name below. The address parts are not filtered this
                // way.
                if (response.email.contains("{}")) response.email = "";

                response.firstName = profileData.getPropertySafelyAsString("first_name");
                if (response.firstName.contains("{}")) response.firstName = "";

                response.lastName = profileData.getPropertySafelyAsString("last_name");
                if (response.lastName.contains("{}")) response.lastName = "";

                // limit is kept as text, exactly as the server sent it.
                response.limit = profileData.getPropertyAsString("limit");

                SoapObject address = (SoapObject) profileData.getProperty("address");
                response.street = address.getPropertySafelyAsString("street_and_number");
                response.city = address.getPropertySafelyAsString("city");
                response.zipCode = address.getPropertySafelyAsString("zipcode");
            }

            response.connectionStatus = 0;
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit, around showProfilePart.
     */
    public ShowProfileSoapEngineResponse showProfile() {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        ShowProfileSoapEngineResponse response = new ShowProfileSoapEngineResponse();

        // check token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = showProfilePart();
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = showProfilePart();
        }

        return response;
    }

    /**
     * One page of history: offset and limit are sent as given, and channel is left out when null.
     * Only status 1 fills alTransactions, in server order.
     */
    private TransactionsListSoapEngineResponse transactionsListPart(String channel, int offset, int limit) {
        SoapObject request = createSoapRequest("transactionsList");

        request.addProperty("token", mSessionToken);
        // A null channel leaves out the element so the server applies no channel filter; an empty
        // string is still sent.
        if (channel != null) {
            request.addProperty("channel", channel);
        }
        request.addProperty("offset", offset);
        request.addProperty("limit", limit);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        TransactionsListSoapEngineResponse response = new TransactionsListSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");

            if (response.status == 1) {
                // Each child of "transactions" must be a SoapObject holding one transaction;
                // property names are not checked, only the position.
                SoapObject outerArray = (SoapObject) result.getProperty("transactions");

                final int length = outerArray.getPropertyCount();

                for (int i = 0; i < length; i++) {
                    SoapObject soTransaction = (SoapObject) outerArray.getProperty(i);

                    TransactionsListSoapEngineResponse.Transaction transaction = new TransactionsListSoapEngineResponse.Transaction();
                    transaction.id = soTransaction.getPropertyAsString("id");
                    transaction.phone = soTransaction.getPropertyAsString("phone");
                    transaction.cardId = "1"; // fake!
                    transaction.desc = soTransaction.getPropertyAsString("description");
                    // The transaction status and amount are parsed strictly, so a non-numeric
                    // value aborts the whole page with NumberFormatException.
                    transaction.status = Integer.parseInt(soTransaction.getPropertyAsString("status"));
                    transaction.transactionId = soTransaction.getPropertyAsString("transaction_id");
                    transaction.amount = Integer.parseInt(soTransaction.getPropertyAsString("amount"));
                    transaction.currency = soTransaction.getPropertyAsString("currency");
                    transaction.setCreated(soTransaction.getPropertyAsString("created"));

                    SoapObject soRelatedData = (SoapObject) soTransaction.getProperty("relatedData");
                    transaction.relatedData = new TransactionsListSoapEngineResponse.RelatedData();
                    String s;
                    // Missing related fields fall back to defaults ("-" for product name and
                    // barcode, "0" for amount). Html.fromHtml turns markup and entities into plain
                    // text, so "A &amp; B" becomes "A & B".
                    s = soRelatedData.getPropertySafelyAsString("product_name", "-");
                    s = Html.fromHtml(s).toString();

                    transaction.relatedData.productName = s;

                    s = soRelatedData.getPropertySafelyAsString("service_provider_name", "brak nazwy");
                    transaction.relatedData.serviceProviderName = Html.fromHtml(s).toString();

                    s = soRelatedData.getPropertySafelyAsString("amount", "0");
                    // Although the default is "0", a present but non-numeric amount still throws.
                    transaction.relatedData.amount = Integer.parseInt(s);

                    s = soRelatedData.getPropertySafelyAsString("barcode", "-");
                    transaction.relatedData.barcode = s;

                    response.alTransactions.add(transaction);
                }
            }

            response.connectionStatus = 0;
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit, around transactionsListPart; the paging arguments
     * are resent unchanged on retry.
     */
    public TransactionsListSoapEngineResponse transactionsList(String channel, int offset, int limit) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        TransactionsListSoapEngineResponse response = new TransactionsListSoapEngineResponse();

        // check token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = transactionsListPart(channel, offset, limit);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = transactionsListPart(channel, offset, limit);
        }

        return response;
    }

    /**
     * Builds the purchase: a token (or a partner id in partner mode), a force flag and a
     * transactionData block. Only substatus and the service-side transaction id are read back
     * besides status.
     */
    private BuySoapEngineResponse buyPart(
            int amount,
            String itemId,
            String data,
            String cardId,
            String cvc2,
            String merchant,
            boolean force,
            boolean partnerMode) {
        // A null or empty merchant falls back to the merchant fixed at construction.
        if (merchant == null || merchant.equals("")) {
            merchant = mMerchant;
        }

        SoapObject request = createSoapRequest("buy");

        // In partner mode the token is sent empty and partnerId is added instead, so the purchase
        // does not rely on the user session.
        request.addProperty("token", (partnerMode ? "" : mSessionToken));
        request.addProperty("force", (force ? 1 : 0));
        if (partnerMode) {
            request.addProperty("partnerId", mPartnerId);
        }

        SoapObject transactionData = new SoapObject(namespace, "transactionData");
        transactionData.addProperty("amount", amount);
        transactionData.addProperty("merchant", merchant);
        transactionData.addProperty("item_id", itemId);
        transactionData.addProperty("data", data);
        transactionData.addProperty("card", cardId);
        transactionData.addProperty("cvc2", cvc2);

        request.addSoapObject(transactionData);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        BuySoapEngineResponse response = new BuySoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");
            response.connectionStatus = 0;
            // A missing substatus becomes -1 and a missing tallatia_id becomes "". A non-numeric
            // substatus still throws NumberFormatException.
            response.substatus = Integer.parseInt(result.getPropertySafelyAsString("substatus", "-1"));
            response.tallatiaTransactionId = result.getPropertySafelyAsString("tallatia_id", "");
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Partner mode skips the expiry check because no session token is sent. A status 5 reply still
     * triggers autoLogin and a second buyPart, so a repeat purchase request can reach the server.
     */
    public BuySoapEngineResponse buy(
            int amount,
            String itemId,
            String data,
            String cardId,
            String cvc2,
            String merchant,
            boolean force,
            boolean partnerMode) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        BuySoapEngineResponse response = new BuySoapEngineResponse();

        if (!partnerMode) {
            // check session token last usage time
            long currentTimeMillis = System.currentTimeMillis();
            if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
                // refresh session token
                if (!autoLogin(response)) {
                    return response;
                }
            }
        }

        response = buyPart(amount, itemId, data, cardId, cvc2, merchant, force, partnerMode);
        if (response.connectionStatus == 1) {
            return response;
        }

        // This branch runs in partner mode as well; only the expiry check above depends on
        // partnerMode.
        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = buyPart(amount, itemId, data, cardId, cvc2, merchant, force, partnerMode);
        }

        return response;
    }

    /**
     * Resolves a bill from a barcode. Most numeric fields are required and parsed strictly; only
     * price_vat_percentage tolerates a missing or bad value.
     */
    private BarcodeSoapEngineResponse sendBillByBarcodeInternal(String barcode) {
        SoapObject request = createSoapRequest("billByBarcode");

        request.addProperty("token", mSessionToken);
        request.addProperty("barcode", barcode);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        BarcodeSoapEngineResponse response = new BarcodeSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");
            response.connectionStatus = 0;

            if (response.status == 1) {
                response.amount = Integer.parseInt(result.getPropertyAsString("amount"));
                // These flags come through parseBoolean, so the server must send "true" for them
                // to be set; "1" reads as false.
                response.canZero = getBooleanProperty(result, "can_zero");
                response.amountEditable = getBooleanProperty(result, "is_amount_editable");
                response.productName = result.getPropertyAsString("product_name");
                response.serviceProviderName = result.getPropertyAsString("service_provider_name");
                response.totalAmount = Integer.parseInt(result.getPropertyAsString("total_amount"));
                // A NumberFormatException from a missing or non-numeric VAT value is swallowed,
                // leaving priceVatPercentage at its initial value while the rest of the bill is
                // kept.
                try {
                    response.priceVatPercentage = Integer.parseInt(result.getPropertySafelyAsString("price_vat_percentage"));
                } catch (NumberFormatException e) {
                }
                response.serviceId = Integer.parseInt(result.getPropertyAsString("service_id"));
                response.ctn = Integer.parseInt(result.getPropertyAsString("ctn"));
            }
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Resolves a bill from a barcode with the expiry guard but without the status-5 retry the
     * other wrappers have, so a rejected session comes back to the caller as status 5.
     */
    public BarcodeSoapEngineResponse sendBillByBarcode(String barcode) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        // test shortcuts for alpha/beta builds on the test environment
        if ((VersionManager.isAlphaVersion() || VersionManager.isBetaVersion()) && mTestEnv) {
            // barcode must be non-null when this branch runs. Codes "0", "1" and "2" are swapped
            // for fixed barcodes and then go through the normal request.
            if (barcode.equals("0")) {
                barcode = "6110260342661108040000828506";
            } else if (barcode.equals("1")) {
                barcode = "6110110831250708010006432644";
            } else if (barcode.equals("2")) {
                barcode = "993209031402400320000014730113";
            } else if (barcode.equals("10")) {
                // Code "10" returns a fixed status-1 bill built locally: no request is sent, no
                // login happens and no session state changes.
                BarcodeSoapEngineResponse response = new BarcodeSoapEngineResponse();
                response.connectionStatus = 0;
                response.status = 1;

                response.amount = 1000;
                response.canZero = false;
                response.amountEditable = false;
                response.productName = "Offline test bill 10";
                response.serviceProviderName = "serviceProviderName";
                response.totalAmount = 1500;
                response.priceVatPercentage = 23;
                response.serviceId = 1;
                response.ctn = 100;

                return response;
            }
        }

        BarcodeSoapEngineResponse response = new BarcodeSoapEngineResponse();

        // check session token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        // A failed refresh returns this local response with connectionStatus 1 or 2.
        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = sendBillByBarcodeInternal(barcode);
        // Both paths return the same response; there is no status-5 handling after this check.
        if (response.connectionStatus == 1) {
            return response;
        }

        return response;
    }

    /**
     * Asks for the fee of a payment. amount is sent as the given string; cardId and
     * transactionsCount go through unchanged.
     */
    private GetProvisionSoapEngineResponse sendBillGetProvisionInternal(final String amount, final String cardId, final int transactionsCount)
    {
        SoapObject request = createSoapRequest("billGetProvision");

        request.addProperty("token", mSessionToken);
        request.addProperty("amount", amount);
        request.addProperty("card_id", cardId);
        request.addProperty("transactionsCount", transactionsCount);

        final SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        final GetProvisionSoapEngineResponse response = new GetProvisionSoapEngineResponse();

        final HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            final SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");

            response.connectionStatus = 0;

            if (response.status == 1) {
                final String provision = result.getPropertyAsString("provision");

                // A single number is parsed directly: "150" gives 150.
                if (provision.indexOf(',') == -1) {
                    response.provision = Integer.parseInt(provision);
                } else {
                    // comma separated values are summed up
                    final String[] values = provision.split(",");
                    // Each comma-separated part is added to response.provision: "150,200" adds 150
                    // and then 200. split drops a trailing empty part, so "150," works, but ",150"
                    // yields an empty first part and throws NumberFormatException.
                    for (final String s : values) {
                        response.provision += Integer.parseInt(s);
                    }
                }

                // badCard is true only if the server sends "true", in any letter case.
                response.badCard = getBooleanProperty(result, "badCard");
            }
        } catch (final SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit, around sendBillGetProvisionInternal.
     */
    public GetProvisionSoapEngineResponse sendBillGetProvision(final String amount, final String cardId, final int transactionsCount) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        GetProvisionSoapEngineResponse response = new GetProvisionSoapEngineResponse();

        // check session token last usage time
        final long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = sendBillGetProvisionInternal(amount, cardId, transactionsCount);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = sendBillGetProvisionInternal(amount, cardId, transactionsCount);
        }

        return response;
    }

    /**
     * Registers the current device token with the session. It reads mDeviceToken at request time,
     * so setDeviceToken(String) has to be called before setDeviceToken().
     */
    private SetDeviceTokenSoapEngineResponse setDeviceTokenPart() {
        SoapObject request = createSoapRequest("setDeviceToken");

        request.addProperty("token", mSessionToken);
        request.addProperty("deviceToken", mDeviceToken);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        SetDeviceTokenSoapEngineResponse response = new SetDeviceTokenSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            response.status = getIntProperty(getSoapObjectFromEnvelope(envelope), "status");

            response.connectionStatus = 0;
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit. When a refresh runs, the login also carries the
     * device token in its extras, so the token is sent twice.
     */
    public SetDeviceTokenSoapEngineResponse setDeviceToken() {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        SetDeviceTokenSoapEngineResponse response = new SetDeviceTokenSoapEngineResponse();

        // check token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = setDeviceTokenPart();
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = setDeviceTokenPart();
        }

        return response;
    }

    /**
     * Builds a transfer bill. Biller name and client names are always sent; an address element is
     * added only when at least one of its parts is non-empty, and empty parts are left out
     * individually.
     */
    private BillByIbanSoapEngineResponse sendBillByIbanInternal(
            String iban,
            String description,
            int amount,
            String billerName, String billerStreet, String billerNumber, String billerApartment, String billerZipcode, String billerCity,
            String clientFirstName, String clientLastName,
            String clientStreet, String clientNumber, String clientApartment, String clientZipcode, String clientCity) {
        SoapObject request = createSoapRequest("billByIBAN");

        request.addProperty("token", mSessionToken);

        request.addProperty("iban", iban);
        request.addProperty("description", description);
        request.addProperty("amount", amount);

        SoapObject billerData = new SoapObject(namespace, "billerData");

        billerData.addProperty("name", billerName);

        // With only a city given, the address element holds just "city"; with every part empty,
        // billerData has no address element at all.
        if (!TextUtils.isEmpty(billerStreet) || !TextUtils.isEmpty(billerNumber) || !TextUtils.isEmpty(billerApartment) || !TextUtils.isEmpty(billerZipcode) || !TextUtils.isEmpty(billerCity)) {
            SoapObject address = new SoapObject(namespace, "address");

            if (!TextUtils.isEmpty(billerStreet)) address.addProperty("street", billerStreet);
            if (!TextUtils.isEmpty(billerNumber)) address.addProperty("number", billerNumber);
            if (!TextUtils.isEmpty(billerApartment))
                address.addProperty("apartment", billerApartment);
            if (!TextUtils.isEmpty(billerZipcode)) address.addProperty("zipcode", billerZipcode);
            if (!TextUtils.isEmpty(billerCity)) address.addProperty("city", billerCity);

            billerData.addSoapObject(address);
        }

        request.addSoapObject(billerData);

        // Client data follows the same rule as biller data: the name fields are always present,
        // and the address parts appear only when non-empty.
        SoapObject clientData = new SoapObject(namespace, "clientData");

        clientData.addProperty("first_name", clientFirstName);
        clientData.addProperty("last_name", clientLastName);

        if (!TextUtils.isEmpty(clientStreet) || !TextUtils.isEmpty(clientNumber) || !TextUtils.isEmpty(clientApartment) || !TextUtils.isEmpty(clientZipcode) || !TextUtils.isEmpty(clientCity)) {
            SoapObject address = new SoapObject(namespace, "address");

            if (!TextUtils.isEmpty(clientStreet)) address.addProperty("street", clientStreet);
            if (!TextUtils.isEmpty(clientNumber)) address.addProperty("number", clientNumber);
            if (!TextUtils.isEmpty(clientApartment))
                address.addProperty("apartment", clientApartment);
            if (!TextUtils.isEmpty(clientZipcode)) address.addProperty("zipcode", clientZipcode);
            if (!TextUtils.isEmpty(clientCity)) address.addProperty("city", clientCity);

            clientData.addSoapObject(address);
        }

        request.addSoapObject(clientData);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        BillByIbanSoapEngineResponse response = new BillByIbanSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");
            response.connectionStatus = 0;

            if (response.status == 1) {
                // ctn is required on status 1 and parsed strictly.
                response.ctn = Integer.parseInt(result.getPropertyAsString("ctn"));
            }
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit; all sixteen arguments are resent unchanged on
     * retry.
     */
    public BillByIbanSoapEngineResponse sendBillByIban(
            String iban,
            String description,
            int amount,
            String billerName, String billerStreet, String billerNumber, String billerApartment, String billerZipcode, String billerCity,
            String clientFirstName, String clientLastName,
            String clientStreet, String clientNumber, String clientApartment, String clientZipcode, String clientCity) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        BillByIbanSoapEngineResponse response = new BillByIbanSoapEngineResponse();

        // check session token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = sendBillByIbanInternal(iban, description, amount, billerName, billerStreet, billerNumber, billerApartment, billerZipcode, billerCity, clientFirstName, clientLastName, clientStreet, clientNumber, clientApartment, clientZipcode, clientCity);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = sendBillByIbanInternal(iban, description, amount, billerName, billerStreet, billerNumber, billerApartment, billerZipcode, billerCity, clientFirstName, clientLastName, clientStreet, clientNumber, clientApartment, clientZipcode, clientCity);
        }

        return response;
    }

    public CardsAuthorizeSoapEngineResponse authorizeCard(String code, String cardId, String mpin) {
        // Authorisation, freezing and MPIN reset are handled by SoapEngineCards in the same way as
        // the other card calls.
        return new SoapEngineCards().authorizeCard(code, cardId, mpin, this);
    }

    public CardsFreezeMoneySoapEngineResponse freezeMoney(String cardId, String cvc2, boolean force) {
        return new SoapEngineCards().freezeMoney(cardId, cvc2, force, this);
    }

    public CardsResetMpinSoapEngineResponse resetMpin(String cardId) {
        return new SoapEngineCards().resetMpin(cardId, this);
    }

    /**
     * Checks an account number and reads only status. It does not call handleHttpStatus, so
     * httpStatus stays unset.
     */
    private BillCheckIbanSoapEngineResponse sendBillCheckIbanInternal(String iban) {
        SoapObject request = createSoapRequest("billCheckIban");

        request.addProperty("token", mSessionToken);
        request.addProperty("iban", iban);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        BillCheckIbanSoapEngineResponse response = new BillCheckIbanSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");
            response.connectionStatus = 0;
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit, around sendBillCheckIbanInternal.
     */
    public BillCheckIbanSoapEngineResponse sendBillCheckIban(String iban) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        BillCheckIbanSoapEngineResponse response = new BillCheckIbanSoapEngineResponse();

        // check session token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = sendBillCheckIbanInternal(iban);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = sendBillCheckIbanInternal(iban);
        }

        return response;
    }

    /**
     * Starts a payment for a product code. On status 1 all six fields are required, and the two
     * numeric ones are parsed strictly.
     */
    private CallpayInitializePaymentSoapEngineResponse sendCallpayPaymentInitializeInternal(String productCode) {
        SoapObject request = createSoapRequest("callPayInitializePayment");

        request.addProperty("token", mSessionToken);
        request.addProperty("productCode", productCode);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        CallpayInitializePaymentSoapEngineResponse response = new CallpayInitializePaymentSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");

            response.connectionStatus = 0;

            if (response.status == 1) {
                response.setTransactionId(result.getPropertyAsString("transactionId"));
                response.setAmount(Integer.parseInt(result.getPropertyAsString("amount")));
                response.setSecurityCodeType(result.getPropertyAsString("securityCodeType"));
                response.setSecurityCodeValueType(result.getPropertyAsString("securityCodeValueType"));
                response.setSecurityCodeValueLength(Integer.parseInt(result.getPropertyAsString("securityCodeValueLength")));
                // The sessionToken in this reply is stored on the response only; mSessionToken is
                // not replaced.
                response.setSessionToken(result.getPropertyAsString("sessionToken"));
            }
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit, around sendCallpayPaymentInitializeInternal.
     */
    public CallpayInitializePaymentSoapEngineResponse sendCallpayPaymentInitialize(String productCode) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        CallpayInitializePaymentSoapEngineResponse response = new CallpayInitializePaymentSoapEngineResponse();

        // check session token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = sendCallpayPaymentInitializeInternal(productCode);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = sendCallpayPaymentInitializeInternal(productCode);
        }

        return response;
    }

    /**
     * Builds data > shopping_cart > items > "0" with a single item, so the cart can carry one line
     * only. The currency comes from mCurrency.
     */
    private MasterPassInitializePaymentSoapEngineResponse sendMasterpassInitializePaymentInternal(
            String itemDescription,
            int itemQuantity,
            int itemAmount,
            String redirectSuccessUrl) {
        SoapObject request = createSoapRequest("masterpassInitializePayment");

        request.addProperty("token", mSessionToken);

        SoapObject data = new SoapObject(namespace, "data");

        data.addProperty("currency", mCurrency);

        SoapObject shoppingCart = new SoapObject(namespace, "shopping_cart");

        SoapObject items = new SoapObject(namespace, "items");

        // The item element is named by its index, "0", in the same way as addUserParam names
        // pairs.
        SoapObject item = new SoapObject(namespace, Integer.toString(0));
        item.addProperty("description", itemDescription);
        item.addProperty("quantity", itemQuantity);
        item.addProperty("amount", itemAmount);
        items.addSoapObject(item);

        shoppingCart.addSoapObject(items);

        data.addSoapObject(shoppingCart);

        request.addSoapObject(data);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        MasterPassInitializePaymentSoapEngineResponse response = new MasterPassInitializePaymentSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");

            response.connectionStatus = 0;

            if (response.status == 1) {
                // On status 1 both authorization_url and card_id are required.
                response.setAuthorizationUrl(result.getPropertyAsString("authorization_url"));
                response.setCardId(result.getPropertyAsString("card_id"));
            }
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

    /**
     * Same guard-and-retry flow as changeLimit, around sendMasterpassInitializePaymentInternal.
     */
    public MasterPassInitializePaymentSoapEngineResponse sendMasterpassInitializePayment(
            String itemDescription,
            int itemQuantity,
            int itemAmount,
            String redirectSuccessUrl) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        MasterPassInitializePaymentSoapEngineResponse response = new MasterPassInitializePaymentSoapEngineResponse();

        // check session token last usage time
        long currentTimeMillis = System.currentTimeMillis();

        if (mTokenLastUsageTime + TOKEN_EXPIRATION_TIME < currentTimeMillis) {
            // refresh session token
            if (!autoLogin(response)) {
                return response;
            }
        }

        response = sendMasterpassInitializePaymentInternal(itemDescription, itemQuantity, itemAmount, redirectSuccessUrl);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = sendMasterpassInitializePaymentInternal(itemDescription, itemQuantity, itemAmount, redirectSuccessUrl);
        }

        return response;
    }

    /**
     * Lists pending transactions. Unlike most request methods, it reads bodyIn directly and
     * catches every exception, so a malformed reply leaves connectionStatus unchanged instead of
     * throwing.
     */
    private GetPendingTransactionsSoapEngineResponse getPendingTransactionsPart() {
        SoapObject request = createSoapRequest("getPendingTransactions");

        request.addProperty("token", mSessionToken);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        GetPendingTransactionsSoapEngineResponse response = new GetPendingTransactionsSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            // A transport failure is only logged; handleException is not called, so errorMsg stays
            // unset.
            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName(), e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            // The status must be a direct child of the body; there is no fallback to a wrapped
            // result as in getSoapObjectFromEnvelope.
            SoapObject result = (SoapObject) envelope.bodyIn;

            response.status = Integer.parseInt(result.getPropertyAsString("status"));

            if (response.status == 1) {
                SoapObject outerArray = (SoapObject) result.getProperty("transactions");

                for (int i = 0; i < outerArray.getPropertyCount(); i++) {
                    SoapObject soTransaction = (SoapObject) outerArray.getProperty(i);

                    final PendingTransaction transaction = new PendingTransaction();
                    transaction.id = soTransaction.getPropertyAsString("id");
                    transaction.cardId = soTransaction.getPropertyAsString("card_id");
                    transaction.amount = Integer.parseInt(soTransaction.getPropertyAsString("amount"));
                    transaction.status = Integer.parseInt(soTransaction.getPropertyAsString("status"));
                    transaction.transactionId = soTransaction.getPropertyAsString("transaction_id");
                    transaction.created = soTransaction.getPropertyAsString("created");
                    transaction.desc = soTransaction.getPropertyAsString("description");
                    transaction.channel = soTransaction.getPropertyAsString("channel");
                    transaction.currency = soTransaction.getPropertyAsString("currency");
                    // Shipping is required unless the flag equals "1": "1" gives false, while "0",
                    // "true" or any other text gives true.
                    transaction.requireShipping = !soTransaction.getPropertyAsString("suppress_shipping_address").equals("1");

                    // A missing or malformed acceptable_card_types only loses cardTypes for that
                    // transaction; the transaction is still added.
                    try {
                        String acceptableCardTypes = soTransaction.getPropertyAsString("acceptable_card_types");
                        transaction.cardTypes = new JSONArray(acceptableCardTypes);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }

                    response.alPendingTransactions.add(transaction);
                }
            }

            response.connectionStatus = 0;
        } catch (Exception e) {
            e.printStackTrace();

            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
        }

        return response;
    }

    /**
     * The request element is created in the given engine's namespace, while token and URL come
     * from this engine, so passing a different engine mixes their settings.
     */
    private GetCouponListSoapEngineResponse getCouponListPart(SoapEngine engine) {
        SoapObject request = engine.createSoapRequest("couponsList");

        request.addProperty("token", mSessionToken);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        GetCouponListSoapEngineResponse response = new GetCouponListSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName(), e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = (SoapObject) envelope.bodyIn;
            response.status = Integer.parseInt(result.getPropertyAsString("status"));

            // Each coupon keeps name, expiry date and code as text; no date parsing happens here.
            if (response.status == 1) {
                SoapObject outerArray = (SoapObject) result.getProperty("coupons");

                for (int i = 0; i < outerArray.getPropertyCount(); i++) {
                    SoapObject soCoupon = (SoapObject) outerArray.getProperty(i);

                    final Coupons coupon = new Coupons();
                    coupon.nameCoupon = soCoupon.getPropertyAsString("name");
                    coupon.dateCoupon = soCoupon.getPropertyAsString("expiry_date");
                    coupon.codeCoupon = soCoupon.getPropertyAsString("code");
                    response.alCoupons.add(coupon);
                }
            }

            response.connectionStatus = 0;
        } catch (Exception e) {
            e.printStackTrace();

            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
        }

        return response;
    }

    /**
     * This wrapper has no expiry pre-check; it logs in again only after a status 5 reply and then
     * retries once with the same engine argument.
     */
    public GetCouponListSoapEngineResponse getCouponList(SoapEngine soapEngine) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        GetCouponListSoapEngineResponse response = new GetCouponListSoapEngineResponse();

        response = getCouponListPart(soapEngine);

        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = getCouponListPart(soapEngine);
        }

        return response;
    }

    /**
     * No expiry pre-check: the stored token is sent as is, and login happens only on a status 5
     * reply, followed by one retry.
     */
    public GetPendingTransactionsSoapEngineResponse getPendingTransactions() {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        GetPendingTransactionsSoapEngineResponse response = new GetPendingTransactionsSoapEngineResponse();

        response = getPendingTransactionsPart();
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = getPendingTransactionsPart();
        }

        return response;
    }

    /**
     * Accepts a pending payment. shipping_id and card_id are left out when null; cvc2 is always
     * added. The method sets no debug flag and dumps no logs.
     */
    private AcceptPendingTransactionSoapEngineResponse acceptPendingTransactionPart(String transactionId, String cvc2, String shippingAddressId, String cardId) {
        SoapObject request = createSoapRequest("acceptPendingTransaction");

        request.addProperty("token", mSessionToken);
        request.addProperty("payment_id", transactionId);
        request.addProperty("cvc2", cvc2);
        if (shippingAddressId != null) {
            request.addProperty("shipping_id", shippingAddressId);
        }
        if (cardId != null) {
            request.addProperty("card_id", cardId);
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        AcceptPendingTransactionSoapEngineResponse response = new AcceptPendingTransactionSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName(), e);

            return response;
        }

        try {
            // Any parse failure is logged only, leaving status and connectionStatus at their
            // initial values.
            SoapObject result = (SoapObject) envelope.bodyIn;

            response.status = Integer.parseInt(result.getPropertyAsString("status"));

            response.connectionStatus = 0;
        } catch (Exception e) {
            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
        }

        return response;
    }

    /**
     * No expiry pre-check; a status 5 reply leads to one login and one retry with the same
     * arguments.
     */
    public AcceptPendingTransactionSoapEngineResponse acceptPendingTransaction(String transactionId, String cvc2, String shippingAddressId, String cardId) {
        Log.logCurrentMethodName(TAG);

        AcceptPendingTransactionSoapEngineResponse response = new AcceptPendingTransactionSoapEngineResponse();

        response = acceptPendingTransactionPart(transactionId, cvc2, shippingAddressId, cardId);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = acceptPendingTransactionPart(transactionId, cvc2, shippingAddressId, cardId);
        }

        return response;
    }

    /**
     * Cancels a pending payment by id and reads only status; errors are logged, not stored in
     * errorMsg.
     */
    private CancelPendingTransactionSoapEngineResponse cancelPendingTransactionPart(String paymentId) {
        SoapObject request = createSoapRequest("cancelPendingTransaction");

        request.addProperty("token", mSessionToken);
        request.addProperty("paymentId", paymentId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        CancelPendingTransactionSoapEngineResponse response = new CancelPendingTransactionSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
        } catch (Exception e) {
            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName(), e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = (SoapObject) envelope.bodyIn;

            response.status = Integer.parseInt(result.getPropertyAsString("status"));

            response.connectionStatus = 0;
        } catch (Exception e) {
            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
        }

        return response;
    }

    /**
     * No expiry pre-check, the same as for acceptPendingTransaction.
     */
    public CancelPendingTransactionSoapEngineResponse cancelPendingTransaction(String paymentId) {
        Log.logCurrentMethodName(TAG);

        CancelPendingTransactionSoapEngineResponse response = new CancelPendingTransactionSoapEngineResponse();

        response = cancelPendingTransactionPart(paymentId);
        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = cancelPendingTransactionPart(paymentId);
        }

        return response;
    }

    /**
     * Reads partner addresses into a shipping-list response. Every address field is read as
     * required, so one missing field ends parsing without setting connectionStatus to 0.
     */
    private ShippingsListSoapEngineResponse getPartnersShowcasePart() {
        SoapObject xReq = createSoapRequest("getPartnersShowcase");

        xReq.addProperty("token", mSessionToken);

        SoapSerializationEnvelope xEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        xEnvelope.setOutputSoapObject(xReq);

        ShippingsListSoapEngineResponse xResp = new ShippingsListSoapEngineResponse();

        HttpTransportSE xSoap = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) xSoap.debug = true;

        try {
            xSoap.call(mUrl, xEnvelope);
        } catch (Exception e) {
            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName(), e);

            return xResp;
        } finally {
            dumpConnectionLogs(xSoap);
        }

        try {
            SoapObject xResult = (SoapObject) xEnvelope.bodyIn;

            xResp.status = Integer.parseInt(xResult.getPropertyAsString("status"));

            if (xResp.status == 1) {
                SoapObject soAddresses = (SoapObject) xResult.getProperty("addresses");

                for (int i = 0; i < soAddresses.getPropertyCount(); i++) {
                    SoapObject soAddress = (SoapObject) soAddresses.getProperty(i);

                    final Address address = new Address();
                    address.setId(soAddress.getPropertyAsString("id"));
                    address.setStreet(soAddress.getPropertyAsString("street"));
                    address.setNumber(soAddress.getPropertyAsString("number"));
                    address.setApartment(soAddress.getPropertyAsString("apartment"));
                    address.setCity(soAddress.getPropertyAsString("city"));
                    address.setZipcode(soAddress.getPropertyAsString("zipcode"));
                    address.setCountryCode(soAddress.getPropertyAsString("countryCode"));
                    // The reply's "countrySubdivision" is stored through setCountrySubvision.
                    address.setCountrySubvision(soAddress.getPropertyAsString("countrySubdivision"));

                    xResp.alAddresses.add(address);
                }
            }

            xResp.connectionStatus = 0;
        } catch (Exception e) {
            e.printStackTrace();

            if (Log.ON) Log.d(TAG, Log.getCurrentMethodName() + " exc", e);
        }

        return xResp;
    }

    /**
     * No expiry pre-check; a status 5 reply leads to one login and one retry.
     */
    public ShippingsListSoapEngineResponse getPartnersShowcase() {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        ShippingsListSoapEngineResponse response = new ShippingsListSoapEngineResponse();

        response = getPartnersShowcasePart();

        if (response.connectionStatus == 1) {
            return response;
        }

        if (response.status == 5) {
            // refresh session token immediately
            if (!autoLogin(response)) {
                return response;
            }

            response = getPartnersShowcasePart();
        }

        return response;
    }

    // wallet
    public WalletDocumentAddSoapEngineResponse walletDocumentAdd(Document document) {
        // Wallet, shipping and receipt calls each create a fresh SoapEngineWallet and pass this
        // engine, so they share its session token and endpoint.
        return new SoapEngineWallet().walletDocumentAdd(document, this);
    }

    public WalletDocumentsListSoapEngineResponse walletDocumentsList() {
        return new SoapEngineWallet().walletDocumentsList(this);
    }

    public WalletShippingAddSoapEngineResponse shippingAdd(Address address) {
        return new SoapEngineWallet().shippingAdd(address, this);
    }

    public WalletShippingEditSoapEngineResponse shippingEdit(Address address) {
        return new SoapEngineWallet().shippingEdit(address, this);
    }

    public WalletShippingRemoveSoapEngineResponse shippingRemove(String addressId) {
        return new SoapEngineWallet().shippingRemove(addressId, this);
    }

    public ShippingsListSoapEngineResponse shippingsList() {
        return new SoapEngineWallet().shippingsList(this);
    }

    public WalletReceiptAddSoapEngineResponse walletReceiptAdd(Receipt receipt) {
        return new SoapEngineWallet().walletReceiptAdd(receipt, this);
    }

    public WalletReceiptsListSoapEngineResponse walletReceiptsList() {
        return new SoapEngineWallet().walletReceiptsList(this);
    }

    public WalletReceiptRemoveSoapEngineResponse receiptRemove(String receiptId) {
        return new SoapEngineWallet().receiptRemove(receiptId, this);
    }

    public WalletDocumentRemoveSoapEngineResponse documentRemove(String documentId) {
        return new SoapEngineWallet().documentRemove(documentId, this);
    }

    // masterpass
    public GetMasterpassSelectorLinkSoapEngineResponse getMasterpassSelectorLink(String callbackUrl, String partnerId, String currency, ShoppingCart shoppingCart) {
        // The partner id and currency are taken from the arguments here, not from mPartnerId or
        // mCurrency.
        return new SoapEngineMasterpass().getMasterpassSelectorLink(callbackUrl, partnerId, currency, shoppingCart, this);
    }

    public String getPhone() {
        return mPhone;
    }

    public String getSmsToken() {
        return mSmsToken;
    }

    public String getDeviceToken() {
        return mDeviceToken;
    }

    /**
     * The time of the last successful login in milliseconds, or whatever setTokenLastUsageTime
     * stored.
     */
    public long getTokenLastUsageTime() {
        return mTokenLastUsageTime;
    }

    /**
     * Restoring a saved time affects the expiry check. For example, with 0 the next guarded call
     * always logs in first, while with the current time no refresh happens for the next 600,000
     * ms.
     */
    public void setTokenLastUsageTime(long tokenLastUsageTime) {
        mTokenLastUsageTime = tokenLastUsageTime;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getPartnerId() {
        return mPartnerId;
    }

    public String getMerchant() {
        return mMerchant;
    }

    public boolean isTestEnv() {
        return mTestEnv;
    }

    public ACCESS getAccess() {
        return mAccess;
    }

    /**
     * Writes the request dump, the HTTP code and the response dump, only when logging is on. Both
     * dumps are null unless the transport had debug set.
     */
    public static void dumpConnectionLogs(HttpTransportSE soap) {
        if (Log.ON) {
            Log.d(TAG, "Request: " + soap.requestDump);
            try {
                // An IOException from reading the response code is printed and the line is
                // skipped.
                Log.d(TAG, "HTTP " + soap.getServiceConnection().getResponseCode() + ": " + soap.responseDump);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exposes the 600,000 ms expiry window so callers can apply the same rule, for example when
     * restoring a saved login time.
     */
    public static int getTokenExpirationTime() {
        return TOKEN_EXPIRATION_TIME;
    }

    /**
     * Checks the terms status for a phone number before login: it sends only the phone, with no
     * partner id and no token, and does no auto-login.
     */
    public CheckRegulationsSoapEngineResponse sendCheckRegulations(String phone) {
        if (Log.ON) Log.logCurrentMethodName(TAG);

        SoapObject request = createSoapRequest("checkRegulations");

        request.addProperty("phone", phone);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        CheckRegulationsSoapEngineResponse response = new CheckRegulationsSoapEngineResponse();

        HttpTransportSE transportSE = new HttpTransportSE(mUrl, CONNECTION_TIMEOUT);

        if (Log.ON) transportSE.debug = true;

        try {
            transportSE.call(mUrl, envelope);
            handleHttpStatus(transportSE, response);
        } catch (Exception e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);

            return response;
        } finally {
            dumpConnectionLogs(transportSE);
        }

        try {
            SoapObject result = getSoapObjectFromEnvelope(envelope);

            response.status = getIntProperty(result, "status");

            response.connectionStatus = 0;

            if (response.status == 1) {
                // Both values are optional and default to "" when absent; they are read only for
                // status 1.
                response.acceptTos = result.getPropertySafelyAsString("accept_tos");
                response.regulationsUrl = result.getPropertySafelyAsString("regulations_url");
            }
        } catch (SoapFault e) {
            if (Log.ON) Log.w(TAG, e);
            handleException(response, e);
        }

        return response;
    }

}
