package com.mivorio.dev315366.app303886;

    final class Shoutcastradio_1615203328_72a9bb1eac$17 implements Runnable {

        Shoutcastradio_1615203328_72a9bb1eac$17(Shoutcastradio_1615203328_72a9bb1eac outer, AudioItem item) {
            this.outer = outer;
            this.item = item;
        }

        final Shoutcastradio_1615203328_72a9bb1eac outer;
        final AudioItem item;

        @Override
        public final void run() {
            // The same steps as the InfoCallback path with empty artist, album and year, but the
            // state is updated before the fields are set, not after.
            outer.removeDialog(3);
            outer.closeTrackInfoCursor();
            outer.updateTrackInfoState();
            outer.trackInfoTitle = item.title;
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
            outer.trackInfoShoutcast = "";
            outer.trackInfoDescription = item.description;
            outer.hideTrackInfos();
            outer.showingTrackInfo = true;
            outer.showDialog(2);
        }
    }
