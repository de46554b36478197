package com.mivorio.dev315366.app303886;

import android.content.Context;

/** Another name of {@link PlaylistAdapter}, with its listeners' other names. */
public class AudioItemAdapter extends PlaylistAdapter {

    /** Another name of {@link PlaylistAdapter.ItemClickListener}. */
    public interface OnItemClickListener extends ItemClickListener {
    }

    /** Another name of {@link PlaylistAdapter.ContextMenuListener}. */
    public interface OnItemContextMenuListener extends ContextMenuListener {
    }

    /**
     * Takes the base listener types; OnItemClickListener and OnItemContextMenuListener extend
     * them, so either name can be passed.
     */
    public AudioItemAdapter(Context context, ItemClickListener clickListener,
                            ContextMenuListener menuListener, Playlist playlist, int rowLayout) {
        super(context, clickListener, menuListener, playlist, rowLayout);
    }
}
