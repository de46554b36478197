package com.mivorio.dev315366.app303886;

import android.os.Handler;

/** {@link TrackInfoTask} under the name most pages use for an asset's tags. */
public class AssetInfoTask extends TrackInfoTask {
    public AssetInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }

    /**
     * A Handler.Callback is adapted to a receiver by messages(callback).
     */
    public AssetInfoTask(Handler.Callback callback) {
        super(messages(callback));
    }
}
