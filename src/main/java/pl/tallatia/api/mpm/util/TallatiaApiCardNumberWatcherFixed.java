/*
 * Reformats a card number field after every change: it keeps only the digits and puts a space
 * before every fourth, so "41111111" becomes "4111 1111". It removes itself around setText, since
 * the new text would otherwise call afterTextChanged again, and puts the cursor at the end.
 */
package pl.tallatia.api.mpm.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Keeps a card number field in groups of four digits ("4111 1111 1111 1111") as it is typed.
 */
public class TallatiaApiCardNumberWatcherFixed implements TextWatcher {

    private final EditText mEditText;

    public TallatiaApiCardNumberWatcherFixed(EditText editText) {
        mEditText = editText;
    }

    /**
     * Only the digits of the text.
     */
    public static String removeAllInvalidChars(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        String digits = removeAllInvalidChars(s.toString());
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // The i > 0 check avoids a leading space; 16 digits get spaces before indexes 4, 8 and
            // 12.
            if (i > 0 && i % 4 == 0) grouped.append(' ');
            grouped.append(digits.charAt(i));
        }
        // Text already in groups is left alone, so typing at a group's end does not move the
        // cursor.
        if (!grouped.toString().equals(s.toString())) {
            mEditText.removeTextChangedListener(this);
            mEditText.setText(grouped);
            mEditText.setSelection(grouped.length());
            mEditText.addTextChangedListener(this);
        }
    }
}
