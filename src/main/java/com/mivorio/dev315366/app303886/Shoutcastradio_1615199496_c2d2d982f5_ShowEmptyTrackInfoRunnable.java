/*
 * Shows the track info dialog using only what the AudioItem carries. run() removes dialog 3, calls
 * the activity's static clearInfoTask and clearPendingItem helpers with the activity, writes title
 * and description from the item, blanks year, artist, album and Shoutcast, resets the scroll and
 * shows dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199496_c2d2d982f5_ShowEmptyTrackInfoRunnable
        implements Runnable
{

    final Shoutcastradio_1615199496_c2d2d982f5 activity;
    final AudioItem item;

    Shoutcastradio_1615199496_c2d2d982f5_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615199496_c2d2d982f5 activity, AudioItem item)
    {
                super();
                this.activity = activity;
                this.item = item;
    }

    @Override
    public final void run()
    {
                this.activity.removeDialog(3);
                // Both clears run before any field is written, so the dialog state is reset first
                // and then filled for this item.
                Shoutcastradio_1615199496_c2d2d982f5.clearInfoTask(this.activity);
                Shoutcastradio_1615199496_c2d2d982f5.clearPendingItem(this.activity);
                this.activity.trackInfoTitle = item.title;
                this.activity.trackInfoYear = "";
                this.activity.trackInfoArtist = "";
                this.activity.trackInfoAlbum = "";
                this.activity.trackInfoShoutcast = "";
                this.activity.trackInfoDescription = item.description;
                // The scroll is reset after the new text is in place and before showingTrackInfo
                // is raised and dialog 2 is shown.
                Shoutcastradio_1615199496_c2d2d982f5.resetTrackInfoScroll(this.activity);
                this.activity.showingTrackInfo = true;
                this.activity.showDialog(2);
    }
}
