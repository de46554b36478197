package com.mivorio.dev315366.app303886;

import android.os.Handler;

/** {@link TrackInfoTask} under the name some pages use for a remote file's tags. */
public class RemoteInfoTask extends TrackInfoTask {
    public RemoteInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /**
     * For pages that pass a Handler.Callback; messages() adapts it before super runs.
     */
    public RemoteInfoTask(Handler.Callback callback) {
        super(messages(callback));
    }
}
