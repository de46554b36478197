package com.mivorio.dev315366.app303886;

/**
 * A listener of tags as an AudioFileStruct (page 203408), which it hears twice: as the item and
 * as the data (an item of the file's address only, and null, when unreadable).
 */
public interface AudioFileCallback extends InfoTask.Receiver {
    @Override
    default void onTrackInfo(String source, TrackInfo info) {
        AudioItem item = TrackInfo.item(source, info);
        // When TrackInfo.item gives null the data is null too, and the listener gets a FILE
        // placeholder of the source instead.
        AudioFileStruct data = item == null ? null
                : info.fill(new AudioFileStruct(item.uri, item.title, item.description, item.type));
        onGotAudioFileData(data != null ? data
                : TrackInfoTask.placeholder(source, AudioItem.TrackType.FILE), data);
    }

    default void onGotAudioFileData(AudioItem item, AudioFileStruct afData) {
    }
}
