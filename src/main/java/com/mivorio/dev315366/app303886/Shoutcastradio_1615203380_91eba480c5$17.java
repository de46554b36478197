package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203380_91eba480c5$17 implements Runnable {
    final Shoutcastradio_1615203380_91eba480c5 outer;
    final AudioItem val$item;
    
    Shoutcastradio_1615203380_91eba480c5$17(Shoutcastradio_1615203380_91eba480c5 activity, AudioItem item)
    {
        this.outer = activity;
        this.val$item = item;
    }
    
    @Override
    public final void run()
    {
        outer.removeDialog(3);

        Shoutcastradio_1615203380_91eba480c5.access$5200(outer);

        Shoutcastradio_1615203380_91eba480c5.access$5400(outer);

        // no track info available: clear the extracted fields
        outer.trackInfoTitle = val$item.title;
        outer.trackInfoArtist = "";
        outer.trackInfoAlbum = "";
        outer.trackInfoYear = "";
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = val$item.description;

        Shoutcastradio_1615203380_91eba480c5.access$5000(outer);

        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }
}
