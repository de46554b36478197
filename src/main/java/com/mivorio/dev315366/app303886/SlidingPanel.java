/*
 * A LinearLayout that reads an animation duration from its styled attributes, loads a fade
 * animation, and provides a listener that hides the panel when an animation finishes. A nested
 * SavedState carries one int through a Parcel.
 */
package com.mivorio.dev315366.app303886;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout {

	static class SavedState extends BaseSavedState {
        int savedValue;
        /**
         * Fields must be read in the same order that writeToParcel writes them: the superclass
         * state first, then savedValue.
         */
        private SavedState(Parcel in) {
            super(in);
            this.savedValue = in.readInt();
        }
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedValue);
        }
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            @Override
			public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }
            @Override
			public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
	
	private int duration = 300;
	private boolean animating = false;

	private Animation fadeAnimation = null;
	
	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Reads index 0 of the SlidingPanel styleable, and 300 is used when that attribute is
		// absent.
		this.duration = a.getInt(0, 300);
		// The TypedArray must be recycled once its values have been read.
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
	}

	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public final void onAnimationEnd(@SuppressWarnings("unused") Animation animation) {
			// GONE rather than INVISIBLE, so the panel also gives up its layout space once the
			// animation ends.
			setVisibility(View.GONE);
		}
		@Override
		public final void onAnimationStart(@SuppressWarnings("unused") Animation animation) {
		}
		@Override
		public final void onAnimationRepeat(@SuppressWarnings("unused") Animation animation) {
		}
	};
	
}
