/*
 * Base of the popup's entry animations. It holds a screen point and writes it to a Parcel, so the
 * animation can travel in an Intent as offerWallItemClicked sends it.
 */
package com.weltaren.view.animations;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * How a popup comes in, from or around a point on the screen. Each kind has its own factory for
 * the android Animation.
 */
public abstract class WeltarenAnimation implements Parcelable {

	/**
	 * How long each animation runs, in milliseconds.
	 */
	protected static final int DURATION = 300;

	private int[] mScreenChoords;

	/**
	 * x, y in screen pixels.
	 */
	public WeltarenAnimation(int[] screenChoords) {
		mScreenChoords = screenChoords;
	}

	protected WeltarenAnimation(Parcel in) {
		// Reads back the array writeToParcel wrote; the two must stay in step.
		mScreenChoords = in.createIntArray();
	}

	public int[] getScreenChoords() {
		return mScreenChoords;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeIntArray(mScreenChoords);
	}

	@Override
	public int describeContents() {
		// 0: nothing in the parcel needs special handling.
		return 0;
	}
}
