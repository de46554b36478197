package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name some pages use for an asset's tags. */
public class AssetTrackInfoTask extends TrackInfoTask {
    /**
     * Same as TrackInfoTask(listener); only the class name differs.
     */
    public AssetTrackInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
