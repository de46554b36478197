/*
 * Opens dialog 2 for a playlist item without fetched track data. After removing dialog 3 and
 * nulling pendingItem and trackInfoTask, it copies the item's title and description, sets artist,
 * album, year and shoutcast to empty strings, zeroes trackInfoScrollY and sets showingTrackInfo.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201631_c7acc369de_ShowTrackInfoTask implements Runnable {
    final Shoutcastradio_1615201631_c7acc369de owner;
    final AudioItem item;

    Shoutcastradio_1615201631_c7acc369de_ShowTrackInfoTask(Shoutcastradio_1615201631_c7acc369de activity, AudioItem playlistItem) {
        owner = activity;
        item = playlistItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.pendingItem = null;
        owner.trackInfoTask = null;
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
