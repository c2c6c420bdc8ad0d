package com.zz.sdk2.pay;

/**
 * The ways to pay that the SDK's recharge activities offer.
 */
public enum PayType {
	BLUEPSMS, BLUEPBANK, BLUEPCARDTRUEMONEY, BLUEPCARDHAPPY, BLUEPCARD12CALL, BLUEPCARDUNIPIN, BLUEPCARDTELKOMSEL,
	PAYPAL, MOPAY, GAMECASH, UPAY;

	/**
	 * The type with that name, or null.
	 */
	public static PayType fromName(String name) {
		for (PayType type : values()) {
			if (type.name().equals(name)) {
				return type;
			}
		}
		return null;
	}
}
