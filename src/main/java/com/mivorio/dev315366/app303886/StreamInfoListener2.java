package com.mivorio.dev315366.app303886;

/** A listener of stats (page 203431). */
public interface StreamInfoListener2 extends StreamInfoReader.ResultListener {
}
