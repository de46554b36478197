package com.mivorio.dev315366.app303886;

/** A name the pages' pieces give the stats task; it holds only their listener types. */
public interface StreamInfoLoader {
    /** {@link StreamInfoReader.ResultListener} under another name. */
    interface ResultListener extends StreamInfoReader.ResultListener {
    }

    /** {@link StreamInfoReader.ResultListener} under another name. */
    interface StreamInfoCallback extends StreamInfoReader.ResultListener {
    }
}
