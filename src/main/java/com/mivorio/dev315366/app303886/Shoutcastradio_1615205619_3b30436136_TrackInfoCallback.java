/*
 * Applies a finished track info lookup for one AudioItem to the owning activity's trackInfo
 * fields, then swaps dialog 3 for dialog 2. Title and description always come from the item, and
 * the shoutcast field is always emptied. Artist, album and year come from the TrackInfo, or become
 * empty strings when it is null.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205619_3b30436136_TrackInfoCallback implements TrackInfoListener
      {
          final Shoutcastradio_1615205619_3b30436136 owner;
          final AudioItem item;

          Shoutcastradio_1615205619_3b30436136_TrackInfoCallback(Shoutcastradio_1615205619_3b30436136 activity, AudioItem audioItem)
          {
                  owner = activity;
                  item = audioItem;
          }

          @Override
	public final void onLoaded(TrackInfo trackInfo)
          {
                  // Dialog 3 is removed and the info task cleared before any field changes, and
                  // showDialog(2) runs only after every field, the scroll reset and the showing
                  // flag are in place.
                  owner.removeDialog(3);
                  owner.clearInfoTask();
                  owner.trackInfoTitle = item.title;

                  if (trackInfo != null)
                  {
                      owner.trackInfoArtist = trackInfo.artist;
                      owner.trackInfoAlbum = trackInfo.album;
                      owner.trackInfoYear = trackInfo.year;
                  }
                  else
                  {
                      owner.trackInfoArtist = "";
                      owner.trackInfoAlbum = "";
                      owner.trackInfoYear = "";
                  }
                  owner.trackInfoShoutcast = "";
                  owner.trackInfoDescription = item.description;
                  owner.resetTrackInfoScroll();
                  owner.showingTrackInfo = true;
                  owner.clearPendingItem();
                  owner.showDialog(2);
          }
  }
