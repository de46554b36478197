package com.mivorio.dev315366.app303886;

/**
 * A listener of tags or stats under the name several pages use: the tags one by one (null ones
 * when unreadable), or the stats, also as ShoutcastInfo with the stream's address when they
 * couldn't be had (null when they could).
 */
public interface TrackInfoCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(TrackInfo info) {
        TrackInfo tags = TrackInfo.orUnread(info);
        onTagsLoaded(tags.title, tags.album, tags.artist, tags.year);
        onTrackInfo(tags.title, tags.artist, tags.album, tags.year);
    }

    @Override
    default void onStreamInfo(String source, StreamInfo info) {
        onResult(info == null ? source : null, ShoutcastInfo.of(info));
        onStreamInfo(info);
    }

    @Override
    default void onStreamInfo(StreamInfo info) {
        onTrackInfo(info);
        trackInfoReceived(info);
    }

    default void onTagsLoaded(String title, String album, String artist, String year) {
    }

    default void onTrackInfo(String title, String artist, String album, String year) {
    }

    default void onResult(String html, ShoutcastInfo info) {
    }

    default void onTrackInfo(StreamInfo streamInfo) {
    }

    default void trackInfoReceived(StreamInfo info) {
    }
}
