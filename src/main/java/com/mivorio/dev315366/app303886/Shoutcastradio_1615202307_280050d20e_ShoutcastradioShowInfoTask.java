/*
 * Opens dialog 2 for one AudioItem with empty track details: after closing dialog 3 and calling
 * requestOrientation then lockOrientation, it takes title and description from the item, blanks
 * the other trackInfo fields, refreshes the details view and sets trackInfoShowing.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615202307_280050d20e_ShoutcastradioShowInfoTask implements Runnable {
    final Shoutcastradio_1615202307_280050d20e activity;
    final AudioItem item;

    Shoutcastradio_1615202307_280050d20e_ShoutcastradioShowInfoTask(Shoutcastradio_1615202307_280050d20e activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.requestOrientation();
        this.activity.lockOrientation();
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        this.activity.updateTrackInfoDetailsView();
        this.activity.trackInfoShowing = true;
        this.activity.showDialog(2);
    }
}
