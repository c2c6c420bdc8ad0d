/*
 * Robolectric tests of the MXM activity's shell around its native engine. They cover the two-step
 * permission requests, operator SDK calls through the lifecycle, back and exit handling, input
 * forwarding, toasts from worker threads and the browser dialog. Standard error is teed into the
 * static engine buffer before each test, and awaitEngine polls it because engine lines can arrive
 * from other threads. The operator SDK can be swapped for a recording proxy. Permission answers go
 * through answer, which grants in the shadow application before calling
 * onRequestPermissionsResult. After each test the stream, crash handler and static activity,
 * permission and SDK fields are put back so tests do not leak into each other.
 */
package net.cyrinex.mxm;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebView;

import cyrinex.net.downloader.MxmDownloaderService;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {
    /** What the engine stand-in writes to standard error. */
    static final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    /**
     * The stream in place when the test instance was made: captureEngine forwards every byte to it
     * and reset restores it.
     */
    private final PrintStream err = System.err;
    /**
     * Saved when the instance is made, for reset to restore.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    /**
     * Names of operator SDK methods in call order, filled by the proxy from recordOpSdk.
     */
    private final List<String> opCalls = new ArrayList<String>();

    @Before
    public void captureEngine() {
        // Cleared first so lines from an earlier test cannot satisfy awaitEngine.
        engine.reset();
        // An autoflushing tee: each byte goes to the buffer and to the real stream, so output
        // still shows in the test log.
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                engine.write(b);
                err.write(b);
            }
        }, true));
    }

    @After
    public void reset() {
        System.setErr(err);
        // crash reporting replaces it with one that ends the JVM
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        // These static fields outlive the activity. Clearing them keeps a later test from seeing
        // this test's activity or granted state.
        GameActivity.thisActivity = null;
        GameActivity.isPermissionsAllowed = false;
        MXMSettings.opSDK = new EmptyOpSdk();
    }

    static void awaitEngine(String line) throws InterruptedException {
        // Polls every 20 ms, up to 250 times (about five seconds), and fails with the whole
        // captured text as its message when the line never appears.
        for (int i = 0; i < 250 && !engine.toString().contains(line); i++) {
            Thread.sleep(20);
        }
        assertTrue(engine.toString(), engine.toString().contains(line));
    }

    /** An operator SDK that records its calls; init answers initOk. */
    private void recordOpSdk(final boolean initOk) {
        // Every call is recorded. Boolean methods return true only for init and only when initOk
        // is set; every other boolean call returns false, and other methods return null.
        MXMSettings.opSDK = (OperatorsSDK) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { OperatorsSDK.class }, (proxy, method, args) -> {
                    opCalls.add(method.getName());
                    return method.getReturnType() == boolean.class ? method.getName().equals("init") && initOk : null;
                });
    }

    private static void answer(MXM game, int index, int result) {
        // index serves both as the position in permissionArray and as the request code.
        String permission = game.permissionArray[index];
        if (result == PERMISSION_GRANTED) {
            // Granting in the shadow application first makes permission checks agree with the
            // result passed in; a denial grants nothing.
            shadowOf(game.getApplication()).grantPermissions(permission);
        }
        game.onRequestPermissionsResult(index, new String[] { permission }, new int[] { result });
        // Runs whatever the result handler posted, such as the next request or a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MXM startGranted() {
        MXM game = Robolectric.buildActivity(MXM.class).setup().get();
        answer(game, 0, PERMISSION_GRANTED);
        answer(game, 1, PERMISSION_GRANTED);
        return game;
    }

    @Test
    public void startsTheGameOnceBothPermissionsAreGranted() throws Exception {
        MXM game = Robolectric.buildActivity(MXM.class).setup().get();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(game).getContentView());

        answer(game, 0, PERMISSION_GRANTED);
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(game).getLastRequestedPermission().requestedPermissions[0]);
        answer(game, 1, PERMISSION_GRANTED);

        assertSame(game.mView, shadowOf(game).getContentView());
        // no expansion file on this device: handleFiles starts its download
        assertEquals(MxmDownloaderService.class.getName(),
                shadowOf(game.getApplication()).getNextStartedService().getComponent().getClassName());
        awaitEngine("engine onResume()");
        // Prints only the engine lines: the regex drops every line not starting with "engine ".
        System.out.println("The screen holds " + shadowOf(game).getContentView().getClass().getSimpleName()
                + "; the engine got:\n" + engine.toString().replaceAll("(?m)^(?!engine ).*\n", ""));
    }

    @Test
    public void aFailedOperatorSdkInitEndsStartup() {
        // With init answering false, the activity finishes before asking for any permission.
        recordOpSdk(false);
        MXM game = Robolectric.buildActivity(MXM.class).setup().get();
        assertTrue(game.isFinishing());
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void aRefusedPermissionEndsTheProcessFromItsDialog() {
        // Denying the first permission shows the request_permission dialog. Cancelling that dialog
        // must both finish the activity and kill the process.
        MXM game = Robolectric.buildActivity(MXM.class).setup().get();
        answer(game, 0, PERMISSION_DENIED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.request_permission), shadowOf(dialog).getTitle());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void lifecycleReachesTheOperatorSdkAndTheEngine() throws Exception {
        recordOpSdk(true);
        ActivityController<MXM> controller = Robolectric.buildActivity(MXM.class).setup();
        MXM game = controller.get();
        // Cleared after setup so only calls from the following steps are compared. In the expected
        // list, each pause, resume and destroy is preceded by its BeforeSuper call.
        opCalls.clear();
        controller.pause();
        awaitEngine("engine onPause()");
        controller.stop().restart().start().resume();
        awaitEngine("engine onResume()");
        controller.newIntent(game.getIntent());
        shadowOf(game).callOnActivityResult(5, 0, null);
        controller.pause().stop().destroy();
        assertEquals("[onPauseBeforeSuper, onPause, onStop, onRestart, onResumeBeforeSuper, onResume, "
                + "onNewIntent, onActivityResult, onPauseBeforeSuper, onPause, onStop, onDestroyBeforeSuper, onDestroy, onDetachedFromWindow]",
                opCalls.toString());
        // The downloader is expected to finish on its own thread after the destroy; up to 50 polls
        // of 20 ms wait for it.
        for (int i = 0; i < 50 && !game.gameLib.downloader.isFinished(); i++) {
            Thread.sleep(20);
        }
        assertTrue(game.gameLib.downloader.isFinished());
        // A new activity created after the destroy must start normally rather than finish.
        assertFalse("a start after destroy goes on", Robolectric.buildActivity(MXM.class).setup().get().isFinishing());
    }

    @Test
    public void backGoesToTheScriptAndTheExitDialogAsks() throws Exception {
        recordOpSdk(true);
        MXM game = startGranted();
        // Back goes to the script as onBackClick rather than closing the activity.
        game.onBackPressed();
        awaitEngine("engine callScript onBackClick()");

        game.showExitComfirmDiag();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button keeps the game running and calls cancelKillProcess; the positive one
        // below finishes it and calls beforeKillProcess.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(opCalls.contains("cancelKillProcess"));
        assertFalse(game.isFinishing());

        game.showExitComfirmDiag();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(game.isFinishing());
        assertTrue(opCalls.contains("beforeKillProcess"));
    }

    @Test
    public void touchAndGamepadInputReachTheEngineAndOtherKeysDoNot() throws Exception {
        MXM game = startGranted();
        // The event has deviceId 3 and a gamepad source. The expected engine line (3, 0, 96, 0.0,
        // 0.0) matches that device, ACTION_DOWN 0 and KEYCODE_BUTTON_A's value 96; the key-up
        // gives 1 as its second number.
        KeyEvent key = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 3, 0, 0,
                InputDevice.SOURCE_GAMEPAD);
        assertTrue(game.onKeyDown(key.getKeyCode(), key));
        awaitEngine("engine onInputEvent(3, 0, 96, 0.0, 0.0)");
        assertTrue(game.onKeyUp(key.getKeyCode(), KeyEvent.changeAction(key, KeyEvent.ACTION_UP)));
        awaitEngine("engine onInputEvent(3, 1, 96, 0.0, 0.0)");

        MotionEvent.PointerProperties[] pointer = { new MotionEvent.PointerProperties() };
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, 0.01f);
        // A joystick move with deviceId 4. X at 0.5 reaches the script as "0:0.5;", while Y at
        // 0.01 does not appear in the expected line.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, pointer, coords, 0, 0, 1, 1, 4, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(game.onGenericMotionEvent(stick));
        awaitEngine("engine callScript onGamepadMotion(4, 0:0.5;)");

        // A touch down at (10, 20) must reach the engine with those coordinates.
        game.mView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        awaitEngine("engine onInputEvent(0, 0, 0, 10.0, 20.0)");

        // A keyboard key without a gamepad source is refused. After 100 ms, no engine event
        // carrying its keycode 29 may appear.
        KeyEvent keyboard = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        assertFalse(game.onKeyDown(keyboard.getKeyCode(), keyboard));
        Thread.sleep(100);
        assertFalse(engine.toString().contains(", 29, 0.0"));
    }

    @Test
    public void postMsgFromAWorkerShowsAToast() throws Exception {
        startGranted();
        // postMsg is called off the main thread. Joining the worker before idling makes sure its
        // posted toast has run.
        Thread worker = new Thread(() -> GameActivity.postMsg("download failed"));
        worker.start();
        worker.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("download failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void browserShowsOneDialogThatLoadsTheUrl() {
        MXM game = startGranted();
        Browser.showBrowser(game, "https://www.example.com/news");
        Dialog browser = ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        WebView web = (WebView) browser.findViewById(R.id.wvWeb);
        assertEquals("https://www.example.com/news", shadowOf(web).getLastLoadedUrl());
        // Both navigation buttons must be visible.
        assertTrue(browser.findViewById(R.id.prevPage).isShown() && browser.findViewById(R.id.nextPage).isShown());

        // While the dialog is open, another call reuses it instead of creating a second one.
        Browser.showBrowser(game, "https://www.example.com/other");
        assertSame(browser, ShadowDialog.getLatestDialog());

        browser.findViewById(R.id.closeBrowser).performClick();
        assertFalse(browser.isShowing());
        // After closing, the next call must create a new dialog.
        Browser.showBrowser(game, "https://www.example.com/other");
        assertTrue(ShadowDialog.getLatestDialog() != browser);
        ShadowDialog.getLatestDialog().dismiss();

        // an activity destroyed with its browser open: another one still gets a browser
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        // The destroyed host's dialog must not block later calls: the next browser belongs to
        // game.
        Browser.showBrowser(host.get(), "https://www.example.com/news");
        host.destroy();
        Browser.showBrowser(game, "https://www.example.com/news");
        assertSame(game, ShadowDialog.getLatestDialog().getOwnerActivity());
        ShadowDialog.getLatestDialog().dismiss();
    }
}
