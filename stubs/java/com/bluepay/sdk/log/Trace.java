/*
 * Stand-in for the BluePay billing SDK's log, which no package registry serves: only what this
 * code calls.
 */
package com.bluepay.sdk.log;

import android.util.Log;

public class Trace {
	private static boolean on;

	public static void on() {
		on = true;
	}

	public static void i(String msg) {
		if (on) {
			Log.i("BluePay", msg);
		}
	}
}
