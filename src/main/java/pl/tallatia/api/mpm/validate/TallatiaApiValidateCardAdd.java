package pl.tallatia.api.mpm.validate;

public class TallatiaApiValidateCardAdd {

    /**
     * A card number is 13 to 19 digits whose Luhn check sum is right.
     */
    public static boolean isValidCardNumber(String digits) {
        // Null, spaces or any character other than a digit fail here; strip the grouping spaces
        // before calling.
        if (digits == null || !digits.matches("[0-9]{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, digits above 9 minus 9:
            // "4111111111111111" gives 8 + 14 + 8 = 30, which is valid.
            if (i % 2 == 1) {
                d *= 2;
                if (d > 9) d -= 9;
            }
            sum += d;
        }
        return sum % 10 == 0;
    }
}
