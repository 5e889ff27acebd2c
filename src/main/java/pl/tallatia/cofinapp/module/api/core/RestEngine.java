/*
 * Builds and holds two separate Retrofit services, one for the card-on-file API and one for the
 * in-app API. Each is backed by its own OkHttp client with the same timeout, full body logging in
 * test mode, and an interceptor that sets JSON and token headers on every request. Each initialize
 * method first stores its URLs and flags in static fields, then builds the client from them, then
 * builds Retrofit on top, so the matching getter returns null until that method has run. Both
 * clients share the timeout field and the ApiInterface field, so a later call overwrites what an
 * earlier one stored. Callbacks run on the main thread.
 */
package pl.tallatia.cofinapp.module.api.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import pl.tallatia.cofinapp.module.api.utils.Logs;
import pl.tallatia.cofinapp.module.core.CofInAppModule;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestEngine {
    /**
     * These URL fields only feed the getters; each Retrofit instance keeps the base URL chosen
     * when it was built.
     */
    private static String TEST_COF_URL = "";
    private static String TEST_INAPP_URL = "";
    private static String PROD_COF_URL = "";
    private static String PROD_INAPP_URL ="";
    public static boolean isCofTest;
    /**
     * Read on every in-app request as well as when the client is built, so changing it later
     * switches the Basic-auth branch but not the logging.
     */
    public static boolean isInAppTest;
    private static OkHttpClient httpCofClient;
    private static OkHttpClient httpInAppClient;
    private static Retrofit retrofitCof;
    private static Retrofit retrofitInApp;
    private static ApiRestInterface apiCofService;
    private static ApiRestInterface apiInAppService;
    /**
     * Both interceptors read this, and whichever initialize method runs last replaces it; while it
     * is null both clients send only the Content-Type header.
     */
    public static ApiInterface apiInitializeInterface;
    public static boolean inAppExitWhenCallback;
    /**
     * Shared by both clients and read only while a client is being built, so a later initialize
     * call changes the timeout of the client it builds, not of one already built.
     */
    private static long CONNECTION_TIMEOUT_IN_SEC = 15;
    /**
     * The listeners update the screens, so both clients deliver their callbacks on the main
     * thread; Retrofit does that by itself only when it finds the Dalvik VM.
     */
    private static final Executor MAIN_THREAD_EXECUTOR = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posting queues the callback on the main looper, so it runs after the current
            // main-thread work rather than inline.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * The fields must be set before initializeCofHttpClient, which reads isCofTest and the
     * timeout. The chosen URL must be a valid HTTP URL ending in '/', because Retrofit's baseUrl
     * rejects anything else; with isTestEnv false, prodUrl is used and testUrl is only stored.
     */
    public static void initializeCofRetrofitService(boolean isTestEnv, String testUrl, String prodUrl, long connectionTimeout, ApiInterface initializeInterface) {

        RestEngine.TEST_COF_URL = testUrl;
        RestEngine.PROD_COF_URL = prodUrl;
        RestEngine.isCofTest = isTestEnv;
        RestEngine.CONNECTION_TIMEOUT_IN_SEC = connectionTimeout;
        RestEngine.apiInitializeInterface = initializeInterface;
        String url = isTestEnv ? testUrl : prodUrl;

        // The client has to exist before the builder below takes it.
        initializeCofHttpClient();

        retrofitCof = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .client(httpCofClient)
                .build();

        apiCofService = retrofitCof.create(ApiRestInterface.class);
    }

    /**
     * Same sequence as the card-on-file initializer but for the in-app client; it also stores
     * inAppExitWhenCallback and replaces the ApiInterface set by the other initializer.
     */
    public static void initializeInAppRetrofitService(boolean isTestEnv, String testUrl, String prodUrl, long connectionTimeout, boolean exitWhenCallback, ApiInterface initializeInterface) {
        RestEngine.TEST_INAPP_URL = testUrl;
        RestEngine.PROD_INAPP_URL = prodUrl;
        RestEngine.isInAppTest = isTestEnv;
        RestEngine.CONNECTION_TIMEOUT_IN_SEC = connectionTimeout;
        RestEngine.inAppExitWhenCallback = exitWhenCallback;
        RestEngine.apiInitializeInterface = initializeInterface;
        String url = isTestEnv ? testUrl : prodUrl;

        initializeInAppHttpClient();

        retrofitInApp = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(MAIN_THREAD_EXECUTOR)
                .client(httpInAppClient)
                .build();

        apiInAppService = retrofitInApp.create(ApiRestInterface.class);
    }

    private static void initializeCofHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Connect, write and read each get the full timeout, so with 15 a single stalled phase
        // fails after 15 s rather than the whole call being capped at 15 s.
        httpClient.connectTimeout(CONNECTION_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
        httpClient.writeTimeout(CONNECTION_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
        httpClient.readTimeout(CONNECTION_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
        // Logging is added ahead of the header interceptor, so in test mode it records each
        // request as it arrives, before the Content-Type and tokenUUID headers below are set.
        if(isCofTest) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(loggingInterceptor);
        }
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder;

                if(apiInitializeInterface != null) {
                    // The session token is fetched from the interface on every request, so a
                    // refreshed token is used without rebuilding the client; header() replaces any
                    // existing value of that name instead of adding a second.
                    requestBuilder = original.newBuilder()
                            .header("Content-Type", "application/json")
                            .header("tokenUUID", apiInitializeInterface.returnSessionToken())
                            .method(original.method(), original.body());
                } else {
                    requestBuilder = original.newBuilder()
                            .header("Content-Type", "application/json")
                            .method(original.method(), original.body());
                }

                Request request = requestBuilder.build();

                // Logs only whether the token header is present, never its value.
                Logs.d("REQUEST TOKEN HEADER "+(request.header("tokenUUID") != null ? "set" : "not set"));
                return chain.proceed(request);
            }
        });

        httpCofClient = httpClient.build();
    }

    private static void initializeInAppHttpClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.connectTimeout(CONNECTION_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
        httpClient.writeTimeout(CONNECTION_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
        httpClient.readTimeout(CONNECTION_TIMEOUT_IN_SEC, TimeUnit.SECONDS);
        if(isInAppTest) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            httpClient.addInterceptor(loggingInterceptor);
        }
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();
                Request.Builder requestBuilder;

                // Here the interface acts only as a gate; the token itself is read from
                // CofInAppModule.INAPP_TOKEN on each request.
                if(apiInitializeInterface != null) {
                    // Basic auth is used only when the token is null or empty and the in-app test
                    // flag is set; outside test mode the tokenUUID header is sent whatever the
                    // token holds. NO_WRAP keeps the encoded value on one line, since a header
                    // value cannot contain a line break.
                    if(TextUtils.isEmpty(CofInAppModule.INAPP_TOKEN) && RestEngine.isInAppTest){
                        requestBuilder = original.newBuilder()
                                .header("Content-Type", "application/json")
                                .header("Authorization", "Basic "+ Base64.encodeToString("SANDBOX_USER:SANDBOX_PASSWORD".getBytes(), Base64.NO_WRAP))
                                .method(original.method(), original.body());
                    }else {
                        requestBuilder = original.newBuilder()
                                .header("Content-Type", "application/json")
                                .header("tokenUUID", CofInAppModule.INAPP_TOKEN)
                                .method(original.method(), original.body());
                    }
                } else {
                    requestBuilder = original.newBuilder()
                            .header("Content-Type", "application/json")
                            .method(original.method(), original.body());
                }

                Request request = requestBuilder.build();

                Logs.d("REQUEST TOKEN HEADER "+(request.header("tokenUUID") != null ? "set" : "not set"));
                return chain.proceed(request);
            }
        });

        httpInAppClient = httpClient.build();
    }
    public static String getTestCofUrl() {
        return TEST_COF_URL;
    }

    public static String getProdCofUrl() {
        return PROD_COF_URL;
    }

    public static String getTestInappUrl() {
        return TEST_INAPP_URL;
    }

    /**
     * Only updates the stored string; the in-app service keeps the base URL it was built with
     * until initializeInAppRetrofitService runs again.
     */
    public static void setTestInappUrl(String serviceTestUrl) {
        TEST_INAPP_URL = serviceTestUrl;
    }

    public static String getProdInappUrl() {
        return PROD_INAPP_URL;
    }

    /**
     * Like the test setter, this does not rebuild the in-app service.
     */
    public static void setProdInappUrl(String serviceProdUrl) {
        PROD_INAPP_URL = serviceProdUrl;
    }

    /**
     * Null until initializeCofRetrofitService has run.
     */
    public static ApiRestInterface getApiCofService() {
        return apiCofService;
    }

    /**
     * Null until initializeInAppRetrofitService has run.
     */
    public static ApiRestInterface getApiInAppService() {
        return apiInAppService;
    }
}
