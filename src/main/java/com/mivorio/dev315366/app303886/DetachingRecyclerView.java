/*
 * A RecyclerView that gives up its adapter whenever it is detached from a window, so the adapter
 * and its views are not kept by a view that is off screen.
 */
package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DetachingRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(final Context context) {
        super(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Passing true removes and recycles the current item views along with the adapter; a later
        // reattach shows nothing until an adapter is set again.
        swapAdapter(null, true);
    }

}
