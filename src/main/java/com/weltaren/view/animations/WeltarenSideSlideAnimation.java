/*
 * Slides a popup in sideways. The object carries the point through a Parcel, and scaleAnimation
 * here makes a TranslateAnimation from it.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slides the popup in sideways from a point.
 */
public class WeltarenSideSlideAnimation extends WeltarenAnimation {

	public WeltarenSideSlideAnimation(int[] screenChoords) {
		super(screenChoords);
	}

	private WeltarenSideSlideAnimation(Parcel in) {
		super(in);
	}

	public static Animation scaleAnimation(int[] screenChoords) {
		// Moves horizontally from screenChoords[0] pixels to 0 with no vertical movement, so only
		// the first entry is read. A value of 400 starts the view 400 pixels right of its place.
		Animation animation = new TranslateAnimation(screenChoords[0], 0, 0, 0);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * Rebuilds the object from a Parcel through the private constructor, as Parcelable requires.
	 */
	public static final Parcelable.Creator<WeltarenSideSlideAnimation> CREATOR = new Parcelable.Creator<WeltarenSideSlideAnimation>() {
		@Override
		public WeltarenSideSlideAnimation createFromParcel(Parcel in) {
			return new WeltarenSideSlideAnimation(in);
		}

		@Override
		public WeltarenSideSlideAnimation[] newArray(int size) {
			return new WeltarenSideSlideAnimation[size];
		}
	};
}
