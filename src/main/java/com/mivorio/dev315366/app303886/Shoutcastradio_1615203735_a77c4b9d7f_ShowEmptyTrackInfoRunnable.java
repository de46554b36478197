package com.mivorio.dev315366.app303886;

/**
 * Fallback used when no track info is available: only the item's name and description are shown,
 * and the other fields are emptied.
 */
final class Shoutcastradio_1615203735_a77c4b9d7f_ShowEmptyTrackInfoRunnable implements Runnable
{

    @Override
    public final void run()
    {
        outer.removeDialog(3);
        Shoutcastradio_1615203735_a77c4b9d7f.clearInfoTask(outer);
        // Unlike TrackInfoCallback, clearPendingItem runs here before the fields are filled in and
        // before showingTrackInfo is set.
        Shoutcastradio_1615203735_a77c4b9d7f.clearPendingItem(outer);
        // Here the title comes from the item's name field, as it does in this activity's callback.
        outer.trackInfoTitle = item.name;
        outer.trackInfoArtist = "";
        outer.trackInfoYear = "";
        outer.trackInfoAlbum = "";
        // The Shoutcast field is blanked too, so the result matches the callback path with a null
        // result.
        outer.trackInfoShoutcast = "";
        outer.trackInfoDescription = item.description;
        Shoutcastradio_1615203735_a77c4b9d7f.resetTrackInfoScroll(outer);
        outer.showingTrackInfo = true;
        outer.showDialog(2);
    }

    Shoutcastradio_1615203735_a77c4b9d7f_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615203735_a77c4b9d7f activity, AudioItem item)
    {
        this.outer = activity;
        this.item = item;
    }

    final Shoutcastradio_1615203735_a77c4b9d7f outer;
    final AudioItem item;
}
