/*
 * Lists the typefaces that can be chosen by index, and turns a stored index into one of them,
 * falling back to DEFAULT when the index is outside the enum's range instead of failing.
 */
package com.weltaren.model;

import android.util.Log;

import com.weltaren.Weltaren;

public enum WBDTypeface {

	DEFAULT,
	MONOSPACE,
	SANS_SERIF,
	SERIF;
	
	public static final String TAG = "WBDTypeface";
	
	public static WBDTypeface fromOrdinal(int value){
		WBDTypeface typefaceInUse;
		if (!isValidOrdinal(value)){
			typefaceInUse = WBDTypeface.DEFAULT;
		} else {
			typefaceInUse = values()[value];
			if (Weltaren.verbose)
				Log.i(TAG, "WBDTypeface: "+typefaceInUse.toString());
		}
		return typefaceInUse;
	}
	
	public static boolean isValidOrdinal(int value){
		boolean isValid;
		if (value <0 || value >= values().length){
			isValid = false;
		} else {
			isValid = true;
		}
		return isValid;
	}

}
