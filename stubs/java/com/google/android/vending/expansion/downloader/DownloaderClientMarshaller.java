/*
 * Stand-in for the APK expansion downloader library, which no package registry serves: only what
 * this app calls. It checks the device for the app's main expansion file and starts the app's
 * download service when the file is missing.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class DownloaderClientMarshaller {
	/**
	 * Starts serviceClass when main.<versionCode>.<package>.obb is not in the app's OBB folder,
	 * Android/obb/<package> on the external storage.
	 * Returns whether a download was required. notificationClient is what the service reopens.
	 */
	public static boolean startDownloadServiceIfRequired(Context context, Intent notificationClient,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		String packageName = context.getPackageName();
		int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		File main = new File(obbDir, "main." + versionCode + "." + packageName + ".obb");
		if (main.exists()) {
			return false;
		}
		Intent service = new Intent(context, serviceClass);
		service.putExtra(DownloaderService.EXTRA_NOTIFICATION_CLIENT, notificationClient);
		context.startService(service);
		return true;
	}
}
