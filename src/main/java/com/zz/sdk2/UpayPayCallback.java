package com.zz.sdk2;

import android.app.Activity;
import android.content.Intent;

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
		finishWithResult(activity, code);
	}

	/**
	 * RESULT_OK is always sent, and Upay's code is in the "UpayResult" extra.
	 */
	static void finishWithResult(RechargeActivityUpay activity, int code) {
		Intent i = new Intent();
		i.putExtra("UpayResult", code);
		activity.setResult(Activity.RESULT_OK, i);
		activity.finish();
	}
}
