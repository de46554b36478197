package com.mivorio.dev315366.app303886;

/**
* Runnable to display track information from the audio item alone.
*/
final class Shoutcastradio_1615199699_96a32c176f_ShowTrackInfoRunnable implements Runnable {

  final Shoutcastradio_1615199699_96a32c176f owner;
  final AudioItem item;

  Shoutcastradio_1615199699_96a32c176f_ShowTrackInfoRunnable(Shoutcastradio_1615199699_96a32c176f owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
  }

  /** show the info dialog */
    @Override
    public void run() {
        // loading dialog
        owner.removeDialog(3);
        
        owner.clearTrackInfo();
        // Unlike TrackInfoCallback, the state is saved before showingTrackInfo is set, so this
        // save does not record the dialog as open.
        owner.saveListState();
        owner.trackInfoTitle = item.title;
        // Artist, album, year and shoutcast are empty strings rather than null, so nothing from an
        // earlier item remains.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        // use the item's own description
        owner.trackInfoDescription = item.description;
        // touch the fields to update
        owner.updateNowPlayingUi();
        // Raised after the UI update and after saveListState, just before dialog 2.
        owner.showingTrackInfo = true;
        // now playing dialog
        owner.showDialog(2);
    }
}
