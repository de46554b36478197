package com.mivorio.dev315366.app303886;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;

/**
 * Helpers of FileDownloader (and of the playlist and stats fetches): open an HTTP connection with
 * timeouts, reject a content type, copy the body to a file with progress, read a body as text.
 */
public final class DownloadUtils {
    /**
     * Told the size of a transfer and its progress; answers whether the transfer should stop.
     */
    public interface ProgressCallback {
        /** Bytes between two progress reports. */
        int getChunkSize();

        void setTotalBytes(long total);

        /** Returns true to stop the transfer. */
        boolean onProgress(long progress);
    }

    private DownloadUtils() {
    }

    /**
     * Opens the uri with the timeouts in milliseconds, and the Accept and User-Agent headers when
     * given; null when the uri is not http or https.
     */
    static HttpURLConnection openConnection(String uri, String acceptHeader, String userAgent,
                                            int connectTimeout, int readTimeout) throws IOException {
        // A malformed uri throws MalformedURLException here rather than returning null.
        URLConnection connection = new URL(uri).openConnection();
        // Other schemes, such as file:, give another connection type and return null without
        // connecting.
        if (!(connection instanceof HttpURLConnection)) {
            return null;
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null) {
            connection.setRequestProperty("Accept", acceptHeader);
        }
        if (userAgent != null) {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        return (HttpURLConnection) connection;
    }

    /** True when the response's content type, without its parameters, is one of the given ones. */
    static boolean isUnacceptableContentType(HttpURLConnection connection, Collection<String> unacceptableMimeTypes) {
        String type = connection.getContentType();
        // Example: "Audio/MPEG; charset=x" is looked up as "audio/mpeg", so the given types must
        // be lower case.
        return type != null && unacceptableMimeTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US));
    }

    /**
     * Copies the response body to the file, reporting the progress every chunk and at the end. A
     * failed or stopped transfer leaves no file; an HTTP error status throws.
     */
    static void downloadToFile(HttpURLConnection connection, File file, ProgressCallback callback) throws IOException {
        // The callback receives -1 when the length is unknown or above Integer.MAX_VALUE.
        callback.setTotalBytes(connection.getContentLength());
        boolean stopped = false;
        // getInputStream throws on an HTTP error status before the output file is opened.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            long done = 0;
            long reported = 0;
            int read;
            while (!stopped && (read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                done += read;
                // Reads return at most 8192 bytes, so a report follows once at least a chunk has
                // arrived; a chunk size of 0 reports after every read.
                if (done - reported >= callback.getChunkSize()) {
                    reported = done;
                    stopped = callback.onProgress(done);
                }
            }
            // The final report is skipped once stopped; a stop asked here still deletes the file.
            stopped = stopped || callback.onProgress(done);
        } catch (IOException ex) {
            file.delete();
            throw ex;
        } finally {
            // Disconnects on success, failure and stop alike.
            connection.disconnect();
        }
        if (stopped) {
            // Deleted only after the streams have closed.
            file.delete();
        }
    }

    /** The whole of a body, read as UTF-8 text. */
    static String readText(InputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        // The caller closes the stream; this method leaves it open.
        Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        char[] buffer = new char[4096];
        for (int n; (n = reader.read(buffer)) != -1; ) {
            text.append(buffer, 0, n);
        }
        return text.toString();
    }
}
