/*
 * Shows track-info dialog 2 for an item using only its title and description, after closing dialog
 * 3 and clearing the info task and pending item.
 */
package com.mivorio.dev315366.app303886;

final class ShoutcastradioActivity_ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final ShoutcastradioActivity owner;

    ShoutcastradioActivity_ShowTrackInfoRunnable(ShoutcastradioActivity owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        ShoutcastradioActivity.clearInfoTask(owner);
        ShoutcastradioActivity.clearPendingItem(owner);

        owner.trackInfoTitle = item.title;
        // No extra details reach this path, so artist, album, genre and comment are always blank.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoGenre = "";
        owner.trackInfoComment = "";
        owner.trackInfoDescription = item.description;
        ShoutcastradioActivity.resetTrackInfoScroll(owner);

        owner.trackInfoAvailable = true;
        owner.showDialog(2);
    }
}
