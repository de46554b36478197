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
        // and genre.
        outer.removeDialog(3);
        Shoutcastradio_1615203506_3d7b34dd43.access$5200(outer);
        Shoutcastradio_1615203506_3d7b34dd43.access$5400(outer);
        outer.trackTitle = item.title;
        outer.trackArtist = "";
        outer.trackAlbum = "";
        outer.trackGenre = "";
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Shoutcastradio_1615203506_3d7b34dd43.access$5000(outer);
        outer.trackInfoLoaded = true;
        // Only title and description come from the item, since no track info was fetched.
        outer.showDialog(2);
    }
}
