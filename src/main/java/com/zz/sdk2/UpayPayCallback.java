/*
 * Receives Upay's answer to a payment request, logs its code and message, and ends the
 * RechargeActivityUpay it was built for with that code.
 */
package com.zz.sdk2;

import com.upay.billing.sdk.UpayCallback;

import com.zz.sdk2.util.LogUtil;

/**
 * Ends RechargeActivityUpay with the payment's outcome.
 */
final class UpayPayCallback implements UpayCallback {
	private final RechargeActivityUpay activity;

	UpayPayCallback(RechargeActivityUpay activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int code, String message) {
		LogUtil.log("Upay pay:" + code + " " + message);
		activity.finishWithResult(code);
	}
}
