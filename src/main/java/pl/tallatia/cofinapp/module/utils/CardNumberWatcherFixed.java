package pl.tallatia.cofinapp.module.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Inserts a space after every fourth digit while typing. Its own setText fires onTextChanged
 * again, so the flags below keep that re-entry from reformatting the text a second time.
 */
public class CardNumberWatcherFixed implements TextWatcher {

    private static final String DELIMETER = " ";
    private boolean formatted = false;
    private boolean delimeterOnEnd = false;
    private EditText cardNumber;

    public CardNumberWatcherFixed(EditText cardNumber) {
        this.cardNumber = cardNumber;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Set just before setText, so it swallows the single callback caused by our own rewrite.
        if (formatted) {
            formatted = false;
            return;
        }

        String number = removeAllInvalidChars(s.toString());
        // At 4, 8 or 12 digits with a space already at the end, this is a backspace over that
        // space. Skipping the reformat lets the space go; otherwise "1234 " would be rebuilt at
        // once.
        if ((number.length() == 4 || number.length() == 8 || number.length() == 12) && delimeterOnEnd) {
            delimeterOnEnd = false;
        } else {
            String mNumber = appendDelimeter(number, DELIMETER);
            delimeterOnEnd = mNumber.endsWith(DELIMETER);
            formatted = true;
            cardNumber.setText(mNumber);
            // Rewriting the text moves the cursor, so it is put back at the end. Edits in the
            // middle therefore end with the cursor at the end.
            cardNumber.setSelection(cardNumber.getText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /*
    * Metoda pozwala wyeliminować z ciągu wszystkie znaki poza cyframi i
    * zwrócić czysty ciąg cyfr
    * @param mainStr - ciąg wejściowy, ze spacjami i literami
    * @return - ciąg wyjściowy, tylko z cyfr:
    * z - L0ng1n321-32 wyjdzie 0132132
    * */
    public static String removeAllInvalidChars(String mainStr) {
        StringBuilder sb = new StringBuilder(mainStr.length());
        for (int i = 0; i < mainStr.length(); i++) {
            // Only ASCII 0-9 pass; other Unicode digits are dropped.
            if ((mainStr.charAt(i) >= '0') && (mainStr.charAt(i) <= '9')) {
                sb.append(mainStr.charAt(i));
            }
        }
        return sb.toString();
    }

    /*
    * Metoda dodaje automatycznie spacje po blokach 4 znaków podczas wprowadzania danych do
    * pola tekstowego
    * str - ciąg znaków wejściowy, np. 12345678
    * delimeter - co wstawić, np. " " wyjdzie "1234 5678 "
    * */
    private static String appendDelimeter(String str, String delimeter) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(str.charAt(i));
            // Spaces only after the 4th, 8th and 12th digit, so "1234567890123456" becomes "1234
            // 5678 9012 3456" with no space at the end.
            if ((i == 3) || (i == 7) || (i == 11)) {
                sb.append(delimeter);
            }
        }
        return sb.toString();
    }
}
