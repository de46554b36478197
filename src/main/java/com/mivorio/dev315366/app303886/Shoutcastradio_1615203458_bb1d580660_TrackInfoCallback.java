/*
 * Completes a track-info lookup for one item. It closes dialog 3, calls clearInfoTask, copies the
 * item and any returned TrackInfo into the activity's fields, calls clearPendingItem and then
 * opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203458_bb1d580660_TrackInfoCallback implements InfoCallback
{
    final Shoutcastradio_1615203458_bb1d580660 activity;
    final AudioItem item;

    Shoutcastradio_1615203458_bb1d580660_TrackInfoCallback(Shoutcastradio_1615203458_bb1d580660 activity, AudioItem item){
        this.activity = activity;
        this.item = item;
        return;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        this.activity.removeDialog(3);
        Shoutcastradio_1615203458_bb1d580660.clearInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        // A null TrackInfo is not treated as a failure here: the dialog still opens, with empty
        // artist, album and year.
        if (info == null) {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        } else {
            this.activity.trackInfoArtist = info.artist;
            this.activity.trackInfoAlbum = info.album;
            this.activity.trackInfoYear = info.year;
        }
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615203458_bb1d580660.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        // Unlike the empty-info runnable, this calls clearPendingItem after the fields are
        // written.
        Shoutcastradio_1615203458_bb1d580660.clearPendingItem(this.activity);
        // The dialog opens last, after every field and showingTrackInfo are set.
        this.activity.showDialog(2);
        return;
    }
}
