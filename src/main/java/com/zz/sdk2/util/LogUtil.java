package com.zz.sdk2.util;

import android.util.Log;

public class LogUtil {
	/** The SDK's log tag. */
	public static final String TAG = "zz_sdk";

	public static void log(String msg) {
		Log.d(TAG, msg);
	}
}
