/*
 * Fills the activity's track-info fields for an item that has no lookup data and opens dialog 2.
 * It calls the activity's static helpers clearInfoTask, clearPendingItem and resetTrackInfoScroll
 * along the way.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203458_bb1d580660_ShowEmptyTrackInfoRunnable implements Runnable
{
    final Shoutcastradio_1615203458_bb1d580660 activity;
    final AudioItem item;

    Shoutcastradio_1615203458_bb1d580660_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203458_bb1d580660 activity, AudioItem item){
        this.activity = activity;
        this.item = item;
        return;
    }

    @Override
    public final void run()
    {
        this.activity.removeDialog(3);
        // Both helpers are called before any field is written, whereas the matching
        // TrackInfoCallback calls clearPendingItem only after the fields are set.
        Shoutcastradio_1615203458_bb1d580660.clearInfoTask(this.activity);
        Shoutcastradio_1615203458_bb1d580660.clearPendingItem(this.activity);
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615203458_bb1d580660.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        // Dialog 2 opens last, once every field and showingTrackInfo hold the new item's values.
        this.activity.showDialog(2);
        return;
    }
}
