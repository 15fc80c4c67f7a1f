/*
 * Persists analytics events in a file-backed tape queue under the app cache directory and uploads
 * them in batches from a background task. Callers enqueue events, capped at 100 with the oldest
 * evicted, while sendPendingReports starts one SendReportTask at a time, guarded by the sending
 * flag. The task peeks up to 10 items under the instance lock, posts them without the lock, and
 * removes them only after a successful response, so failed uploads stay queued. Flushes run 20
 * seconds after initialize and 300 seconds after each send run; read or write failures delete and
 * rebuild the queue file.
 */
package analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fendabex.drariria.core.model.request.AnalyticData;
import com.fendabex.drariria.core.model.request.AnalyticsReport;
import com.fendabex.drariria.core.network.AnalyticsReporter;
import com.fendabex.drariria.util.Nson;
import com.squareup.tape2.ObjectQueue;
import com.squareup.tape2.QueueFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import logging.Logger;

import storage.TypeSpec;

import retrofit2.Call;
import retrofit2.Response;

public class ReportQueue {

    /**
     * The holder class loads on the first getInstance call, so JVM class initialization creates
     * the single instance lazily and exactly once.
     */
    private static class InstanceHolder {
        static final ReportQueue instance = new ReportQueue();
    }

    /**
     * Passed into every AnalyticsReport the send task builds; overwritten on each initialize call,
     * even one rejected as already initialized.
     */
    private int reportSource = 0;

    /**
     * Kept so recreateQueue can delete and reopen the same file.
     */
    private String queuePath;

    /**
     * Null until initialize succeeds, and set back to null when a rebuild fails; the enqueue and
     * send paths check it first.
     */
    private ObjectQueue<AnalyticData> queue;
    /**
     * True from the moment sendPendingReports starts a task until that task's onPostExecute, which
     * clears it without holding the lock.
     */
    private volatile boolean sending;

    // Items dropped from the queue's head since SendReportTask last peeked its batch.
    private int headsDropped;

    /**
     * Closes the queue, deletes its file and opens an empty queue at the same path; returns false
     * if closing, deleting or reopening fails, leaving the caller to null the queue.
     */
    private boolean recreateQueue() {
        // Everything still queued is lost with the file, so it counts as dropped; a send in flight
        // with a batch of 10, after a rebuild that discarded 40 items, removes max(0, 10 - 40) = 0
        // from the new queue.
        headsDropped += queue.size();
        try {
            queue.close();
        } catch (Exception e) {
            Logger.exception("can't close report queue", e);
            return false;
        }

        File queueFileOld = new File(queuePath);
        // A missing file is only logged; the queue is still reopened at that path.
        if (queueFileOld.exists()) {
            if (!queueFileOld.delete()) {
                Logger.error("failed to delete queue file: " + queuePath);
                return false;
            }
        } else {
            Logger.error("queue file not exists: " + queuePath);
        }

        return openQueue(queueFileOld);
    }

    private ReportQueue() {
        // do nothing
    }

    public static ReportQueue getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns false when already initialized or when the file can't be opened; only a successful
     * first call schedules the initial flush.
     */
    public synchronized boolean initialize(Context context, int reportSource) {
        this.reportSource = reportSource;

        if (queue != null) {
            Logger.error("already initialized");
            return false;
        }

        File queueFile = new File(context.getCacheDir(), "report_log.queue");
        queuePath = queueFile.getPath();

        if(!openQueue(queueFile)) {
            Logger.error("report queue not initialized");
            return false;
        }

        sending = false;

        scheduleFlush(20);

        return true;
    }

    /**
     * Stamps the event with the current time and converts the bundle to JSON; returns false when
     * the queue is missing, eviction fails or the write fails.
     */
    public synchronized boolean enqueueReport(String name, Bundle bundle) {
        AnalyticData item = new AnalyticData(System.currentTimeMillis(),
                name,
                Nson.getJsonFromBundle(bundle));

        if (queue == null) {
            Logger.error("queue is not initialized. call initialize() first");
            return false;
        }

        Logger.debug("queueing the item to report queue: " + item);

        // At 100 items one head is removed before adding, so the 101st event evicts the oldest and
        // bumps headsDropped for any send in flight.
        while (queue.size() >= 100) {
            try {
                Logger.warn("report queue max size reached, removing the item at queue head");
                queue.remove();
                headsDropped++;
            } catch (Exception e) {
                Logger.exception("failed to remove report queue item from head", e);
                // file corrupted then try to delete the file and rebuild the queue
                if (!recreateQueue()) {
                    Logger.error("trying to recreate report queue failed");
                    // A null queue makes every later enqueue and send return early until
                    // initialize succeeds again.
                    queue = null;
                }
                // Returns false even when the rebuild succeeded, so this event is not stored.
                return false;
            }
        }

        try {
            queue.add(item);
        } catch (Exception e) {
            Logger.exception("failed to add queue item: " + item, e);

            // file corrupted then try to delete the file and rebuild the queue
            if (!recreateQueue()) {
                Logger.error("trying to recreate report queue failed");
                queue = null;
            }

            return false;
        }

        Logger.debug("current report queue size: " + queue.size());
        return true;
    }

