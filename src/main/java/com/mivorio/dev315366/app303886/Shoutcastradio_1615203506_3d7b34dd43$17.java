package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203506_3d7b34dd43$17 implements Runnable {
    final Shoutcastradio_1615203506_3d7b34dd43 outer;
    final AudioItem item;

    Shoutcastradio_1615203506_3d7b34dd43$17(Shoutcastradio_1615203506_3d7b34dd43 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        // This fallback fills the same fields as a successful lookup, but with empty artist, album
        // and year.
        outer.removeDialog(3);
        Shoutcastradio_1615203506_3d7b34dd43.access$5200(outer);
        Shoutcastradio_1615203506_3d7b34dd43.access$5400(outer);
        outer.trackInfoTitle = item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615203506_3d7b34dd43.access$5000(outer);
        outer.showingTrackInfo = true;
        // Only title and description come from the item, since no track info was fetched.
        outer.showDialog(2);
    }
}
