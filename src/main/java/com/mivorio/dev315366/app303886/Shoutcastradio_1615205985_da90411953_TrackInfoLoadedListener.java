package com.mivorio.dev315366.app303886;

final class Shoutcastradio_1615205985_da90411953_TrackInfoLoadedListener implements TrackInfoListener {

    final Shoutcastradio_1615205985_da90411953 owner;
    final AudioItem item;

    Shoutcastradio_1615205985_da90411953_TrackInfoLoadedListener(Shoutcastradio_1615205985_da90411953 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // 3: the "getting info" dialog, 2: the track info dialog
        owner.removeDialog(3);
        Shoutcastradio_1615205985_da90411953.access$5200(owner);
        owner.infoTitle = item.title;
        if (info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoComment = "";
        owner.infoDescription = item.description;
        // The info fields must be set before the owner builds and shows dialog 2.
        Shoutcastradio_1615205985_da90411953.access$5000(owner);
        owner.infoDialogShown = true;
        Shoutcastradio_1615205985_da90411953.access$5400(owner);
        owner.showDialog(2);
    }
}
