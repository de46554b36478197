/*
 * Applies a track-info lookup result to the activity and swaps dialog 3 for dialog 2. Title and
 * description come from the captured item, artist, album and year come from the result, and the
 * shoutcast text is always emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203699_df2c153061_TrackInfoCallback implements InfoCallback
{
    final Shoutcastradio_1615203699_df2c153061 owner;
    final AudioItem item;

    Shoutcastradio_1615203699_df2c153061_TrackInfoCallback(Shoutcastradio_1615203699_df2c153061 owner, AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo)
    {
        owner.removeDialog(3);
        Shoutcastradio_1615203699_df2c153061.clearInfoTask(owner);
        owner.trackInfoTitle = item.title;
        // A null result still shows the dialog, with those three fields empty.
        if(trackInfo != null)
        {
            owner.trackInfoArtist = trackInfo.artist;
            owner.trackInfoAlbum = trackInfo.album;
            owner.trackInfoYear = trackInfo.year;
        } else
        {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Shoutcastradio_1615203699_df2c153061.resetTrackInfoScroll(owner);
        // Raised before clearPendingItem and showDialog(2) run.
        owner.showingTrackInfo = true;
        Shoutcastradio_1615203699_df2c153061.clearPendingItem(owner);
        owner.showDialog(2);
    }
}
