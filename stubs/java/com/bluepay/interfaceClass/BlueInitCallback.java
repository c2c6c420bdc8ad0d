/*
 * Stand-in for the BluePay billing SDK, which no package registry serves: only what this code
 * calls. See com.bluepay.pay.BluePay.
 */
package com.bluepay.interfaceClass;

public interface BlueInitCallback {
	/** code "200" when BluePay is ready to take payments. */
	void initComplete(String code, String desc);
}
