package pl.tallatia.api.mpm.util;

import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import pl.tallatia.api.mpm.core.TallatiaApiPayment;

public class TallatiaApiCardUtil {

    /**
     * A card number the test environment accepts.
     */
    public static final String TEST_CARD_NUMBER = "4111 1111 1111 1111";

    /**
     * On the test environment fills the number field with the test card.
     */
    public static void setTestCardNumber(FragmentActivity activity, EditText editText) {
        // On other environments the field is left as it is.
        if (TallatiaApiPayment.TEST_ENV) {
            editText.setText(TEST_CARD_NUMBER);
        }
    }
}
