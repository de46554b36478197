/*
 * Completes a track-info lookup for one item. onTrackInfoReady removes dialog 3, clears the info
 * task through the activity's static helper, fills the trackInfo fields, resets the scroll, raises
 * showingTrackInfo, clears the pending item and finally shows dialog 2, so the dialog opens only
 * once every field is set.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199496_c2d2d982f5_TrackInfoCallback implements InfoCallback {

    final Shoutcastradio_1615199496_c2d2d982f5 activity;
    final AudioItem item;

    Shoutcastradio_1615199496_c2d2d982f5_TrackInfoCallback( Shoutcastradio_1615199496_c2d2d982f5 activity, AudioItem item )
    {
                super();
                this.activity = activity;
                this.item = item;
    }

    @Override
    public final void onTrackInfoReady(TrackInfo trackInfo)
    {
                // removeDialog drops the managed dialog rather than only hiding it, so a later
                // showDialog(3) builds it again through the activity's onCreateDialog.
                this.activity.removeDialog(3);
                Shoutcastradio_1615199496_c2d2d982f5.clearInfoTask(this.activity);
                this.activity.trackInfoTitle = item.title;
                // A null trackInfo still opens the dialog, showing the item's own title and
                // description with blank track fields.
                if(trackInfo != null)
                {
                                this.activity.trackInfoYear = trackInfo.year;
                                this.activity.trackInfoArtist = trackInfo.artist;
                                this.activity.trackInfoAlbum = trackInfo.album;
                } else
                {
                                this.activity.trackInfoYear = "";
                                this.activity.trackInfoArtist = "";
                                this.activity.trackInfoAlbum = "";
                }
                // Overwritten on both branches, so a Shoutcast value left from an earlier display
                // never carries into this one.
                this.activity.trackInfoShoutcast = "";
                this.activity.trackInfoDescription = item.description;
                Shoutcastradio_1615199496_c2d2d982f5.resetTrackInfoScroll(this.activity);
                this.activity.showingTrackInfo = true;
                // Here the pending item is cleared after showingTrackInfo is set, while the
                // ShowEmptyTrackInfoRunnable for this activity clears it before; keep this order
                // when changing the method.
                Shoutcastradio_1615199496_c2d2d982f5.clearPendingItem(this.activity);
                this.activity.showDialog(2);
    }
}
