/*
 * Static checks for user-entered form values: email, phone, card number, PIN, card expiry month
 * and year, dd-MM-yyyy dates, hh:mm:ss times, password strength and the Luhn checksum. Every check
 * takes a plain string. The getValid methods run the matching check first, then return a
 * normalized value, or 0 or null when the check fails. The Field variants only read an EditText's
 * text and pass it on. Whitespace is stripped before the card, month and year checks, so spaced
 * input such as "1234 5678 9012 3456" is accepted.
 */
package pl.tallatia.cofinapp.module.utils;

import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FieldValidator {

    public enum FieldType {
        NAME,
        LAST_NAME,
        GENDER,
        PHONE,
        DATE,
        EMAIL,
        PASSWORD,
        REPEAT_PASSWORD,
        REGULATIONS,
        INFO
    }

    public static boolean isValidEmail(String string) {
        return Patterns.EMAIL_ADDRESS.matcher(string).matches();
    }

    public static boolean isValidPhone(String string) {
        // Length counts every character, separators included, so "123-45-67" has 9 characters and
        // passes the length test, while an 8-digit number is rejected.
        return Patterns.PHONE.matcher(string).matches() && string.length() > 8;
    }

    public static boolean isValidCardNumber(String string) {
        String value = string.replaceAll("\\s+", "").replaceAll(" ", "");
        // After whitespace is removed, exactly 16 digits are needed; 15 or 17 digits, or any
        // letter or dash, fails.
        return value.matches("[0-9]+") && value.length() == 16;
    }

    public static boolean isValidMpin(String string) {
        // Only length is checked, so any 4 or more characters, not just digits, pass.
        return !TextUtils.isEmpty(string)
                && string.length() >= 4;
    }

    public static boolean isValidMonth(String string) {
        String currentString = string.replaceAll("\\s+", "");
        if (currentString.matches("[0-9]+")) {
            if (currentString.length() == 2) {
                // Accepts "01"-"12" but rejects "00" and "13"-"19".
                return (!(currentString.charAt(0) == '0' && currentString.charAt(1) == '0'))
                        && ((currentString.charAt(0) == '0')
                        || (currentString.charAt(0) == '1' && currentString.charAt(1) <= '2'));
            } else if (currentString.length() == 1) {
                // A single digit counts as a month unless it is "0", so "5" passes.
                return (!(currentString.charAt(0) == '0'));
            }
        }
        return false;
    }

    public static boolean isValidateYear(String string) {
        String currentString = string.replaceAll("\\s+", "");
        // Any two digits pass, "00" to "99"; no range is applied.
        return currentString.matches("[0-9]+") && currentString.length() == 2;
    }

    public static boolean isEmpty(EditText editText) {
        try {
            // Any exception while reading the text, for example from a null EditText, is reported
            // as empty.
            return isEmpty(editText.getText().toString());
        } catch (Exception e) {
            return true;
        }
    }

    public static boolean isEmpty(String name) {
        return TextUtils.isEmpty(name);
    }

    public static int getValidMonth(String monthString) {
        // 0 is the failure value; valid months are 1 to 12, so 0 never collides with a real month.
        int month = 0;
        if (FieldValidator.isValidMonth(monthString)) {
            // Spaces are stripped here as in isValidMonth, so " 5" is read as "5".
            monthString = monthString.replaceAll("\\s+", "");
            if (monthString.charAt(0) == '0') {
                // "05" becomes 5 by reading only the second digit.
                month = Character.getNumericValue(monthString.charAt(1));
            } else {
                month = Integer.parseInt(monthString);
            }
        }
        return month;
    }

    public static int getValidYear(String yearString) {
        // A valid year is the two-digit value, e.g. "07" gives 7, so "00" returns the same 0 as an
        // invalid year.
        int year = 0;
        if (FieldValidator.isValidateYear(yearString)) {
            yearString = yearString.replaceAll("\\s+", "");
            if (yearString.charAt(0) == '0') {
                year = Character.getNumericValue(yearString.charAt(1));
            } else {
                year = Integer.parseInt(yearString);
            }
        }
        return year;
    }

    public static String getValidCardNumber(String string) {
        // Returns the 16 digits with the spaces removed, or null when the check fails.
        return isValidCardNumber(string) ? string.replaceAll("\\s+", "").replaceAll(" ", "") : null;
    }

    public static String getValidateIsEmptyField(EditText editText) {
        // Null when the text is empty; otherwise the raw text, not trimmed.
        return isEmpty(editText.getText().toString()) ? null : editText.getText().toString();
    }

    public static int getValidMonthField(EditText editText) {
        return getValidMonth(editText.getText().toString());
    }

    public static int getValidYearField(EditText editText) {
        return getValidYear(editText.getText().toString());
    }

    public static String getValidCardNumberField(EditText editText) {
        return getValidCardNumber(editText.getText().toString());
    }

    public static boolean validateDate(String dobString) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date;
        try {
            date = sdf.parse(dobString);
            // SimpleDateFormat is lenient by default and ignores trailing text, so formatting the
            // parsed date and comparing it rejects "32-01-2020" (rolled over to "01-02-2020"),
            // "1-1-2020" (formatted as "01-01-2020") and "01-01-2020x".
            if (!dobString.equals(sdf.format(date))) {
                date = null;
            }
        } catch (ParseException ex) {
            return false;
        }
        return date != null;
    }

    public static boolean validateExpiryDate(String dobString) {
        // Same dd-MM-yyyy round-trip test as validateDate, so expiry dates need a full day, month
        // and four-digit year.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        Date date;
        try {
            date = sdf.parse(dobString);
            if (!dobString.equals(sdf.format(date))) {
                date = null;
            }
        } catch (ParseException ex) {
            return false;
        }
        return date != null;
    }

    //hh:mm:ss
    public static boolean validateTime(String text) {
        // The hour may have one digit, e.g. "7:05:09", and runs up to 23, so "24:00:00" fails;
        // minutes and seconds need two digits each.
        Pattern pattern = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9]");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches();
    }

    public static boolean isValidPassword(String string) {
        if (TextUtils.isEmpty(string)) {
            return false;
        }
        if (string.length() < 8) {
            return false;
        }
        int count = 0;
        boolean isLowercase = checkLowercaseCharacter(string);
        if (isLowercase) {
            count++;
        }
        boolean isNumeric = checkNumberCharacter(string);
        if (isNumeric) {
            count++;
        }
        boolean isSpecialChar = checkSpecialCharacter(string);
        if (isSpecialChar) {
            count++;
        }
        boolean isUppercase = checkUppercaseCharacter(string);
        if (isUppercase) {
            count++;
        }
        // At least 8 characters and at least 3 of 4 classes: "abcdefg1" has lowercase and digit
        // (2) and fails, "Abcdefg1" adds uppercase (3) and passes.
        return count >= 3;

    }

    private static boolean checkSpecialCharacter(String value) {

        // Only these characters count as special; a space or any other symbol does not.
        String special = "~`!@#$%^&*()_+{}[]-=;:|<>,.?/*\"'\\";
        for (int i = 0; i < value.length(); i++) {
            for (int j = 0; j < special.length(); j++) {
                if (value.charAt(i) == special.charAt(j)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean checkUppercaseCharacter(String value) {
        // Matching is exact equality against the listed characters, not Character.isUpperCase, so
        // an uppercase letter outside this list is not counted.
        String upper = "A\u0104BC\u0106DE\u0118FGHIJKL\u0141MN\u0143O\u00d3PRSTUWZ\u017b\u0179XYQ";
        for (int i = 0; i < value.length(); i++) {
            for (int j = 0; j < upper.length(); j++) {
                if (value.charAt(i) == upper.charAt(j)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean checkLowercaseCharacter(String value) {
        // Same exact-match rule as for uppercase, against the listed lowercase characters.
        String lower = "a\u0105bc\u0107de\u0119fghijkl\u0142mn\u0144o\u00f3prstuwz\u017c\u017axyq";
        for (int i = 0; i < value.length(); i++) {
            for (int j = 0; j < lower.length(); j++) {
                if (value.charAt(i) == lower.charAt(j)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean checkNumberCharacter(String value) {
        String digits = "0123456789";
        for (int i = 0; i < value.length(); i++) {
            for (int j = 0; j < digits.length(); j++) {
                if (value.charAt(i) == digits.charAt(j)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Every character must be a digit, otherwise parseInt throws NumberFormatException; an empty
     * string sums to 0 and returns true.
     */
    public static boolean luhnCheck(String number) {
        int length = number.length();
        boolean doubleDigit = false;
        int result = 0;
        for (int i = length - 1; i >= 0; i--) {
            int digit = Integer.parseInt(number.substring(i, i + 1));
            if (doubleDigit) {
                digit *= 2;
                if (digit > 9) {
                    // Same as subtracting 9: 8 doubled is 16, and 16 % 10 + 1 gives 7. Trace for
                    // "18": 8 is added as is, then 1 is doubled to 2, the sum is 10, and the
                    // result is true.
                    digit = digit % 10 + 1;
                }
            }
            result += digit;
            doubleDigit = !doubleDigit;
        }
        return result % 10 == 0;
    }

}
