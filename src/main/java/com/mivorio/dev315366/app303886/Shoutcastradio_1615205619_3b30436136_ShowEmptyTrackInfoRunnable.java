/*
 * Shows the info dialog for an item without any fetched details, working on the activity held in
 * owner. It closes dialog 3 and drops the info task and pending item. It keeps the item's title
 * and description and blanks artist, album, year and Shoutcast. Then it resets the scroll, sets
 * showingTrackInfo and opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205619_3b30436136_ShowEmptyTrackInfoRunnable implements Runnable
      {
          final Shoutcastradio_1615205619_3b30436136 owner;
          final AudioItem item;

          Shoutcastradio_1615205619_3b30436136_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615205619_3b30436136 activity, AudioItem audioItem)
          {
                  owner = activity;
                  item = audioItem;
          }

          @Override
          public final void run()
          {
                  owner.removeDialog(3);
                  owner.clearInfoTask();
                  // The pending item is cleared before the fields are written. The callback
                  // classes clear it only after setting showingTrackInfo.
                  owner.clearPendingItem();
                  owner.trackInfoTitle = item.title;
                  owner.trackInfoArtist = "";
                  owner.trackInfoAlbum = "";
                  owner.trackInfoYear = "";
                  owner.trackInfoShoutcast = "";
                  owner.trackInfoDescription = item.description;
                  owner.resetTrackInfoScroll();
                  owner.showingTrackInfo = true;
                  owner.showDialog(2);
          }
  }
