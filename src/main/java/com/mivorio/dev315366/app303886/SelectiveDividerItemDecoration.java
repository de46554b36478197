/*
 * Reserves space for, and draws, a list divider between RecyclerView items in a vertical or
 * horizontal list, and each item's view holder decides through Selectable whether it gets one.
 * getItemOffsets and onDraw both ask shouldDivide for each item. getItemOffsets also adds padding
 * before the divider gap, plus an edge offset at the start of the first counted item and after the
 * last item.
 */
package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Draws the list divider between items whose view holders allow it, and adds extra padding
 * around the first divided item and after the last item.
 */
public class SelectiveDividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Read from the theme's listDivider attribute; its intrinsic height or width sets both the gap
     * reserved in getItemOffsets and the thickness drawn in onDraw.
     */
    private Drawable divider;
    private int orientation;
    // used for view holders that do not implement Selectable
    private boolean alwaysDivide;
    /**
     * When true, the start edge offset goes to adapter position 1 instead of 0; the constructor
     * sets it true.
     */
    private boolean includeFirst;
    /**
     * Extra gap added before each divided item, on top of the divider's own size.
     */
    private int dividerPadding;
    /**
     * Margin placed before the first counted item and after the last item; the constructor sets it
     * equal to dividerPadding.
     */
    private int edgeOffset;

    public SelectiveDividerItemDecoration(Context context, AttributeSet attrs, int orientation) {

        // Resolves listDivider against the given attributes and the context theme; the TypedArray
        // is recycled as soon as the drawable has been read.
        final TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();

        // Only LinearLayout.VERTICAL or HORIZONTAL are accepted, because getItemOffsets and onDraw
        // branch on exactly these two values.
        if (orientation != LinearLayout.VERTICAL && orientation != LinearLayout.HORIZONTAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
        this.includeFirst = true;
        dividerPadding = context.getResources().getDimensionPixelOffset(R.dimen.material_padding);
        edgeOffset = dividerPadding;
    }

    private boolean shouldDivide(View child, RecyclerView parent) {
        RecyclerView.ViewHolder vh = parent.getChildViewHolder(child);
        return (vh instanceof Selectable) ? ((Selectable) vh).isDividable() : alwaysDivide;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildLayoutPosition(view);
        int totalCount = parent.getAdapter().getItemCount();

        int startOffset = 0;
        int endOffset = 0;

        // Example with five items and includeFirst true: position 1 gets edgeOffset at its start
        // and position 4 gets it at its end, while the others get nothing here. If the matching
        // position is also the last one, only the start offset applies.
        if (position == (includeFirst ? 1 : 0)) {
            startOffset = edgeOffset;
            endOffset = 0;
        } else if (position == (parent.getAdapter().getItemCount() - 1)) {
            startOffset = 0;
            endOffset = edgeOffset;
        } else {
            startOffset = 0;
            endOffset = 0;
        }

        // Position 0 never gets a divider gap. With a 2px divider, 16px padding and 16px edge
        // offset, position 1 in a vertical list gets a top inset of 2 + 16 + 16 = 34.
        if (position > 0 && shouldDivide(view, parent)) {
            startOffset += dividerPadding;
            if (orientation == LinearLayout.VERTICAL) {
                outRect.set(0, divider.getIntrinsicHeight(), 0, 0);
                outRect.set(0, divider.getIntrinsicHeight() + startOffset, 0, endOffset);
            } else {
                // horizontal
                outRect.set(divider.getIntrinsicWidth(), 0, 0, 0);
                outRect.set(divider.getIntrinsicWidth() + startOffset, 0, endOffset, 0);
            }
        } else {
            // Undivided items keep only their edge offsets along the list's axis.
            if (orientation == LinearLayout.VERTICAL) {
                outRect.set(0, startOffset, 0, endOffset);
            } else {
                // horizontal
                outRect.set(startOffset, 0, endOffset, 0);
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayout.VERTICAL) {
            final int left = parent.getPaddingLeft();
            final int right = parent.getWidth() - parent.getPaddingRight();
            final int count = parent.getChildCount();
            final int dividerHeight = divider.getIntrinsicHeight();

            // draw dividers above every item except the first
            for (int i = 1; i < count; i++) {
                // Child indexes count attached views, not adapter positions, so the first visible
                // child never has a divider drawn even when it was given divider space.
                View child = parent.getChildAt(i);
                if (shouldDivide(child, parent)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // Adding 0.5 before the int cast rounds the translation, which lets the
                    // divider follow items while they animate.
                    final int translationY = (int) (child.getTranslationY() + 0.5f);
                    // The divider ends at the outer edge of the child's top margin, moved by the
                    // child's current translation.
                    final int top = child.getTop() - params.topMargin - dividerHeight + translationY;
                    final int bottom = top + dividerHeight;
                    // The divider spans the parent's width minus its horizontal padding.
                    divider.setBounds(left, top, right, bottom);
                    divider.draw(c);
                }
            }
        } else {
            final int paddingTop = parent.getPaddingTop();
            final int paddingBottom = parent.getHeight() - parent.getPaddingBottom();
            final int count = parent.getChildCount();
            final int dividerWidth = divider.getIntrinsicWidth();

            // draw dividers starting at the second item
            for (int i = 1; i < count; i++) {
                View child = parent.getChildAt(i);
                if (shouldDivide(child, parent)) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    final int translationX = (int) (child.getTranslationX() + 0.5f);
                    // The divider ends at the outer edge of the child's left margin, shifted by
                    // the rounded horizontal translation, and spans the parent's height minus its
                    // vertical padding.
                    final int dividerLeft = child.getLeft() - params.leftMargin - dividerWidth + translationX;
                    final int dividerRight = dividerLeft + dividerWidth;
                    divider.setBounds(dividerLeft, paddingTop, dividerRight, paddingBottom);
                    divider.draw(c);
                }
            }
        }
    }

    /**
     * View holders implement this to opt each bound item in or out of a divider; shouldDivide
     * checks it on every offset and draw pass.
     */
    public interface Selectable {
        boolean isDividable();
    }
}
