/*
 * Receives the GameCash SDK's payment callback, logs its result code, and hands that code with the
 * bill item to the RechargeActivityGameCash it was built for, which ends with them.
 */
package com.zz.sdk2;

import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;

import com.zz.sdk2.util.LogUtil;

/**
 * Ends RechargeActivityGameCash with the payment's outcome.
 */
final class GameCashResultCallback implements TWMGameCash.GameCashCallback {
	private final RechargeActivityGameCash activity;

	GameCashResultCallback(RechargeActivityGameCash activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(int resultCode, BillItem billItem) {
		LogUtil.log("GameCash result:" + resultCode);
		activity.finishWithResult(resultCode, billItem);
	}
}
