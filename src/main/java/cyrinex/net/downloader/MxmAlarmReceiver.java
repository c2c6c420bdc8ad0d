/*
 * Handles an alarm broadcast by asking the expansion downloader library to start
 * MxmDownloaderService when a download is still required.
 */
package cyrinex.net.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class MxmAlarmReceiver
	extends
		BroadcastReceiver
{
	@Override
	public void onReceive( final Context context, final Intent intent )
	{
		try
		{
			DownloaderClientMarshaller.startDownloadServiceIfRequired( context, intent, MxmDownloaderService.class );
		}
		catch ( final PackageManager.NameNotFoundException e )
		{
			// A package lookup failure is only logged, so no service starts for this broadcast.
			e.printStackTrace();
		}
	}
}
