/*
 * Shows the player's track-info dialog for an item without reading any tags. Title and description
 * come from the item, every other field is blank, and dialog 3 is closed first.
 */
package com.mivorio.dev315366.app303886;

final class StreamPlayer_TrackInfoLoadedRunnable implements Runnable {
    final StreamPlayer player;
    final AudioItem item;

    StreamPlayer_TrackInfoLoadedRunnable(StreamPlayer streamplayer, AudioItem audioitem)
    {
        player = streamplayer;
        item = audioitem;
    }

    @Override
    public void run()
    {
        player.removeDialog(3);
        player.resetTrackInfoViews();
        // Unlike the tag callback, showTrackInfoState runs here before showingTrackInfo is set to
        // true.
        player.showTrackInfoState();
        player.trackInfoTitle = item.title;
        player.trackInfoArtist = "";
        player.trackInfoAlbum = "";
        player.trackInfoYear = "";
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.showDialog(2);
    }
}
