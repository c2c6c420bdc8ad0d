/*
 * Stand-in for the BluePay billing SDK, which no package registry serves: only what this code
 * calls. Init answers "200" when the app may read the phone's state (BluePay bills the SIM), and
 * "403" when it may not.
 */
package com.bluepay.pay;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.bluepay.interfaceClass.BlueInitCallback;

public class Client {
	/** Answers through callback, on the main thread, after this call returns. */
	public static void init(final Activity activity, final BlueInitCallback callback) {
		final boolean allowed = activity.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
				== PackageManager.PERMISSION_GRANTED;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (allowed) {
					callback.initComplete("200", "init ok");
				} else {
					callback.initComplete("403", "READ_PHONE_STATE not granted");
				}
			}
		});
	}

	public static void exit() {
	}
}
