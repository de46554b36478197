package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The station list of a page: one row of the page's row layout for each item of a
 * {@link Playlist}, with the item's title in {@code R.id.title_text} and its description in
 * {@code R.id.description_text}. The current item's row is activated and its title bold. A tap
 * on a row calls {@link ItemClickListener}, a long press builds the row's context menu through
 * {@link ContextMenuListener}, followed for a downloadable item by the cache entries (groups 11
 * play while downloading, 12 download, 13 cancel, 19 delete); both get the row's position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.RowHolder> {

    /**
     * Told of a tap on a row. Pages implement it under one of several names; the adapter calls
     * {@link #onItemClick(int)}, which hands the position on to the other names.
     */
    public interface ItemClickListener {
        /**
         * Calls every name below in this order, so a page that overrides several of them is told
         * once per overridden name. A page that overrides this method itself turns all the other
         * names off.
         */
        default void onItemClick(int position) {
            onTrackSelected(position);
            onTrackClicked(position);
            onItemClicked(position);
            onAudioItemClick(position);
            onRowClick(position);
            onRowClicked(position);
            onPlaylistItemClicked(position);
            onItemSelected(position);
        }

        default void onTrackSelected(int position) {
        }

        default void onTrackClicked(int position) {
        }

        default void onItemClicked(int position) {
        }

        default void onAudioItemClick(int position) {
        }

        default void onRowClick(int position) {
        }

        default void onRowClicked(int position) {
        }

        default void onPlaylistItemClicked(int position) {
        }

        default void onItemSelected(int position) {
        }
    }

    /**
     * Fills the context menu of a row. Pages implement it under one of several names; the
     * adapter calls {@link #onCreateItemContextMenu(ContextMenu, int)}, which hands the menu
     * on to the other names.
     */
    public interface ContextMenuListener {
        /**
         * Each name below is handed the same menu in this order, so items appear in that order.
         * The adapter adds the cache entries only after this method returns.
         */
        default void onCreateItemContextMenu(ContextMenu menu, int position) {
            onCreateContextMenu(menu, position);
            onCreateTrackContextMenu(menu, position);
            onCreateTrackMenu(menu, position);
            onItemContextMenu(menu, position);
            onCreateRowContextMenu(menu, position);
            populateContextMenu(menu, position);
            onCreateMenu(menu, position);
            onPlaylistCreateContextMenu(menu, position);
            onCreateAudioContextMenu(menu, position);
            onCreateItemMenu(menu, position);
            onContextMenuCreating(menu, position);
        }

        default void onCreateContextMenu(ContextMenu menu, int position) {
        }

        default void onCreateTrackContextMenu(ContextMenu menu, int position) {
        }

        default void onCreateTrackMenu(ContextMenu menu, int position) {
        }

        default void onItemContextMenu(ContextMenu menu, int position) {
        }

        default void onCreateRowContextMenu(ContextMenu menu, int position) {
        }

        default void populateContextMenu(ContextMenu menu, int position) {
        }

        default void onCreateMenu(ContextMenu menu, int position) {
        }

        default void onPlaylistCreateContextMenu(ContextMenu menu, int position) {
        }

        default void onCreateAudioContextMenu(ContextMenu menu, int position) {
        }

        default void onCreateItemMenu(ContextMenu menu, int position) {
        }

        default void onContextMenuCreating(ContextMenu menu, int position) {
        }
    }

    /** A row: its title and description views. */
    public static class RowHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView description;

        RowHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.title_text);
            description = (TextView) row.findViewById(R.id.description_text);
        }
    }

    private final LayoutInflater inflater;
    private final ItemClickListener clickListener;
    private final ContextMenuListener menuListener;
    private final int rowLayout;
    /**
     * May be null. The list then shows no rows and getItem gives null.
     */
    private Playlist playlist;

    public PlaylistAdapter(Context context, ItemClickListener clickListener,
                           ContextMenuListener menuListener, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.menuListener = menuListener;
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    /** Shows another playlist (or the same one after it changed). */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        // No diff is worked out, so every visible row is bound again.
        notifyDataSetChanged();
    }

    /** The item of a row, or null when there is none. */
    public AudioItem getItem(int position) {
        return playlist != null ? playlist.getItem(position) : null;
    }

    @Override
    public int getItemCount() {
        return playlist != null ? playlist.size() : 0;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached here, because RecyclerView attaches the row itself. The parent is passed
        // only so the row's layout params are resolved.
        final RowHolder holder = new RowHolder(inflater.inflate(rowLayout, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, not bind time, so rows moved since binding
                // report where they are now. This can be RecyclerView.NO_POSITION (-1), which is
                // passed on unchanged.
                clickListener.onItemClick(holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
                int position = holder.getAdapterPosition();
                menuListener.onCreateItemContextMenu(menu, position);
                AudioItem item = getItem(position);
                // The cache groups that the pages' onContextItemSelected handles.
                if (item != null && item.isDownloadable()) {
                    // The item id carries the row position, so onContextItemSelected can tell
                    // which row was pressed. All four use order 0 and so keep the order they were
                    // added in.
                    menu.add(11, position, 0, R.string.audio_context_menu_play_while_downloading);
                    menu.add(12, position, 0, R.string.audio_context_menu_download);
                    menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                    menu.add(19, position, 0, R.string.audio_context_menu_delete_download);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        AudioItem item = getItem(position);
        // No null check is needed: rows are only bound while getItemCount() > 0, which requires a
        // playlist.
        boolean current = playlist.isCurrentIndex(position);
        // Both states are set every time, because holders are reused and would otherwise keep
        // another row's highlight or bold title.
        holder.itemView.setActivated(current);
        // A page's row layout may lack either view; findViewById then gave null.
        if (holder.title != null) {
            // Null clears text left over from the holder's previous row.
            holder.title.setText(item != null ? item.title : null);
            holder.title.setTypeface(null, current ? Typeface.BOLD : Typeface.NORMAL);
        }
        if (holder.description != null) {
            holder.description.setText(item != null ? item.description : null);
        }
    }
}
