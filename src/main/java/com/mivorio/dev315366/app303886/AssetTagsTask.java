package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask} under the name page 199496 uses for an asset's tags. */
public class AssetTagsTask extends TrackInfoTask {
    /**
     * Same as TrackInfoTask(listener); this class adds nothing else.
     */
    public AssetTagsTask(InfoTask.Receiver listener) {
        super(listener);
    }
}
