/*
 * Runnable that opens dialog 2 for one AudioItem with only the item's name and description set.
 * Artist, title, album and the extra field are emptied after dialog 3 is removed and the info task
 * and pending item are cleared.
 */
package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615206135_f22f462f32_ShowEmptyTrackInfoRunnable
	implements Runnable
{

	final Shoutcastradio_1615206135_f22f462f32 outer;

	final AudioItem item;

	Shoutcastradio_1615206135_f22f462f32_ShowEmptyTrackInfoRunnable(Shoutcastradio_1615206135_f22f462f32 shoutcastradio_1615206135_f22f462f, AudioItem audioitem)
	{
		super();
		outer = shoutcastradio_1615206135_f22f462f;
		item = audioitem;
	}

	@Override
	public final void run()
	{
		outer.removeDialog(3);
		Shoutcastradio_1615206135_f22f462f32.clearInfoTask(outer);
		Shoutcastradio_1615206135_f22f462f32.clearPendingItem(outer);
		outer.infoItemName = item.name;
		outer.infoArtist = "";
		outer.infoTitle = "";
		outer.infoAlbum = "";
		outer.infoExtra = "";
		outer.infoItemDescription = item.description;
		Shoutcastradio_1615206135_f22f462f32.resetTrackInfoScroll(outer);
		// Set before showDialog(2), so the flag is true when the dialog is built.
		outer.infoDialogShown = true;
		outer.showDialog(2);
	}
}
