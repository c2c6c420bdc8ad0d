/*
 * Stand-in for Google's conversion-tracking SDK (an ad service, which no package registry
 * serves): it keeps the install referrer in the SharedPreferences "google_conversion_tracking"
 * under "referrer", and reports nothing.
 */
package com.google.ads.conversiontracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
		if (referrer != null) {
			context.getSharedPreferences("google_conversion_tracking", Context.MODE_PRIVATE).edit()
					.putString("referrer", referrer).apply();
		}
	}
}
