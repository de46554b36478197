package com.mivorio.dev315366.app303886;

    /**
     * Fallback that shows dialog 2 with only the item's title and description, leaving artist,
     * album, year and shoutcast blank.
     */
    final class Shoutcastradio_1615203328_72a9bb1eac_ShowEmptyTrackInfoRunnable implements Runnable {

        Shoutcastradio_1615203328_72a9bb1eac_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203328_72a9bb1eac outer, AudioItem item) {
            this.outer = outer;
            this.item = item;
        }

        final Shoutcastradio_1615203328_72a9bb1eac outer;
        final AudioItem item;

        @Override
        public final void run() {
            // The same steps as the InfoCallback path with empty artist, album and year, but the
            // pending item is cleared before the fields are set, not after.
            outer.removeDialog(3);
            outer.trackInfoTask = null;
            outer.pendingContextItem = null;
            outer.trackInfoTitle = item.title;
            outer.trackInfoArtist = "";
            outer.trackInfoAlbum = "";
            outer.trackInfoYear = "";
            outer.trackInfoShoutcast = "";
            // Title and description come from the item alone, so the dialog still has content with
            // no lookup result.
            outer.trackInfoDescription = item.description;
            outer.trackInfoScrollY = 0;
            outer.showingTrackInfo = true;
            outer.showDialog(2);
        }
    }
