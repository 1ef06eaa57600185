/*
 * Lists image layouts addressed by index; fromOrdinal throws ArrayIndexOutOfBoundsException unless
 * isValidOrdinal accepts the index.
 */
package com.weltaren.model;

public enum WeltarenImgLayout {

	LONG,
	WIDE,
	SQUARE;

	public static WeltarenImgLayout fromOrdinal(int value) {
		return values()[value];
	}

	public static boolean isValidOrdinal(int value) {
		boolean isValid;
		if (value < 0 || value >= values().length) {
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

}
