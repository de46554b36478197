package com.mivorio.dev315366.app303886;

/**
 * Shows the track info dialog for an item. Artist, year and album are left empty when no track
 * info was returned.
 */
final class Shoutcastradio_1615203735_a77c4b9d7f_TrackInfoCallback implements InfoCallback
{

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // The dialog with id 3 is removed before dialog 2 is shown, so both are never shown
        // together.
        outer.removeDialog(3);
        Shoutcastradio_1615203735_a77c4b9d7f.clearInfoTask(outer);
        // The title always comes from the item's name, whether or not track info was returned.
        outer.trackInfoTitle = item.name;
        if (trackinfo != null)
        {
            outer.trackInfoArtist = trackinfo.artist;
            outer.trackInfoYear = trackinfo.year;
            outer.trackInfoAlbum = trackinfo.album;
        } else
        {
            outer.trackInfoArtist = "";
            outer.trackInfoYear = "";
            outer.trackInfoAlbum = "";
        }
        // This field is emptied in both branches. Only artist, year and album depend on the
        // result.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615203735_a77c4b9d7f.resetTrackInfoScroll(outer);
        // The ready flag is set only after every info field has been filled in, because
        // clearPendingItem and dialog 2 come after it.
        outer.showingTrackInfo = true;
        Shoutcastradio_1615203735_a77c4b9d7f.clearPendingItem(outer);
        outer.showDialog(2);
    }

    /**
     * Both references are final, so each callback serves the one item it was built for.
     */
    Shoutcastradio_1615203735_a77c4b9d7f_TrackInfoCallback(Shoutcastradio_1615203735_a77c4b9d7f activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    final Shoutcastradio_1615203735_a77c4b9d7f outer;
    final AudioItem item;
}
