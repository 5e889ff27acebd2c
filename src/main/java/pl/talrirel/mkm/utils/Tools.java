package pl.talrirel.mkm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import pl.talrirel.mkm.MKMActivity;
import pl.talrirel.mkm.MKMApp;
import pl.talrirel.mkm.R;

/**
 * Shared helpers: alerts shown on the current activity, date format, validators and hashing.
 */
public class Tools {

    /** Date format of the server and of the forms. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Needs the whole text to be one address: a local part, "@", and a domain that ends in a dot
     * and at least two letters.
     */
    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,}");
    /**
     * find() means one tag-like "<...>" anywhere counts, as in "a <b> c". A '>' inside quotes does
     * not close the tag.
     */
    private static final Pattern HTML = Pattern.compile("<(\"[^\"]*\"|'[^']*'|[^'\">])*>");

    /** Activity that is on the screen now; alerts are shown on it. */
    private static Activity activityContext;

    public static void setActivityContext(Activity activity) {
        activityContext = activity;
    }

    public static void showAlertDialog(int resId) {
        // Read once into a local, so a concurrent setActivityContext can't change it between the
        // check and the use.
        final Activity activity = activityContext;
        if (activity != null) {
            showAlertDialog(activity.getString(resId));
        }
    }

    /**
     * Shows the message on the current activity; may be called from any thread.
     * On dismissal the activity's onAlertDialogClose is called.
     */
    public static void showAlertDialog(final String msg) {
        final Activity activity = activityContext;
        // With no activity, or one that is finishing, the message is dropped without notice.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Dialogs must be built on the UI thread, which is why callers on any thread are allowed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Only an MKMActivity hears about the dismissal; other activities
                                // get no callback.
                                if (activity instanceof MKMActivity) {
                                    ((MKMActivity) activity).onAlertDialogClose();
                                }
                            }
                        })
                        .show();
            }
        });
    }

    public static boolean isNetworkAvailable() {
        // Falls back to the application context when no activity has been set.
        Context context = activityContext != null ? activityContext : MKMApp.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network at all.
        return info != null && info.isConnected();
    }

    public static boolean isValidEmail(CharSequence email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** At least 8 characters with a letter and a digit. */
    public static boolean isValidPassword(CharSequence password) {
        // \p{L} accepts any Unicode letter, so "ąbcdefg1" passes. The length is counted in UTF-16
        // chars.
        return password != null && password.length() >= 8
                && password.toString().matches(".*\\p{L}.*") && password.toString().matches(".*\\d.*");
    }

    /** Four digits. */
    public static boolean isValidPin(CharSequence pin) {
        // In Java regex \d matches only ASCII digits.
        return pin != null && pin.toString().matches("\\d{4}");
    }

    /** Phone number of 9 to 11 digits. */
    public static boolean isValidPhone(String phone) {
        return phone != null && phone.matches("\\d{9,11}");
    }

    /**
     * PESEL: 11 digits, a valid birth date, the check digit, and the sex digit (odd for a man "M",
     * even for a woman "K") when the gender is given.
     */
    public static boolean isValidPesel(String pesel, String gender) {
        if (pesel == null || !pesel.matches("\\d{11}")) {
            return false;
        }
        // Weighted sum of the first ten digits. For 4,4,0,5,1,4,0,1,3,5 the sum is 101, so the
        // check digit is (10 - 1) % 10 = 9.
        int[] weights = {1, 3, 7, 9, 1, 3, 7, 9, 1, 3};
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            sum += weights[i] * (pesel.charAt(i) - '0');
        }
        // The outer % 10 turns a sum ending in 0 into check digit 0 rather than 10.
        if ((10 - sum % 10) % 10 != pesel.charAt(10) - '0') {
            return false;
        }
        // Taking % 20 removes the century offset added to the month. For example, 25 and 85 both
        // give month 5.
        int month = Integer.parseInt(pesel.substring(2, 4)) % 20;
        int day = Integer.parseInt(pesel.substring(4, 6));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        // The sex digit is at index 9. Any gender other than "M" requires it to be even.
        boolean male = (pesel.charAt(9) - '0') % 2 == 1;
        return gender == null || (gender.equals("M") == male);
    }

    public static boolean isHtml(String text) {
        return text != null && HTML.matcher(text).find();
    }

    /** SHA-1 of the text as lower-case hex. */
    public static String sha1(String text) {
        try {
            // A null text throws NullPointerException here. Using UTF-8 bytes makes non-ASCII text
            // hash the same on every device.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Negative bytes also format as two digits, as in -1 to "ff", so the result is
                // always 40 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-1 is required on every Java platform, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
