package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615199496_c2d2d982f5_TrackInfoCallback implements InfoCallback {

    final Shoutcastradio_1615199496_c2d2d982f5 this$0;
    final AudioItem val$item;

    Shoutcastradio_1615199496_c2d2d982f5_TrackInfoCallback( Shoutcastradio_1615199496_c2d2d982f5 s, AudioItem audioitem )
    {
                super();
                this.this$0 = s;
                val$item = audioitem;
    }

    @Override
    public final void onTrackInfoReady(TrackInfo trackinfo)
    {
                // Removes dialog 3 before showing the info dialog with id 2.
                this.this$0.removeDialog(3);
                Shoutcastradio_1615199496_c2d2d982f5.clearInfoTask(this.this$0);
                this.this$0.trackInfoTitle = val$item.title;
                // A null trackinfo still opens the dialog, showing the item's own title and
                // description with blank track fields.
                if(trackinfo != null)
                {
                                this.this$0.trackInfoYear = trackinfo.year;
                                this.this$0.trackInfoArtist = trackinfo.artist;
                                this.this$0.trackInfoAlbum = trackinfo.album;
                } else
                {
                                this.this$0.trackInfoYear = "";
                                this.this$0.trackInfoArtist = "";
                                this.this$0.trackInfoAlbum = "";
                }
                this.this$0.trackInfoShoutcast = "";
                this.this$0.trackInfoDescription = val$item.description;
                Shoutcastradio_1615199496_c2d2d982f5.resetTrackInfoScroll(this.this$0);
                // The flag is set before showDialog so the activity knows the info dialog is meant
                // to be open.
                this.this$0.showingTrackInfo = true;
                Shoutcastradio_1615199496_c2d2d982f5.clearPendingItem(this.this$0);
                this.this$0.showDialog(2);
    }
}
