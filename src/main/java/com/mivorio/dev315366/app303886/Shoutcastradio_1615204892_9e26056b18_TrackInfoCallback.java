/*
 * Puts a finished track-info lookup into the activity's fields and opens dialog 2. It uses static
 * helpers that take the activity to drop the info task, reset the scroll and clear the pending
 * item. Title and description come from the item, and artist, album and year come from the result.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204892_9e26056b18_TrackInfoCallback implements InfoCallback {
	final Shoutcastradio_1615204892_9e26056b18 outer;

	final AudioItem item;

	Shoutcastradio_1615204892_9e26056b18_TrackInfoCallback(final Shoutcastradio_1615204892_9e26056b18 activity,
			final AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void onTrackInfo(final TrackInfo trackinfo) {
		outer.removeDialog(3);
		Shoutcastradio_1615204892_9e26056b18.clearInfoTask(outer);
		outer.trackInfoTitle = item.title;
		// The null branch writes album before artist. These are plain field stores, so the order
		// has no effect, and all three end up empty.
		if (trackinfo != null) {
			outer.trackInfoArtist = trackinfo.artist;
			outer.trackInfoAlbum = trackinfo.album;
			outer.trackInfoYear = trackinfo.year;
		} else {
			outer.trackInfoAlbum = "";
			outer.trackInfoArtist = "";
			outer.trackInfoYear = "";
		}
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		// resetTrackInfoScroll runs after every field is set, so it sees this item's values.
		Shoutcastradio_1615204892_9e26056b18.resetTrackInfoScroll(outer);
		outer.showingTrackInfo = true;
		Shoutcastradio_1615204892_9e26056b18.clearPendingItem(outer);
		outer.showDialog(2);
	}
}
