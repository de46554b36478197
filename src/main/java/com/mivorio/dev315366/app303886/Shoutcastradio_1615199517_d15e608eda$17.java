package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199517_d15e608eda$17 implements Runnable {
    final Shoutcastradio_1615199517_d15e608eda outer;
    final AudioItem item;

    Shoutcastradio_1615199517_d15e608eda$17(final Shoutcastradio_1615199517_d15e608eda outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        outer.removeDialog(3);
        Shoutcastradio_1615199517_d15e608eda.access$5200(outer);
        Shoutcastradio_1615199517_d15e608eda.access$5400(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615199517_d15e608eda.access$5000(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
