/*
 * Completes a track-info lookup for one item. It removes dialog 3, nulls infoTask, fills the
 * activity's track-info fields from the item and the returned TrackInfo, nulls pendingItem and
 * opens dialog 2.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615203481_ce1f1df779_TrackInfoCallback  implements InfoCallback
{
	final Shoutcastradio_1615203481_ce1f1df779 activity;

	Shoutcastradio_1615203481_ce1f1df779_TrackInfoCallback (final Shoutcastradio_1615203481_ce1f1df779 outer, final AudioItem item)
	{
		super();
		this.activity = outer;
		this.item = item;
	}

	final private AudioItem  item;

	@Override
	public void onTrackInfo(TrackInfo trackInfo) {
		// Dialog 3 is removed and the finished task dropped before the new values are set.
		activity.removeDialog(3);
		activity.infoTask = null;
		activity.trackInfoTitle = item.title;
		// With a null TrackInfo, artist, album and year become empty strings instead of null.
		if (trackInfo != null) {
			activity.trackInfoArtist = trackInfo.artist;
			activity.trackInfoAlbum = trackInfo.album;
			activity.trackInfoYear = trackInfo.year;
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		// pendingItem is nulled only after all fields are written, just before the dialog opens.
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
