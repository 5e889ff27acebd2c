package pl.talrirel.mkm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Clasa odpowiedzialna za przechowywanie preferencji Użytkownika.
 * Wykorzytuje singleton SharedPreferences.
 */
public class UserPreferences {
    /**
     * Every method that takes a Context reassigns this field. The clean methods take no Context
     * and write through whichever instance was loaded last, so one of the other methods must have
     * run earlier in the process.
     */
    private static SharedPreferences preferences;

    private static String PREFERENCES_NAME = "pl.talrirel.mkm";   // Nazwa SharedPreferences
    private static String FCM_TOKEN = "FCM_TOKEN";  // Klucz - Firebase Cloud Message Token
    private static String COF_TOKEN = "COF_TOKEN";  // Klucz - CardOnFile Token z Masterpass
    private static String PIN_ENABLED = "PIN_ENABLED"; // Klucz - Czy PIN jest uzywany
    private static String PIN = "PIN";  // Klucz - PIN wprowadzany przez Uzytkownika
    private static String CAR_NUMBER = "CAR_NUMBER"; // Klcz - Numer rejestracyjny samochodu


    /**
     * Pobierz FCMToken
     * (Firebase Cloud Message Token)
     *
     * @param context - Kontext
     * @return Bieżący FCMToken, przechowywany w SharedPreferences
     */
    public static String getFCMToken(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // If the key is absent, the result is an empty string, so callers get "" rather than null
        // for a token that was never saved.
        return preferences.getString(FCM_TOKEN, "");
    }

    /**
     * Zapisz FCMToken (Firebase Cloud Message Token)
     *
     * @param context - Kontext
     * @param pushID  - Token do zapisania
     */
    public static void saveFCMToken(Context context, String pushID) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(FCM_TOKEN, pushID);
        // commit writes to storage synchronously and blocks the calling thread until it finishes.
        // Its boolean success result is ignored.
        editor.commit();
    }

    /**
     * Pobierz COFToken
     * (CardOnFile Token z Masterpass)
     *
     * @param context - Kontext
     * @return Bieżący COFToken, przechowywany w SharedPreferences
     */
    public static String getCOFToken(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        return preferences.getString(COF_TOKEN, "");
    }

    /**
     * Zapisz COFToken (CardOnFile Token z Masterpass)
     *
     * @param context - Kontext
     * @param token   - Token do zapisania
     */
    public static void saveCOFToken(Context context, String token) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(COF_TOKEN, token);
        editor.commit();
    }

    /**
     * Zapisz czy PIN jest włączony w ustawieniach Użytkownika
     *
     * @param context - Kontext
     * @param enabled - Włączony / Wyłączony
     */
    public static void setPinEnabled(Context context, boolean enabled) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Switching PIN protection either on or off also clears the stored PIN. isPinSetup then
        // returns false until savePin runs again.
        editor.putString(PIN, "");
        editor.putBoolean(PIN_ENABLED, enabled);
        editor.commit();
    }

    /**
     * Sprawdź czy PIN jest włączony w ustawieniach
     *
     * @param context - Kontext
     * @return Czy PIN jest włączony
     */
    public static boolean isPinEnabled(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // Defaults to true, so a user who never changed the setting is treated as having PIN
        // protection on.
        return preferences.getBoolean(PIN_ENABLED, true);
    }

    /**
     * Zapisz PIN wprowadzony przez Użytkownika
     *
     * @param context - Kontext
     * @param pin     - PIN do zapisania
     */
    public static void savePin(Context context, String pin) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PIN, pin);
        // Saving a PIN always switches protection on in the same commit, so the two keys cannot
        // disagree after this call.
        editor.putBoolean(PIN_ENABLED, true);
        editor.commit();
    }

    /**
     * Sprawdź czy Użytkownik wprowadził PIN
     *
     * @param context - Kontext
     * @return Czy Użytkownik ustawił PIN
     */
    public static boolean isPinSetup(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // An empty string means no PIN. Saving "" through savePin therefore counts as not set up.
        return !preferences.getString(PIN, "").isEmpty();
    }

    /**
     * Sprawdź czy PIN wprowadzony poprzednio pasuje do PINu obecnego
     *
     * @param context - Kontext
     * @param pin     - PIN do sprawdzenia
     * @return Czy poprzednio wprowadzony PIN jest zgodny z PINem obecnym
     */
    public static boolean checkPin(Context context, String pin) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        // pin is dereferenced, so it must be non-null. When no PIN is stored, only "" matches.
        return pin.equals(preferences.getString(PIN, ""));
    }

    /**
     * Zapisz numer rejestracyjny w SharedPreferences
     *
     * @param context   - Kontext
     * @param carNumber - carNumber
     */
    public static void saveCarNumber(Context context, String carNumber) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(CAR_NUMBER, carNumber);
        editor.commit();
    }

    /**
     * Pobierz numer rejestracyjny z SharedPreferences
     *
     * @param context - Kontext
     * @return Bieżący numer rejestracyjny, przechowywany w SharedPreferences
     */
    public static String readCarNumber(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

        return preferences.getString(CAR_NUMBER, "");
    }

    /**
     * Wyczyść numer rejestracyjny samochodu w SharedPreferences
     */
    public static void cleanCarNumber() {
        // Writes through the instance loaded by the last Context-taking call in this class.
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(UserPreferences.CAR_NUMBER, "");
        editor.commit();
    }

    /**
     * Wyczyść PIN w SharedPreferences
     *
     * @param context - Kontext
     */
    public static void cleanPin(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(UserPreferences.PIN, "");
        editor.commit();
    }

    /**
     * Wyczyść COFToken w SharedPreferences
     *
     * @param context - Kontext
     */
    public static void cleanCOFToken(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(UserPreferences.COF_TOKEN, "");
        editor.commit();
    }
}
