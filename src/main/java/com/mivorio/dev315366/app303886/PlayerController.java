package com.mivorio.dev315366.app303886;

import android.media.MediaPlayer;

/**
 * The player command AudioService holds for the track it plays: the MediaPlayer and what it can
 * do with that track (a live stream can't seek).
 */
public class PlayerController {

    public enum PlayerCapability { SEEK_TO }

    final MediaPlayer player;
    private final boolean seekable;

    PlayerController(MediaPlayer player, boolean seekable) {
        this.player = player;
        this.seekable = seekable;
    }

    public boolean supports(PlayerCapability capability) {
        // SEEK_TO is the only capability, and only a seekable track has it.
        return capability == PlayerCapability.SEEK_TO && seekable;
    }

    /**
     * Seeks whether or not the track is seekable; supports tells which it is.
     */
    public void seekTo(int position) {
        player.seekTo(position);
    }

    void start() {
        player.start();
    }

    void pause() {
        player.pause();
    }

    int getPosition() {
        return player.getCurrentPosition();
    }

    void release() {
        player.release();
    }
}
