/*
 * Reads the coupon list from a GetCouponListSoapEngineResponse once, in the constructor, and hands
 * it back unchanged from getCoupons. A null response throws.
 */
package pl.tallatia.api.soap.data.result;

import java.util.ArrayList;

import pl.tallatia.api.soap.Coupons;
import pl.tallatia.api.soap.GetCouponListSoapEngineResponse;

public class TallatiaApiGetCouponListResult {

    private ArrayList<Coupons> coupons;

    public TallatiaApiGetCouponListResult(GetCouponListSoapEngineResponse engineResponse) {
        coupons = engineResponse.getCoupons();
    }

    public ArrayList<Coupons> getCoupons() {
        return coupons;
    }

}
