package net.cyrinex.mxm;

import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

import cyrinex.net.downloader.MxmDownloaderService;
import net.cyrinex.bugly.BuglyWrapper;

/**
 * The launcher activity. GameActivity also creates one as its game library (gameLib), which
 * starts the engine for the activity that hosts it and hands input on to the engine.
 */
public class MXM extends GameActivity {
	/** The engine's native library, libmxm.so. */
	static final String ENGINE_LIBRARY = "mxm";

	private GameActivity act;
	Downloader downloader;

	/**
	 * Returns false when the game cannot start: no engine library, or the operator SDK failed.
	 */
	boolean onCreate(GameActivity act) {
		this.act = act;
		try {
			System.loadLibrary(ENGINE_LIBRARY);
		} catch (UnsatisfiedLinkError e) {
			Log.e("DMX", "engine library not loaded", e);
			return false;
		}
		BuglyWrapper.initBugly(act);
		downloader = new Downloader(act);
		if (!MXMSettings.opSDK.init(act)) {
			return false;
		}
		// Otherwise a request is out, and onRequestPermissionsResult goes on from there.
		if (act.checkPermissions()) {
			act.onAllPermissiosnAllowed();
		}
		return true;
	}

	void onExit() {
		if (downloader != null) {
			downloader.setFinished();
		}
	}

	void onGamepadKey(final int deviceId, final int keyCode, final boolean down) {
		act.mView.queueEvent(new Runnable() {
			public void run() {
				GameJNILib.onInputEvent(deviceId, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode, 0, 0);
			}
		});
	}

	void onGamepadMotion(int deviceId, String axes) {
		GameJNILib.callScriptWithRenderThread("onGamepadMotion", new String[] { String.valueOf(deviceId), axes });
	}

	/**
	 * Starts the expansion-file download when the files are missing; storage permission is
	 * granted by now.
	 */
	void handleFiles() {
		try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(act, act.getIntent(), MxmDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
