/*
 * Downloads one URL per queued intent to a file or folder, reporting progress through local
 * broadcasts (DOWNLOADING, PROGRESS, DOWNLOADED, CANCELLED, ERROR) that copy the start intent's
 * extras. onHandleIntent reads the extras on the worker thread and calls downloadFile, which
 * resolves the target path, holds a Wi-Fi lock, opens the connection through DownloadUtils and
 * streams into the file with a DownloadProgressListener. onStartCommand runs on the main thread
 * for every start, so a CANCEL intent is checked there against the volatile fromUri and timestamp
 * of the job in progress. A matching cancel sets the service and listener cancelled flags, which
 * the listener hands back to DownloadUtils and onHandleIntent checks once the download returns.
 */
package com.mivorio.dev315366.app303886;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
    /**
     * Standard broadcast intents.
     */
    public static class broadcast {
        /**
         * Receivers filter on these actions; each broadcast also carries CATEGORY_DEFAULT and
         * FROM_URI.
         */
        public static final String DOWNLOADED = "com.mivorio.dev315366.app303886.FileDownloader.broadcast.DOWNLOADED";
        public static final String DOWNLOADING = "com.mivorio.dev315366.app303886.FileDownloader.broadcast.DOWNLOADING";
        public static final String PROGRESS = "com.mivorio.dev315366.app303886.FileDownloader.broadcast.PROGRESS";
        public static final String CANCELLED = "com.mivorio.dev315366.app303886.FileDownloader.broadcast.CANCELLED";
        public static final String ERROR = "com.mivorio.dev315366.app303886.FileDownloader.broadcast.ERROR";
    }

    /**
     * Standard action that can be sent to control the service.
     */
    public static class action {
        /**
         * Handled in onStartCommand rather than onHandleIntent, which would only see it after the
         * current download finished.
         */
        public static final String CANCEL = "com.mivorio.dev315366.app303886.FileDownloader.action.CANCEL";
    }

    /**
     * Standard extras broadcast by or sent to the service.
     */
    public static class extra {
        /**
         * Extras the service reads from its start intent or writes into its broadcasts; FROM_URI
         * and TO_PATH values it writes replace any copied from the start intent.
         */
        public static final String FROM_URI = "com.mivorio.dev315366.app303886.extra.FROM_URI";
        public static final String TO_PATH = "com.mivorio.dev315366.app303886.extra.TO_PATH";
        public static final String PROGRESS_BYTES = "com.mivorio.dev315366.app303886.extra.PROGRESS_BYTES";
        public static final String TOTAL_BYTES = "com.mivorio.dev315366.app303886.extra.TOTAL_BYTES";
        public static final String ERROR_MESSAGE = "com.mivorio.dev315366.app303886.extra.ERROR_MESSAGE";
        public static final String OVERWRITE = "com.mivorio.dev315366.app303886.extra.OVERWRITE";
        public static final String ACCEPT_HEADER = "com.mivorio.dev315366.app303886.extra.ACCEPT_HEADER";
        public static final String UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev315366.app303886.extra.UNACCEPTABLE_MIME_TYPES";
        public static final String TIMESTAMP = "com.mivorio.dev315366.app303886.extra.TIMESTAMP";
    }

    /**
     * Written on the main thread by onStartCommand and onDestroy and read on the worker thread,
     * hence volatile.
     */
    private volatile boolean cancelled;
    /**
     * Replaced for each download, and read from the main thread to pass a cancel on to the running
     * transfer.
     */
    DownloadProgressListener listener;

    /**
     * Values of the job in progress, set by onHandleIntent and compared by onStartCommand to
     * decide whether a cancel applies.
     */
    private volatile long timestamp;
    private volatile String fromUri;

    /**
     * Set in onCreate, which runs before any start command, so every broadcast helper can use it.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * The name is passed to IntentService, which uses it for its worker thread.
     */
    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * Helper to download a file using the helper methods.
     * @param fromUri URL to download from.
     * @param toPath Path (or folder) to download to.
     * @param acceptHeader Accept header, can be null.
     * @param unacceptableMimeTypes Unacceptable mime types, can be null.
     * @param overwrite True to allow file overwrite.
     * @param startIntent Original intent.
     * @return Downloaded file, or null if the file could not be downloaded.
     */
    private File downloadFile(final String fromUri,
                              final String toPath,
                              final String acceptHeader,
                              final Collection<String> unacceptableMimeTypes,
                              final boolean overwrite,
                              final Intent startIntent) {
        // Stays null when either argument is null or an IOException is caught, which tells
        // onHandleIntent to send no DOWNLOADED broadcast.
        File file = null;

        /* Get path */
        if (fromUri != null && toPath != null) {
            File to = new File(toPath);

            /* Get filename if path is folder */
            if (to.isDirectory()) {
                // The name is guessed from the URL alone, since no Content-Disposition or MIME
                // type is passed.
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename != null) {
                    to = new File(to, filename);
                } else {
                    // Not an IOException, so it is not caught below and propagates out of
                    // onHandleIntent.
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }

            /* Resolve overwrite */
            if (overwrite || !to.exists()) {
                /* Acquire the wi-fi lock */
                WifiManager.WifiLock wifiLock = null;

                try {
                    // A full-mode Wi-Fi lock keeps the radio on while the transfer runs.
                    WifiManager wifiManager = (WifiManager)(getApplicationContext().getSystemService(Context.WIFI_SERVICE));
                    wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");

                    if (wifiLock != null) {
                        // Without reference counting a single release drops the lock however many
                        // times it was acquired.
                        wifiLock.setReferenceCounted(false);

                        try {
                            // If acquiring is unsupported the error is only logged and the
                            // download continues without the lock.
                            wifiLock.acquire();
                        } catch (UnsupportedOperationException ex) {
                            ex.printStackTrace();
                        }
                    }

                    /* Send broadcast that we're downloading */
                    String toPathFinal = to.getAbsolutePath();

                    // Receivers get the original extras plus the resolved absolute path, so a
                    // folder target shows up here as folder plus guessed file name.
                    Intent intent = new Intent();
                    intent.setAction(broadcast.DOWNLOADING);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    if (startIntent != null) intent.putExtras(startIntent.getExtras());
                    intent.putExtra(extra.FROM_URI, fromUri);
                    intent.putExtra(extra.TO_PATH, toPathFinal);
                    broadcastManager.sendBroadcast(intent);

                    /* Download file */
                    listener = new DownloadProgressListener(fromUri, new Intent(startIntent));
                    HttpURLConnection connection = DownloadUtils.openConnection(fromUri, acceptHeader, null, 30000, 60000);
                    if (connection != null) {
                        /* Check content type */
                        if (unacceptableMimeTypes != null && DownloadUtils.isUnacceptableContentType(connection, unacceptableMimeTypes)) {
                            // FileNotFoundException is an IOException, so it lands in the catch
                            // below as an ERROR broadcast with this message, and file stays null.
                            throw new FileNotFoundException("Unacceptable content-type.");
                        }

                        /* Download to file */
                        DownloadUtils.downloadToFile(connection, to, listener);
                    }

                    /* Return */
                    file = to;
                } catch (IOException ex) {
                    /* Exception */
                    ex.printStackTrace();
                    // Reported in place of the exception; the method then returns null.
                    sendErrorBroadcast(fromUri, ex.getMessage(), startIntent);
                } finally {
                    // Runs on success and on every exception, including the unacceptable content
                    // type case.
                    if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
                }
            } else {
                // An existing file with overwrite off is returned untouched without any network
                // access, so onHandleIntent still broadcasts DOWNLOADED for it.
                file = to;
            }
        }

        return file;
    }

    /**
     * Sends CANCELLED with the start intent's extras, where FROM_URI is replaced by the given uri.
     */
    private void sendCancelledBroadcast(final String uri, final Intent startIntent) {
        /* Build intent */
        Intent intent = new Intent();
        intent.setAction(broadcast.CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Guards against a start intent without extras before copying them.
        if (startIntent != null && startIntent.getExtras() != null) intent.putExtras(startIntent.getExtras());
        intent.putExtra(extra.FROM_URI, uri);

        /* Send broadcast */
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends ERROR with the start extras, the given uri and the message; message may be null when
     * an exception carried none.
     */
    private void sendErrorBroadcast(final String uri, final String message, final Intent startIntent) {
        /* Build intent */
        Intent intent = new Intent();
        intent.setAction(broadcast.ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (startIntent != null && startIntent.getExtras() != null) intent.putExtras(startIntent.getExtras());
        intent.putExtra(extra.FROM_URI, uri);
        intent.putExtra(extra.ERROR_MESSAGE, message);

        /* Send broadcast */
        broadcastManager.sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        /* Init */
        super.onCreate();

        // Local broadcasts stay inside this app's process.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        /* Cancel */
        cancelled = true;
        // Also stops a transfer in progress, since the listener's next onProgress returns true.
        if (listener != null) listener.cancelled = true;

        super.onDestroy();
    }

    /**
     * Per-download callback handed to DownloadUtils: it sets the chunk size, records the total
     * size and turns each progress report into a PROGRESS broadcast.
     */
    final class DownloadProgressListener implements DownloadUtils.ProgressCallback {
        /**
         * Written from the main thread by the service while the worker thread reads it in
         * onProgress.
         */
        boolean cancelled;
        private long totalBytes;
        private Intent intent;

        private String fromUri;

        DownloadProgressListener(final String uri, final Intent sourceIntent) {
            fromUri = uri;
            intent = sourceIntent;
        }

        @Override
        public final int getChunkSize() {
            // Five percent of the total, but never below 2 MiB (2097152 bytes); e.g. 100 MiB gives
            // 5242880, 10 MiB gives 524288 so the floor wins, and an unknown total of 0 also
            // yields 2097152.
            return Math.max((int)(0.05 * totalBytes), 2 * 1024 * 1024);
        }

        @Override
        public final void setTotalBytes(long total) {
            // Stays 0 until DownloadUtils reports a size, so PROGRESS broadcasts can carry
            // TOTAL_BYTES 0.
            totalBytes = total;
        }

        @Override
        public final boolean onProgress(long progress) {
            /* Trigger updates */
            if (!cancelled) {
                /* Build intent */
                Intent progressIntent = new Intent();
                progressIntent.setAction(broadcast.PROGRESS);
                progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // intent is the copy of the start intent made when the listener was built.
                if (intent != null) progressIntent.putExtras(intent.getExtras());
                progressIntent.putExtra(extra.FROM_URI, fromUri);
                progressIntent.putExtra(extra.PROGRESS_BYTES, progress);
                // Once cancelled no more PROGRESS broadcasts are sent, and the flag is returned to
                // DownloadUtils.
                progressIntent.putExtra(extra.TOTAL_BYTES, totalBytes);

                /* Send broadcast */
                broadcastManager.sendBroadcast(progressIntent);
            }

            /* Return */
            return cancelled;
        }
    }

    /**
     * Runs on the worker thread, one queued intent at a time, so fromUri and timestamp describe
     * the job now running.
     */
    @Override
    protected void onHandleIntent(final Intent intent) {
        /* Read extras */
        fromUri = intent.getStringExtra(extra.FROM_URI);
        // 0 means no timestamp, which turns off the staleness check in onStartCommand.
        timestamp = intent.getLongExtra(extra.TIMESTAMP, 0);

        String toPath = intent.getStringExtra(extra.TO_PATH);
        String acceptHeader = intent.getStringExtra(extra.ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(extra.UNACCEPTABLE_MIME_TYPES);
        // Overwrite is on unless the caller turns it off.
        boolean overwrite = intent.getBooleanExtra(extra.OVERWRITE, true);

        /* Sanity checks */
        if (fromUri != null && toPath != null) {
            /* Download file */
            final File downloadedFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);

            /* Check cancel */
            if (cancelled) {
                // Checked after downloadFile returns, so once cancelled no DOWNLOADED is sent even
                // if a file was returned.
                sendCancelledBroadcast(fromUri, intent);
                return;
            }

            /* Send completed broadcast */
            if (downloadedFile != null) {
                // The path comes from the returned file, so a folder target reports the full file
                // path.
                String uri = fromUri;
                String path = downloadedFile.getAbsolutePath();

                Intent downloadedIntent = new Intent();
                downloadedIntent.setAction(broadcast.DOWNLOADED);
                downloadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                if (intent != null) downloadedIntent.putExtras(intent.getExtras());
                downloadedIntent.putExtra(extra.FROM_URI, uri);
                downloadedIntent.putExtra(extra.TO_PATH, path);
                broadcastManager.sendBroadcast(downloadedIntent);
            }
        } else {
            /* Invalid input parameters */
            sendErrorBroadcast(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
    }

    /**
     * Runs on the main thread for every start, while onHandleIntent may still be busy with a
     * download.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            /* Check if we have an action */
            String action = intent.getAction();
            if (action != null && action.equals(FileDownloader.action.CANCEL)) {
                /* We do, get parameters */
                String cancelUri = intent.getStringExtra(extra.FROM_URI);
                // Uses the same 0-means-absent convention as the job timestamp.
                long cancelTimestamp = intent.getLongExtra(extra.TIMESTAMP, 0);

                /* Cancel if not too old */
                boolean timeValid = true;
                // A cancel older than the running job is ignored: job 2000, cancel 1500 gives
                // false; if either value is 0 the cancel counts.
                if (cancelTimestamp != 0 && timestamp != 0 && cancelTimestamp < timestamp) timeValid = false;

                // A null FROM_URI cancels whatever is running, an empty one cancels nothing, and
                // any other value must equal the current fromUri and be in time.
                if (cancelUri == null || (cancelUri.length() > 0 && cancelUri.equals(fromUri) && timeValid)) {
                    /* Trigger cancel and stop service */
                    cancelled = true;

                    // Reaches the transfer in progress; the service flag alone is only read after
                    // downloadFile returns.
                    if (listener != null) listener.cancelled = true;

                    /* Broadcast */
                    sendCancelledBroadcast(fromUri, intent);

                    /* Stop running task */
                    stopSelf();
                }
            }
        }

        // IntentService queues every intent here, CANCEL ones included, for onHandleIntent on the
        // worker thread.
        return super.onStartCommand(intent, flags, startId);
    }

}
