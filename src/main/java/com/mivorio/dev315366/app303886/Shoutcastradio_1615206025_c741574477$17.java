package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206025_c741574477$17 implements Runnable {
    final Shoutcastradio_1615206025_c741574477 this$0;
    final AudioItem item;
    Shoutcastradio_1615206025_c741574477$17(
            Shoutcastradio_1615206025_c741574477 shoutcastradio_1615206025_c741574477, AudioItem item) {
        this.this$0 = shoutcastradio_1615206025_c741574477;
        this.item = item;
    }

    @Override
    public final void run() {
    	this$0.removeDialog(3);
        this$0.itemTask = null;
        this$0.pendingItem = null;
        this$0.trackInfoTitle = item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = item.description;
        this$0.updateNowPlayingUi();
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