    /**
     * Opens or creates the tape file and wraps it in an ObjectQueue that serializes AnalyticData
     * through TypeSpec; the queue field changes only on success.
     */
    private boolean openQueue(File queueFile) {
        QueueFile qf;
        try {
            qf = new QueueFile.Builder(queueFile).build();
        } catch (Exception e) {
            Logger.exception("failed to build queue file", e);
            return false;
        }

        queue = ObjectQueue.create(qf, new TypeSpec(AnalyticData.class));
        return true;
    }

    public synchronized void sendPendingReports() {
        if (queue == null) {
            Logger.error("queue is not initialized. call initialize() first");
            return;
        }

        // start new task only when there is no one sending
        if (sending) {
            Logger.warn("pushing logs to server in progress");
            return;
        }

        sending = true;

        SendReportTask task = new SendReportTask();
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            Logger.exception("error while staring task: ", e);
            // Without clearing the flag here, no onPostExecute would run and every later call
            // would return early as already sending.
            sending = false;
        }
    }

    /**
     * Reads every queued item into a list, or returns null when reading the file fails.
     */
    public synchronized List<AnalyticData> getQueuedItems() {
        try {
            return queue.asList();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Posts sendPendingReports on the main looper after delayInSecond seconds, e.g. 20 becomes
     * 20000 ms; nothing is scheduled while Logger.isDisabled() is true.
     */
    private void scheduleFlush(int delayInSecond) {
        if (Logger.isDisabled()) {
            return;
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendPendingReports();
            }
        }, delayInSecond * 1000);
    }

    /**
     * doInBackground runs off the main thread; onPostExecute then runs on the main thread
     * whichever path doInBackground returned by.
     */
    private class SendReportTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // do nothing
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (queue == null) {
                Logger.error("queue is not initialized");
                return null;
            }

            // Without an authorization the task asks AnalyticsReporter for one and ends, leaving
            // every item queued for the next flush.
            String auth = AnalyticsReporter.getInstance().getAuthorization();

            if (TextUtils.isEmpty(auth)) {
                Logger.error("no authorization in SendStatisticsLogTask");
                AnalyticsReporter.getInstance().requestAuthorization();
                return null;
            }

            // Each pass sends one batch; the loop ends when the queue is empty or null, and any
            // failure returns at once with the unsent batch still queued.
            while (true) {
                List<AnalyticData> entries;
                // The lock covers only the peek and the later removal, not the network call, so
                // enqueueReport can run while a batch is posting.
                synchronized (ReportQueue.this) {
                    // enqueueReport sets the queue to null when it can't rebuild it
                    if (queue == null || queue.isEmpty()) {
                        break;
                    }

                    try {
                        entries = queue.peek(10);
                        // Reset at the moment the batch is read, so only evictions after this peek
                        // shrink the later removal.
                        headsDropped = 0;
                        Logger.debug("number of report items - total in the queue: " + queue.size() + ", items to send: " + entries.size());
                    } catch (Exception e) {
                        Logger.exception("can't get report entries from the queue", e);
                        // file corrupted
                        // then try to delete the file and rebuild the queue
                        if (!recreateQueue()) {
                            Logger.error("trying to recreate report queue failed");
                            queue = null;
                        }
                        return null;
                    } catch (OutOfMemoryError e) {
                        System.gc();
                        Logger.exception("OutOfMemoryError during getting report entries from the queue", e);
                        try {
                            if (!recreateQueue()) {
                                Logger.error("trying to recreate report queue failed");
                                queue = null;
                            }
                        } catch (Throwable e1) {
                            Logger.exception("failed to recreate the queue", e1);
                        }
                        return null;
                    }
                }

                AnalyticsReport report = new AnalyticsReport(
                        System.currentTimeMillis(),
                        reportSource,
                        entries);

                // call.execute() is synchronous and blocks this background thread until the server
                // replies or the call fails.
                Call<String> call = AnalyticsReporter.getApi().postAnalyticsReport(report);
                Response response;

                try {
                    response = call.execute();
                } catch (IOException e) {
                    Logger.error("Retrofit response failure: IOException: " + e);
                    e.printStackTrace();
                    return null;
                } catch (Exception e) {
                    Logger.error("Retrofit response failure: Exception: " + e);
                    e.printStackTrace();
                    return null;
                } catch (Throwable e) {
                    Logger.error("Retrofit response failure: Throwable: " + e);
                    e.printStackTrace();
                    return null;
                }

                if (!response.isSuccessful()) {
                    Logger.error("Retrofit response failure: code: " + response.code());
                    return null;
                }

                // Example: 10 items peeked while 3 evictions happened during the post leaves
                // headsDropped at 3, so 7 are removed; at 10 or more drops nothing is removed
                // since the whole batch is already gone.
                synchronized (ReportQueue.this) {
                    try {
                        // Items dropped from the head while posting came off this batch first.
                        queue.remove(Math.max(0, entries.size() - headsDropped));
                    } catch (Exception e) {
                        Logger.exception("failed to remove entries", e);
                        return null;
                    }

                    Logger.debug("number of report items remaining: " + queue.size());
                }
            }

            Logger.debug("no remaining report entry in the queue");

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Schedules the next flush 300 seconds out before clearing the flag, so the cycle
            // repeats after every run, failed ones included.
            scheduleFlush(300);
            sending = false;
        }
    }
}
