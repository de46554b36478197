/*
 * Makes PlaylistAdapter available under a second class name, adding no state or behaviour of its
 * own.
 */
package com.mivorio.dev315366.app303886;

import android.content.Context;

/** Another name of {@link PlaylistAdapter}. */
public class AudioListAdapter extends PlaylistAdapter {

    public AudioListAdapter(Context context, ItemClickListener clickListener,
                            ContextMenuListener menuListener, Playlist playlist, int rowLayout) {
        // Passes all five arguments through in the same order, so this adapter behaves exactly
        // like PlaylistAdapter.
        super(context, clickListener, menuListener, playlist, rowLayout);
    }
}
