/*
 * Callback that writes a TrackInfo lookup for one AudioItem into the activity's track info fields
 * and shows dialog 2. It removes dialog 3 and nulls trackInfoTask before writing, and it sets
 * trackInfoScrollY to 0.
 */
package com.mivorio.dev315366.app303886;

    final class Shoutcastradio_1615203328_72a9bb1eac_TrackInfoCallback implements InfoCallback {

        Shoutcastradio_1615203328_72a9bb1eac_TrackInfoCallback(Shoutcastradio_1615203328_72a9bb1eac outer, AudioItem item) {
            this.outer = outer;
            this.item = item;
        }

        final Shoutcastradio_1615203328_72a9bb1eac outer;
        final AudioItem item;

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            outer.removeDialog(3);
            outer.trackInfoTask = null;
            outer.trackInfoTitle = item.title;
            // Null trackInfo yields empty strings for artist, album and year, so the fields hold
            // no nulls; title and description come from the item either way.
            if (trackInfo != null) {
                outer.trackInfoArtist = trackInfo.artist;
                outer.trackInfoAlbum = trackInfo.album;
                outer.trackInfoYear = trackInfo.year;
            } else {
                outer.trackInfoArtist = "";
                outer.trackInfoAlbum = "";
                outer.trackInfoYear = "";
            }
            outer.trackInfoShoutcast = "";
            outer.trackInfoDescription = item.description;
            outer.trackInfoScrollY = 0;
            outer.showingTrackInfo = true;
            // pendingContextItem is cleared after every field and showingTrackInfo are set, just
            // before dialog 2 is shown.
            outer.pendingContextItem = null;
            outer.showDialog(2);
        }
    }
