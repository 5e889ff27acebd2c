package pl.tallatia.api.soap;

/**
 * One coupon of the user, as the couponsList call returns it.
 */
public class Coupons {
	/**
	 * Public mutable fields with no accessors, so any code holding a coupon can change them.
	 */
	public String nameCoupon;
	public String dateCoupon;
	public String codeCoupon;
}
