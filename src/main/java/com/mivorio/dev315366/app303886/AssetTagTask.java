package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 204353 uses for an asset's tags. */
public class AssetTagTask extends TrackInfoTask {
    /**
     * Same as TrackInfoTask(listener); only the class name differs.
     */
    public AssetTagTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
