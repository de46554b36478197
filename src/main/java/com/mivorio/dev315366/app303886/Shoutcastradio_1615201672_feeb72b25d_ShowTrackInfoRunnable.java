/*
 * Opens dialog 2 for an AudioItem using only its title and description. It removes dialog 3, nulls
 * infoTask and trackInfoItem, and sets artist, album, year and shoutcast to empty strings. It then
 * resets trackInfoScrollY to 0 and sets showingTrackInfo before calling showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201672_feeb72b25d_ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615201672_feeb72b25d owner;
    final AudioItem audioItem;

    Shoutcastradio_1615201672_feeb72b25d_ShowTrackInfoRunnable(Shoutcastradio_1615201672_feeb72b25d owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    final public void run() {
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.trackInfoItem = null;

        owner.trackInfoTitle = audioItem.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;

        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
