package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206025_c741574477_ShowEmptyTrackInfoRunnable implements Runnable {
    final Shoutcastradio_1615206025_c741574477 this$0;
    final AudioItem item;
    Shoutcastradio_1615206025_c741574477_ShowEmptyTrackInfoRunnable(
            Shoutcastradio_1615206025_c741574477 shoutcastradio_1615206025_c741574477, AudioItem item) {
        this.this$0 = shoutcastradio_1615206025_c741574477;
        this.item = item;
    }

    @Override
    public final void run() {
    	this$0.removeDialog(3);
        Shoutcastradio_1615206025_c741574477.clearInfoTask(this$0);
        // Here the views are refreshed before the fields are reset, unlike the info callback, so
        // they may still show the previous values.
        Shoutcastradio_1615206025_c741574477.clearPendingItem(this$0);
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        Shoutcastradio_1615206025_c741574477.resetTrackInfoScroll(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
