package com.mivorio.dev315366.app303886;

import android.content.Context;

/**
 * The player type preference that a page reads on start, kept with the pages' other player
 * settings (shuffle and repeat modes) in their shared audio preferences ({@link #getPlayerType}).
 */
public class PodcastPreferences {
    /** The preferences file the pages keep their player settings in. */
    static final String PREFERENCES_NAME = "com.mivorio.dev315366.app303886.AudioActivity";
    /** The key of the player type, stored as the name of a {@link PlayerType}. */
    static final String KEY_PLAYER_TYPE = "PLAYER_TYPE";

    /** The stored player type; streams when none is stored. */
    public static PlayerType getPlayerType(final Context context) {
        // valueOf throws IllegalArgumentException when the stored string is no PlayerType name,
        // and nothing here catches it. MODE_PRIVATE keeps the file to this app.
        return PlayerType.valueOf(context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE).getString(KEY_PLAYER_TYPE, PlayerType.STREAM.name()));
    }
}
