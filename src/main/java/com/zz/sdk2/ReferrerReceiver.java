/*
 * Hands each received broadcast, unchanged, to a fresh AppsFlyer receiver and then a fresh Google
 * conversion-tracking receiver; an exception in the first skips the second.
 */
package com.zz.sdk2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
	// Forwards the install broadcast to both tracking receivers
	@Override
	public void onReceive(Context context, Intent intent) {
		new com.appsflyer.MultipleInstallBroadcastReceiver().onReceive(context,
				intent);
		new com.google.ads.conversiontracking.InstallReceiver().onReceive(
				context, intent);
	}
}
