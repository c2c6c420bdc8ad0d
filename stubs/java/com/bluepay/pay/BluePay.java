/*
 * Stand-in for the BluePay billing SDK, which no package registry serves: only what this code
 * calls. Billing is not rebuilt: every payment answers "not paid" (result 0, code 402) unless a
 * test's own call to answerPaid(true) makes it answer "paid" (result 1, code 200). The message
 * says how the payment was asked for.
 */
package com.bluepay.pay;

import android.app.Activity;

public class BluePay {
	private static final BluePay instance = new BluePay();
	private static boolean paid;

	public static BluePay getInstance() {
		return instance;
	}

	/** For tests: whether the next payments answer paid. */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** The stand-in shows no screens of its own, so it has no orientation. */
	public static void setLandscape(boolean isLandscape) {
	}

	/** The stand-in shows no screens of its own, so no loading screen either. */
	public static void setShowCardLoading(boolean show) {
	}

	public void payBySMS(Activity activity, String transactionId, String currency, String price, int smsId,
			String propsName, boolean showDialog, IPayCallback callback) {
		answer("sms " + currency + " " + price, propsName, price, callback);
	}

	public void payByBank(Activity activity, String transactionId, String currency, String price,
			String propsName, boolean showDialog, IPayCallback callback) {
		answer("bank " + currency + " " + price, propsName, price, callback);
	}

	public void payByCashcard(Activity activity, String productId, String transactionId, String propsName,
			String publisher, String cardNo, String serialNo, IPayCallback callback) {
		answer("cashcard " + publisher + " product " + productId, propsName, null, callback);
	}

	private void answer(String how, String propsName, String price, IPayCallback callback) {
		callback.onFinished(paid ? 1 : 0,
				new BlueMessage(paid ? 200 : 402, how + (paid ? ": paid" : ": not paid"), propsName, price));
	}
}
