package pl.tallatia.api.util;

/**
 * This class provides basic methods to operate on price representations:
 * 
 * <ul>
 * <li>string with single precision (example: 20,05)</li>
 * <li>integer with real money amount in cents (example: 2005)</li>
 * <li>string with real money amount in cents (example: 20,05)</li>
 * <li>string with real money amount in cents and currency (example: 20,05zł)</li>
 * </ul>
 * 
 * 
 */
public class PriceUtils {

	public static String convertIntToString(int amount) {
		return convertIntToString(amount, false);
	}

	/**
	 * Converts price saved as real money amount in cents to price with
	 * currency. For example, 2005 is changed to '20,05zł'. 
	 * Whole amounts lose their ",00" part.
	 * 
	 * @param amount
	 *            real money amount in cents
	 * @param addCurrency
	 *            true if price should be concatenated with currency
	 * @return String with price
	 */
	public static String convertIntToString(int amount, boolean addCurrency) {
		
		StringBuilder priceBuilder = new StringBuilder();
		priceBuilder.append(amount);
		// Negative amounts keep the minus sign at index 0, so padding goes after it, e.g. -5
		// becomes "-0,05" and -50 becomes "-0,50".
		if (priceBuilder.charAt(0) == '-') {
			// price is negative
			switch(priceBuilder.length()){
				case 2:
					priceBuilder.insert(1, "0,0");
					break;
				case 3:
					priceBuilder.insert(1, "0,");
					break;
				default:
					// Two or more digits after the sign: the comma goes before the last two, e.g.
					// -2005 becomes "-20,05".
					priceBuilder.insert(priceBuilder.length() - 2, ',');
			}
		} else {
			// price is positive
			switch(priceBuilder.length()){
				// A single digit is below ten cents: 5 becomes "0,05".
				case 1:
					priceBuilder.insert(0, "0,0");
					break;
				case 2:
					priceBuilder.insert(0, "0,");
					break;
				default:
					// 2005 becomes "20,05"; 100 becomes "1,00" before the trim below.
					priceBuilder.insert(priceBuilder.length() - 2, ',');
			}
		}
		
		// A whole amount drops its ",00", so 2000 gives "20" and 0 gives "0" rather than "0,00".
		if (priceBuilder.charAt(priceBuilder.length()-2)=='0' && priceBuilder.charAt(priceBuilder.length()-1)=='0'){
			priceBuilder.delete(priceBuilder.length()-3, priceBuilder.length());
		}

		if (addCurrency) {
			// A non-breaking space keeps the amount and the currency on one line.
			priceBuilder.append("\u00A0z\u0142");
		}

		return priceBuilder.toString();
	}
	

	/**
	 * Converts string price representation to real money amount in cents.
	 * For example '20,05' is converted to '2005'
	 * 
	 * @param price to convert in string representation
	 * @return int in cents
	 */
	public static int convertStringToInt(String price) {
		int ret = 0;
		int intValue;
		String [] priceParts;
		
		if (price == null) {
			throw new NullPointerException("price cannot be null");
		}

		if (price.length() == 0) {
			throw new IllegalArgumentException("price cannot be empty");
		}

		String separator;

        // A dot takes precedence; a comma is only looked for when no dot is present. The dot is
        // escaped because split takes a regex.
        int pos = price.indexOf('.');
        if(pos==-1) {
            pos = price.indexOf(',');
            separator = ",";
        }else{
            separator = "\\.";
        }

		if (pos == -1) {

			intValue = Integer.parseInt(price);
			// The upper bound keeps intValue * 100 within int range; negative amounts are
			// rejected.
			if (intValue < 0 || intValue > 21474835) {
				throw new IllegalArgumentException("Price '" + price + "' is out of range");
			}
			ret = intValue * 100;
		} else {

			// "20,05,1" splits into three parts and is rejected; a trailing separator such as
			// "20," yields one part and is also rejected.
			priceParts = price.split(separator);
			if (priceParts.length != 2) {
				throw new IllegalArgumentException("Invalid price " + price + "'");
			}

			intValue = Integer.parseInt(priceParts[0]);
			if (intValue < 0 || intValue > 21474835) { //max int / 100
				throw new IllegalArgumentException("Price '" + price + "' is out of range");
			}
			ret = intValue * 100;

			if (priceParts[1].length() == 0 || priceParts[1].length() > 2) {
				throw new IllegalArgumentException("Invalid price '" + price + "'");
			}
			// A single fraction digit means tenths: "20,5" becomes 2050, not 2005.
			if (priceParts[1].length() == 1) {
				priceParts[1] += "0";
			}

			intValue = Integer.parseInt(priceParts[1]);
			ret += intValue;
		}

		return ret;
	}
}
