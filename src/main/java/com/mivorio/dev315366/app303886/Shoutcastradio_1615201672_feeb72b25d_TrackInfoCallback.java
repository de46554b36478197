/*
 * Applies a track info lookup result for one AudioItem to the owner and opens dialog 2. Title and
 * description come from the item, and artist, album and year come from the TrackInfo, or are empty
 * strings when it is null. Shoutcast is emptied, trackInfoScrollY zeroed, and trackInfoItem nulled
 * just before showDialog(2).
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615201672_feeb72b25d_TrackInfoCallback implements InfoCallback {
    final Shoutcastradio_1615201672_feeb72b25d owner;
    final AudioItem audioItem;

    Shoutcastradio_1615201672_feeb72b25d_TrackInfoCallback(Shoutcastradio_1615201672_feeb72b25d owner, AudioItem audioItem) {
        this.owner = owner;
        this.audioItem = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before dialog 2 is shown, and the pending task is cleared before the
        // new fields are filled.
        owner.removeDialog(3);
        owner.infoTask = null;
        owner.trackInfoTitle = audioItem.title;
        // A null info is not treated as an error here; the dialog still opens.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = audioItem.description;
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.trackInfoItem = null;
        owner.showDialog(2);
    }
}
