/*
 * Four pixel margins, read by UrlImageViewHelper when it wraps a bitmap in an InsetDrawable.
 */
package com.weltaren.imagecache;

/**
 * Pixels of space kept around an image inside its view.
 */
public class InsetInformation {

	final int left;
	final int top;
	final int right;
	final int bottom;

	public InsetInformation(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
