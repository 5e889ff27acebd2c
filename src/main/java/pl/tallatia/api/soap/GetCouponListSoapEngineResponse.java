package pl.tallatia.api.soap;

import java.util.ArrayList;

/**
 * Class represents GetCoupons response from server.
 */
public class GetCouponListSoapEngineResponse extends SoapEngineResponse {
	/**
	 * Coupons retrieved successfully.
	 */
	public static final int STATUS_OK = 1;
	/**
	 * Session token has expired.
	 */
	public static final int STATUS_SESSION_EXPIRED = 5;
	/**
	 * Unexpected error.
	 */
	public static final int STATUS_UNEXCEPTED_ERROR = 7;
	/**
	 * No coupons were retrieved.
	 */
	public static final int STATUS_NO_COUPONS = 0;
	
	/**
	 * Public and mutable, so callers can add to or replace the list directly. It starts empty
	 * rather than null, so a response with no coupons yields an empty list.
	 */
	public ArrayList<Coupons> alCoupons = new ArrayList<Coupons>();
	/**
	 * Returns list of active {@link Coupons} related with user's account.
	 * @return List of {@link Coupons}.
	 */
	public ArrayList<Coupons> getCoupons() {
		// Returns the live list, not a copy, so changes made by the caller show up in this
		// response.
		return alCoupons;
	}
}
