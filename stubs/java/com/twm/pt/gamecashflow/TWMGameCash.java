/*
 * Stand-in for the TWM GameCash billing SDK, which no package registry serves: only what this
 * code calls. Billing is not rebuilt: every payment answers "not paid" (result -1, no bill) unless
 * a test's own call to answerPaid(price) makes it answer "paid" (result 0) with a bill of that
 * price and no user (there is no sign-in here).
 */
package com.twm.pt.gamecashflow;

import android.app.Activity;

import com.twm.pt.gamecashflow.model.BillItem;

public class TWMGameCash {
	public interface GameCashCallback {
		void onResult(int resultCode, BillItem billItem);
	}

	private static TWMGameCash gameCash;
	private static int paidPrice;
	private static int bills;
	private boolean staging;

	public TWMGameCash(Activity activity) {
	}

	public static void setGameCash(TWMGameCash cash) {
		gameCash = cash;
	}

	public static TWMGameCash getGameCash() {
		return gameCash;
	}

	/** For tests: the price that the next payments are paid with; 0 answers not paid. */
	public static void answerPaid(int price) {
		paidPrice = price;
	}

	public void setStaging(boolean isStaging) {
		staging = isStaging;
	}

	public void pay(Activity activity, String contentId, String extraInfo, GameCashCallback callback) {
		if (paidPrice == 0) {
			callback.onResult(-1, null);
		} else {
			String transNo = (staging ? "staging-" : "") + contentId + "-" + (++bills);
			callback.onResult(0, new BillItem(null, transNo, paidPrice, "GameCash"));
		}
	}
}
