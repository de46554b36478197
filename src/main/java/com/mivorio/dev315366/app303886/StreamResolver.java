package com.mivorio.dev315366.app303886;

/** A name the pages' pieces give the stats task; it holds only their listener types. */
public interface StreamResolver {
    /** {@link StreamInfoReader.ResultListener} under another name. */
    interface ResolveListener extends StreamInfoReader.ResultListener {
    }

    /** {@link StreamInfoReader.ResultListener} under another name. */
    interface ResultListener extends StreamInfoReader.ResultListener {
    }
}
