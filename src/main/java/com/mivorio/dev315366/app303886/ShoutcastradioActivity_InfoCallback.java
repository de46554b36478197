/*
 * Handles the result of a track-info lookup for one item. It closes dialog 3, clears the info task
 * and pending item, and copies the item's title and description plus any returned details into the
 * activity's track-info fields. It then opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_InfoCallback implements InfoCallback {
    final AudioItem item;
    final ShoutcastradioActivity owner;

    ShoutcastradioActivity_InfoCallback(ShoutcastradioActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo additionalInfo) {
        owner.removeDialog(3);
        ShoutcastradioActivity.clearInfoTask(owner);

        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and genre set to empty strings.
        if (additionalInfo != null) {
            owner.trackInfoArtist = additionalInfo.artist;
            owner.trackInfoAlbum = additionalInfo.album;
            owner.trackInfoGenre = additionalInfo.genre;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoGenre = "";
        }
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        ShoutcastradioActivity.resetTrackInfoScroll(owner);

        // All fields and the flag are set before showDialog(2).
        owner.trackInfoAvailable = true;
        ShoutcastradioActivity.clearPendingItem(owner);
        owner.showDialog(2);
    }
}
