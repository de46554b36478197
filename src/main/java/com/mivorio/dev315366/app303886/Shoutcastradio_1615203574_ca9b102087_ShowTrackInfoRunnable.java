/*
 * Shows the track-info dialog for an item without lookup data. It removes dialog 3, calls the
 * activity's static clearInfoTask and clearPendingItem, fills the fields from the item alone and
 * opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203574_ca9b102087_ShowTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615203574_ca9b102087 activity;
    final AudioItem audioItem;

    Shoutcastradio_1615203574_ca9b102087_ShowTrackInfoRunnable(Shoutcastradio_1615203574_ca9b102087 activity, AudioItem audioItem) {
        this.activity = activity;
        this.audioItem = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Shoutcastradio_1615203574_ca9b102087.clearInfoTask(this.activity);
        Shoutcastradio_1615203574_ca9b102087.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.audioItem.title;
        // Artist, album, year and shoutcast get empty strings, which overwrite whatever the
        // previous item left.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.audioItem.description;
        Shoutcastradio_1615203574_ca9b102087.resetTrackInfoScroll(this.activity);
        // This is set before showDialog, so the flag is true when dialog 2 opens.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
