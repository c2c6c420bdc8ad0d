/*
 * Robolectric tests of the game's background work: the resumable downloader against a local HTTP
 * server, the alarm receiver with its notification and next alarm, the crash reporter's test
 * crash, and the expansion-file download service. Engine output is captured through a
 * GameShellTest instance whose before and after methods this class calls. awaitEngine polls that
 * shared buffer for the engine's callback lines. The downloader test loads the engine library and
 * switches network state through the ConnectivityManager shadow. Alarm times are checked as
 * minutes of the day derived from the scheduled trigger.
 */
package net.cyrinex.mxm;

import static net.cyrinex.mxm.GameShellTest.awaitEngine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.net.httpserver.HttpServer;

import cyrinex.net.downloader.MxmAlarmReceiver;
import cyrinex.net.downloader.MxmDownloaderService;
import net.cyrinex.bugly.BuglyWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Used only for its capture and reset methods. The captured text lives in GameShellTest's
     * static buffer, so both classes see the same engine lines.
     */
    private final GameShellTest engineLog = new GameShellTest();

    @Before
    public void captureEngine() {
        engineLog.captureEngine();
    }

    @After
    public void reset() {
        engineLog.reset();
    }

    @Test
    public void downloaderWaitsForTheNetworkThenResumesIntoThePath() throws Exception {
        // Loads the engine library so the downloader's onProgress and onFinished reports reach
        // standard error, where awaitEngine looks for them.
        System.loadLibrary(MXM.ENGINE_LIBRARY);
        final byte[] body = "0123456789abcdefghij".getBytes("UTF-8");
        final String[] range = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records the last Range header; its digits give the resume offset, so "bytes=8-"
            // gives 8.
            range[0] = exchange.getRequestHeaders().getFirst("Range");
            int from = Integer.parseInt(range[0].replaceAll("\\D", ""));
            String path = exchange.getRequestURI().getPath();
            boolean found = !path.equals("/gone.zip");
            // Only /pack.zip honours the offset. A nonzero offset answers 206 with the rest of the
            // body, zero answers 200 with all 20 bytes, and /gone.zip answers 404 with length -1,
            // meaning no body.
            from = path.equals("/pack.zip") ? from : 0; // whole.zip ignores Range
            exchange.sendResponseHeaders(found ? (from > 0 ? 206 : 200) : 404, found ? body.length - from : -1);
            if (found) {
                exchange.getResponseBody().write(body, from, body.length - from);
            }
            exchange.close();
        });
        server.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Goes offline before the task is added; the saved NetworkInfo is put back later to come
        // online again.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Downloader downloader = new Downloader(activity);
        try {
            File path = new File(app.getFilesDir(), "pack.zip");
            File whole = new File(app.getFilesDir(), "whole.zip");
            // Both targets start with an 8-byte partial .tmp holding the body's first eight bytes.
            for (File file : new File[] { path, whole }) {
                OutputStream partial = new FileOutputStream(file + ".tmp");
                partial.write(body, 0, 8);
                partial.close();
            }
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            downloader.addNewTask(base + "/pack.zip", path.getPath(), "pack");
            // Half a second with no request seen shows that the task waits for a network instead
            // of fetching.
            Thread.sleep(500);
            assertNull("fetched while offline", range[0]);

            shadowOf(connectivity).setActiveNetworkInfo(online);
            // The connectivity broadcast, delivered once the main looper is idled, is what starts
            // the waiting task.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
            awaitEngine("engine Downloader.onFinished(pack, 0)");
            // The resumed request asks for bytes from 8. Progress reaches 20, the 8 kept bytes
            // plus the 12 sent, and the target holds the full body.
            assertEquals("bytes=8-", range[0]);
            assertTrue(GameShellTest.engine.toString().contains("engine Downloader.onProgress(pack, 20)"));
            assertEquals("0123456789abcdefghij", new String(Files.readAllBytes(path.toPath()), "UTF-8"));
            // a 200 to a Range request is the whole body, which replaces the partial bytes
            downloader.addNewTask(base + "/whole.zip", whole.getPath(), "whole");
            awaitEngine("engine Downloader.onFinished(whole, 0)");
            assertEquals("0123456789abcdefghij", new String(Files.readAllBytes(whole.toPath()), "UTF-8"));

            // a refused request drops the partial file so that the retry starts over
            File gone = new File(app.getFilesDir(), "gone.zip.tmp");
            new FileOutputStream(gone).close();
            downloader.addNewTask(base + "/gone.zip", gone.getPath().replace(".tmp", ""), "gone");
            // The 404 ends the task with code 2, and the empty .tmp must be gone afterwards.
            awaitEngine("engine Downloader.onFinished(gone, 2)");
            assertFalse(gone.exists());
        } finally {
            // Stops the downloader and the server even when an assertion fails, so neither
            // outlives the test.
            downloader.setFinished();
            server.stop(0);
        }
    }

    @Test
    public void alarmPostsItsNotificationAndSchedulesTheNextTime() {
        // Times are minutes of the day, 480, 720 and 1200. nextIdx 2 points at the last entry, so
        // the next alarm wraps to the first time.
        Intent alarm = new Intent(app, AlarmReciever.class).putExtra("id", 7).putExtra("ticker", "Energy")
                .putExtra("text", "Your energy is full").putExtra("title", "Demon Hunter")
                .putExtra("arrTime", new int[] { 480, 720, 1200 }).putExtra("nextIdx", 2);
        new AlarmReciever().onReceive(app, alarm);

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(7);
        assertEquals("Demon Hunter", shadowOf(notification).getContentTitle());
        assertEquals(MXM.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // after the last time of the day: the first one, at its time of day whenever this one came
        assertEquals(480, firesAt(next));
        // The scheduled alarm carries nextIdx 0 for the following run.
        assertEquals(0, shadowOf(next.operation).getSavedIntent().getIntExtra("nextIdx", -1));

        // An intent with only id, times and nextIdx 0 posts no notification under id 8, and it
        // schedules arrTime[1], which is 720.
        new AlarmReciever().onReceive(app, new Intent().putExtra("id", 8)
                .putExtra("arrTime", new int[] { 480, 720, 1200 }).putExtra("nextIdx", 0));
        assertNull(shadowOf(notifications).getNotification(8));
        assertEquals(720, firesAt(alarms.getNextScheduledAlarm()));
    }

    /** The minute of the day an alarm fires at, within the next day. */
    private static int firesAt(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Turns the elapsed-realtime trigger into a wall-clock minute. The delay must lie in (0,
        // 24 h], and it is then added to the current time. A firing at 08:00 gives 8 * 60 + 0 =
        // 480.
        long in = alarm.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue(in > 0 && in <= 1440 * 60000L);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(at.getTimeInMillis() + in);
        return at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE);
    }

    @Test
    public void crashReportingStartsAndMakesItsTestCrash() {
        BuglyWrapper.initBugly(Robolectric.buildActivity(Activity.class).setup().get());
        try {
            // The test crash must surface as a RuntimeException. The default uncaught-exception
            // handler that crash reporting replaces is restored by reset.
            BuglyWrapper.makeATestCrash();
            fail("no test crash");
        } catch (RuntimeException expected) {
            // the crash that checks reporting
        }
    }

    @Test
    public void expansionDownloadStartsOnlyWhileTheMainFileIsMissing() throws Exception {
        // With no main expansion file yet, the receiver must start the downloader service.
        new MxmAlarmReceiver().onReceive(app, new Intent());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MxmDownloaderService.class.getName(), started.getComponent().getClassName());

        MxmDownloaderService service = Robolectric.buildService(MxmDownloaderService.class, started).create()
                .startCommand(0, 1).get();
        // startCommand(0, 1) passes flags 0 and startId 1. The service must then stop itself,
        // which the assertion message ties to a refused licence.
        assertTrue("the refused licence stops it", shadowOf(service).isStoppedBySelf());

        String pkg = app.getPackageName();
        // Creates the main .obb file under the package's obb directory. With it present, neither
        // the receiver nor handleFiles may start the service again, so the started-service queue
        // stays empty.
        File main = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.574." + pkg + ".obb");
        main.getParentFile().mkdirs();
        assertTrue(main.createNewFile());
        new MxmAlarmReceiver().onReceive(app, new Intent());
        Robolectric.buildActivity(MXM.class).setup().get().gameLib.handleFiles();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
