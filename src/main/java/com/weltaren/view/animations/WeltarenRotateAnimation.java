/*
 * Turns a popup in around a point. The object carries the point through a Parcel, and
 * rotateAnimation makes the android Animation from a coordinate array.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

/**
 * Swings the popup in around a point.
 */
public class WeltarenRotateAnimation extends WeltarenAnimation {

	public WeltarenRotateAnimation(int[] screenChoords) {
		super(screenChoords);
	}

	private WeltarenRotateAnimation(Parcel in) {
		super(in);
	}

	public static Animation rotateAnimation(int[] screenChoords) {
		// Turns from -90 to 0 degrees around x and y, taken as absolute pixels, over 300 ms. The
		// array needs at least two entries.
		Animation animation = new RotateAnimation(-90, 0, Animation.ABSOLUTE, screenChoords[0],
				Animation.ABSOLUTE, screenChoords[1]);
		animation.setDuration(DURATION);
		return animation;
	}

	/**
	 * Rebuilds the object from a Parcel through the private constructor, as Parcelable requires.
	 */
	public static final Parcelable.Creator<WeltarenRotateAnimation> CREATOR = new Parcelable.Creator<WeltarenRotateAnimation>() {
		@Override
		public WeltarenRotateAnimation createFromParcel(Parcel in) {
			return new WeltarenRotateAnimation(in);
		}

		@Override
		public WeltarenRotateAnimation[] newArray(int size) {
			return new WeltarenRotateAnimation[size];
		}
	};
}
