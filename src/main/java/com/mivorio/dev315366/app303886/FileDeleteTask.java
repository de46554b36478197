package com.mivorio.dev315366.app303886;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread, then tells its callback on the main thread whether the file
 * went.
 */
public final class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    /**
     * Told whether the file was deleted.
     */
    public interface DeleteCallback {
        void onDeleted(boolean deleted);
    }

    private final DeleteCallback callback;

    FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is deleted, so at least one must be given. The result is false when
        // the file couldn't be deleted, and also when it wasn't there.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        callback.onDeleted(deleted);
    }
}
