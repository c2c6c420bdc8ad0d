/*
 * Stand-in for the BluePay billing SDK, which no package registry serves: only what this code
 * calls. See BluePay.
 */
package com.bluepay.pay;

public class BlueMessage {
	private final int code;
	private final String desc;
	private final String propsName;
	private final String price;

	BlueMessage(int code, String desc, String propsName, String price) {
		this.code = code;
		this.desc = desc;
		this.propsName = propsName;
		this.price = price;
	}

	public int getCode() {
		return code;
	}

	public String getDesc() {
		return desc;
	}

	public String getPropsName() {
		return propsName;
	}

	public String getPrice() {
		return price;
	}
}
