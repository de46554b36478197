package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203506_3d7b34dd43$16 implements TrackInfoListener {
    final Shoutcastradio_1615203506_3d7b34dd43 outer;
    final AudioItem item;

    Shoutcastradio_1615203506_3d7b34dd43$16(Shoutcastradio_1615203506_3d7b34dd43 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        // 3 is the loading dialog, 2 the track details dialog
        outer.removeDialog(3);
        // The loading dialog is removed first so it does not stay under the details dialog.
        Shoutcastradio_1615203506_3d7b34dd43.access$5200(outer);

        outer.trackTitle = item.title;
        // Without track info the fields are blanked so no values from an earlier track show up.
        if(trackInfo != null) {
            outer.trackArtist = trackInfo.artist;
            outer.trackAlbum = trackInfo.album;
            outer.trackGenre = trackInfo.genre;
        } else {
            outer.trackArtist = "";
            outer.trackAlbum = "";
            outer.trackGenre = "";
        }
        outer.trackComment = "";
        outer.trackDescription = item.description;
        Shoutcastradio_1615203506_3d7b34dd43.access$5000(outer);
        outer.trackInfoLoaded = true;
        Shoutcastradio_1615203506_3d7b34dd43.access$5400(outer);

        // The details dialog opens only after every field is filled and trackInfoLoaded is set.
        outer.showDialog(2);
    }
}
