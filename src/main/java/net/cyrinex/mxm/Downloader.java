/*
 * Downloads queued URLs one at a time on its own worker thread. Each download resumes from a
 * partial .tmp file using an HTTP Range header, and the file is renamed to the target path once
 * the whole body is read. addNewTask appends to a synchronized list that run polls every 200 ms,
 * and each task reports progress and completion with its cbData through the native onProgress and
 * onFinished callbacks. A connectivity receiver registered in the constructor keeps the static
 * hasNetwork flag current, and the worker sleeps while it is false, both before the request and
 * between reads. setFinished stops the loop and unregisters that receiver.
 */
package net.cyrinex.mxm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;

class Downloader implements Runnable {
    /**
     * One queued download; cbData is passed unchanged to onProgress and onFinished so the native
     * side can tell tasks apart.
     */
    private class DownloadTaskInfo {
        public String Url;
        public String filePath;
        public Object cbData;
    }

    /**
     * Static, so one receiver's updates are seen by every Downloader; volatile because the
     * receiver writes it on the main thread while the worker polls it.
     */
    private static volatile boolean hasNetwork;
    /**
     * FIFO queue: callers append from any thread, and only the worker takes from the head.
     */
    private List<DownloadTaskInfo> TaskList = Collections
            .synchronizedList(new LinkedList<DownloadTaskInfo>());
    private volatile boolean isRunning = true;
    private Thread thread = new Thread(this);
    private Activity activity;
    private NetWorkChangeReceiver receiver = new NetWorkChangeReceiver();

    /**
     * Byte counts for the current task; the worker resets them at the start of each task and
     * getPercent reads them.
     */
    private long totalLen, downloadedLen;

    /**
     * The worker starts first and idles on the empty queue; the network state is read once here,
     * then kept current by the receiver.
     */
    public Downloader(Activity activity) {
        thread.start();
        this.activity = activity;
        setNetWorkState(activity);
        IntentFilter it = new IntentFilter();
        it.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        it.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        activity.registerReceiver(receiver, it);
    }

    /**
     * Always returns true; there is no duplicate check, so a URL queued twice is fetched twice.
     */
    public boolean addNewTask(String Url, String filePath, Object cbData) {
        Log.d("DMX", String.format("add http task: %s", Url));
        DownloadTaskInfo dt = new DownloadTaskInfo();
        dt.Url = Url;
        dt.filePath = filePath;
        dt.cbData = cbData;
        TaskList.add(dt);

        return true;
    }

    /**
     * True only after run has returned, which needs setFinished followed by the end of any task in
     * progress.
     */
    public boolean isFinished() {
        return !thread.isAlive();
    }

    public double getPercent() {
        // Bytes of the file so far divided by its whole length, e.g. 4096 / 8192 = 0.5. totalLen is
        // 1 until the response's length is read.
        return (double) downloadedLen / totalLen;
    }

    @Override
    public void run() {
        while (isRunning) {
            // An empty queue is polled every 200 ms rather than waited on.
            if (TaskList.isEmpty()) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.d("DMX", "Sleep Interrupted");
                    e.printStackTrace();
                }
                continue;
            }

            // Only this thread removes entries, so the element read by get(0) is the one remove(0)
            // drops.
            DownloadTaskInfo dt = TaskList.get(0);
            TaskList.remove(0);

            OutputStream os = null;
            HttpUriRequest httpget = new HttpGet(dt.Url);

            httpget.setHeader("Cache-Control", "no-cache");
            httpget.setHeader("Pragma", "no-cache");
            // Partial bytes live in the path plus .tmp; e.g. a 3000-byte leftover gives Range
            // bytes=3000-, and a missing file gives bytes=0-.
            File file = new File(dt.filePath + ".tmp");
            long downloadIndex = 0;
            if (file.exists()) {
                downloadIndex = file.length();
            }
            // Make Range Header
            httpget.setHeader("Range", String.format("bytes=%d-", downloadIndex));

            HttpClient hclient = new DefaultHttpClient();

            int retCode = 0;// 0 for success, <0 for no retry, >0 for retry
            // reset count
            downloadedLen = downloadIndex;
            totalLen = 1;

            try {
                // Blocks until the receiver reports a network, before any connection is made.
                while (!hasNetwork) {
                    Thread.sleep(200);
                }

                HttpResponse rsp = hclient.execute(httpget);
                int code = rsp.getStatusLine().getStatusCode();
                // The response code shoud be 206 , unless file is changed
                if (code < 200 || code >= 300) {
                    // A non-2xx answer, such as 416 when the range starts past the end, drops the
                    // partial file so the next attempt starts from byte 0.
                    if (file.exists()) {
                        file.delete();
                    }
                    retCode = 2;
                } else {
                    InputStream is = rsp.getEntity().getContent();
                    // Any answer but 206 is the whole body, so the partial bytes are dropped.
                    if (code != HttpStatus.SC_PARTIAL_CONTENT) {
                        downloadedLen = 0;
                    }
                    // E.g. a 206 carrying 5000 bytes after a 3000-byte leftover gives totalLen
                    // 8000; a 200 carrying 8000 bytes also gives 8000.
                    totalLen = downloadedLen + rsp.getEntity().getContentLength();

                    byte buf[] = new byte[8192];
                    // Append mode for a 206, so new bytes land after the resumed offset.
                    os = new FileOutputStream(file, code == HttpStatus.SC_PARTIAL_CONTENT);
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        downloadedLen += len;
                        os.write(buf, 0, len);
                        // The progress value passed is the byte count so far, not a fraction.
                        onProgress(dt.cbData, downloadedLen);

                        // Reading pauses between chunks while offline.
                        while (!hasNetwork) {
                            Thread.sleep(200);
                        }
                    }
                    os.close();
                    os = null;
                    // The final name appears only after the stream reaches its end; an exception
                    // leaves the .tmp file for the next Range request.
                    file.renameTo(new File(dt.filePath));
                }
            } catch (ClientProtocolException e) {
                retCode = -1;
                GameActivity.postMsg(e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                retCode = 2;
                GameActivity.postMsg(e.getMessage());
                e.printStackTrace();
            } catch (Exception e) {
                retCode = -1;
                GameActivity.postMsg(e.getMessage());
                e.printStackTrace();
            } finally {
                Log.d("DMX", "Download ended");
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    os = null;
                }
                // Each task has its own client, so its connections are closed here.
                hclient.getConnectionManager().shutdown();

                // Called once for each dequeued task, on success or failure, after the file stream
                // is closed.
                onFinished(dt.cbData, retCode);

            }
        }
    }

    public static native void onFinished(Object data, int error);

    public static native void onProgress(Object data, double progress);

    /**
     * The worker exits at its next loop check, after any current task ends. The connectivity
     * receiver is unregistered.
     */
    public void setFinished() {
        isRunning = false;
        activity.unregisterReceiver(receiver);
    }

    /**
     * Any active network counts as online; a null context or a missing service counts as offline.
     */
    protected static void setNetWorkState(Context context) {
        if(context == null) {
            hasNetwork = false;
            return ;
        }

        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            hasNetwork = false;
            return;
        }
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network != null)
        {
            hasNetwork = true;
        }
        else
        {
            hasNetwork = false;
        }
    }

    /**
     * Re-reads the connectivity state on each broadcast the constructor registered for.
     */
    class NetWorkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent it) {
            Log.d("DMX", "in NetWorkChangeReceiver");

            setNetWorkState(context);
        }
    }

}
