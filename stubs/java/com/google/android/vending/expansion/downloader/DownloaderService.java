/*
 * Stand-in for the APK expansion downloader library's service, which no package registry serves.
 * A download needs the app's licence, and Google Play's licence server can't be had here: this
 * stand-in's licence check always refuses, so the service gives up without downloading.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
	/** The Intent that the download's notification reopens. */
	public static final String EXTRA_NOTIFICATION_CLIENT = "notificationClient";

	/** The app's licensing public key, which the licence server's answer is checked with. */
	public abstract String getPublicKey();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.w("DownloaderService", "licence refused for key " + getPublicKey() + ": nothing downloaded");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
