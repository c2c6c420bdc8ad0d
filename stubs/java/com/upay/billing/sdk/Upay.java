/*
 * Stand-in for the Upay billing SDK, which no package registry serves: only what this code
 * calls. Init answers 200 given an app key and secret, else 401. Billing is not rebuilt: every
 * payment answers 402 (not paid) unless a test's own call to answerPaid(true) makes it answer 200.
 */
package com.upay.billing.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class Upay {
	private static final Map<String, Upay> instances = new HashMap<String, Upay>();
	private static boolean paid;
	private final String appKey;

	private Upay(String appKey) {
		this.appKey = appKey;
	}

	/** For tests: whether the next payments answer paid. */
	public static void answerPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	/** The instance for appKey; init answers through callback, on the main thread, later. */
	public static Upay initInstance(Activity activity, String appKey, String appSecret, final UpayCallback callback) {
		Upay upay = new Upay(appKey);
		instances.put(appKey, upay);
		final boolean ready = appKey != null && appSecret != null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(ready ? 200 : 401, ready ? "init ok" : "app key and secret needed");
			}
		});
		return upay;
	}

	public static Upay getInstance(String appKey) {
		return instances.get(appKey);
	}

	public void pay(Activity activity, String goodKey, String extra, UpayCallback callback) {
		callback.onResult(paid ? 200 : 402, goodKey + (paid ? ": paid" : ": not paid"));
	}

	public void exit() {
		instances.remove(appKey);
	}
}
