package com.mivorio.dev315366.app303886;

/**
 * The details of a failed read that page 206090's listeners take; the tasks know none and pass
 * null.
 */
public class TrackMetadataError {
}
