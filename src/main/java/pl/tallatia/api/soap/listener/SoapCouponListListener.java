/*
 * Callbacks for fetching coupons. Only onStatusOk carries data, an ArrayList of Coupons, and the
 * other five take none.
 */
package pl.tallatia.api.soap.listener;

import java.util.ArrayList;

import pl.tallatia.api.soap.Coupons;

public interface SoapCouponListListener {

	void onStatusOk(ArrayList<Coupons> coupons);

	void onStatusListEmpty();

	void onStatusSessionExpired();

	void onUnexpectedError();

	void onTaskStart();

	void onTaskEnd();

}
