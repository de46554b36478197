/*
 * Callback that fills the activity's info fields for one AudioItem from a TrackInfo and opens
 * dialog 2. The name and description come from the item, artist, title and album come from the
 * TrackInfo, and infoExtra is always emptied.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206135_f22f462f32_TrackInfoCallback implements com.mivorio.dev315366.app303886.InfoCallback
{

	final Shoutcastradio_1615206135_f22f462f32 outer;

	final AudioItem item;

	Shoutcastradio_1615206135_f22f462f32_TrackInfoCallback(Shoutcastradio_1615206135_f22f462f32 shoutcastradio_1615206135_f22f462f, AudioItem audioitem)
	{
		super();
		outer = shoutcastradio_1615206135_f22f462f;
		item = audioitem;
	}

	@Override
	public final void onTrackInfo(TrackInfo trackinfo)
	{
		outer.removeDialog(3);
		Shoutcastradio_1615206135_f22f462f32.clearInfoTask(outer);
		outer.infoItemName = item.name;
		if(trackinfo != null)
		{
			outer.infoArtist = trackinfo.artist;
			outer.infoTitle = trackinfo.title;
			outer.infoAlbum = trackinfo.album;
		} else
		{
			// A null TrackInfo still opens the dialog, with these three fields empty rather than
			// holding an earlier item's values.
			outer.infoArtist = "";
			outer.infoTitle = "";
			outer.infoAlbum = "";
		}
		outer.infoExtra = "";
		outer.infoItemDescription = item.description;
		Shoutcastradio_1615206135_f22f462f32.resetTrackInfoScroll(outer);
		outer.infoDialogShown = true;
		Shoutcastradio_1615206135_f22f462f32.clearPendingItem(outer);
		outer.showDialog(2);
	}
}
