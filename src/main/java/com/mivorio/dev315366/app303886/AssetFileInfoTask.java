package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 201457 uses for an asset's tags. */
public class AssetFileInfoTask extends TrackInfoTask {
    /**
     * Same as TrackInfoTask(listener); only the class name differs.
     */
    public AssetFileInfoTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
