/*
 * Grows a popup out of a point. The object carries the point through a Parcel, and scaleAnimation
 * makes the android Animation from a coordinate array.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Grows the popup out of a point.
 */
public class WeltarenScaleAnimation extends WeltarenAnimation {

	public WeltarenScaleAnimation(int[] screenChoords) {
		super(screenChoords);
	}

	private WeltarenScaleAnimation(Parcel in) {
		super(in);
	}

	public static Animation scaleAnimation(int[] screenChoords) {
		// Scales from 0 to full size on both axes around x and y, taken as absolute pixels, over
		// 300 ms. The array needs at least two entries.
		Animation animation = new ScaleAnimation(0, 1, 0, 1, Animation.ABSOLUTE, screenChoords[0],
				Animation.ABSOLUTE, screenChoords[1]);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * Rebuilds the object from a Parcel through the private constructor, as Parcelable requires.
	 */
	public static final Parcelable.Creator<WeltarenScaleAnimation> CREATOR = new Parcelable.Creator<WeltarenScaleAnimation>() {
		@Override
		public WeltarenScaleAnimation createFromParcel(Parcel in) {
			return new WeltarenScaleAnimation(in);
		}

		@Override
		public WeltarenScaleAnimation[] newArray(int size) {
			return new WeltarenScaleAnimation[size];
		}
	};
}
