package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205795_bd9124b9bf$17 implements Runnable {

    final Shoutcastradio_1615205795_bd9124b9bf activity;
    final AudioItem item;

    Shoutcastradio_1615205795_bd9124b9bf$17(Shoutcastradio_1615205795_bd9124b9bf shoutcastradio_1615205795_bd9124b9bf, AudioItem item) {
        this.activity = shoutcastradio_1615205795_bd9124b9bf;
        this.item = item;
    }

    @Override
    public final void run() {
        // This is the fallback path. It shows the item's own title and description with every
        // lookup field cleared.
        activity.removeDialog(3);
        Shoutcastradio_1615205795_bd9124b9bf.access$5200(activity);
        Shoutcastradio_1615205795_bd9124b9bf.access$5400(activity);
        activity.trackInfoTitle = this.item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = this.item.description;
        Shoutcastradio_1615205795_bd9124b9bf.access$5000(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
