package com.mivorio.dev315366.app303886;

/** A listener of stats (page 202091). */
public interface StreamInfoHandler extends StreamInfoReader.ResultListener {
}
