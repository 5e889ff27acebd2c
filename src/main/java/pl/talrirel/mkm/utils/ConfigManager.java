/*
 * Reads build-specific configuration (server addresses, city id, sandbox switch, payment merchant
 * identifiers) from app resources looked up by name at runtime. Every getter takes the application
 * context from MKMApp. It turns its key constant into a resource id of the matching type with
 * getIdentifier, then reads the value, so results come from whichever resources the build
 * includes. Nothing is cached; each call repeats the lookup.
 */
package pl.talrirel.mkm.utils;

import android.content.Context;

import pl.talrirel.mkm.MKMApp;

// Manager to take config values from xml resources
public class ConfigManager {

    /**
     * These are resource names, not values; each must exist in the build's resources with the type
     * its getter asks for.
     */
    private static String API_URL = "api_url";
    private static String SERVER_URL = "server_url";
    private static String CITY_ID = "city_id";
    private static String SANDBOX_ENABLED = "sandbox_enabled";
    private static String INAPP_PARTNER_ID  = "inapp_partner_id";
    private static String INAPP_MERCHANT_NAME  = "inapp_merchant_name";
    private static String COF_MID = "cof_mid";
    private static String P24_MERCHANT_ID = "p24_merchant_id";
    private static String P24_CRC = "p24_crc";

    private static String DEBUG_PREFIX = "debug_";

    public static String getApiUrl() {
        Context context = MKMApp.getContext();
        // getIdentifier returns 0 for a name it cannot find, and getString(0) then throws
        // Resources.NotFoundException, so a missing resource fails here instead of returning null.
        int id = context.getResources().getIdentifier(getKey(API_URL), "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    public static String getServerUrl() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(SERVER_URL), "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    public static int getCityId() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(CITY_ID), "integer", context.getPackageName());
        return context.getResources().getInteger(id);
    }

    /**
     * Same lookup as getCityId, returned as decimal text, so an id of 7 becomes "7".
     */
    public static String getCityIdToString() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(CITY_ID), "integer", context.getPackageName());
        return String.valueOf(context.getResources().getInteger(id));
    }

    public static boolean getSandboxEnabled() {
        Context context = MKMApp.getContext();
        // The type passed is "bool", so a resource of another type under this name is not found
        // and the read throws.
        int id = context.getResources().getIdentifier(getKey(SANDBOX_ENABLED), "bool", context.getPackageName());
        return context.getResources().getBoolean(id);
    }

    public static int getInappPartnerId() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(INAPP_PARTNER_ID), "integer", context.getPackageName());
        return context.getResources().getInteger(id);
    }

    public static String getInappMerchantName() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(INAPP_MERCHANT_NAME), "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    public static int getCofMid() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(COF_MID), "integer", context.getPackageName());
        return context.getResources().getInteger(id);
    }

    public static int getP24MerchantId() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(P24_MERCHANT_ID), "integer", context.getPackageName());
        return context.getResources().getInteger(id);
    }

    public static String getP24Crc() {
        Context context = MKMApp.getContext();
        int id = context.getResources().getIdentifier(getKey(P24_CRC), "string", context.getPackageName());
        return context.getResources().getString(id);
    }

    /**
     * Returns the key unchanged, so each resource name equals its constant.
     */
    private static String getKey(final String key) {
        return key;
    }
}
