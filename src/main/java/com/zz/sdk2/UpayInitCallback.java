package com.zz.sdk2;

import android.view.View;

import com.upay.billing.sdk.UpayCallback;

import com.zz.sdk2.util.LogUtil;

/**
 * Upay's init answer: "200" offers the Start button in place of the progress bar; any other code
 * ends RechargeActivityUpay with that code.
 */
final class UpayInitCallback implements UpayCallback {
	private final RechargeActivityUpay activity;

	UpayInitCallback(RechargeActivityUpay activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int code, String message) {
		LogUtil.log("Upay init:" + code + " " + message);
		if (code == 200) {
			activity.progressBar.setVisibility(View.GONE);
			activity.startButton.setVisibility(View.VISIBLE);
			activity.startButton.setEnabled(true);
		} else {
			activity.finishWithResult(code);
		}
	}
}
