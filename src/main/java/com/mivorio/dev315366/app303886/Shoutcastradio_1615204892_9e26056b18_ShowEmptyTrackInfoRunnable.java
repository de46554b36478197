/*
 * Runnable that, when run, closes one dialog, clears the activity's info task and pending item,
 * fills the activity's track-info fields from the audio item alone, then opens another dialog.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615204892_9e26056b18_ShowEmptyTrackInfoRunnable implements Runnable {
	final Shoutcastradio_1615204892_9e26056b18 outer;

	final AudioItem item;

	Shoutcastradio_1615204892_9e26056b18_ShowEmptyTrackInfoRunnable(final Shoutcastradio_1615204892_9e26056b18 activity,
			final AudioItem audioItem) {
		outer = activity;
		item = audioItem;
	}

	@Override
	public final void run() {
		outer.removeDialog(3);
		Shoutcastradio_1615204892_9e26056b18.clearInfoTask(outer);
		Shoutcastradio_1615204892_9e26056b18.clearPendingItem(outer);
		// Fallback when no track details are available: only the item's own title and description
		// are shown.
		outer.trackInfoTitle = item.title;
		// Blank strings overwrite any artist, album, year and shoutcast values left from an
		// earlier track.
		outer.trackInfoArtist = "";
		outer.trackInfoAlbum = "";
		outer.trackInfoYear = "";
		outer.trackInfoShoutcast = "";
		outer.trackInfoDescription = item.description;
		Shoutcastradio_1615204892_9e26056b18.resetTrackInfoScroll(outer);
		outer.showingTrackInfo = true;
		outer.showDialog(2);
	}
}
