package com.mivorio.dev315366.app303886;

/** {@link TrackInfoTask.TagsListener} under the name page 204353 uses. */
public interface TrackTagCallback extends TrackInfoTask.TagsListener {
}
