/*
 * Fills the player's track-info fields from an item and its file tags, then shows them in dialog
 * 2. The item gives the title and description, and the tags give the artist, album and year.
 */
package com.mivorio.dev315366.app303886;

final class StreamPlayer_TrackInfoLoadedCallback implements InfoCallback {
    final StreamPlayer player;
    final AudioItem item;

    StreamPlayer_TrackInfoLoadedCallback(StreamPlayer streamplayer, AudioItem audioitem)
    {
        player = streamplayer;
        item = audioitem;
    }

    @Override
    public void onTrackInfo(TrackInfo trackinfo)
    {
        player.removeDialog(3);
        player.resetTrackInfoViews();
        player.trackInfoTitle = item.title;
        if(trackinfo != null)
        {
            player.trackInfoArtist = trackinfo.artist;
            player.trackInfoAlbum = trackinfo.album;
            player.trackInfoYear = trackinfo.year;
        } else
        {
            // A null result still opens the dialog, with these three fields blank instead of null.
            player.trackInfoArtist = "";
            player.trackInfoAlbum = "";
            player.trackInfoYear = "";
        }
        // TrackInfo holds no stream stats, so this field is always blank here.
        player.trackInfoShoutcast = "";
        player.trackInfoDescription = item.description;
        player.updateTrackInfoViews();
        player.showingTrackInfo = true;
        player.showTrackInfoState();
        player.showDialog(2);
    }
}
