package com.mivorio.dev315366.app303886;

// receives the resolved stream info for an item, or the error page and code
final class StreamPlayer_StreamInfoResultListener implements StreamInfoFetcher.ResultListener {
    final StreamPlayer player;
    final AudioItem item;

    /**
     * Binds the item, so the track-info fetch that follows onResolved is for the item this
     * listener was made for.
     */
    StreamPlayer_StreamInfoResultListener(StreamPlayer streamplayer, AudioItem audioitem)
    {
        player = streamplayer;
        item = audioitem;
    }

    @Override
    public void onResolved(StreamInfo streaminfo)
    {
        // The resolved stream info is passed straight on, together with the item, to fetch track
        // details.
        player.fetchTrackInfo(item, streaminfo);
    }

    @Override
    public void onError(String html, int errorCode)
    {
        // Only codes -3 and -1 keep the returned page, so other errors leave lastBadHtml as it
        // was.
        if(errorCode == -3 || errorCode == -1)
            player.lastBadHtml = html;
    }
}
