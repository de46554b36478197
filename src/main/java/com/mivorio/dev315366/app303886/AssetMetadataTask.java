package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 205924 uses for an asset's tags. */
public class AssetMetadataTask extends TrackInfoTask {
    /**
     * Same as TrackInfoTask(listener); this class adds nothing else.
     */
    public AssetMetadataTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
