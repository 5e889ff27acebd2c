/*
 * Converts an Integer count of pennies into zloty text with two decimals, e.g. 1999 becomes 19.99,
 * with the separator taken from the default locale.
 */
package pl.tallatia.cofinapp.module.utils;

import java.text.DecimalFormat;

public class PriceFormatter {

    public String formatPenniesToZl(Integer priceInPennies) {
        DecimalFormat df = new DecimalFormat("0.00");
        double priceInZl = priceInPennies / 100.0;
        return df.format(priceInZl);
    }

}
