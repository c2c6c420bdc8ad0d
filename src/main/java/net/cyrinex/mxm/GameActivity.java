/*
 * Hosts the game. onCreate creates the GameView and the MXM library, but the view is shown only
 * once permissions are granted. Lifecycle callbacks are forwarded to the operator SDK in
 * MXMSettings.opSDK, and pause and resume also reach GameJNILib through the view's event queue.
 * Input goes to the SDK first; whatever it doesn't consume is routed to gameLib when it comes from
 * a gamepad or joystick and to the framework otherwise, with Back turned into a script call.
 * Permissions are requested one at a time in permissionArray order, each grant resuming the walk
 * through onRequestPermissionsResult, while a refusal shows a dialog that ends the process.
 */
package net.cyrinex.mxm;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Toast;

public class GameActivity extends Activity {
    public GameView mView;
    /**
     * onCreate finishes the activity if this library's setup returns false.
     */
    MXM gameLib;
    /**
     * Used by postMsg and GameJNILib. It is set in onCreate and cleared in onDestroy, so those
     * calls are only valid in between.
     */
    static GameActivity thisActivity;

    // permissions
    static boolean isPermissionsAllowed = false;
    /**
     * Index into permissionArray of the permission being checked; it doubles as the request code,
     * which is how onRequestPermissionsResult knows where to resume.
     */
    int permissionCount = 0;
    /**
     * Checked and requested in this order, one permission per request.
     */
    final String[] permissionArray = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE
    };

    @Override
    protected void onCreate(Bundle icicle) {
        // If an instance is already registered, this one is asked to finish; the rest of onCreate
        // still runs and replaces thisActivity.
        if (thisActivity != null) {
            finish();
        }

        super.onCreate(icicle);
        thisActivity = this;

        // From KitKat on, immersive mode is reapplied whenever the system bars change visibility,
        // e.g. after the user swipes them in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setImmersiveSticky();
            View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setImmersiveSticky();
                }
            });
        }

        // keep screen on
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

        mView = new GameView(thisActivity);
        gameLib = new MXM();

        if(false==gameLib.onCreate(thisActivity)){
            thisActivity.finish();
        }

        // Does nothing until permissions are granted; onAllPermissiosnAllowed calls it again at
        // that point.
        checkContentView(mView);

		Log.d("DMX", "onCreate onCreate onCreate");
	}

    protected void checkContentView(View container) {
        // Untill we get all permissions, just return
        if (!isPermissionsAllowed) {
            return;
        }

        // A true return means the SDK placed the view itself, so setContentView is skipped.
        if (!MXMSettings.opSDK.beforeSetContentView(mView)) {
            setContentView(mView);
        }
    }

    @Override
    protected void onPause() {
        // The SDK gets hooks on both sides of super.onPause.
        MXMSettings.opSDK.onPauseBeforeSuper();
        super.onPause();
        MXMSettings.opSDK.onPause();
        mView.onPause();
        // The native pause is handed to the view's event queue instead of being called on the UI
        // thread.
        mView.queueEvent(new Runnable() {
            public void run() {
                GameJNILib.onPause();
            }
        });
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onResume() {

        MXMSettings.opSDK.onResumeBeforeSuper();
        super.onResume();
        MXMSettings.opSDK.onResume();

        int iSdk = Build.VERSION.SDK_INT;
        // API 11 to 13 only dims the bars, 14 to 18 also hides the status bar, and 19 and up uses
        // immersive sticky mode.
        if (iSdk >= Build.VERSION_CODES.HONEYCOMB && iSdk < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        } else if (iSdk >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && iSdk < Build.VERSION_CODES.KITKAT) {
            getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN);

        } else if (iSdk >= Build.VERSION_CODES.KITKAT) {
            setImmersiveSticky();

        }

        mView.onResume();
        mView.queueEvent(new Runnable() {
            public void run() {
                GameJNILib.onResume();
            }
        });
    }

    @SuppressLint("NewApi")
    void setImmersiveSticky() {
        // Hides the status and navigation bars and lays content out beneath them; sticky mode lets
        // a swipe show the bars briefly without leaving immersive mode.
        getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        MXMSettings.opSDK.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        MXMSettings.opSDK.onDestroyBeforeSuper();
        super.onDestroy();
        // gameLib exits after super.onDestroy and before the static reference is cleared.
        gameLib.onExit();
        // Cleared only when it still points here, so a newer instance's reference survives this
        // one's destruction.
        if (thisActivity == this) {
            thisActivity = null;
        }
        MXMSettings.opSDK.onDestroy();
        Log.d("DMX", "onDestroy");
    }

    @Override
    protected void onStop() {
        super.onStop();
        MXMSettings.opSDK.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        MXMSettings.opSDK.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MXMSettings.opSDK.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity; it only queues a call to the script's onBackClick
        // handler on the view.
        GameJNILib.callScriptWithRenderThread("onBackClick", null);
    }

    /**
     * OK tells the SDK and then ends the whole process; Cancel or dismissing the dialog tells the
     * SDK the exit was dropped.
     */
    public void showExitComfirmDiag() {
    	final Resources res = getResources();
        MXMSettings.opSDK.onTouchBackKey();

        new AlertDialog.Builder(this)
                .setTitle(res.getString(R.string.confirmQuit))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(res.getString(R.string.OK),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                MXMSettings.opSDK.beforeKillProcess();
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                .setNegativeButton(res.getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                            int which) {
                        MXMSettings.opSDK.cancelKillProcess();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        MXMSettings.opSDK.cancelKillProcess();
                    }
                })
                .show();
    }

    protected void exit() {

    }

    private void showMsg(String string) {
        Toast.makeText(getApplicationContext(), string,
                Toast.LENGTH_SHORT).show();

    }

    /**
     * Callable from any thread: the toast is posted to the UI thread, and thisActivity is read
     * again when the runnable runs.
     */
    public static void postMsg(final String msg) {
        thisActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                thisActivity.showMsg(msg);
            }
        });
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // The SDK sees the event first; true means it consumed it.
        if (MXMSettings.opSDK.dispatchGenericMotionEvent(ev) == true) {
            return true;
        }

        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (MXMSettings.opSDK.dispatchKeyEvent(event) == true) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDetachedFromWindow() {
        MXMSettings.opSDK.onDetachedFromWindow();

        super.onDetachedFromWindow();
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the SDK consumed still turns Back into onBackPressed; any other consumed key goes
        // to the framework, not to gameLib.
        if (MXMSettings.opSDK.onKeyDown(keyCode, event) == true) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        // Source bits are masked, so a device that reports gamepad alongside other classes still
        // counts; such keys, Back included, go only to gameLib and are reported as handled.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            int id = event.getDeviceId();
            Log.d("DMX", String.format("onKeyDown: %d", keyCode));
            gameLib.onGamepadKey(id, keyCode, true);
        }
        else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (MXMSettings.opSDK.onKeyUp(keyCode, event) == true) {
            return true;
        }

        // Key-up mirrors key-down with pressed set to false, but a key-up the SDK consumed stops
        // here.
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                (event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            int id = event.getDeviceId();
            Log.d("DMX", String.format("onKeyUp: %d", keyCode));
            gameLib.onGamepadKey(id, keyCode, false);
        }
        else {
            return super.onKeyUp(keyCode, event);
        }

        return true;
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onGenericMotionEvent(MotionEvent ev) {
        if (MXMSettings.opSDK.onGenericMotionEvent(ev) == true) {
            return true;
        }

        // Unlike the key handlers, the source must equal SOURCE_JOYSTICK exactly, so mixed-source
        // events go to super.
        if (ev.getSource() == InputDevice.SOURCE_JOYSTICK) {
            int id = ev.getDeviceId();
            StringBuilder sb = new StringBuilder();
            // Axis ids 0 to 19 with a magnitude above 0.05 are packed as id:value;, e.g. X at 0.5
            // and Y at -1.0 give "0:0.5;1:-1.0;", and a centred stick gives an empty string.
            for (int i = 0; i < 20; ++i) {
                float b = ev.getAxisValue(i);
                if (Math.abs(b) > 0.05) {
                    sb.append(i);
                    sb.append(':');
                    sb.append(b);
                    sb.append(';');
                }
            }
            gameLib.onGamepadMotion(id, sb.toString());
        }
        else {
            return super.onGenericMotionEvent(ev);
        }

        return true;
    }

    protected void setPermissionsAllowed(boolean isAllowed) {
        isPermissionsAllowed = isAllowed;
    }

    /**
     * Starts the walk at index 0; returns true only if every permission is already granted,
     * otherwise false with a request pending for the first missing one.
     */
    public boolean checkPermissions() {
        permissionCount = 0;
        return permissionCount < permissionArray.length ?
                checkPermission(permissionArray[permissionCount], permissionCount) : false;
    }

	/**
	 * Recursive walk: a missing permission gets a toast and a request whose code is its index, and
	 * the walk stops with false; a granted one advances permissionCount and checks the next,
	 * returning true past the end.
	 */
	@SuppressLint("NewApi")
	public boolean checkPermission(String permission, int requestCode) {
		if (ContextCompat.checkSelfPermission(thisActivity, permission) != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(thisActivity,
					getResources().getString(R.string.request_permission),
					Toast.LENGTH_LONG).show();

			if (ActivityCompat.shouldShowRequestPermissionRationale(thisActivity, permission)) {
				ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
			}
			else {
				ActivityCompat.requestPermissions(this, new String[]{ permission }, requestCode);
			}

			return false;
		}

		return ++permissionCount < permissionArray.length ?
				checkPermission(permissionArray[permissionCount], permissionCount) : true;
	}

    /**
     * The answer to checkPermission's request: a grant goes on with the next permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, counts as a refusal.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            onPermissionRefused();
        } else if (checkPermission(permissionArray[requestCode], requestCode)) {
            onAllPermissiosnAllowed();
        }
    }

    /**
     * The flag must be set before checkContentView, which otherwise returns at once; handleFiles
     * runs before the view is shown.
     */
    public void onAllPermissiosnAllowed() {
        setPermissionsAllowed(true);
        gameLib.handleFiles();
        checkContentView(mView);
    }

    /**
     * The dialog runs on the UI thread; OK and dismissing both end the process, and there is no
     * way back into the permission walk from here.
     */
    public void onPermissionRefused() {
        thisActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final Resources res = getResources();
                MXMSettings.opSDK.onTouchBackKey();

                new AlertDialog.Builder(thisActivity)
                        .setTitle(res.getString(R.string.request_permission))
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .setPositiveButton(res.getString(R.string.OK),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        MXMSettings.opSDK.beforeKillProcess();
                                        finish();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                    }
                                })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                MXMSettings.opSDK.beforeKillProcess();
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());

                            }
                        })
                        .show();
            }

        });
    }
}
