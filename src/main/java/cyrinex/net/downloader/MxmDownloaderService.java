package cyrinex.net.downloader;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Downloads the game's expansion files; MxmAlarmReceiver and MXM.handleFiles start it.
 */
public class MxmDownloaderService extends DownloaderService {
	/** The app's licensing key from the Play Console. */
	private static final String BASE64_PUBLIC_KEY = "YOUR_LVL_PUBLIC_KEY";

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}
}
