/*
 * Stand-in for the BluePay billing SDK, which no package registry serves: only what this code
 * calls. See BluePay.
 */
package com.bluepay.pay;

public abstract class IPayCallback {
	/** result 1: paid; 0: not paid. */
	public abstract void onFinished(int result, BlueMessage message);
}
