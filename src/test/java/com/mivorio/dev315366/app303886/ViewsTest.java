/*
 * Robolectric tests for the app's custom views: a RecyclerView that drops its adapter on detach,
 * SelectiveDividerItemDecoration's offsets and drawing, and the inflated radio controls. List
 * tests share one setup: a five-row adapter whose odd rows allow a divider, laid out by hand in a
 * 480 by 800 frame so children exist with real bounds. Private fields of the decoration and the
 * panel are read by reflection.
 */
package com.mivorio.dev315366.app303886;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    /** Rows whose holders allow a divider at odd positions only. */
    static class RowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The flag is set in onBindViewHolder, so isDividable reflects the bound position and not
         * the holder's creation.
         */
        static class Holder extends RecyclerView.ViewHolder implements SelectiveDividerItemDecoration.Selectable {
            boolean dividable;
            Holder(View v) {
                super(v);
            }
            @Override
            public boolean isDividable() {
                return dividable;
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView v = new TextView(parent.getContext());
            v.setLayoutParams(new RecyclerView.LayoutParams(40, 40));
            return new Holder(v);
        }

        /**
         * Positions 1 and 3 allow a divider; 0, 2 and 4 do not.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((Holder) holder).dividable = position % 2 == 1;
        }

        @Override
        public int getItemCount() {
            // Five 40-pixel rows take 200 of the 800 pixels, so every row is laid out and
            // getChildAt(i) is the row at position i.
            return 5;
        }
    }

    /**
     * Vertical is the default orientation for tests that don't care about direction.
     */
    private RecyclerView laidOutList(Activity activity, RecyclerView list) {
        return laidOutList(activity, list, LinearLayout.VERTICAL);
    }

    private RecyclerView laidOutList(Activity activity, RecyclerView list, int orientation) {
        list.setLayoutManager(new LinearLayoutManager(activity, orientation, false));
        list.setAdapter(new RowAdapter());
        FrameLayout root = new FrameLayout(activity);
        root.addView(list, new FrameLayout.LayoutParams(480, 800));
        activity.setContentView(root);
        // Measuring and laying out directly gives the children positions right away, so tests can
        // read them without waiting for a layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    @Test
    public void detachingRecyclerViewDropsItsAdapterWhenItLeavesTheWindow() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        DetachingRecyclerView list = new DetachingRecyclerView(activity);
        laidOutList(activity, list);
        assertNotNull(list.getAdapter());

        ((ViewGroup) list.getParent()).removeView(list);

        assertNull(list.getAdapter());
    }

    @Test
    public void dividerOffsetsGoOnlyWhereTheHolderAllowsIt() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        SelectiveDividerItemDecoration decoration =
                new SelectiveDividerItemDecoration(activity, null, LinearLayout.VERTICAL);
        RecyclerView list = laidOutList(activity, new RecyclerView(activity));
        int padding = activity.getResources().getDimensionPixelOffset(R.dimen.material_padding);

        Rect first = new Rect();
        // A null state is passed, so these calls rely only on the child and the list.
        decoration.getItemOffsets(first, list.getChildAt(0), list, null);
        Rect dividable = new Rect();
        decoration.getItemOffsets(dividable, list.getChildAt(1), list, null);
        Rect plain = new Rect();
        decoration.getItemOffsets(plain, list.getChildAt(2), list, null);
        Rect last = new Rect();
        decoration.getItemOffsets(last, list.getChildAt(4), list, null);

        // Position 0 gets no gap, dividable position 1 gets at least two paddings on top, plain
        // position 2 gets nothing, and the last position gets bottom padding only.
        assertEquals(new Rect(0, 0, 0, 0), first);
        assertTrue(dividable.top >= 2 * padding);
        assertEquals(new Rect(0, 0, 0, 0), plain);
        assertEquals(new Rect(0, 0, 0, padding), last);
    }

    @Test
    public void dividersAreDrawnInTheGapReservedBeforeTheirItem() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The divider drawable has no getter, so its bounds are read through the private field.
        Field field = SelectiveDividerItemDecoration.class.getDeclaredField("divider");
        field.setAccessible(true);
        for (int orientation : new int[] {LinearLayout.VERTICAL, LinearLayout.HORIZONTAL}) {
            SelectiveDividerItemDecoration decoration = new SelectiveDividerItemDecoration(activity, null, orientation);
            RecyclerView list = new RecyclerView(activity);
            // The decoration is added before layout so its offsets open real gaps between children
            // for the divider to fit in.
            list.addItemDecoration(decoration);
            laidOutList(activity, list, orientation);

            // the last divider drawn is the one above (or before) the item at position 3
            decoration.onDraw(new Canvas(), list, null);
            // The bounds hold whatever the last setBounds call set, so they describe the final
            // divider drawn.
            Rect bounds = ((Drawable) field.get(decoration)).getBounds();
            View before = list.getChildAt(2);
            View item = list.getChildAt(3);
            if (orientation == LinearLayout.VERTICAL) {
                assertTrue(bounds.height() > 0);
                // With rows 1 and 3 dividable, the final divider belongs to position 3 and must
                // sit inside the gap between child 2 and child 3.
                assertTrue(bounds.top >= before.getBottom() && bounds.bottom <= item.getTop());
            } else {
                assertTrue(bounds.width() > 0);
                assertTrue(bounds.left >= before.getRight() && bounds.right <= item.getLeft());
            }
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void dividerRejectsAnUnknownOrientation() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // 7 is neither VERTICAL nor HORIZONTAL, so the constructor must throw.
        new SelectiveDividerItemDecoration(activity, null, 7);
    }

    @Test
    public void radioControlsInflateWithTheirSlidingPanelAndItsDuration() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // The layout is inflated with no parent, so its root view is the returned view itself.
        View controls = LayoutInflater.from(activity).inflate(R.layout.radio_controls, null);

        assertTrue(controls instanceof SlidingPanel);
        assertEquals(R.id.music_controls, controls.getId());
        assertNotNull(controls.findViewById(R.id.play));
        assertNotNull(controls.findViewById(R.id.seekbar));
        // The duration has no getter, so reflection reads the value the panel took from inflation.
        Field duration = SlidingPanel.class.getDeclaredField("duration");
        duration.setAccessible(true);
        assertEquals(250, duration.getInt(controls));
    }
}
