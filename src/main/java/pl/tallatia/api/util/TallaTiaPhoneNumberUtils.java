package pl.tallatia.api.util;

import android.text.TextUtils;

public class TallaTiaPhoneNumberUtils {

	/**
	 * Validates phone number
	 * 
	 * @param phoneNumber phone number to validate
	 * @return phone number in valid format containing only digits 
	 * or null if number is not valid
	 */
	public static String getValidPhoneNumber(String phoneNumber) {

		// Despite its name, this strips every non-digit, so a leading "+" is already gone before
		// the checks below run.
		phoneNumber = removeAllWhiteSpaces(phoneNumber);

		if (phoneNumber.startsWith("+") && phoneNumber.length() == 12 || !phoneNumber.startsWith("+")
				&& (phoneNumber.length() == 9 || phoneNumber.length() == 11)) {

			// A nine-digit number gets the prefix "48", so "600100200" becomes "48600100200".
			if (phoneNumber.length() == 9) {
				phoneNumber = "48" + phoneNumber;
			} else if (phoneNumber.startsWith("+")) {
				phoneNumber = phoneNumber.substring(1);
			}

			if (!TextUtils.isDigitsOnly(phoneNumber)) {
				return null;
			}

		} else {
			return null;
		}

		return phoneNumber;
	}

	public static String getSixDigitWithSpacesNumber(String phoneNumber) throws NumberFormatException {

		String subPhoneNumber;
		String resultNumber;

		phoneNumber = removeAllWhiteSpaces(phoneNumber);

		// Only the last nine digits are grouped, e.g. "48600100200" becomes "600 100 200".
		if (phoneNumber.startsWith("+") && phoneNumber.length() == 12 || !phoneNumber.startsWith("+")
				&& (phoneNumber.length() == 9 || phoneNumber.length() == 11)) {

			//substring last 9 digits
			subPhoneNumber = phoneNumber.substring(phoneNumber.length() - 9);

			if (TextUtils.isDigitsOnly(subPhoneNumber)) {
				resultNumber = subPhoneNumber.substring(0,3);

				resultNumber = resultNumber.concat(" ");

				resultNumber = resultNumber.concat(subPhoneNumber.substring(3,6));

				resultNumber = resultNumber.concat(" ");

				resultNumber = resultNumber.concat(subPhoneNumber.substring(6));
			} else {
				throw new NumberFormatException("Unable to parse '" + phoneNumber + "' as phone number");
			}
		} else {
			throw new NumberFormatException("Unable to parse '" + phoneNumber + "' as phone number");
		}

		return resultNumber;
	}

	/**
	 * Removes all whitespaces and everyone character not
	 * in a range ['0' ,'9'] in a parameter string.
	 * 
	 * Works same as Java metacharacter '\D'
	 * 
	 * @param s
	 *            string to be transformed
	 * @return string containing only the digits of {@code s}
	 */
	public static String removeAllWhiteSpaces(String s) {

		// Input must not be null; an empty input returns an empty string.
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char singleChar = s.charAt(i);
			if (singleChar >= '0' && singleChar <= '9') {
				sb.append(s.charAt(i));
			}
		}

		return sb.toString();
	}
}
